/*
 * Lists work-queue document profiles in a datagrid, filtered by a drop-down that chooses between
 * profiles owned by the current user or the user's groups and all profiles. Init loads the grid,
 * fills the breadcrumb with a fixed localized trail, and hides the breadcrumb when the
 * "showbreadcrumb" setting starts with "f". Filter changes and refreshes rebuild the query and
 * re-run it through the grid's data provider. Clicking a breadcrumb segment maps its localized
 * label back to a fixed component id and jumps there.
 */
package com.seldevia.webcomponent.library.queuemanagement.list;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

public class DocProfileList extends Component
{
	public static final String FILTER_DROP_DOWN = "__FILTER_DROP_DOWN";
	public static final String BREADCRUMB = "breadcrumb";
	public static final String CONTROL_GRID = "__DOC_PROFILE_DATA_GRID";
	
	protected static final String s_query_all_docprofile = "SELECT doc_profile_name, r_object_id FROM dmc_workqueue_doc_profile";
	protected static final String s_query_my_docprofile = "SELECT doc_profile_name, r_object_id FROM dmc_workqueue_doc_profile WHERE owner_name = USER or owner_name IN (SELECT group_name FROM dm_group WHERE ANY i_all_users_names = USER)";
	
	public static final int MY_DOCPROFILES = 0;
	public static final int ALL_DOCPROFILES = 1;
	
	private IWorkQueueMgmt m_wqMgr = null;
	
	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
		try
		{
			// If the grid update throws, initBreadCrumbs is skipped and the breadcrumb gets no
			// trail value.
			updateDocProfileDataGrid();
			initBreadCrumbs();
		}
		catch(DfException error)
		{
		}
		// Outside the try, so the visibility rule applies even when loading fails.
		initShowBreadcrumb();
	}
	
	private void initShowBreadcrumb(){
		String showBreadcrumb = lookupString("showbreadcrumb");
		// Case-insensitive prefix test: "false", "F" or "foo" all hide the breadcrumb; null or any
		// other value leaves it visible.
		if (showBreadcrumb != null && showBreadcrumb.toLowerCase().startsWith("f")){
			Breadcrumb dpbs = (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
			dpbs.setVisible(false);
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
		// Joins four localized labels with '/', giving a trail like A/Q/P/C; updateQuery later
		// splits on the last '/' of this same format.
		String breadcrumbRoot = (new StringBuilder()).append(MSG_ADMINISTRATION_LINK).append("/").append(MSG_QUEUEMANAGEMENT_LINK).append("/").append(MSG_POLICYMANAGEMENT_LINK).append("/").append(MSG_COMPONENT_ID).toString();
		return breadcrumbRoot;
	}
	
	private void initBreadCrumbs()
	{
		String breadcrumbRoot = getBreadCrumbRoot();
		Breadcrumb dpbs = (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
		dpbs.setValue(breadcrumbRoot);
	}
	
	protected int getFilter()
	{
		int filter = MY_DOCPROFILES;
		DropDownList dropList = (DropDownList)getControl(FILTER_DROP_DOWN, DropDownList.class);
		String filterValue = dropList.getValue();
		// An empty or missing value keeps MY_DOCPROFILES, and a non-numeric value falls back to it
		// too.
		if(filterValue != null && filterValue.length() > 0)
			try
			{
				filter = Integer.parseInt(filterValue);
			}
			catch(NumberFormatException e)
			{
				filter = MY_DOCPROFILES;
			}
		return filter;
	}
	
	public void onChangeFilter(Control control, ArgumentList arglist)
	{
		onRefreshData();
	}
	
	protected String getDocProfileQuery()
	{
		String query = null;
		// Only the value 1 selects all profiles; 0, any other number and every fallback give the
		// owner-or-group query.
		switch(getFilter())
		{
		case ALL_DOCPROFILES:
			query = s_query_all_docprofile;
			break;
		default:
			query = s_query_my_docprofile;
			break;
		}
		return query;
	}
	
	public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList arglist)
	throws DfException
	{
		updateQuery(breadcrumb.getValue());
	}
	
	private void updateQuery(String breadcrumbPath)
	{
		// Splits on the last '/' (code 47); a path with no '/' causes no jump.
		int lastSlashIndex = breadcrumbPath.lastIndexOf(47);
		if(lastSlashIndex != -1)
		{
			String lastSegment = breadcrumbPath.substring(lastSlashIndex + 1);
			if(lastSegment != null && !lastSegment.equals(""))
			{
				String MSG_ADMINISTRATION_LINK = "administration", MSG_QUEUEMANAGEMENT_LINK = "queuemanagement", MSG_POLICYMANAGEMENT_LINK = "wqpolicymanagement";
				// The last segment is compared with the localized labels and mapped to fixed
				// component ids; a segment equal to MSG_COMPONENT_ID, this page's own label,
				// matches none and triggers nothing.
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
	
	protected void invokeComponentJump(String componentId)
	{
		setComponentJump(componentId, getContext());
	}
	
	public void onRefreshData()
	{
		try
		{
			updateDocProfileDataGrid();
		}
		catch(DfException dfexception)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_DOCPROFILE_LIST", dfexception);
		}
	}
	
	protected void updateDocProfileDataGrid()
	throws DfException
	{
		Object col = null;
		Datagrid datagrid = null;
		datagrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
		// The session is set before the query and the refresh, so the refresh runs the newly
		// chosen query through the current session.
		datagrid.getDataProvider().setDfSession(getDfSession());
		datagrid.getDataProvider().setQuery(getDocProfileQuery());
		datagrid.getDataProvider().refresh();
	}
	
}
