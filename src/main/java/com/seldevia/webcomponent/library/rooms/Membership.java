/*
 * Shows and edits the membership of one room, whose object id arrives as the "objectId" init
 * argument. In room mode (no m_groupName) buildTheQuery unions the room's owner and contributor
 * groups and users with the groups native to the room into the "grouplistgrid" datagrid. Clicking
 * a group drills into it: showSubGroup sets m_groupName so the query lists that group's own
 * members, and the breadcrumb leads back. Add and remove buttons open nested locator components,
 * and their return listeners change either the drilled-into group or the room membership and then
 * refresh. m_userIsOwner, set once in initControls, decides whether the edit button bar is shown.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.services.members.IUnlistedUserManager;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.admin.group.GroupList;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;

public class Membership extends GroupList
{
  /**
   * Compared with the r_object_type of each selected locator row, to choose group or user calls in
   * processResults and the return listeners.
   */
  public final static String GROUP = "dm_group";
  public final static String USER = "dm_user";
  /**
   * Passed to processResults to choose add or remove calls.
   */
  public final static String ADD_ACTION = "add_action";
  public final static String REMOVE_ACTION = "remove_action";
  
  // controls
  public final static String BUTTON_BAR_CTRL     = "buttonbar";
  public final static String ROLE_COLUMN_PANEL    = "rolecolumn";
  public final static String CHANGE_ROLE_BUTTON  = "changeroleaction";
  public final static String SHOW_GROUPS_CONTROL = "showgroups";
  public final static String SHOW_GROUPS_HEADER  = "showgroupsheader";
  public final static String NEW_USER_PANEL      = "newuserpanel";
  
  /**
   * Room id used to load the IRoomMembership object and substituted for every '@' in the room-mode
   * queries.
   */
  private String m_strObjId = null;
  /**
   * True only when initControls finds the login user's role on the room to be 2; it gates the
   * button bar in both listing and drill-down mode.
   */
  private boolean m_userIsOwner = false;
  private boolean m_showGroups = false;
  /**
   * Both option callbacks may stay null; the listeners and processResults check for null before
   * notifying them.
   */
  private RoomOptions.AddNewGroupEntry m_addgroup = null;
  private RoomOptions.RemoveNewGroupEntry m_removegroup = null;
  
  /**
   * Positional sort on the union's 12th column (sort_key) and then its 11th (objname). Groups
   * carry sort_key 1 and users 2 in room mode, so groups list first, each block ordered by
   * upper-cased name.
   */
  private static final String ROOM_SORT_ORDER = " ORDER BY 12 ASC, 11 ASC";


  /**
   * Every union branch selects the same 13 columns in the same order, which the union and the
   * positional ORDER BY rely on. '@' becomes the room id and '#' the current docbase name. This
   * branch lists the groups that are members of the room's owners group.
   */
  private static final String OWNER_GROUP_QUERY =
      "select '#' as repository, r_object_id, group_name as name, group_display_name as display_name, " +
      "'dm_group' as r_object_type, 'y' as isowner, '' as iscontrib, description, 'y' as navigatable, '' as notnavigatable, " +
      "upper(group_display_name) AS objname, 1 as sort_key, 0 as user_state " +
      "FROM dm_group " +
      "WHERE group_name in (select groups_names from dm_group where group_name='room_@_owners')";
  /**
   * Starts with " union" so it can be appended straight after the previous branch's filter text.
   */
  private static final String CONTRIB_GROUP_QUERY =
      " union select '#' as repository, r_object_id, group_name as name, group_display_name as display_name, " +
      "'dm_group' as r_object_type, '' as isowner, 'y' as iscontrib, description, 'y' as navigatable, '' as notnavigatable, " +
      "upper(group_display_name) AS objname, 1 as sort_key, 0 as user_state " +
      "FROM dm_group " +
      "WHERE group_name in (select groups_names from dm_group where group_name='room_@_contribs')";
  /**
   * Lists the groups whose native room is this room and whose display name does not match the
   * deleted pattern. Its repository column is empty, unlike the owner and contributor group
   * branches.
   */
  private static final String PRIV_GROUP_QUERY =
      " union select '' as repository, r_object_id, group_name as name, group_display_name as display_name, " +
      "'dm_group' as r_object_type, '' as isowner, '' as iscontrib, description, 'y' as navigatable, '' as notnavigatable, " +
    "upper(group_display_name) AS objname, 1 as sort_key, 0 as user_state " +

      "FROM dm_group " +
     "WHERE group_name like 'room_group_%' " +
      "and group_native_room_id = '@' and group_display_name not like '%(dm_deleted%)'";
  /**
   * i_all_users_names gives the owners group's users, including those reached through nested
   * groups. r_is_group=0 keeps out group entries.
   */
  private static final String OWNER_USER_QUERY =
      " union select '' as repository, r_object_id, user_name as name, user_name as display_name, " +
      "'dm_user' as r_object_type, 'y' as isowner, '' as iscontrib, user_address, '' as navigatable, 'y' as notnavigatable, " +
    "upper(user_name) AS objname, 2 as sort_key, user_state " +
      "FROM dm_user " +
      "WHERE user_name in (select i_all_users_names from dm_group where group_name='room_@_owners') AND r_is_group=0";
  /**
   * Leaves out users who are also owners, so a user in both groups appears once, as an owner.
   */
  private static final String CONTRIB_USER_QUERY =
      " union select '' as repository, r_object_id, user_name as name, user_name as display_name, " +
      "'dm_user' as r_object_type, '' as isowner, 'y' as iscontrib, user_address, '' as navigatable, 'y' as notnavigatable, " +
    "upper(user_name) AS objname, 2 as sort_key, user_state " +
      "FROM dm_user " +
      "WHERE user_name in (select i_all_users_names from dm_group where group_name='room_@_contribs' ) " +
      "AND user_name not in ( select i_all_users_names from dm_group where group_name='room_@_owners' )  " +
      "AND r_is_group=0";

  /**
   * Ends in an open quote. buildTheQuery appends the escaped group name and then SUBGROUP_QUERY2
   * to close it. The group rows get sort_key 0 so they sort ahead of the users.
   */
  private final static String SUBGROUP_QUERY1 =
      "select '' as repository, r_object_id, group_name as name, group_display_name as display_name, " +
      "'dm_group' as r_object_type, '' as isowner, '' as iscontrib, description, 'y' as navigatable, '' as notnavigatable, " +
      "upper(group_display_name) AS objname, 0 as sort_key, 0 as user_state " +
      "FROM dm_group WHERE group_name in (select groups_names from dm_group where group_name = '"; //@GROUP NAME@
  private final static String SUBGROUP_QUERY2 = "')";

  /**
   * Uses users_names rather than i_all_users_names, so only users placed directly in the group are
   * listed.
   */
  private final static String SUBGROUP_USER_QUERY1 =
      " union select  '' as repository,  r_object_id, user_name as name, user_name as display_name, " +
      "'dm_user' as r_object_type, '' as isowner, '' as iscontrib, user_address, '' as navigatable, 'y' as notnavigatable, " +
    "upper(user_name) AS objname, 1 as sort_key, user_state " +
      "FROM dm_user " +
      "WHERE user_name in (select users_names from dm_group where group_name='"; //@GROUP NAME@
  private final static String SUBGROUP_USER_QUERY2 = "') AND r_is_group=0";


	public void onInit(ArgumentList argumentlist)
	{
		// Stored before super.onInit, so the room id is already set if the superclass calls
		// overridden methods such as setUpGroupList during init.
		m_strObjId = argumentlist.get("objectId");
		super.onInit(argumentlist);
		getContext().set("objectId", m_strObjId);

		initControls();
      
	}
    
  /**
   * Used to query based on the list bar letter url parameter
   *
   * @param control
   * @param arglist
   */
  public void onSortGroupList(Control control, ArgumentList arglist)
  {
    String strAllLetters = getString("MSG_GROUPLIST_LINK_ALL");
    Datagrid list = (Datagrid) getControl("grouplistgrid", Datagrid.class);
    String strLetter = arglist.get("grouplink");
    // A missing "grouplink" argument leaves the grid's current query in place.
    if (strLetter != null)
    {
      // The localized "all" label is matched without regard to case, and it rebuilds the
      // unfiltered query.
      if (!strLetter.equalsIgnoreCase(strAllLetters))
      {
        String escapedLetter = DfUtil.escapeQuotedString(strLetter);
        // Each group branch receives the group filter and each user branch the user filter. For
        // the letter "M", every group branch gains " AND UPPER(group_display_name) like 'M%'".
        String query = buildTheQuery(" AND UPPER(group_display_name) like '" + escapedLetter + "%'", " AND UPPER(user_name) like '" + escapedLetter + "%'");
        list.getDataProvider().setQuery(query);
      }
      else
      {
        String query = buildTheQuery("", "");
        list.getDataProvider().setQuery(query);
      }
    }
  }
     
  public void onClickJumpTo(Control control, ArgumentList args)
	{
		PromptedText jumpTo = null;
		jumpTo = (PromptedText)getControl("jumptotextbox", PromptedText.class);
		String strJumpTo = jumpTo.getValue().trim();
		Datagrid list = (Datagrid)getControl("grouplistgrid", Datagrid.class);

		if (strJumpTo != null && strJumpTo.length() > 0)
    {
      // The text is lower-cased to match the LOWER() comparison and quote-escaped before going
      // into the DQL literal.
      String lowerJumpTo = DfUtil.escapeQuotedString(strJumpTo.toLowerCase());
      String query = buildTheQuery(" AND LOWER(group_display_name) like '" + lowerJumpTo + "%'", " AND LOWER(user_name) like '" + lowerJumpTo + "%'");
      
        list.getDataProvider().setQuery(query);
		}
    else
    {
      // Empty input restores GROUP_QUERY, the unfiltered query last stored by setUpGroupList.
      list.getDataProvider ().setQuery (GROUP_QUERY);
		}
	}

  public void onClickContainer(Control control, ArgumentList args)
  {
    String objName = args.get("objectname");
    String displayObjName = args.get("display_name");

    showSubGroup(objName);
    updateBreadCrumb(objName, displayObjName);
  }

  /**
   * The breadcrumb value is a slash-separated path of display names. Only its last segment is
   * used: the room name returns to room mode, and any other name is mapped back to its group_name
   * before drilling in. For "Room/Team A", "Team A" is passed to getInternalId.
   */
  public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList args)
  {
    String link = breadcrumb.getValue();

        int idx = link.lastIndexOf('/');
        if(idx != -1)
        {
            String objName = link.substring(idx + 1);
            if (objName != null && !objName.equals(""))
            {
                if(objName.equals(getRoomName()))
                {
                    setUpGroupList();
                }
                else
                {
                    objName = getInternalId(objName);
                    showSubGroup(objName);
                }
            }
        }
        else
        {
            // A value with no slash holds only the root, so room mode is restored.
            setUpGroupList();
        }
  }

  /**
   * In drill-down mode the locator's selection is added to the current group by
   * AddToGroupListener. In room mode the room-member component makes the change itself, and
   * AddToRoomListener only refreshes.
   */
  public void addUsers(Button button, ArgumentList args)
	{
		// Set up DFSelector to Add Group
		ArgumentList list = new ArgumentList();
		list.add("multiselect", "true");

		if (m_groupName != null && m_groupName.length() > 0)
		{
			 // we are in drill down mode
			list.add("roomId", m_strObjId);
			setComponentNested("roomuserorgrouplocatorcontainer", list, getContext(), new AddToGroupListener());
		}
		else
		{
			 // we are in listing mode just update room membership
		    list.add("objectId", m_strObjId);
		    setComponentNested("addroommembercontainer", list, getContext(), new AddToRoomListener());
		}
	}

  /**
   * Both modes use the same flat multiselect locator scoped to the room. In drill-down mode the
   * group name limits it, and RemoveFromGroupListener edits that group. In room mode built-in
   * groups are excluded, and RemoveFromRoomListener removes the selection from the room through
   * processResults.
   */
  public void removeUsers(Button button, ArgumentList args)
	{
		// Set up DFSelector to Remove members

		ArgumentList list = new ArgumentList();
		list.add("roomId", m_strObjId);
		list.add("multiselect", "true");
		list.add("flatlist", "true");
		list.add("toplevelusers", "true");
		
		if (m_groupName != null && m_groupName.length() > 0)
		{
			 // we are in drill down mode
			list.add("groupName", m_groupName);
			setComponentNested("roomuserorgrouplocatorcontainer", list, getContext(), new RemoveFromGroupListener());
		}
		else
		{
			 // we are in listing mode just update room membership
			list.add("nobuiltingroups", "true");
			setComponentNested("roomuserorgrouplocatorcontainer", list, getContext(), new RemoveFromRoomListener());
		}
		
	}

  public void newGroup(Button button, ArgumentList args)
	{
    ArgumentList list = new ArgumentList();
		list.add("objectId", m_strObjId);
		list.add("component", m_strObjId);
		// The group name is added only in drill-down mode.
		if (m_groupName != null && m_groupName.length() > 0)
		{
			list.add("groupName", m_groupName);
		}
		setComponentNested("newroomgroupcontainer", list,
		    getContext(), new NewGroupProcessReturnListener());
	}

  public void newUser(Button button, ArgumentList args)
  {
  	ArgumentList list = new ArgumentList();
  	list.add("objectId", "newobject");
    list.add("roomId", m_strObjId);
  	list.add("component", "userattributes");
  	list.add("objectname", "dm_user");
    setComponentNested("addroomusercontainer", list, getContext(), new AddToRoomListener());
	}

	public void changeRole(Button button, ArgumentList args)
	{
    ArgumentList list = new ArgumentList();
		list.add("roomId", m_strObjId);
		list.add("multiselect", "true");
    setComponentNested("changeroommemberrolecontainer", list, getContext(), new AddToRoomListener());
	}
    
  public void setAddOptionComponent (RoomOptions.AddNewGroupEntry addnewgroup)
  {
    m_addgroup = addnewgroup;
  }
    
  public void setRemoveRoomOptionComponent (RoomOptions.RemoveNewGroupEntry removenewgroup)
  {
    m_removegroup = removenewgroup;
  }

  /**
   * Maps a group display name back to its group_name. If several groups share the display name,
   * the last row read wins, and no match returns null. The collection is closed in finally, and a
   * failure while closing is only printed, so the found id is still returned.
   */
  protected String getInternalId(String dispName) 
  {
      String id = null;
      String name = dispName;

      IDfQuery query = null;
      IDfCollection col = null;
      String sqlQuery = "select group_name FROM dm_group WHERE group_display_name ='"+
                DfUtil.escapeQuotedString(name) + "'";
      try
      {
          query = new DfQuery();
          query.setDQL(sqlQuery);
          col = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
          while(col.next())
          {
              id = col.getString("group_name");
          }
        }
        catch(DfException dfe)
        {
          throw new WrapperRuntimeException("Failed to initialize Rendition List", dfe);
        }
        finally
        {
            try
            {
                if (col != null)
                {
                    col.close();
                }
            }
            catch(DfException dfe)
            {
                dfe.printStackTrace();
            }
        }
        return id;
    }
    
	protected void setUpGroupList()
	{
	 
		// Clearing the drill-down group first makes buildTheQuery build the room-mode union.
		m_groupName = null;
		m_groupObject = null;
	  
		super.setUpGroupList();
		// Kept in GROUP_QUERY so onClickJumpTo can restore the unfiltered list.
		GROUP_QUERY  = buildTheQuery("", "");

		Datagrid list = (Datagrid)getControl("grouplistgrid");
 
		list.getDataProvider().setQuery(GROUP_QUERY);
		getControl(BUTTON_BAR_CTRL, Panel.class).setVisible(m_userIsOwner);
		// Change role is offered only in room mode; showSubGroup hides it.
		getControl(CHANGE_ROLE_BUTTON, Button.class).setVisible(true);
	 }
    
  /**
   * The group filter is placed after every group branch and the user filter after every user
   * branch. Each one therefore extends that branch's WHERE clause before the next " union".
   */
  protected String buildTheQuery(String filterStringForGroups, String filterStringForUsers)
  {
    String query;
    if (m_groupName == null || m_groupName.length() == 0)
    {
      query = OWNER_GROUP_QUERY + filterStringForGroups + OWNER_USER_QUERY + filterStringForUsers + CONTRIB_GROUP_QUERY + filterStringForGroups + CONTRIB_USER_QUERY + filterStringForUsers + PRIV_GROUP_QUERY + filterStringForGroups + ROOM_SORT_ORDER ;
      // Matcher.quoteReplacement keeps '$' or '\' in the escaped values literal, since replaceAll
      // reads them as group references. '#' fills the repository column, which only the owner and
      // contributor group branches carry.
      query = query.replaceAll("@", Matcher.quoteReplacement(DfUtil.escapeQuotedString(m_strObjId))).replaceAll("#", Matcher.quoteReplacement(DfUtil.escapeQuotedString(SessionManagerHttpBinding.getCurrentDocbase())));
    }
    else
    {
      // Subgroup mode has no placeholders, so the escaped group name is inserted directly.
      query = SUBGROUP_QUERY1 + DfUtil.escapeQuotedString(m_groupName) + SUBGROUP_QUERY2 + filterStringForGroups + SUBGROUP_USER_QUERY1 + DfUtil.escapeQuotedString(m_groupName) + SUBGROUP_USER_QUERY2 + filterStringForUsers + ROOM_SORT_ORDER;
    }
        
    return query;

  }
    
  protected String getBreadCrumbRoot()
  {
    return getRoomName();
  }

  private void updateBreadCrumb(String objName, String displayObjName)
  {
    Breadcrumb bc = ((Breadcrumb)getControl("breadcrumb"));

    String bcText = bc.getValue();
  // The check is on objName, but the text appended is the display name.
  if (objName != null && !objName.equals(""))
  {

   bcText += "/" + displayObjName;

   bc.setValue(bcText);
  }
  }

	private String getRoomName()
    {
        try
        {
            // Reads the room's object_name through ObjectCacheUtil. It is both the breadcrumb root
            // and the segment that onClickBreadcrumb compares to return to room mode.
            return ((IDfSysObject)ObjectCacheUtil.getObject(getDfSession (),m_strObjId)).getObjectName();
        }
        catch (DfException ex)
        {
          throw new WrapperRuntimeException(ex);
        }
    }
    
    private void showSubGroup(String strObjName)
    {
	    
        m_groupObject = null;
        // With an empty or null name the mode and m_groupName are still set, but the grid, buttons
        // and breadcrumb are left unchanged.
        m_mode = "alluserorgroupmode";
        m_groupName = strObjName;
        if(m_groupName != null && m_groupName.length() > 0)
        {
          Datagrid grplist = (Datagrid)getControl("grouplistgrid");
          String query  = buildTheQuery("", "");
          grplist.getDataProvider().setQuery(query);
          try
          {
              IDfGroup xgroup = getDfSession ().getGroup(m_groupName);
              String xroomId = xgroup.getString("group_native_room_id");
               // Owners may edit a drilled-into group only if its group_native_room_id equals this
               // room's id. Groups native to other rooms show no button bar.
               getControl(BUTTON_BAR_CTRL, Panel.class).setVisible(m_userIsOwner && (xroomId.compareTo(m_strObjId) == 0));
              getControl(CHANGE_ROLE_BUTTON, Button.class).setVisible(false);
          }
          catch (DfException ex)
          {
            throw new WrapperRuntimeException(ex);
          }
        }
    }

	/**
	 * Loads the room membership object again and saves it after each selected row. Earlier rows
	 * stay applied if a later one fails; the failure then stops the loop and is shown as a
	 * non-fatal error. Any row type other than dm_group is handled as a user.
	 */
	private void processResults(Map hsh, String action)
	{
		try
		{
			String name = "";
			String type = "";
			LocatorItemResultSet results = (LocatorItemResultSet)hsh.get("_locator_sel");
			if (results == null)
				return;				
			results.first();
			for (int i=0; i<results.getResultsCount(); i++)
			{
				name = results.getObjectAttributeValue(i, "object_name").toString();
				type = results.getObjectAttributeValue(i, "r_object_type").toString();	
				IRoomMembership rmu = (IRoomMembership)getDfSession ().getObject(new DfId(m_strObjId));
				if (type.equals(GROUP))
				{
					if (action.equals(ADD_ACTION))
						rmu.addGroup(name, 2);					
					else
					{
						rmu.removeGroup(name);
            // Removing a group also removes its entry from the room-options callback when one is
            // set.
            if(m_removegroup != null)
            {
              m_removegroup.removeNewEntry(name);  
            }
					}
				}
				else
				{
				   if (action.equals(ADD_ACTION))
						rmu.addUser(name, 2);					
					else
						rmu.removeUser(name);
				}
				
				rmu.saveChanges();
			}
		}
		catch(DfException dfe)
    {
      ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_GROUP", dfe);
    }
		
	}


	 /**
	  * results.first() has already positioned the cursor, so do/while handles the first row before
	  * calling next(). Selected rows whose type is neither user nor group are ignored. The group
	  * is saved once, after all rows, so a failure saves none of them.
	  */
	 private class AddToGroupListener implements IReturnListener
     {
       public void onReturn(Form comp, Map result)
       {
           LocatorItemResultSet results = (LocatorItemResultSet)result.get("_locator_sel");
           try
           {
               if(results != null && results.first())
               {
                  m_groupObject = getDfSession ().getGroup(m_groupName);
                  String name, type;
                  do
                  {                
                      name = (String)results.getObject("object_name");
                      type = (String)results.getObject("r_object_type");
                      if(type.equals(USER))
                      {
                          m_groupObject.addUser(name);
                      }
                      else if(type.equals(GROUP))
                      {
                          m_groupObject.addGroup(name);
                      }
                  } while(results.next());
          
                  m_groupObject.save();
          
                  onRefreshData();
               }
           }
           catch(DfException dfe)
           {
              ErrorMessageService.getService().setNonFatalError(Membership.this, "MSG_ERROR_UPDATING_GROUP", dfe);
           }
       }
     }
     
     /**
      * Mirrors AddToGroupListener: rows are removed from the freshly loaded group and saved
      * together once.
      */
     private class RemoveFromGroupListener implements IReturnListener
     {
       public void onReturn(Form comp, Map result)
       {
           LocatorItemResultSet results = (LocatorItemResultSet)result.get("_locator_sel");
           try
           {
               if(results != null && results.first())
               {
                  m_groupObject = getDfSession ().getGroup(m_groupName);
                  String name, type;
                  do
                  {                
                      name = (String)results.getObject("object_name");
                      type = (String)results.getObject("r_object_type");
                      if(type.equals(USER))
                      {
                          m_groupObject.removeUser(name);
                      }
                      else if(type.equals(GROUP))
                      {
                          m_groupObject.removeGroup(name);
                      }
                  } while(results.next());
          
                  m_groupObject.save();
          
                  onRefreshData();
               }
           }
           catch(DfException dfe)
           {
              ErrorMessageService.getService().setNonFatalError(Membership.this, "MSG_ERROR_UPDATING_GROUP", dfe);
           }
       }
     }
     
   /**
    * The nested component has already applied the change, so only the grid is refreshed.
    */
   private class AddToRoomListener implements IReturnListener
   {
     public void onReturn(Form comp, Map result)
     {
         onRefreshData();
     }
   }

   private class RemoveFromRoomListener implements IReturnListener
   {
     public void onReturn(Form comp, Map result)
     {
         // A null result skips both processing and refresh.
         if (result == null) return;
            
         processResults(result, REMOVE_ACTION);
       
         onRefreshData();
     }
   }


	/**
	 * Refreshes the list, then tells the room-options callback, if any, that a group was added.
	 */
	private class NewGroupProcessReturnListener implements IReturnListener
	{

		public void onReturn(Form comp, Map result)
		{
			onRefreshData();   
      if(m_addgroup != null)
      {
        m_addgroup.addNewEntry();  
      }
		}
		
	}
    
    
    /**
     * Hides the new-user panel when collaboration rooms are unavailable or the member manager
     * cannot create users. It computes ownership, labels the header with the room name, unchecks
     * "show groups" and starts the grid with an empty visible-column set, which onShowGroups later
     * extends.
     */
    private void initControls()
    {
        try
        {
            String userName = getDfSession().getLoginUserName();

            // Set visibility of my controls
            if(!CollaborationService.getInstance().isD6RoomsAvailable() || !getMemberManager().canCreateUser())
                ((Panel)getControl(NEW_USER_PANEL, Panel.class)).setVisible(false);
            IRoomMembership rmu = (IRoomMembership)getDfSession ().getObject(new DfId(m_strObjId));

            // role 2 is the owner role
            m_userIsOwner = rmu.getUserRole(userName) == 2;
            getControl(BUTTON_BAR_CTRL, Panel.class).setVisible(m_userIsOwner);
            IDfSysObject xso = (IDfSysObject) rmu;
      
            Label xlabel = (Label)getControl("listheader", Label.class);

            xlabel.setLabel(xso.getObjectName());

          Checkbox showGroups = ((Checkbox)getControl(SHOW_GROUPS_CONTROL, Checkbox.class));
            showGroups.setValue(false);

        Datagrid grid = (Datagrid)getControl("grouplistgrid");
            TreeSet visibleCols = new TreeSet();
            grid.setVisibleColumns(visibleCols);
        }
        catch(DfException dfe)
        {
          throw new WrapperRuntimeException(dfe);
        }
    }

	/**
	 * Opens a session on the current docbase just to create the unlisted-user module, then
	 * releases that session in finally. A DfException is rethrown wrapped.
	 */
	public static IUnlistedUserManager getMemberManager()
	{
		IDfSessionManager xsmgr = null;
		IDfSession xsess = null;
		IUnlistedUserManager umgr = null;

		try
		{
			xsmgr = SessionManagerHttpBinding.getSessionManager();
			String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();

			xsess = xsmgr.getSession(strDocbase);
			umgr = (IUnlistedUserManager)DfClient
				.getLocalClient()
					.newModule(xsess.getDocbaseName(), 
						com.seldevia.services.members.IUnlistedUserManager.class.getName(),
						xsess.getSessionManager()
						);
		}
		catch(DfException dfe)
		{
    throw new WrapperRuntimeException("Failed to hide and restrict user", dfe);
			
		}
		finally
		{
			if(xsess != null)
			{
        xsmgr.release(xsess);
			}

		}

		return umgr;
	}
    
    /**
   * Used to show users only or users and groups.
   *
   * @param control 
   * @param args 
   */
    public void onShowGroups(Control control, ArgumentList args)
    {

      // Checked adds the "viagroup" custom attribute to the query and to the visible columns;
      // unchecked removes both. refresh() then re-runs the query.
      m_showGroups = ((Checkbox)control).getValue();
      Datagrid grid = (Datagrid)getControl("grouplistgrid");
      if(m_showGroups)
      {
        grid.getDataProvider().setCustomAttributesInQuery(new String[]{"viagroup"});
        grid.getVisibleColumns ().add ("viagroup");
        
      }
      else
      {
        grid.getDataProvider().setCustomAttributesInQuery(null);
        grid.getVisibleColumns ().remove ("viagroup");
      }
      grid.getDataProvider().refresh();
    }
}
