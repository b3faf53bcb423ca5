package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.webcomponent.admin.utilities.AdminUtils;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

//////////////////////////////////////////////////////////////////////////
// 
// This GroupList component is used by the Administration components to 
// list groups and the members of a selected group.
//
//////////////////////////////////////////////////////////////////////////

public class GroupList extends Component {
    
	// Data members
	protected GroupResultSet m_groupResultSet = null;
	protected int m_filter = 0;
	protected String m_groupName = null;
	protected IDfGroup m_groupObject = null;
	protected String m_mode = null;
	protected String m_arg = null;
	protected boolean m_bInitialDisplay = false;
	protected boolean m_bRemoveActionExecuted = false;
	/**
	 * Set by setServerVersion; decides whether a name filter is joined to GROUP_QUERY with AND or
	 * with WHERE.
	 */
	protected boolean m_serverVersion5 = false;    
	private boolean m_breadcrumb_init = false;  // Used in updateBreadcumb() method
    
	// Group query chosen by server version
	public static String GROUP_QUERY = null; 
	/**
	 * Ends in a WHERE clause that limits group_class, so name filters are added with AND. Only
	 * group_name may be inserted before the appended order-by.
	 */
	public static final String GROUP_QUERY_SERVER_5 = "select "
                                                     + "r_object_id, group_name as name,'dm_group' as r_object_type,"
                                                     + "'dm_group' as icon_type, description,'y' as navigatable,"
                                                     + "'' as notnavigatable "
                                                     + "FROM dm_group WHERE (group_class IS NULL OR group_class = 'group' OR group_class = 'domain')";


	// Group query for server 4
	public static final String GROUP_QUERY_SERVER_4 = "select "
                                                     + "r_object_id, group_name as name,'dm_group' as r_object_type,"
                                                     + "'dm_group' as icon_type, description,'y' as navigatable,"
                                                     + "'' as notnavigatable "
                                                     + "FROM dm_group";  
	// Sorting for the query
	private static String m_orderByClause = " order by group_name";

	// Names of widgets 
	public static final String CONTROL_GRID = "grouplistgrid";
	public static final String CONTROL_HEADER = "listheader";
	public static final String CONTROL_FILTERPANEL = "filterpanel";
	public static final String CONTROL_FILTER = "filter";
	public static final String JUMPTO_TEXTBOX = "jumptotextbox";
	public static final String JUMPTO_GO_BUTTON = "jumptogobutton";
	public static final String GROUPPANEL = "grouppanel";              // Used for datagrid row configuration  
	public static final String GROUP_DATAGRIDROW = "groupdatagridrow"; // Used for datagrid row configuration
	public static final String USERPANEL = "userpanel";                // Used for datagrid row configuration
	public static final String USER_DATAGRIDROW = "userdatagridrow";   // Used for datagrid row configuration
	public static final String BREADCRUMB = "breadcrumb";
	public static final String OPTION_CONTROL_PANEL  = "optioncontrolpanel";
	public static final String ROLE_OPTION_PANEL = "roleoptionpanel"; // Used for role
	public static final String MULTISELECT_CONTROL = "multiselect";

	// Constants of the drop down list to select the filtering options		
	public static final int DISPLAY_ALL= 1;
	public static final int DISPLAY_GROUPS= 2;
	public static final int DISPLAY_USERS= 3;
	public static final int DISPLAY_ROLES = 4;
	
	// Display Modes
	public static final String QUERY_MODE = "querymode";
	public static final String SEARCH_MODE = "searchmode";
	public static final String ALLUSERORGROUP = "alluserorgroupmode";
	public static final String USERMEMBER = "usermember";  
	public static final String GROUPMEMBER = "groupmember";
	public static final String ADD_MEMBER_MODE = "addmembermode";
	public static final String NO_MEMBER_LABEL = "nomemberlabel";
	
	/*
	 * Called during init
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		// Determine the Server Version
		setServerVersion();
				
		// Set the data provider and query/result set
		Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID, Datagrid.class);
		// The grid's data provider gets the session from getDfSession(1), not from the default
		// getDfSession().
		datagrid.getDataProvider().setDfSession(this.getDfSession(1));		

		// Set the onComplete call back method into the ActionMultiselect
		ActionMultiselect actions = (ActionMultiselect)this.getControl(
							MULTISELECT_CONTROL, ActionMultiselect.class);				
		// Names the callback method onComplete below, which adds the selected users and groups.
		actions.setOnComplete("onComplete");  
		
		// Set the default filter.
		m_filter = DISPLAY_ALL;

		// Set the label of list header
		Label listHeader = (Label)this.getControl(CONTROL_HEADER, Label.class);
		listHeader.setLabel(this.getString("MSG_LIST_HEADER"));		
		
		// Set the NoMember label
		try
		{
			Label nomemberLabel = (Label)this.getControl(NO_MEMBER_LABEL, Label.class);			
			// A match means dm_group has a group_class attribute, so roles exist and the
			// empty-list text mentions them.
			String role_qualification = "dm_type where name='dm_group' and any attr_name='group_class'";
			IDfId id = getDfSession(1).getIdByQualification(role_qualification);
			if (id!= null && !id.isNull())
				nomemberLabel.setLabel(this.getString("MSG_NO_USER_OR_GROUP_OR_ROLE"));
			else
				nomemberLabel.setLabel(this.getString("MSG_NO_USER_OR_GROUP"));
		}catch(DfException e)
		{
			throw new WrapperRuntimeException(e);		
		}
		
		
		// Set up the datagrid with all Groups
		setUpGroupList();
	
		// Set up the breadcrumb root
		initBreadCrumbs();
		
        // Initialize the display of the Bread Crumb
		initShowBreadcrumb();
	}

	
	/*
	 * Called during exit
	 */
	public void onExit()
	{
		super.onExit();
	}
	
	/*
	 * Set the group query according to the server version.
	 * 5.0 and greater	GROUP_QUERY_SERVER_5 is used.
	 * Older than 5.0	GROUP_QUERY_SERVER_4 is used.
	 *
	 */
	protected void setServerVersion()
	{
  	    String version;
		try
		{
		    IDfSession session = this.getDfSession();
		    version = session.getServerVersion();
		}
		catch(DfException e)
		{		    
		    throw new WrapperRuntimeException(e);
		}
 
		version = version.substring(0,3);
		float serverVersion = 0.0f;
 
		try
		{
		    serverVersion = Float.parseFloat(version);
		}
		catch(NumberFormatException ne)
		{
		    throw new WrapperRuntimeException(ne.getLocalizedMessage());
		}
		
		if (serverVersion >= 5.0)
		{
			GROUP_QUERY = GROUP_QUERY_SERVER_5;
			m_serverVersion5 = true;
		}
		else
		{			
			GROUP_QUERY = GROUP_QUERY_SERVER_4;
			m_serverVersion5 = false;
		}
	}
	
	protected boolean isServerVersion5()
	{
		return m_serverVersion5;
	}

	//////////////////////////////////////////////////////////
	// Action callback functions
	//////////////////////////////////////////////////////////
	
	/*
	 * A member function invoked when a user click on sort on group name
	 */
	public void onSortGroupList(Control c, ArgumentList args)
	{
		String displayAll = getString("MSG_DISPLAY_ALL");
		Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID, Datagrid.class);
		String status = args.get("grouplink");
		
		if(status != null )
		{
			// When a group is open, builds a member result set filtered by the letter. In the
			// group list it rewrites the DQL instead.
			if(!m_bInitialDisplay)
			{

				m_groupResultSet = new GroupResultSet(m_groupObject, 
					this.getDfSession(), 
					m_filter, status, displayAll);
				// Tell the datagrid to refresh its data
                datagrid.getDataProvider().refresh(m_groupResultSet);
				m_mode = QUERY_MODE;
				m_arg = status;
			}
			else
			{
				String query = "";
				// The "all" entry is matched by its localized text, ignoring case.
				if(status.equalsIgnoreCase(displayAll))
				{			
				    query = GROUP_QUERY;
				}
				else
				{
					String nameStartsWithQuery = null;
					if(isServerVersion5())
					    nameStartsWithQuery = " AND UPPER(group_name) like '"+ DfUtil.escapeQuotedString(status) +"%'";
					else
						nameStartsWithQuery = " WHERE UPPER(group_name) like '"+ DfUtil.escapeQuotedString(status) +"%'";
					query = GROUP_QUERY + nameStartsWithQuery;
				}
				datagrid.getDataProvider().setQuery(query+m_orderByClause);		
			}
		}
		// Clears the jump-to box in every case, so it does not keep a filter that no longer
		// applies.
		clearNameStartsWith();
	}


	public void onClickJumpTo(Control c, ArgumentList args)
	{
		String displayAll = getString("MSG_DISPLAY_ALL");
		PromptedText nameStartsWithTextBox = (PromptedText)this.getControl(JUMPTO_TEXTBOX, PromptedText.class);
		String txt = nameStartsWithTextBox.getValue();
		// Throws NullPointerException if the box value is null; the null check below comes too
		// late to guard this.
		txt = txt.trim();

		// Get access to datagrid
		Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID, Datagrid.class);
		
		if(txt != null && !txt.equals(""))
		{
			
			if(!m_bInitialDisplay)
			{
				m_groupResultSet = new GroupResultSet(m_groupObject, 
											this.getDfSession(), 
											m_filter, txt, displayAll);
				// Tell the datagrid to refresh its data
				datagrid.getDataProvider().refresh(m_groupResultSet);
				m_mode = QUERY_MODE;
				m_arg = txt;
			}
			else
			{
				String nameStartsWithQuery = null;
				if(isServerVersion5())
				    nameStartsWithQuery = " AND LOWER(group_name) like '"+ DfUtil.escapeQuotedString(txt.toLowerCase()) +"%'";
				else
					nameStartsWithQuery = " WHERE LOWER(group_name) like '"+ DfUtil.escapeQuotedString(txt.toLowerCase()) +"%'";
				String query = GROUP_QUERY + nameStartsWithQuery;
				datagrid.getDataProvider().setQuery(query+m_orderByClause);					
			}
		}
		else
		{
			// Show all entries when the jumpto text box is empty
			if(!m_bInitialDisplay)
			{
				// The "ALL" token stands for an unfiltered member list in GroupResultSet.
				txt = "ALL";
				m_groupResultSet = new GroupResultSet(m_groupObject, 
						this.getDfSession(), 
						m_filter, txt, displayAll);
				// Tell the datagrid to refresh its data
				datagrid.getDataProvider().refresh(m_groupResultSet);
				m_mode = QUERY_MODE;
				m_arg = txt;
			}
			else
			{
				datagrid.getDataProvider().setQuery(GROUP_QUERY+m_orderByClause);		
			}
			
		}
	}


	public void onModeSelect(Control c, ArgumentList args)
	{
		// Refresh the data
		if(!m_bInitialDisplay)
		{
			// Get the filter selected by the user
			DropDownList dropDownList = (DropDownList)this.getControl(CONTROL_FILTER, DropDownList.class);
			String filter = dropDownList.getValue();
			try
			{
				// A value that is not a number keeps the previous filter.
				m_filter = Integer.parseInt(filter);		
			}catch(NumberFormatException e){}

            // Check if user have entered something in the search text box and filter
			PromptedText nameStartsWithTextBox = (PromptedText)this.getControl(JUMPTO_TEXTBOX, PromptedText.class);
			String txt = nameStartsWithTextBox.getValue();			
 			txt = txt.trim();
 			String displayAll = getString("MSG_DISPLAY_ALL");

			if(txt != null && !txt.equals(""))
			{
				m_groupResultSet = new GroupResultSet(m_groupObject, 
						this.getDfSession(), 
						m_filter, txt, displayAll);
			}
			else
			{
				m_groupResultSet = new GroupResultSet(m_groupObject, 
						this.getDfSession(), 
						m_filter, displayAll);
			}
			Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID, Datagrid.class);
			// Tell the datagrid to refresh its data
			datagrid.getDataProvider().refresh(m_groupResultSet);		
			m_mode = ALLUSERORGROUP;
		}
	}	

	/**
	 * Adds the users and groups selected in the locator to the current group
	 * @param results
	 */	
	public void doneSomeAction(Map results)
	{
		LocatorItemResultSet selItemResultSet = (LocatorItemResultSet) results.get("_locator_sel");
		try 
		{
			if ((selItemResultSet != null) && selItemResultSet.first())
			{
				do
				{ 
					String name = (String) selItemResultSet.getObject("object_name");				
					String userType = (String) selItemResultSet.getObject("r_object_type");				
			    	if(userType.equals("dm_user"))			    		
			    		m_groupObject.addUser(name);
			    	else if(userType.equals("dm_group"))
			    		m_groupObject.addGroup(name);	
				}while(selItemResultSet.next());
				
				// A single save after all additions. On a DfException the additions are reported
				// as one non-fatal error.
				m_groupObject.save();			
			    if (!m_bInitialDisplay)
			    {
					Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID);
					setUpResultSet();
					datagrid.getDataProvider().refresh(m_groupResultSet);
			    }
			}
		}catch(DfException df)
		{
			 ErrorMessageService errorService = ErrorMessageService.getService();
			 errorService.setNonFatalError(this, "MSG_ERROR_UPDATING_GROUP", df); 
		}

	}

	//////////////////////////////////////////////////////////
	// Overriding default Component Behaviour
	//////////////////////////////////////////////////////////
    
	/*
	 * Called before the Container is rendered
	 */
	public void onRender()
	{
		super.onRender();
		DropDownList dropDownList = (DropDownList)this.getControl(CONTROL_FILTER, DropDownList.class);
		// Make drop down list mutable
		dropDownList.setMutable(true);
		// Options are cleared on every render, so they must be filled again later in the page
		// cycle.
		dropDownList.clearOptions();
		// A remove marks the grid stale, and the refresh is put off to here so that it runs once,
		// after the save.
		if(!m_bInitialDisplay && m_bRemoveActionExecuted)
		{
			Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID);
			setUpResultSet();
			datagrid.getDataProvider().refresh(m_groupResultSet);
			m_bRemoveActionExecuted = false;
		}
	}


	//////////////////////////////////////////////////////////
	// Private Methods
	//////////////////////////////////////////////////////////
	
	/*
	 * Set up the GroupObject
	 */
	private void setUpGroupObject()
	{
		try
		{
            StringBuffer whereBuf = new StringBuffer(128);
            // The name is lower-cased on the server side, so the lookup matches group_name stored
            // in lower case.
            whereBuf.append("dm_group where group_name=LOWER('");
            whereBuf.append(DfUtil.escapeQuotedString(m_groupName));
            whereBuf.append("')");

            IDfId id = this.getDfSession().getIdByQualification(whereBuf.toString());

			// If no group matches, m_groupObject keeps its earlier value, which is null after
			// onClickContainer, while the null id string still goes into the context.
			if (!id.isNull())
			{
				m_groupObject = (IDfGroup)getDfSession().getObject(id);
				// Fetches again so members added elsewhere in this session are seen.
				m_groupObject.fetch(null);
			}

			// Store the group id in the context
			Context context = this.getContext();
			context.set("type", "grouplist");
			context.set("objectId", id.toString());
            context.set("groupId", id.toString());
		}catch (DfException e)
		{
			throw new WrapperRuntimeException ( e );
		}
	}


	/**
	 * When m_mode is null the old result set is kept; callers refresh the grid with whatever
	 * m_groupResultSet holds.
	 */
	private void setUpResultSet()
	{	
		if(m_mode != null)
		{
			String displayAll = getString("MSG_DISPLAY_ALL");

			if(m_mode.equals(ALLUSERORGROUP))
			{
				m_groupResultSet = new GroupResultSet(m_groupObject, 
						this.getDfSession(), 
						m_filter, displayAll);
			}
			else if(m_mode.equals(QUERY_MODE))
			{
				m_groupResultSet = new GroupResultSet(m_groupObject, 
									this.getDfSession(), 
									m_filter, m_arg, displayAll);				
			}			
		}
	}
	
	public void onClickContainer(Control c, ArgumentList args)
	{
		// Pre-select the group
		m_groupObject = null;
		// The mode is reset so the member list starts unfiltered by name.
		m_mode = ALLUSERORGROUP;
		updateGuiForGroupName(args);

	}

	/**
	 * Executes when a group link item is clicked in the grid list. Displays all its members 
	 * associated with it.
	 * 
	 * @param args - List of arguments
	 */
	protected void updateGuiForGroupName(ArgumentList args)
	{
		
		m_groupName = args.get("objectname");
		if ((m_groupName != null) && (!m_groupName.equals("")))
		{
			setUpGroupObject();

			// setup the result set taking the filter also into account
			Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID);
			setUpResultSet();
			// The first switch from group list to member view must call setResultSet, because the
			// provider was driven by a query. Later switches only refresh.
			if(m_bInitialDisplay)
			{
				datagrid.getDataProvider().setResultSet(m_groupResultSet, null);
				m_bInitialDisplay = false;
				setOptionPanel(true);
			}
			else
			{
				datagrid.getDataProvider().refresh(m_groupResultSet);
			}

			// update Breadcrumb
			updateBreadCrumb(m_groupName);
		}
	}

	private void clearNameStartsWith()
	{
		PromptedText nameStartsWithTextBox = (PromptedText)this.getControl(JUMPTO_TEXTBOX);
		nameStartsWithTextBox.setValue("");
	}
	
	public void onClickBreadcrumb(Breadcrumb b, ArgumentList args)
	{
		updateQuery();
	}
	
	
	private void updateQuery()
	{
		Breadcrumb breadcrumb = (Breadcrumb)this.getControl(BREADCRUMB, Breadcrumb.class);
		
		String crumbName = breadcrumb.getValue();
		String groupName = AdminUtils.getComponentNLSName(crumbName);
		String adminLink = getString("MSG_ADMINISTRATION_LINK");
		String userManagementLink = getString("MSG_USERMANAGEMENT_LINK");

		// The crumb text is compared with localized link labels; a label that matches nothing is
		// treated as a group name.
		if (groupName.equals(adminLink))									
		{
			setComponentJump("administration", getContext());
		}
		else if (groupName.equals(userManagementLink))
		{
			setComponentJump("usermanagement", getContext());
		}
		else if (groupName.equalsIgnoreCase(getString("MSG_COMPONENT_ID")))
		{
			// Clicked on Groups link
			// Set up the datagrid with all Groups
			setUpGroupList();
			// Reset the breadcrumb to its root
			initBreadCrumbs();		
		}
		else
		{
			// Any other crumb is a group on the path, so that group's members are reloaded.
			m_groupName = groupName;
			setUpGroupObject();
			// Set up the resultset for datagrid
			Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID);
			setUpResultSet();
			datagrid.getDataProvider().refresh(m_groupResultSet);
		}
	}   


    /*
	* Return the breadcrumb root path.
	*/
	protected String getBreadCrumbRoot()
	{
    String breadCrumbRoot;
    String adminLink = getString("MSG_ADMINISTRATION_LINK");
    String userManagementLink = getString("MSG_USERMANAGEMENT_LINK");
    String breadCrumbRootName = getString("MSG_COMPONENT_ID");
    // The root ends in "/ " (with a space). updateBreadCrumb trims it before adding more, and the
    // component name is added on the first group click.
    breadCrumbRoot = adminLink + "/" + userManagementLink + "/" + " ";
    return breadCrumbRoot;
}

	/*
	* Set up the breadcrum if it is the root
	*/
	private void initBreadCrumbs()
	{
		Breadcrumb crumbTrail = (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
		String breadCrumbRoot = getBreadCrumbRoot();
		// Makes the next group click insert the MSG_COMPONENT_ID crumb before the group name.
		m_breadcrumb_init = true;
		crumbTrail.setValue(breadCrumbRoot);
	}
	/*
	 * Add the clicked group to the breadcrum
	 */
	private void updateBreadCrumb(String crumbName)
	{
		Breadcrumb crumbTrail = (Breadcrumb)getControl(BREADCRUMB);
		String value = crumbTrail.getValue();
		if (crumbName != null && !crumbName.equals(""))
		{
			// Trimmed so the root's trailing space does not leave "/ /" in the path.
			value = value.trim();
			if (!value.endsWith("/"))
			{
				value += "/";
			}
			// If the breadcrumb is in its initial state then add the component name too.
			if(m_breadcrumb_init)
			{
				crumbTrail.setValue(value + getString("MSG_COMPONENT_ID") + "/" + crumbName);
				m_breadcrumb_init = false; // Bread crumb updated.
			}
			else
			{
                crumbTrail.setValue(value + crumbName);
			}
		}
	}
	/*
	 *This is called to get all the Groups
	 */
	protected void setUpGroupList()
	{
		// Clearing the group and setting m_bInitialDisplay switches every handler back to
		// group-list behaviour.
		m_groupName = null;
		m_groupObject = null;
		Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID);
		datagrid.getDataProvider().setDfSession(getDfSession());

		// Query to get all the groups.
		datagrid.getDataProvider().setQuery(GROUP_QUERY+m_orderByClause);		
		
		// Disable the remove and add groups
		setOptionPanel(false);

		// Update the Flag
		m_bInitialDisplay = true;
		// Context
		Context context = this.getContext();
		context.set("type", "dm_group");
		// "newobject" tells the actions that no group is chosen.
		context.set("objectId", "newobject");
	}


	private void setOptionPanel(boolean enableFlag)
	{
		Panel optionPanel = (Panel)this.getControl(OPTION_CONTROL_PANEL, Panel.class);
		optionPanel.setEnabled(enableFlag);
		optionPanel.setVisible(enableFlag);
		if (enableFlag)
        {
			if (m_groupObject != null)
			{
				try
				{
                    // If the group has a group_class attribute, display the role option panel.
                    if (m_groupObject.hasAttr("group_class"))
                    {
                        Panel optionRolePanel = (Panel)this.getControl(ROLE_OPTION_PANEL, Panel.class);
                        optionRolePanel.setEnabled(true);
                        optionRolePanel.setVisible(true);
                    }
				}catch (DfException e)
				{
					throw new WrapperRuntimeException ( e );
				}
			}
			// Enable the filter drop down
			DropDownList dropDownList = (DropDownList)this.getControl(CONTROL_FILTER, DropDownList.class);
			// Make drop down list mutable
			dropDownList.setMutable(true);
		}
		else
		{
	        Panel optionRolePanel = (Panel)this.getControl(ROLE_OPTION_PANEL, Panel.class);
	        optionRolePanel.setEnabled(false);
	        optionRolePanel.setVisible(false);
		}
	}

	/////////////////////////
	// Overriden methods
	//////////////////////////////
	public void onRefreshData()
	{
		Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID, Datagrid.class);
		if(m_bInitialDisplay)
			datagrid.getDataProvider().refresh();
		else
		{
			setUpResultSet();
			datagrid.getDataProvider().refresh(m_groupResultSet);
		}
	}
	
	/*
	 * Called when actions are done. Removes the selected members
	 * from the group for the "removeuserorgroup" action.
	 */
	public void onaction(ActionControl ac, ArgumentList args)
	{
		boolean actionComplete = false;
		
		// Compares args.get("action") directly, so a null action argument throws
		// NullPointerException.
		if((ac instanceof ActionMultiselect) && (args.get("action").equals("removeuserorgroup")))
		{
			if(!m_bInitialDisplay)
			{		
				actionComplete = true;
				String selection = args.get("selection");
				ArgumentList[] listArgs = ((ActionMultiselect)ac).getMultiselectItemArgs();
				if (selection != null)
				{							
					try
					{
						// The selection string holds one character per grid row, and '1' marks a
						// chosen row. Its index is the index into listArgs.
						for (int n = 0; n < selection.length(); n++)
						{
							if (selection.charAt(n) == '1')
							{
								String userName = listArgs[n].get("objectname");
								String type = listArgs[n].get("type");
								String groupId  = listArgs[n].get("objectId");
								if(type.equals("dm_member_user"))
									m_groupObject.removeUser(userName);
								else if(type.equals("dm_member_group"))
									m_groupObject.removeGroup(userName);
							}
						}

						// Saved once after all removals, then RoleService is refreshed so role
						// membership changes take effect. The grid reloads on the next onRender.
						m_groupObject.save();
					    RoleService.refresh();			
						m_bRemoveActionExecuted = true;
					}catch(DfException df)
					{
						 ErrorMessageService errorService = ErrorMessageService.getService();
						 errorService.setNonFatalError(this, "MSG_ERROR_UPDATING_GROUP", df); 
					}
				}				
			}
		}
		// Pass actions not handled here to the base class
		if (!actionComplete)
		{
			super.onaction(ac,args);
		}
	}
	
	public void onComplete(String type, boolean success, Map values)
	{
		if(type.equals("adduserorgroup"))
		{
			LocatorItemResultSet selItemResultSet = (LocatorItemResultSet) values.get("_locator_sel");
			try 
			{
				if ((selItemResultSet != null) && selItemResultSet.first())
				{
					do
					{ 
						String name = (String) selItemResultSet.getObject("object_name");				
						String userType = (String) selItemResultSet.getObject("r_object_type");				
				    	if(userType.equals("dm_user"))			    		
				    		m_groupObject.addUser(name);
				    	else if(userType.equals("dm_group"))
				    		m_groupObject.addGroup(name);	
					}while(selItemResultSet.next());
					
					m_groupObject.save();
					RoleService.refresh();					
				    if (!m_bInitialDisplay)
				    {
						Datagrid datagrid = (Datagrid)this.getControl(CONTROL_GRID);
						setUpResultSet();
						datagrid.getDataProvider().refresh(m_groupResultSet);
				    }
				}
			}catch(DfException df)
			{
				 ErrorMessageService errorService = ErrorMessageService.getService();
				 errorService.setNonFatalError(this, "MSG_ERROR_UPDATING_GROUP", df); 
			}
		}

	}
    /*
     * Hides the breadcrumb in case the showbreadcrumb component parameter is set to "false".
     */
    private void initShowBreadcrumb()
    {
      String showBreadcrumb = lookupString("showbreadcrumb");
      // Any value that starts with "f" in any case, such as "false" or "F", hides the breadcrumb.
      if (showBreadcrumb != null && showBreadcrumb.toLowerCase().startsWith("f"))
      {
        Breadcrumb bcControl = (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
        bcControl.setVisible(false);
      }
    }
	
	// Override getControl() to convert a Text request for the jump-to box
	// into a PromptedText
	public Control getControl(String name, int instanceNumber, Class desiredControl)
	{
		// Only instance 0 of the jump-to box is changed, so Text requests for it get the
		// PromptedText that handlers cast to.
		if ((name != null) && (instanceNumber == 0))
		{
			if (name.equals(JUMPTO_TEXTBOX))
			{
				if (desiredControl.equals(Text.class))
				{
					desiredControl = PromptedText.class;
				}
			}
		}
		return super.getControl(name, instanceNumber, desiredControl);
	}
	
}
