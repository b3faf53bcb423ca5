package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This component is a simple list-view that shows dashboards and gives the
 * administrator the ability to remove them from the application.
 */
public class TaskSpaceDashboardList extends TaskSpaceListViewComponent
{

	private static final String MSG_ADDED_OBJECT = "MSG_ADDED_OBJECT";
	private static final String MSG_INHERITED_OBJECT = "MSG_INHERITED_OBJECT";
	private static final String MSG_EXCLUDED_OBJECT = "MSG_EXCLUDED_OBJECT";

	public static final String SHOWPROMPT_PREF_VALUE = "confirmdeletedashboards.showprompt";

	private static final String MSG_DELETE_FAILED = "MSG_DELETE_FAILED";


	/**
	 * This method is called in case the component is initalized.
	 *
	 * @param args
	 *            current ArgumentList
	 */
	public void onInit(ArgumentList args)
	{
		// The checkbox is set before super.onInit so the first grid shows inherited dashboards
		// too.
		Checkbox checkBox = (Checkbox) getControl("showinherited", Checkbox.class);
		checkBox.setValue(true);
		super.onInit(args);
		// The application name is read from the session and copied into the context under
		// "appname".
		String appName = (String) SessionState.getAttribute("app");
		getContext().set("appname", appName);
		m_showPromptPreference = SHOWPROMPT_PREF_VALUE;
	}

	/**
	 * Method used to setting up DataGrid.
	 *
	 * @throws ConfigServiceException
	 *             , if unable to get a list of dashboards
	 */
	protected void setUpGrid() throws ConfigServiceException
	{
		String appName = (String) SessionState.getAttribute("app");

		// Step 1: Get a list of dashboards from the config service
		List<ApplicationComponent> dashboards = getDashboards();
		// Step 2: Iterate through the list and add to the result set of the grid
		Datagrid datagrid = (Datagrid) getControl("datagrid", Datagrid.class);
		// setup the result set
		Vector<Vector<String>> profileVector = new Vector<Vector<String>>();
		// Each row holds name, label, status label, defining application, object id and the fixed
		// type "dmc_dashboard", in that order.
		String objectId = "";
		String objectName = "";
		for (ApplicationComponent component : dashboards)
		{
			objectName = component.getName();
			objectId = component.getObjectId();
			String nlsString = MSG_ADDED_OBJECT;
			Vector<String> tmpVector = new Vector<String>();
			tmpVector.add(objectName);
			// The label lookup opens an application manager once per row.
			tmpVector.add(getDashboardLabel(objectName));

			if (component.isInherited())
			{
				if (component.isExcluded())
				{
					nlsString = MSG_EXCLUDED_OBJECT;
				}
				else
				{
					nlsString = MSG_INHERITED_OBJECT;
				}
			}
			tmpVector.add(getString(nlsString));
			tmpVector.add(component.getProperties().m_definingApp);
			tmpVector.add(objectId);
			tmpVector.add("dmc_dashboard");
			profileVector.add(tmpVector);
		}

		String[] columnIds = m_visibleColumns.toArray(new String[0]);
		// Unlike the component list, no extra column names are appended, so only the first
		// visible-column count of cells are named.
		String[] appendedColumns = new String[columnIds.length];
		System.arraycopy(columnIds, 0, appendedColumns, 0, columnIds.length);

		// create the table result set object
		TableResultSet tableResultSet = new TableResultSet(profileVector, appendedColumns);
		DataProvider dp = datagrid.getDataProvider();
		// An existing grid is re-sorted on its current sort column and refreshed; a new one only
		// gets its result set.
		if (dp.getDataHandler() != null)
		{
			if (dp.getSortColumnName() != null)
			{
				dp.sort(dp.getSortColumnName(), dp.getSortDirection(), dp.getSortMode());
			}
			dp.refresh(tableResultSet);
		}
		else
		{
			dp.setScrollableResultSet(tableResultSet);
		}
		// This runs on both paths, so the result set is always set even after a refresh.
		dp.setScrollableResultSet(tableResultSet);

		return;
	}

	/**
	 * Get the label for the dashboard
	 * @param objectName
	 * @return the label, or the object name if the label cannot be read
	 */
	private String getDashboardLabel(String objectName)
	{
		// Starts as the object name so any failure in the lookup below still leaves a usable
		// label.
		String ret = objectName;
		try
		{
			// Uses the session's docbase and "app" attribute rather than m_appName and
			// getCurrentDocbase used elsewhere in this class.
			String docbase = SessionManagerHttpBinding.getCurrentDocbase();
	 		String appName = (String) SessionState.getAttribute("app");		
			TaskSpaceApplicationManager manager = TaskSpaceUtil.getApplicationManager(appName ,docbase);
			ret = manager.getTSDataObjectLabel("dmc_dashboard", objectName, TaskSpaceUtil.getLocaleString());
		}
		catch (Exception ex)
		{
			DfLogger.error(this, "Failed to get dashboard label", null, ex);
		}
		return ret;
	}

	/**
	 * Method to remove multiple dashboards from application.
	 *
	 * @param args
	 *            an ArgumentList containing IDs of the selected items.
	 */
	protected void removeItems(ArgumentList args)
	{
		// Remove and delete differ only in the manager call; both report failure as a non-fatal
		// error.
		try
		{
			TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase())
				.removeTSDataObjects("dmc_dashboard", args.getValues("objectId"));
		}
		catch (ConfigServiceException e)
		{
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_REMOVE_ITEM", e);
		}
	}


	/**
	 * Method to delete the object from the repository.
	 */
	protected void deleteItems(ArgumentList args)
	{
		try
		{
			TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase())
			.deleteTSDataObjects("dmc_dashboard", args.getValues("objectId"));
		}
		catch(ConfigServiceException e)
		{
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETE_ITEM", e);
		}

	}

	/**
	 * Event-handler called if a row is selected.
	 *
	 * @param control
	 *            source component of the event
	 * @param args
	 *            current ArgumentList
	 */
	public void onSelectDashboard(Control control, ArgumentList args)
	{
		// do nothing
	}

	private List<ApplicationComponent> getDashboards() throws ConfigServiceException
	{
		TaskSpaceApplicationManager manager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
		List<ApplicationComponent> ret = manager.getTSDataObjects("dmc_dashboard");
		Checkbox checkBox = (Checkbox) getControl("showinherited", Checkbox.class);

		// Checked means every dashboard, inherited or excluded, is listed unfiltered.
		if (checkBox.getValue()) //Show inherited components
		{
			return ret; // -no need to filter
		}
		else
		{
			return getCurrentAppConfiguredDashboards(ret);
		}
	}

	/**
	 * Get the dashboards that are defined in the current application,
	 * not inherited from other applications.
	 * @param listOfDashboards
	 * @return list of the dashboards of the current application
	 */
	private List<ApplicationComponent> getCurrentAppConfiguredDashboards(List<ApplicationComponent> listOfDashboards)
	{
		List<ApplicationComponent> ret = new ArrayList<ApplicationComponent>();
		// A null input list yields an empty list rather than an exception.
		if (null != listOfDashboards)
		{
			for (ApplicationComponent dashboard : listOfDashboards)
			{
				if (dashboard.isInherited())
				{
					continue;
				}
				ret.add(dashboard);
			}
		}
		return ret;
	}

}
