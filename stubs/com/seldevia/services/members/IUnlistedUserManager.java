// Stand-in for the membership service library: manages unlisted users (users only room members can see).
package com.seldevia.services.members;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IUnlistedUserManager extends IDfService
{
    boolean canCreateUser() throws DfException;

    boolean canEditUser(String userName) throws DfException;

    boolean isUserUnlisted(String userName) throws DfException;

    void saveUser(IDfUser user, boolean unlisted, IDfId[] restrictedFolderIds) throws DfException;

    void appendRoomRestrictions(String userName) throws DfException;

    void appendFolderRestriction(String userName, IDfId folderId) throws DfException;
}
