package com.seldevia.webcomponent.library.rooms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.LocatorQuery;

/******************************************************************************
 *
 *
 * A locator for the users or groups selected from a room membership list.
 *
 */
public class ChangeRoomMemberRoleLocator extends RoomUserOrGroupLocator
{
    /****************************************************************************
    * Perform initialization routines needed for UI.
    *
    * @param argList - Arguments passed into the component
    *
    */
    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);
    }

    /**
     * Builds a query for the room's top level members, without private groups.
     */
    protected LocatorQuery createQuery()
    {
        RoomUserOrGroupLocatorQuery query = new RoomUserOrGroupLocatorQuery(getRoomId());
        query.setPrivateGroupVisible(getIsPrivateGroupVisible());
        query.setShowUnlistedUsers(getShowUnlistedUsers());
        // Only top-level users are listed.
        query.setTopLevelUsers(true);
        query.setNoPrivateGroups(true);
        return query;
    }
}
