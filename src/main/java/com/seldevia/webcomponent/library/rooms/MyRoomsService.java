/*
 * Builds the DQL that lists the current user's rooms: objects whose id is the native room id of a
 * group whose full member list includes USER. Returns null when rooms are disabled.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.web.common.CollaborationService;
import com.seldevia.webcomponent.library.myobjects.MyObjectsService;

import java.util.List;

public class MyRoomsService extends MyObjectsService
{

    public MyRoomsService()
    {
        super(0);
    }

    public String getMyObjectQueryString(String folderType, String attrList[])
    {
        if(!CollaborationService.getInstance().isRoomEnabled())
            return null;
        if(folderType == null)
            folderType = "dm_sysobject";
        StringBuffer buf = new StringBuffer(256);
        List attrNames = buildDqlSelectAttributesString(buf, attrList, null);
        buf.append(", upper(object_name), '1' as isfolder from ");
        buf.append(folderType);
        buf.append(" (all)");
        buf.append(" where  r_object_id in ( select group_native_room_id from dm_group where any i_all_users_names = USER");
        buf.append(" ) order by ");
        // Sorts by column position, treating the returned names as the selected columns, so with
        // three names upper(object_name) is column 4, then the r_object_id column.
        buf.append("" + (attrNames.size() + 1));
        buf.append("," + (attrNames.indexOf("r_object_id") + 1));
        return buf.toString();
    }
}
