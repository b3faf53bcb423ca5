// Stand-in for the collaboration service library: the members of a room (users and groups with a role: 1 contributor, 2 owner).
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IRoomMembership
{
    void addUser(String userName, int role) throws DfException;

    void addGroup(String groupName, int role) throws DfException;

    void removeUser(String userName) throws DfException;

    void removeGroup(String groupName) throws DfException;

    void changeUserRole(String userName, int role) throws DfException;

    void changeGroupRole(String groupName, int role) throws DfException;

    int getUserRole(String userName) throws DfException;

    IDfList getGroups(String attributes, int role) throws DfException;

    IDfGroup createPrivateGroup(String groupName) throws DfException;

    void saveChanges() throws DfException;

    void revertChanges() throws DfException;
}
