/*
 * Shows the tasks of one work queue in a datagrid, filtered by a drop-down choice between all
 * tasks and unassigned tasks. onInit reads the queue name, category path and id from the
 * arguments, publishes them in the context, sets the header and breadcrumb, and loads the column
 * set from the user's preference or from config. onRender then builds the task list once and binds
 * it to the grid through a TaskListDataProvider. Filter changes, data refreshes and navigation
 * updates rebuild the list or the column set. Breadcrumb clicks jump to the monitor,
 * administration, queue management or queue list components, and the task list factory and work
 * queue service are created lazily and then cached in fields.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.bpm.tasklist.ITaskList;
import com.seldevia.bpm.tasklist.ITaskListFactory;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.web.formext.control.xforms.TaskListDataProvider;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Acts as return listener for the column selector and as observer of navigation events, so the
 * same fields are shared by init, render, refresh and those callbacks.
 */
public class ManageQueueInbox extends Component implements Serializable,
		IReturnListener, Observer {

	/**
	 * Read from the "queuename" argument; used in the header, as the last breadcrumb segment and
	 * as the queue of both task list queries.
	 */
	protected String m_queueName = null;

	protected IWorkQueue m_workqueue = null;

	protected IWorkQueueMgmt m_wqMgr = null;

	protected boolean m_bQueryUpdateRequired = true;

	private ITaskListFactory m_taskListFactory = null;

	/**
	 * Attribute names of the grid's visible columns; can be null when neither the preference nor
	 * the config yields any.
	 */
	protected Set m_visibleColumns;

	protected ComponentColumnDescriptorList m_columns = null;

	public static final String PREF_MANAGE_QUEUE_INBOX = "application.display.manage_queue_inbox_columns";

	private String m_queueCategory = null;

	/**
	 * Set from the objectId argument in onInit and published in the context as categoryId; being
	 * static, it holds one value for all instances.
	 */
	private static String m_categoryId = null;

	private Context context = null;

	private static final String PARAM_QUEUENAME = "queuename";

	private static final String PARAM_QUEUE_ID = "objectId";

	private static final String PARAM_CATEGORY_PATH = "categoryPath";

	protected String m_userName = null;

	public static final String REFRESH_ON_COMPLETE = "_refresh";

	public static final String CONTROL_BREADCRUMB = "_breadcrumb";

	public static final String CONTROL_SHOW_DETAILS_CHECKBOX = "_showdetails";

	public static final String CONTROL_DATAGRID = "_queue_inbox_datagrid";

	public static final String CONTROL_HEADER_TITLE = "_header";

	public static final String CONTROL_FILTER = "_filter";

	public static final String DISPLAY_ALL_TASKS = "MSG_ALL_QUEUE_TASKS";

	public static final String DISPLAY_ALL_UNASSIGNED_TASKS = "MSG_ALL_UNASSIGNED_TASKS";

	/**
	 * Page size 10 and cache size 100 are passed to every queue task list this component creates.
	 */
	public static final int DEFAULT_CACHE_SIZE = 100;

	public static final int DEFAULT_PAGE_SIZE = 10;

	// tasklists
	public ITaskList m_taskList = null;

	/**
	 * onInit
	 *
	 * @param arguments
	 *            ArgumentList
	 */
	@Override
	public void onInit(ArgumentList arguments) {

		super.onInit(arguments);

		// Captured once and passed, wrapped in single quotes, as the user argument of both queue
		// task list queries.
		m_userName = getCurrentLoginUsername();

		// register component as observer
		NavigationObservable.getObservable(this).addObserver(this);

		// get parameters
		m_queueName = arguments.get(PARAM_QUEUENAME);

		((Label) getControl(CONTROL_HEADER_TITLE, Label.class))
				.setLabel(buildHeaderlabel());
		// get arguments.
		m_queueCategory = arguments.get(PARAM_CATEGORY_PATH);
		m_categoryId = arguments.get(PARAM_QUEUE_ID);
		context = getContext();
		// Publishing these values in the context lets actions and nested components launched from
		// here read the category and the queue.
		context.set("categoryId", m_categoryId);
		context.set("categoryPath", m_queueCategory);
		context.set("queueName", m_queueName);

		// setup columns from config file and preference.
		readConfig((Datagrid) getControl(CONTROL_DATAGRID, Datagrid.class));

		// get visible columns.
		m_visibleColumns = getColumnVisibility(getColumnsPreferenceId());

		// The breadcrumb gets a value only for a non-empty category path; otherwise the control
		// keeps whatever value it already has.
		if ((m_queueCategory != null) && (m_queueCategory.length() > 0))
			initBreadCrumbs(m_queueCategory);

		// Runs after the breadcrumb value is set and may hide the control.
		initShowBreadcrumb();
	}

	private void initShowBreadcrumb() {
		// Any value starting with "f" or "F", such as "false", hides the breadcrumb; a null or
		// other value leaves it visible.
		String showbreadcrumb = lookupString("showbreadcrumb");
		if ((showbreadcrumb != null)
				&& (showbreadcrumb.toLowerCase().startsWith("f"))) {
			((Breadcrumb) getControl(CONTROL_BREADCRUMB, Breadcrumb.class))
					.setVisible(false);
		}
	}

	/**
	 * onRender
	 */
	@Override
	public void onRender() {
		// setTaskList(false) builds the list only when none exists yet, so repeated renders reuse
		// it; updateDatagridControl then pushes the columns and the list into the grid.
		super.onRender();
		// getting tasklist

		setTaskList(false);
		updateDatagridControl();

	}

	/**
	 * onReturn
	 *
	 * @param form
	 *            Form
	 * @param value
	 *            Map
	 */
	public void onReturn(Form form, Map value) {
		// The map returned by the column selector is stored into the preference named by
		// getColumnsPreferenceId, which getColumnVisibility reads back.
		ColumnSelector.updateColumnPreference(value, getColumnsPreferenceId(),
				this);
	}

	public void onClickColumnsPrefs(Control control, ArgumentList arguments) {
		// Passed with the preference id so the selector edits this component's configured column
		// list.
		String key = "component[id=" + getComponentId() + "].columns";
		ColumnSelector.launchColumnPreferenceComponent(this, this,
				getContext(), arguments, key, getColumnsPreferenceId());
	}

	public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList args)
			throws DfException {
		// The value is the full slash-separated path; updateQuery chooses the jump target from its
		// last segment.
		updateQuery(breadcrumb.getValue());
	}

	/**
	 * onRefreshData
	 */
	@Override
	public void onRefreshData() {
		super.onRefreshData();
		// A refresh always rebuilds the list, rebinds it to the grid and then makes the existing
		// data handler reload.
		setTaskList(true);
		updateDatagridControl();
		reFreshDataGrid();
	}

	protected String getColumnsPreferenceId() {
		return PREF_MANAGE_QUEUE_INBOX;
	}

	protected Set getColumnVisibility(String sPref) {
		List columnListAsList = null;
		if ((sPref != null) && (sPref.length() > 0))
			columnListAsList = ColumnListUtil.getPreferenceAsList(sPref,
					EnvironmentConfigScope.USER);

		Set visibleColumns = null;
		// A stored preference wins over config. An empty preference list returns null, not an
		// empty set, because the set is created only when a first element exists, and config is
		// not consulted in that case.
		if (columnListAsList != null) {
			Iterator iter = columnListAsList.iterator();
			if (iter.hasNext())
				visibleColumns = new HashSet(13, 1.0f);
			while (iter.hasNext()) {
				Object elementObj = iter.next();
				String value = MultiSelectorUtil.getValueFromElement(elementObj);
				// Elements whose value is null or empty are skipped.
				if ((value != null) && (value.length() != 0))
					visibleColumns.add(value);
			}
		}
		else {
			IConfigElement elem = lookupElement("columns");
			if (elem != null) {
				visibleColumns = new HashSet(13, 1.0f);
				Iterator iter = elem.getChildElements("column");
				while (iter.hasNext()) {
					IConfigElement curr = (IConfigElement) iter.next();
					Boolean enabled = curr.getValueAsBoolean();
					// A column counts as visible when its element has no boolean value or true,
					// and only the value of its attribute child is kept.
					if ((enabled == null) || (enabled.booleanValue())) {
						IConfigElement child = curr
								.getChildElement("attribute");

						if (child != null) {

							visibleColumns.add(child.getValue());

						}
					}
				}
			}

		}

		return visibleColumns;

	}

	/**
	 * readConfig
	 *
	 * @param dataGrid
	 *            Datagrid
	 */
	protected void readConfig(Datagrid dataGrid) {
		// setup columns from config file.
		if (m_columns != null)
			removeControlListener(m_columns);

		// The new descriptor list replaces the old one, whose listener is removed first so
		// repeated calls from update do not leave it attached.
		m_columns = new ComponentColumnDescriptorList(this, "columns",
				getColumnsPreferenceId());

		IConfigElement queueOptionsElement = lookupElement("useroptions");
		// Filter options are rebuilt only when a useroptions element exists; the list is cleared
		// and then refilled from each filteroption in config order.
		if (queueOptionsElement != null) {
			DropDownList optionList = (DropDownList) getControl(CONTROL_FILTER,
					DropDownList.class);
			optionList.setMutable(true);
			optionList.clearOptions();

			Iterator iter = queueOptionsElement.getChildElements("filteroption");
			while (iter.hasNext()) {
				IConfigElement curr = (IConfigElement) iter.next();
				String label = curr.getChildValue("label");
				Option option = new Option();
				option.setLabel(label);
				// The label doubles as the value, so getTaskList compares the selected value with
				// the localized MSG_ALL_QUEUE_TASKS and MSG_ALL_UNASSIGNED_TASKS texts.
				option.setValue(label);
				optionList.addOption(option);
			}
		}

	}

	/**
	 * updateQuery
	 *
	 * @param path
	 *            String
	 */
	private void updateQuery(String path) {
		// A path without any slash causes no jump.
		int nIndex = path.lastIndexOf('/');
		if (nIndex == -1)
			return;
		String breadcrumb = path.substring(nIndex + 1);

		if ((breadcrumb != null) && (!breadcrumb.equals(""))) {
			// The last segment is compared with the localized link texts; the first match picks a
			// fixed component.
			if (breadcrumb.equals(getString("MSG_WORK_QUEUE_MONITOR"))) {
				setComponentJump("queuemonitorlist", getContext());
			}
			else if (breadcrumb.equals(getString("MSG_ADMINISTRATION_LINK"))) {
				setComponentJump("administration", getContext());
			}
			else if (breadcrumb.equals(getString("MSG_QUEUEMANAGEMENT_LINK"))) {
				setComponentJump("queuemanagement", getContext());
			}
			else if (breadcrumb.equals(getString("MSG_QUEUECATEGORY_LINK"))) {
				setComponentJump("queuelist", getContext());
			}
			else {
				// Any other segment is taken as a category. The first segment is dropped, then
				// three more, and once no slash remains, substring(0) leaves the string unchanged.
				// For example, "Admin/Mgmt/Categories/cat1" gives "Mgmt/Categories/cat1", then
				// "Categories/cat1", "cat1", "cat1".
				String categoryPath = path.substring(path.indexOf('/') + 1);
				for (int i = 0; i < 3; i++)
					categoryPath = categoryPath.substring(categoryPath
							.indexOf('/') + 1);
				ArgumentList args = new ArgumentList();
				args.add("category_path", categoryPath);
				// Jumps to the queue list with the derived path as its category_path argument.
				setComponentJump("queuelist", null, args, getContext());
			}
		}

	}

	/**
	 * getBreadCrumbRoot
	 *
	 * @param queueCategory
	 *            String
	 * @return String
	 */
	protected String getBreadCrumbRoot(String queueCategory) {
		String breadCrumb = null;
		String configBreadcrumbsRoot = null;

		// For the queue monitor the result is "<monitor>/q1". Otherwise it is
		// "<admin>/<mgmt>/<categories>/<category>/q1", and the category segment is left out when
		// the category is null.
		if ("__QUEUE_MONITOR".equals(queueCategory)) {
			configBreadcrumbsRoot = getString("MSG_WORK_QUEUE_MONITOR");
			breadCrumb = configBreadcrumbsRoot + "/";
		}
		else {
			String adminRoot = getString("MSG_ADMINISTRATION_LINK");
			String queueManagementRoot = getString("MSG_QUEUEMANAGEMENT_LINK");
			String categoryRoot = getString("MSG_QUEUECATEGORY_LINK");
			String configBreadcrumbs = adminRoot + "/" + queueManagementRoot
					+ "/" + categoryRoot;

			if (null != queueCategory) {
				breadCrumb = adminRoot + "/" + queueManagementRoot + "/"
						+ categoryRoot + "/" + queueCategory + "/";
			}
			else {
				breadCrumb = adminRoot + "/" + queueManagementRoot + "/"
						+ categoryRoot + "/";
			}
		}

		// The queue name is always the last segment, so the breadcrumb ends at this queue.
		breadCrumb += m_queueName;
		return breadCrumb;
	}

	/**
	 * initBreadCrumbs
	 */
	private void initBreadCrumbs(String queueCategory) {
		Breadcrumb breadCrumb = (Breadcrumb) getControl(CONTROL_BREADCRUMB,
				Breadcrumb.class);
		breadCrumb.setValue(getBreadCrumbRoot(queueCategory));
	}

	/**
	 * buildHeaderlabel
	 */
	protected String buildHeaderlabel() {
		StringBuffer headerName = new StringBuffer(64);

		// Uses MSG_HEADER when a category is set and MSG_INBOX_HEADER otherwise, followed by the
		// queue name, as in "<header> (q1)"; the inbox of all the user's queues has no name.
		if (m_queueCategory != null) {
			headerName.append(getString(("MSG_HEADER"))).append(" (").append(
					m_queueName).append(')');
		}
		else {
			headerName.append(getString(("MSG_INBOX_HEADER")));
			if (m_queueName != null)
				headerName.append(" (").append(m_queueName).append(')');
		}

		return headerName.toString();
	}

	/**
	 * Method getWorkQueueService
	 */
	protected IWorkQueueMgmt getWorkQueueService() throws DfException {
		// Created on first call from the local client with the current session's manager, bound to
		// the current docbase and then reused.
		if (m_wqMgr == null) {
			IDfClientX client = DfcUtils.getClientX();

			IDfClient localClient = client.getLocalClient();
			Object localObject = localClient.newService(IWorkQueueMgmt.class
					.getName(), getDfSession().getSessionManager());
			m_wqMgr = (IWorkQueueMgmt) localObject;
			m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
		}
		return m_wqMgr;
	}

	/**
	 * Method getAdditionalAttrs
	 */
	protected String getAdditionalAttrs() {
		// Joins the visible column names with commas, e.g. {"a","b"} gives "a,b" in the set's
		// iteration order; m_visibleColumns must not be null here.
		StringBuffer strReturn = new StringBuffer();
		Iterator iter = m_visibleColumns.iterator();
		while (iter.hasNext()) {
			if (0 == strReturn.length())
				strReturn.append((String) iter.next());
			else {
				strReturn.append(",");
				strReturn.append((String) iter.next());

			}
		}
		return strReturn.toString();
	}

	/**
	 * updateDatagridControl
	 */
	protected void updateDatagridControl() {
		Datagrid dataGrid = (Datagrid) getControl(CONTROL_DATAGRID,
				Datagrid.class);
		// Visible columns are pushed on every call so that a set reloaded by update reaches the
		// grid.
		dataGrid.setVisibleColumns(m_visibleColumns);
		DataProvider provider = dataGrid.getDataProvider();
		// A new provider is built only when the grid has none or it lacks a data handler, and both
		// the provider and the handler get the session; otherwise only the task list is swapped.
		if (provider == null || provider.getDataHandler() == null) {
			provider = new TaskListDataProvider(dataGrid);
			((TaskListDataProvider) provider).setTaskList(m_taskList);
			provider.setDfSession(getDfSession());
			provider.getDataHandler().setDfSession(getDfSession());
			dataGrid.setDataProvider(provider);
		}
		else {
			((TaskListDataProvider) provider).setTaskList(m_taskList);
		}
	}

	protected ITaskList getTaskList() throws DfException {
		ITaskList workQueueItems = null;
		// A null filter value, or one matching neither localized text, yields a null list.
		String option = ((DropDownList) getControl(CONTROL_FILTER))
				.getValue();
		if (option != null) {
			if (option.equals(getString(DISPLAY_ALL_TASKS)))
				workQueueItems = getAllTasks();
			else if (option.equals(getString(DISPLAY_ALL_UNASSIGNED_TASKS)))
				workQueueItems = getAllUnassignedTaskList();

		}
		return workQueueItems;
	}

	/**
	 * The list shows the visible columns (of the task: its queue item, work item, workflow) and the queue
	 * item's id and holder and the task's queue, which the row's actions take (also for the lists of the
	 * subclasses' getTaskList).
	 */
	private ITaskList withViewColumns(ITaskList workQueueItems) throws DfException {
		// A null list passes through unchanged; otherwise the fixed attributes and each visible
		// column are added to its view spec.
		if (workQueueItems != null) {
			ITaskListFactory factory = getTaskListFactory();
			workQueueItems.getViewSpec().addAttribute(factory.getAttrDescriptor(0));
			workQueueItems.getViewSpec().addAttribute(factory.getAttrDescriptor(1));
			workQueueItems.getViewSpec().addAttribute(factory.createAttrDescriptor(factory.getTaskListObjectType(0), "a_held_by"));
			workQueueItems.getViewSpec().addAttribute(factory.createAttrDescriptor(factory.getTaskListObjectType(4), "a_wq_name"));
			if (m_visibleColumns != null)
				for (Iterator iter = m_visibleColumns.iterator(); iter.hasNext();)
					workQueueItems.getViewSpec().addAttribute(factory.createAttrDescriptor(
							factory.getTaskListObjectType(4), (String) iter.next()));
		}
		return workQueueItems;
	}

	/**
	 * onSelectTaskFilter
	 */
	public void onSelectTaskFilter(Control control, ArgumentList arguments) {
		// A new filter choice forces the list to be rebuilt and rebound.
		setTaskList(true);
		updateDatagridControl();
	}

	/**
	 * Method setTaskList Called to create the tasklist. Refresh forces the
	 * tasklist to be rebuilt.
	 *
	 * @param refresh
	 *            boolean
	 */
	private void setTaskList(boolean refresh) {
		try {
			// Builds the list when none exists or when a refresh is requested. DfException is
			// rethrown unchecked because callers such as onRender declare none.
			if (m_taskList == null) {
				m_taskList = withViewColumns(getTaskList());
			}
			else
				if (refresh)
					m_taskList = withViewColumns(getTaskList());
		}
		catch (DfException de) {
			throw new WrapperRuntimeException(de);
		}

	}

	/**
	 * Method reFreshDataGrid
	 */
	private void reFreshDataGrid() {
		Datagrid dataGrid = (Datagrid) getControl(CONTROL_DATAGRID,
				Datagrid.class);
		DataProvider provider = dataGrid.getDataProvider();
		// Reloads only when a provider with a data handler is already bound.
		if (provider != null && provider.getDataHandler() != null) {
			provider.getDataHandler().refresh();

		}
	}

	/**
	 * update
	 *
	 * @param observable
	 *            Observable
	 * @param obj
	 *            Object
	 */
	public void update(Observable observable, Object arg) {
		// Navigation callback: reloads the filter options and the column set, then flags the data
		// for refresh so the next render uses them.
		readConfig((Datagrid) getControl(CONTROL_DATAGRID, Datagrid.class));
		m_visibleColumns = getColumnVisibility(getColumnsPreferenceId());
		setRefreshDataRequired(true, true);
		m_bQueryUpdateRequired = true;
	}

	/**
	 * Method getAllUnassignedTaskList
	 *
	 * @return ITaskList
	 * @throws DfException
	 */
	private ITaskList getAllUnassignedTaskList() throws DfException {
		// Both queries differ only in the view filter; the user name is quoted, e.g. u1 becomes
		// 'u1'.
		return (getTaskListFactory()).createQueueTaskList(getCurrentDocbase(),
				m_queueName, "'" + m_userName + "'",
				ITaskListFactory.WQViewFilterValues.SHOW_UNASSIGNED_TASKS, DEFAULT_PAGE_SIZE,
				DEFAULT_CACHE_SIZE);
	}

	/**
	 * Method getAllTasks
	 *
	 * @return ITaskList
	 */
	private ITaskList getAllTasks() throws DfException {
		return (getTaskListFactory()).createQueueTaskList(getCurrentDocbase(),
				m_queueName, ("'" + m_userName + "'"),
				ITaskListFactory.WQViewFilterValues.SHOW_ALL_TASKS, DEFAULT_PAGE_SIZE,
				DEFAULT_CACHE_SIZE);
	}

	/**
	 * Method getTaskListFactory - created once and cached by this component.
	 *
	 * @return ITaskListFactory
	 */
	protected ITaskListFactory getTaskListFactory() throws DfException {
	   // Created once from the local client with the HTTP binding's session manager, then reused
	   // for every list.
	   if (m_taskListFactory == null) {
	      Object taskListFact =  DfClient.getLocalClient().newService(ITaskListFactory.class.getName(),
	         SessionManagerHttpBinding.getSessionManager());
	      m_taskListFactory =  (ITaskListFactory) taskListFact;
	   }
	   return  m_taskListFactory;
	}

}
