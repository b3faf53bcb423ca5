/*
 * Lists work-queue policies in a datagrid, with a string-valued filter that chooses between
 * policies owned by the current user or the user's groups and all policies. Init, refresh and
 * filter selection all call updateDataGrid, which re-runs the chosen query through the grid's data
 * provider; a DfException is reported as the non-fatal "MSG_ERROR_UPDATING_POLICY_LIST" error. The
 * breadcrumb shows a localized four-part trail, is hidden when "showbreadcrumb" starts with "f",
 * and maps a clicked segment back to a component jump. Clicking a policy name opens the properties
 * action only for policy objects.
 */
package com.seldevia.webcomponent.library.queuemanagement.list;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

public class PolicyList extends Component
{
	private IWorkQueueMgmt m_wqMgr = null;
	
	public static final String BREADCRUMB_CONTROL = "__BREADCRUMB_CONTROL";
	public static final String FILTER_CONTROL = "__FILTER_CONTROL";
	public static final String DATA_GRID_CONTROL = "__DATA_GRID_CONTROL";
	
	/**
	 * Filter values are compared as strings: only "10" selects all policies, and "0" is also the
	 * fallback for an empty selection.
	 */
	public static final String MY_POLICIES = "0";
	public static final String ALL_POLICIES = "10";
	public static final String POLICY_PROP_ACTION = "properties";
	
	protected static final String s_query_all_policy = "SELECT policy_name, r_object_id FROM dmc_workqueue_policy";
	protected static final String s_query_my_policy = "SELECT policy_name, r_object_id FROM dmc_workqueue_policy WHERE owner_name = USER or owner_name IN (SELECT group_name FROM dm_group WHERE ANY i_all_users_names = USER)";
	
	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
		try
		{
			updateDataGrid();
			// Skipped if updateDataGrid throws, which leaves the breadcrumb without its trail
			// while the error is still shown.
			initBreadCrumbs();
		}
		catch(DfException dfexception)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_POLICY_LIST", dfexception);
		}
		// Outside the try, so the visibility rule holds whether or not loading succeeded.
		initShowBreadcrumb();
	}
	
	private void initShowBreadcrumb(){
		String showBreadcrumb = lookupString("showbreadcrumb");
		// Case-insensitive prefix test, so "false" or "F" hides the control; null or any other
		// value keeps it visible.
		if (showBreadcrumb != null && showBreadcrumb.toLowerCase().startsWith("f")){
			Breadcrumb bcc = (Breadcrumb)getControl(BREADCRUMB_CONTROL, Breadcrumb.class);
			bcc.setVisible(false);
		}
	}
	
	protected IWorkQueueMgmt getWorkQueueService() throws DfException
	{
		if(m_wqMgr == null){
			m_wqMgr = (IWorkQueueMgmt)DfcUtils.getClientX().getLocalClient().newService(IWorkQueueMgmt.class.getName(), getDfSession().getSessionManager());
			m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
		}
		return m_wqMgr;
	}
	
	protected String getBreadCrumbRoot()
	{
		String MSG_ADMINISTRATION_LINK = getString("MSG_ADMINISTRATION_LINK");
		String MSG_QUEUEMANAGEMENT_LINK = getString("MSG_QUEUEMANAGEMENT_LINK");
		String MSG_POLICYMANAGEMENT_LINK = getString("MSG_POLICYMANAGEMENT_LINK");
		String MSG_COMPONENT_ID = getString("MSG_COMPONENT_ID");
		// Produces a trail like A/Q/P/C; updateQuery depends on the '/' separators in this same
		// format to find the clicked segment.
		String breadcrumbRoot = (new StringBuilder()).append(MSG_ADMINISTRATION_LINK).append("/").append(MSG_QUEUEMANAGEMENT_LINK).append("/").append(MSG_POLICYMANAGEMENT_LINK).append("/").append(MSG_COMPONENT_ID).toString();
		return breadcrumbRoot;
	}
	
	private void initBreadCrumbs()
	{
		String breadcrumbRoot = getBreadCrumbRoot();
		Breadcrumb bcc = (Breadcrumb)getControl(BREADCRUMB_CONTROL, Breadcrumb.class);
		bcc.setValue(breadcrumbRoot);
	}
	
	public void onClickBreadcrumb(Breadcrumb bcc, ArgumentList args)
	throws DfException
	{
		updateQuery(bcc.getValue());
	}
	
	private void updateQuery(String breadcrumbPath)
	{
		// 47 is the code of '/'; the text after the last '/' is the clicked label, and a path with
		// no '/' does nothing.
		int lastSlashIndex = breadcrumbPath.lastIndexOf(47);
		if(lastSlashIndex != -1)
		{
			String lastSegment = breadcrumbPath.substring(lastSlashIndex + 1);
			if(lastSegment != null && !lastSegment.equals(""))
			{
				String MSG_ADMINISTRATION_LINK = "administration", MSG_QUEUEMANAGEMENT_LINK = "queuemanagement", MSG_POLICYMANAGEMENT_LINK = "wqpolicymanagement";
				// Localized labels map to fixed component ids; the last label, this page's own,
				// matches nothing, so clicking it stays here.
				if(lastSegment.equals(getString("MSG_ADMINISTRATION_LINK")))
					invokeComponentJump(MSG_ADMINISTRATION_LINK);
				else
				if(lastSegment.equals(getString("MSG_QUEUEMANAGEMENT_LINK")))
					invokeComponentJump(MSG_QUEUEMANAGEMENT_LINK);
				else
				if(lastSegment.equals(getString("MSG_POLICYMANAGEMENT_LINK")))
					invokeComponentJump(MSG_POLICYMANAGEMENT_LINK);
			}
		}
	}
	
	protected void invokeComponentJump(String componentName)
	{
		setComponentJump(componentName, getContext());
	}
	
	public void onRefreshData()
	{
		try
		{
			updateDataGrid();
		}
		catch(DfException dfexception)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_POLICY_LIST", dfexception);
		}
	}
	
	protected String getFilter()
	{
		DropDownList filter = (DropDownList)getControl(FILTER_CONTROL, DropDownList.class);
		String filterValue = filter.getValue();
		// Null or empty selections become MY_POLICIES, so this method never returns null.
		if(filterValue == null || filterValue.length() == 0)
			filterValue = MY_POLICIES;
		return filterValue;
	}
	
	protected String getDocProfileQuery()
	{
		String query = null;
		String filter = getFilter();
		// Any value other than "10", such as "0" or "5", gives the owner-or-group query.
		if(ALL_POLICIES.equals(filter))
			query = s_query_all_policy;
		else{
			query = s_query_my_policy;
		}
		return query;
	}
	
	protected void updateDataGrid()
	throws DfException
	{
		Object col = null;
		Datagrid grid = null;
		grid = (Datagrid)getControl(DATA_GRID_CONTROL, Datagrid.class);
		// The session is set before the query and the refresh, so the provider runs the newly
		// chosen query on the current session.
		grid.getDataProvider().setDfSession(getDfSession());
		grid.getDataProvider().setQuery(getDocProfileQuery());
		grid.getDataProvider().refresh();
	}
	public void onInvokePolicyName(Link link, ArgumentList args)
	{
		String type = args.get("type");
		// Links of any other type, or with no "type" argument, do nothing; the test cannot throw
		// on null because the literal calls equals.
		if("dmc_workqueue_policy".equals(type))
			ActionService.execute(POLICY_PROP_ACTION, args, getContext(), this, null);
	}
	
	/**
	 * Behaves like onRefreshData: it re-runs the query with the drop-down's current value.
	 */
	public void onSelectPolicyFilter(Control c, ArgumentList args){
		try
		{
			updateDataGrid();
		}
		catch (DfException e)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_POLICY_LIST", e);
		}
	}
}
