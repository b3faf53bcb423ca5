/*
 * User-or-group locator scoped to one room. onInit reads the room id, an optional group name and
 * two flags from its arguments before handing over to the base locator. createQuery then picks a
 * query that either lists members of the named group within the room, or lists the room's users
 * and groups under those flags. The room's object name serves as the root list name, and stored
 * session values are keyed per room.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocator;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocatorQuery;

public class RoomUserOrGroupLocator extends UserOrGroupLocator
{
    private String m_RoomId = null;
    private String m_groupName = null;
    private boolean m_TopLevelUsers = false;
    private boolean m_NoBuiltInGroups = false;

    @Override
    public void onInit(ArgumentList arguments)
    {
        // start the locator on users
        setInitialDocbaseType("dm_user");

        // The fields are set before super.onInit, so they already hold their values while the base
        // class runs its own init.
        m_RoomId = arguments.get("roomId");
        m_groupName = arguments.get("groupName");

        String topLevelUsers = arguments.get("toplevelusers");
        // Only the text true, in any letter case, turns the flag on; a missing argument leaves it
        // false.
        m_TopLevelUsers = (topLevelUsers != null && topLevelUsers.equalsIgnoreCase("true"));

        String noBuiltIn = arguments.get("nobuiltingroups");
        m_NoBuiltInGroups = (noBuiltIn != null && noBuiltIn.equalsIgnoreCase("true"));
 
        super.onInit(arguments);
    }

    @Override
    protected String getRootListName()
    {
       try
       {
          String room = null;

          // With no room id, the root list name is null.
          if ( m_RoomId != null )
          {
		IRoom dfRoom = (IRoom)getDfSession().getObject(new DfId(m_RoomId));      
                room = ((IDfSysObject)dfRoom).getObjectName(); 
          }

          return room;
       }
       catch (DfException e)
       {
           throw new WrapperRuntimeException("Failed to getthe Room object", e);
       }
    }

    @Override
    protected LocatorQuery createQuery()
    {
        UserOrGroupLocatorQuery q = null;

        // A group name takes precedence: the group query ignores the toplevelusers and
        // nobuiltingroups flags and keeps the room query's false defaults.
        if ( m_groupName != null )
            q = new RoomGroupQuery( m_groupName, m_RoomId );
        else
        {
            RoomUserOrGroupLocatorQuery uq = new RoomUserOrGroupLocatorQuery(m_RoomId);
            uq.setTopLevelUsers(m_TopLevelUsers);
            uq.setNoBuiltinGroups(m_NoBuiltInGroups);
            q = uq;
        }
        // Both kinds of query get the same unlisted-user and private-group settings from the
        // locator.
        q.setShowUnlistedUsers(getShowUnlistedUsers());
        q.setPrivateGroupVisible(getIsPrivateGroupVisible());
  
        return q;
    }


    @Override
    protected String getDocbaseSessionVariableKey(String name)
    {
        String strKey = super.getDocbaseSessionVariableKey(name);
        StringBuffer buffer = new StringBuffer(32);

        buffer.append(strKey);

        // Scope the key to the room
        buffer.append("\n").append(m_RoomId);

        // For example, base key K and room 0b01 give K, a newline, then 0b01; with no room id the
        // text null is appended.
        return buffer.toString();

    }

    protected String getRoomId()
    {
        return m_RoomId;
    }

    /**
     * Narrows the room query to one group: the where clause of each half of the root statement
     * gains a subselect on that group.
     */
    private class RoomGroupQuery extends RoomUserOrGroupLocatorQuery
    {
	private String m_groupName = null;

	public RoomGroupQuery ( String groupName, String room )
	{
	     super(room); 
	     // quotes are doubled for use inside a DQL string literal
	     m_groupName = groupName == null ? null : groupName.replace("'", "''");
	 }

	protected String prepareWhereClauseSnippet()
	{
	    String whereClauseSnippet = super.prepareWhereClauseSnippet();
	    StringBuffer whereClause = new StringBuffer(whereClauseSnippet);

            // The from clause tells which half is being built. dm_user adds the group's
            // users_names and dm_group its groups_names; any other from clause adds nothing.
            if ( getFromClause().indexOf("dm_user") != -1)
            {
		whereClause.append("and a.user_name in ");
		whereClause.append("(select users_names from dm_group where group_name=").append("'").append(m_groupName).append("')");
            }
            else if  ( getFromClause().indexOf("dm_group") != -1)
            {
		whereClause.append("and a.group_name in ");
              	whereClause.append("(select groups_names from dm_group where group_name=").append("'").append(m_groupName).append("')");
	    }

	   return whereClause.toString();
	}
    }

}
