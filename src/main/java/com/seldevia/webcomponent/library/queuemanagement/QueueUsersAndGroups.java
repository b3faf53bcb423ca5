/*
 * Shows the users and groups of one work queue in a filtered datagrid and adds or removes them.
 * onInit reads the queue id and name, sets the title and breadcrumb, and then loads the grid. The
 * grid is rebuilt from the fetched queue on refresh, on a filter change, after removals and after
 * update actions. Adding runs the add-member action; onComplete splits the picked items into
 * groups, direct users and all users including group members, gives all of them the queue's
 * skills, and then onAddMembers saves the names into the queue. The three name sets are fields
 * shared by retriveUserNamesAndGroupNames, onComplete and onAddMembers, so they must be filled
 * before onAddMembers runs; onReturn also ends in onAddMembers once a returning form reports
 * success.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueSkillSet;
import com.seldevia.services.workqueue.IWorkQueueUserProfile;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;

@SuppressWarnings("unchecked")
public class QueueUsersAndGroups 
	extends 
		Component
		implements 
			IActionCompleteListener,
			IReturnListener
{
	/**
	 * Created on first use by getWorkQueueService and then reused.
	 */
	IWorkQueueMgmt  m_wqMgr = null;

	private String m_queueId   = null;
	private String m_queueName = null;

	/**
	 * Field names of the grid columns; the COL_ indexes below point into this order, and
	 * TOTAL_COL_COUNT matches its length.
	 */
	private final String[] m_colNames = new String[]
    {
		"queue_name",
		"availability",
		"delegate_user",
		"r_object_type",
		"r_object_id"
    };

	private static final int TOTAL_COL_COUNT  = 5;
	private static final int COL_NAME         = 0;
	private static final int COL_AVAILABILITY = 1;
	private static final int COL_DELEGATEE    = 2;
	private static final int COL_TYPE         = 3;
	private static final int COL_OBJID        = 4;

	/**
	 * Values of the show-users drop-down; getUserFilter falls back to FILTER_USERS_AND_GROUPS when
	 * the value is empty.
	 */
	public static final String FILTER_USERS_AND_GROUPS = "0";
	public static final String FILTER_USERS            = "1";
	public static final String FILTER_GROUPS           = "2";

	/**
	 * Localized availability labels read in onInit before the grid is first loaded.
	 */
	protected String AVAILABILITY_IN  = null;
	protected String AVAILABILITY_OUT = null;

	public QueueUsersAndGroups()
	{
	}

	public void onInit(ArgumentList av)
	{
		super.onInit(av);

		m_queueId   = av.get(PARAM_QUEUE_ID);
		m_queueName = av.get(PARAM_QUEUE_NAME);

		Context c = getContext();
		String categoryPath = av.get(PARAM_CATEGORY_PATH);
		// The queue name and category path go into the context that is passed on to actions and
		// component jumps.
		c.set("queueName", m_queueName);
		c.set("categoryPath", categoryPath);
		
		AVAILABILITY_IN  = getString("MSG_IN");
		AVAILABILITY_OUT = getString("MSG_OUT");

		Label la = (Label)getControl(TITLE_CONTROL_NAME, Label.class);
		String[] queueName = {m_queueName};
		String pattern = getString("MSG_TITLE");
		// {0} in the MSG_TITLE pattern is replaced by the queue name.
		la.setLabel( MessageFormat.format(pattern, queueName) );

		// The breadcrumb value is set before the grid loads, and the breadcrumb is hidden
		// afterwards only when configured.
		initBreadCrumbs(categoryPath);
		onRefreshData();
		initShowBreadcrumb();
	}


	private void initShowBreadcrumb() {
        
        	String showBreadcrumb = lookupString( "showbreadcrumb");
        	// Any value starting with f in any case, such as false or F, hides the breadcrumb; a
        	// missing value keeps it shown.
        	if( showBreadcrumb != null && showBreadcrumb.toLowerCase().startsWith( "f"))
        	{
            		Breadcrumb b = (Breadcrumb)getControl( CONTROL_BREADCRUMB, Breadcrumb.class);
            		b.setVisible(false);
        	}
	}

	protected IWorkQueue getWorkQueueObject()
	{
		IWorkQueue workQueue = null;
		try
		{
			// The queue is looked up by id on each call; a DfException is wrapped and rethrown, so
			// callers do not catch it as a DfException.
			workQueue = (IWorkQueue)getDfSession().getObject(new DfId(m_queueId));
		}
		catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
		return workQueue;
	}

	protected IWorkQueueMgmt getWorkQueueService()
	{
		if(m_wqMgr == null)
		{	
			try 
			{
				// The service is bound to the current session manager and docbase on its first
				// use.
				m_wqMgr = QueueManagementUtil.createWorkQueueService(SessionManagerHttpBinding.getSessionManager(),
						SessionManagerHttpBinding.getCurrentDocbase());
			} 
			catch (DfException e)
			{
				throw new WrapperRuntimeException(e);
			}
		}

		return m_wqMgr;
	}

	protected String[] getNewRowVals()
	{
		// Every cell starts as an empty string, so a column a row type does not set, such as
		// availability for groups, is blank rather than null.
		String[] vs = new String[TOTAL_COL_COUNT];
		vs[COL_NAME]         = "";
		vs[COL_AVAILABILITY] = "";
		vs[COL_DELEGATEE]    = "";
		vs[COL_TYPE]         = "";
		vs[COL_OBJID]        = "";
		return vs;
	}

	public void onRefreshData()
	{
		updateQueueUsersAndGroups();
	}

	//-------------------------------------------------------------------------
	//                      ONACTION SECTION
	//-------------------------------------------------------------------------

	public void onaction(ActionControl ac, ArgumentList av)
	{
		boolean actionHandled = false;
		String action = av.get("action");
		// Removal is handled only from a multiselect control, and an add request from any control;
		// everything else goes to the base class.
		if(ac instanceof ActionMultiselect && ACTION_REMOVE_MEMBER.equals(action))
		{
			actionHandled = true;
			String rowselection = av.get("selection");
			if(rowselection != null) 
			{
				ArgumentList[] sai = ((ActionMultiselect)ac).getMultiselectItemArgs();
				// The selection string has one character per item, where '1' marks a chosen one;
				// for example, "101" removes the first and third items, using the objectname and
				// type of the matching item args.
				for (int i = 0; i < rowselection.length(); i++)
				{
					if(rowselection.charAt(i) == '1')
					{
						onRemoveWorkQueueMember(sai[i].get("objectname"), sai[i].get("type"));
					}
				} 
				// The grid is reloaded once after all removals, not after each member.
				updateQueueUsersAndGroups();
			}
		}
		else if(ACTION_ADD_MEMBER.equals(action))
		{
			actionHandled = true;
			// The picker opens in multiselect mode for the queue_processor group, and its outcome
			// comes back to onComplete as ACTION_ADD_MEMBER.
			av.add("multiselect", "true");
			av.add("queueName",     		m_queueName);
			av.add("groupName",  	  		"queue_processor");
			av.add("addQueueMemberContext",	"true");
			ActionService.execute(ACTION_ADD_MEMBER, av, getContext(), this, this);
		}

		if(!actionHandled) 
			super.onaction(ac, av);
	}


	public void onComplete(String action, boolean ok, Map data)
	{
		boolean onComplete= false;
		
		// A failed action or a null data map changes nothing.
		if(ok && data != null)
		{
			if(ok && ACTION_ADD_MEMBER.equals(action))
			{
				IWorkQueue wq = getWorkQueueObject();
				
				// Fills the shared name sets that both the skill update and onAddMembers read.
				retriveUserNamesAndGroupNames(data);

				try
				{
					// Members get the queue's skills before they are added; when the call returns
					// false, onAddMembers is not run here but only through onReturn, if a form
					// later returns with a success entry.
					onComplete = QueueManagementUtil.editSkillForNewMembers(this, this, m_queueName, allUserNames, getWQSkillInfoIds(wq) );
				}
				catch (DfException e)
				{
						ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_WORKQUEUE_MEMBER", e); 
				}
				if(onComplete == true)
					onAddMembers();
			}
			else if(ok && (ACTION_UPDATE_AUTHENTICATION.equals(action) || ACTION_UPDATE_SKILL.equals(action)))
			{
				// These actions only need the grid reloaded.
				onRefreshData();
			}
		}
	}

	public void onReturn(Form f, Map data)
    {
        // Without a success entry the addition is abandoned and the queue is left unchanged.
        if(data == null || data.get("success") == null)
        {
            return;
        }
        onAddMembers();
    }

	protected void updateQueueUsersAndGroups()
    {
		try
		{
			Datagrid control = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
			TableResultSet crs = new TableResultSet(m_colNames);
			int wqIndex;

			IWorkQueue wq = getWorkQueueObject();
			// fetch refreshes the object, so the grid shows the stored membership.
			wq.fetch();

			//=====================================
			// Get the filter info

			String filter = getUserFilter();

			//=====================================
			// Include the groups
			if((FILTER_USERS_AND_GROUPS.equals(filter)) || (FILTER_GROUPS.equals(filter)))
			{
				wqIndex = 0;
				// When both kinds are shown, group rows come first and user rows follow.
				int groupCount = wq.getGroupsNamesCount();
				while(wqIndex < groupCount)
				{
					String[] vs = getNewRowVals();

					String groupName = wq.getGroupsNames(wqIndex);
					IDfGroup gp = getDfSession().getGroup(groupName);
					vs[COL_NAME] = groupName;
					// The type value set here is what onRemoveWorkQueueMember checks to choose
					// between removeGroup and removeUser.
					vs[COL_TYPE] = "dm_queuegroup";
					vs[COL_OBJID] = gp.getObjectId().toString();
					// COL_AVAILABILITY stays empty for groups
					crs.add(vs);
					++wqIndex;
				}
			}
			//=====================================
			// Include the users
			if((FILTER_USERS_AND_GROUPS.equals(filter)) || (FILTER_USERS.equals(filter)))
			{
				// The users-only filter reads the AllUsersNames list, while the combined view
				// reads the UsersNames list next to the group rows.
				boolean canShowInEventsAndGroups = FILTER_USERS.equals(filter);

				wqIndex = 0;
				int userCount = canShowInEventsAndGroups ? wq.getAllUsersNamesCount() : wq.getUsersNamesCount();
				while(wqIndex < userCount)
				{
					String[] vs = getNewRowVals();

					String userName = canShowInEventsAndGroups ? wq.getAllUsersNames(wqIndex) : wq.getUsersNames(wqIndex);
					IDfUser wdp = getDfSession().getUser(userName);
					vs[COL_NAME] = userName;
					// A workflow-disabled user shows as out, together with the delegation value;
					// any other user shows as in with no delegate.
					if(wdp.isWorkflowDisabled())
					{
						vs[COL_AVAILABILITY] = AVAILABILITY_OUT;
						vs[COL_DELEGATEE]    = wdp.getUserDelegation();
					}
					else
					{
						vs[COL_AVAILABILITY] = AVAILABILITY_IN;
						vs[COL_DELEGATEE]    = "";
					}
					vs[COL_TYPE]  = "dm_queueprocessor";
					vs[COL_OBJID] = wdp.getObjectId().toString();

					crs.add(vs);
					++wqIndex;
				}
			}

			//=====================================
			// Send the result set to the control
			control.getDataProvider().clearResults();
			control.getDataProvider().setDfSession(getDfSession());
			control.getDataProvider().setResultSet(crs, null);
		}
		catch(DfException e)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_SHOWING_MEMBERS", e); 
		}
	}

	public void onRemoveWorkQueueMember(String elementName, String type)
    {
		IWorkQueue wq = getWorkQueueObject();

		try
		{
			if("dm_queuegroup".equals(type))
			{
				wq.removeGroup(elementName);
			}
			else if("dm_queueprocessor".equals(type))
			{
				wq.removeUser(elementName);
			}
			// The queue is saved before the profile is touched, so a profile error does not undo
			// the membership removal.
			wq.save();

			// If the removed processor has an WQ USer profile, and if this profile has a skill related to this
			// work queue, we need to remove this skill from the USer Work Queue profile
			IWorkQueueUserProfile userProfile = getWorkQueueUserProfileObject(elementName);



			if(userProfile != null)
			{

				// The lookup also runs for groups, using the group name; the profile is saved only
				// when removeSkill reports a change.
				if(userProfile.removeSkill(wq.getWQName(), null))
				{
					userProfile.save();
				}
			}
		}
		catch(DfException e)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_REMOVING_MEMBER", e); 
		}
    }

	private IWorkQueueUserProfile getWorkQueueUserProfileObject(String userName) throws DfException
    {
		IWorkQueueUserProfile userProfile = null; 
		
		if(userName == null)
			return userProfile;
		
		IDfSession session = getDfSession();
		// The name is quoted by DfUtil.toQuotedString before it goes into the qualification; a
		// null result, when no profile matches, is checked by the caller.
		userProfile = (IWorkQueueUserProfile)session.getObjectByQualification("dmc_workqueue_user_profile where user_name =" + DfUtil.toQuotedString(userName));
		
		return userProfile;
    }

	public void onAddMembers()
	{
		IWorkQueue wq = getWorkQueueObject();

		try
		{
			// Groups and users from the last selection are added with one save; any DfException
			// reverts the queue so the unsaved additions are discarded.
			for (String groupName: groupNames)
			{
				wq.addGroup(groupName);
			}

			for (String userName: userNames)
			{
				wq.addUser(userName);
			}
			wq.save();
		}
		catch(DfException e)
		{
			try { if(wq != null) wq.revert(); } catch(DfException re) {/*ignore*/;}
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_GROUP", e); 
		}
	}

	private HashSet<String> userNames = null;
	private HashSet<String> allUserNames = null;
	private HashSet<String> groupNames = null;
	private void retriveUserNamesAndGroupNames(Map data)
	{
		// New sets are made on each call, so earlier selections do not carry over; allUserNames
		// gets the direct users plus the members of each chosen group, collected by
		// extractAllUsersNames.
		userNames = new HashSet<String>();		
		allUserNames = new HashSet<String>();		
		groupNames = new HashSet<String>();		
		
		LocatorItemResultSet lirs = (LocatorItemResultSet)data.get("_locator_sel");
		IWorkQueue wq = getWorkQueueObject();
		try
		{
			if(lirs != null && lirs.first())
			{
				do
				{
					IDfSession session = getDfSession();

					String name = (String)lirs.getObject("object_name");
					Object id   = lirs.getObject("r_object_id");
					// Group ids start with the "12" type tag
					if (id.toString().startsWith("12")) {
						groupNames.add(name);
						QueueManagementUtil.extractAllUsersNames(session, name, allUserNames);
					} else {
						userNames.add(name);
						allUserNames.add(name);
					}
				}
				while(lirs.next());
			}
		}
		catch(DfException e)
		{
			try { if(wq != null) wq.revert(); } catch(DfException re) {/*ignore*/;}
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_GROUP", e); 
		}
	}

	private String[] getWQSkillInfoIds(IWorkQueue wq) throws DfException
	{
		IWorkQueueSkillSet skillSet = wq.getSkillSet();
		int count = skillSet.getCount();
		String[] skillInfoIds = new String[count];
		for(int i=0; i < count; i++)
		{
			// Skill info ids come back as strings in skill-set order; an empty skill set gives an
			// empty array.
			skillInfoIds[i] = skillSet.getSkillInfoId(i).getId();
		}
		return skillInfoIds;
	}
	protected String getUserFilter()
	{
		DropDownList control = (DropDownList)getControl(SHOW_USERS_CONTROL_NAME, DropDownList.class);
		String filter = control.getValue();
		// An empty or unset drop-down means users and groups.
		if(filter == null || filter.length() == 0) filter = FILTER_USERS_AND_GROUPS;
		return filter;
	}
	
    public void onChangeFilter(Control c, ArgumentList av)
    {
    	onRefreshData();
    }
    
    public void onClickBreadcrumb(Breadcrumb b, ArgumentList av) throws DfException
    {
    	String value = b.getValue();
    	updateQuery(value);
    }
    
    private void updateQuery(String value) {
    	
    	// Only the last path segment decides the target; the first link leaves a value without '/',
    	// which is that segment.
    	int p = value.lastIndexOf('/');
    	String category = value;
    	if(p != -1)
    		category = value.substring(p + 1);
    	if(category != null && !category.equals(""))
        {
    		// The last segment is compared with the localized labels of the fixed crumbs; any
    		// other segment is a category and reopens the queue list at a trimmed path.
    		if(category.equals(getString("MSG_WORK_QUEUE_MONITOR"))) {
    			setComponentJump("queuemonitorlist", getContext());
    		}
    		else if(category.equals(getString("MSG_ADMINISTRATION_LINK"))) {
    			setComponentJump("administration", getContext());
    		} else if(category.equals(getString("MSG_QUEUEMANAGEMENT_LINK"))) {
    			setComponentJump("queuemanagement", getContext());
    		} else if(category.equals(getString("MSG_QUEUECATEGORY_LINK"))) {
    			setComponentJump("queuelist", getContext());
    		}    			
    		else
    		{
    			// Drops the first segment and then up to three more; once no slash remains,
    			// indexOf gives -1 and substring(0) keeps the rest. For example, A/B/C/Sales
    			// becomes B/C/Sales, C/Sales, Sales and then stays Sales.
    			String path = value.substring(value.indexOf('/') + 1);
    			for ( int i = 0; i < 3; i++) {
    				path = path.substring( path.indexOf('/') + 1);
    			}
    			ArgumentList args = new ArgumentList();
    			args.add( "category_path", path);
    			setComponentJump("queuelist", null, args, getContext());
    		}
        }
    }
    
	protected String getBreadCrumbRoot(final String categoryPath){
		String ret;
		// The category path __QUEUE_MONITOR puts the queue monitor label at the root; any other
		// path starts with the administration, queue management and category labels, plus the
		// category path when one is given.
		if ( "__QUEUE_MONITOR".equals( categoryPath)) {
			String queueMonitor = getString("MSG_WORK_QUEUE_MONITOR");
			ret = queueMonitor + "/";
		} else {
			String administrationLabel = getString("MSG_ADMINISTRATION_LINK");
			String queueManagementLabel = getString("MSG_QUEUEMANAGEMENT_LINK");
			String queueCategoryLabel = getString("MSG_QUEUECATEGORY_LINK");
			String path = administrationLabel + "/" + queueManagementLabel + "/" + queueCategoryLabel;
			if( categoryPath != null)
				path = administrationLabel + "/" + queueManagementLabel + "/" + queueCategoryLabel + "/" + categoryPath + "/";
			else
				path = administrationLabel + "/" + queueManagementLabel + "/" + queueCategoryLabel + "/";
			ret = path;
		}
		// For example, category path Sales and queue Q1 give the three labels, then /Sales/Q1.
		return ret + m_queueName;
	}
	
	private void initBreadCrumbs(String categoryPath) {
		
		Breadcrumb b = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
		String path = getBreadCrumbRoot(categoryPath);
		
		b.setValue(path);
	}
	
	public static final String PARAM_QUEUE_NAME					= "queuename";
	public static final String PARAM_QUEUE_ID					= "objectId";
	public static final String PARAM_CATEGORY_PATH				= "categoryPath";
	
	public static final String ACTION_UPDATE_SKILL		        = "updateprocessorskill";
	public static final String ACTION_UPDATE_AUTHENTICATION  	= "updateprocessorauthentication";
	public static final String ACTION_ADD_MEMBER        		= "addworkqueuemember";
	public static final String ACTION_REMOVE_MEMBER     		= "removeworkqueuemember";
	public static final String ACTION_PROCESSOR_PROPERTIES      = "processorproperties";
	public static final String ACTION_PROCESSOR_ATTRIBUTES      = "processorattributes";
	public static final String ACTION_PROPERTIES                = "properties";
	public static final String ACTION_ATTRIBUTES                = "attributes";
	
	public static final String CONTROL_BREADCRUMB                   = "__BREADCRUMB";

	public static final String CONTROL_GRID                   = "__CONTROL_GRID";
	public static final String TITLE_CONTROL_NAME             = "__TITLE_CONTROL_NAME";
	public static final String SHOW_USERS_CONTROL_NAME        = "__SHOW_USERS_CONTROL_NAME";

}
