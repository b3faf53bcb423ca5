// Stand-in for the collaboration service library: a room (a folder that governs the objects in it and keeps members).
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IRoom extends IDfFolder
{
    void setIsPublic(boolean isPublic) throws DfException;

    int getDefaultOwnerPermit() throws DfException;

    void setDefaultOwnerPermit(int permit) throws DfException;

    String getDefaultOwnerExtPermit() throws DfException;

    void setDefaultOwnerExtPermit(String extendedPermit) throws DfException;

    int getDefaultContributorPermit() throws DfException;

    void setDefaultContributorPermit(int permit) throws DfException;

    String getDefaultContributorExtPermit() throws DfException;

    void setDefaultContributorExtPermit(String extendedPermit) throws DfException;

    boolean getOnlyOwnersUngovern() throws DfException;

    void setOnlyOwnersUngovern(boolean onlyOwners) throws DfException;

    void setVisited(boolean visited) throws DfException;

    IDfSysObject getBannerGraphic() throws DfException;

    IDfSysObject createBannerGraphic() throws DfException;

    IRoomMembership getRoomMembership() throws DfException;

    void govern(IDfSysObject object, boolean recursive) throws DfException;

    void ungovern(IDfSysObject object, boolean recursive) throws DfException;
}
