/*
 * Loads an XForms inbox template and connects its task-list control to a BPM task list built from
 * that control's settings. Each XForms control that declares an "onUpdateResultset" event is wired
 * to onUpdateTaskList, which records the control name and task-list element and then calls
 * updateControls. updateControls creates the task list once, as a user, queue or general list,
 * with view columns and a default sort, and on every call rebuilds the filter from the form's
 * values and the element's expression set before passing the list to the control. Navigation
 * notifications flag a data refresh, which runs updateControls again. getAttrDescriptor maps form
 * attribute names to task-list descriptors and caches SDT types per component.
 */
package com.seldevia.webcomponent.xforms.inbox;

import com.seldevia.bpm.tasklist.ITaskList;
import com.seldevia.bpm.tasklist.ITaskListAttrDescriptor;
import com.seldevia.bpm.tasklist.ITaskListFactory;
import com.seldevia.bpm.tasklist.ITaskListFactory.ViewFilterValues;
import com.seldevia.bpm.tasklist.ITaskListFactory.WQViewFilterValues;
import com.seldevia.bpm.tasklist.ITaskListObjectType;
import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.IFilterSpec.ComparisonOperation;
import com.seldevia.datalist.common.IFilterSpec.DateOperation;
import com.seldevia.datalist.common.IFilterSpec.DateUnit;
import com.seldevia.datalist.common.IFilterSpec.StringSearchOperation;
import com.seldevia.datalist.common.IPredicate;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.common.IViewSpec;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.tools.expression.EXPRESSIONTYPE;
import com.seldevia.tools.expression.ExpressionSet;
import com.seldevia.tools.expression.IExpressionSet;
import com.seldevia.tools.expression.ISimpleExpression;
import com.seldevia.tools.expression.SingleExpression;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsTaskList;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.NavigationObservable;
import com.seldevia.webcomponent.xforms.XFormsComponent;
import com.seldevia.webcomponent.xforms.XformsListHelper;
import com.seldevia.xforms.engine.chiba.ListViewControl;
import com.seldevia.xforms.engine.chiba.ListViewControl.Column;
import com.seldevia.xforms.engine.chiba.TaskListControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class XFormsTaskListComponent extends XFormsComponent implements Observer , IActionCompleteListener{

	/**
	 * Routes the form's "onUpdateResultset" event to onUpdateTaskList, so the form can tell this
	 * component which control and element hold the task list.
	 */
	private class XFormsControlListener implements IControlListener {
		public void onControlInitialized(Form newForm, Control newControl) {
			if (newControl instanceof XForms) {
				XForms xform = (XForms) newControl;
				String[] eventNames = xform.getEventNames();
				if (eventNames != null) {
					// The set is only used for the membership test below, so duplicate event names
					// do no harm.
					Set<String> xformEvents = new HashSet<String>();
					for (String eventName : eventNames) {
						xformEvents.add(eventName);
					}
					if (xformEvents.contains("onUpdateResultset")) {
						xform.setEventHandler("onUpdateResultset",
								"onUpdateTaskList", newForm);
					}
				}
			}
		}
	}

	/**
	 * Created lazily by getTaskListFactory and kept for the life of the component.
	 */
	ITaskListFactory m_taskListFactory = null;
	/**
	 * Built by the first updateControls call after a task-list element is set, and then reused;
	 * later calls only reset it.
	 */
	ITaskList m_taskList;
	/**
	 * Taken from the task list on the first setupFilterSpec call; it holds the nested form filter
	 * and the process, view and processor predicates.
	 */
	IFilterSpec m_rootFilterSpec;
	/**
	 * Nested filter that holds the predicates built from form expressions; setupFilterSpec
	 * replaces it on each call, so values from earlier submissions are dropped.
	 */
	IFilterSpec m_filterSpec;
	private TaskListControl m_taskListElement;
	/**
	 * Process values that setFilterSpec collects for descriptor 4; they become one "in" predicate
	 * on the root filter, and the list is cleared when an existing task list is reset.
	 */
	List<Object> m_processes = new ArrayList<Object>();

	private XForms m_xforms;

	/**
	 * Set from the "taskListCtrlName" argument; updateControls looks up the control to update by
	 * this name.
	 */
	private String m_xformsTaskListCtrlName;

	private String m_docbase;
	private String m_userName;

	private String queueName;

	/**
	 * These predicates are kept so the older one can be removed before a new one is added, which
	 * leaves at most one of each on the root filter.
	 */
	private IPredicate m_viewFilterPredicate;
	private IPredicate m_processNamePredicate;
	private IPredicate m_wqViewFilterPredicate;
	private IPredicate m_processorNamePredicate;
	/**
	 * SDT object types keyed by type name, created on the first "type^attr" name that needs one.
	 */
	private Map<String, ITaskListObjectType> m_sdtMap = null;

	public static final String MANDATARY_ATTRIBUTE_R_OBJECT_ID = "r_object_id";
	public static final String MANDATARY_ATTRIBUTE_ITEM_TYPE = "item_type";
	public static final String MANDATARY_ATTRIBUTE_A_HELD_BY = "a_held_by";
	public static final String TEMPLATE_ID_ARGUMENT = "inboxTemplateId";
	public static final int DEFAULT_CACHE_SIZE = 100;
	public static final int DEFAULT_PAGE_SIZE = 10;

	private static final String MSG_NO_INBOX_CONFIGURED = "MSG_NO_INBOX_CONFIGURED";
	static final String WORKQUEUE_PROCESSOR_ROLE = "queue_processor";
	private static NlsResourceBundle m_resourceBundle = new NlsResourceBundle(
			"com.seldevia.webcomponent.xforms.inbox.XFormsTaskListComponentNlsProp");

	public XFormsTaskListComponent() {
	}

	public void onInit(ArgumentList args) {
		// A missing or empty template id reports a non-fatal error and returns before
		// super.onInit, so no form is loaded and no listeners are registered.
		if ((args.get(TEMPLATE_ID_ARGUMENT) == null)
				|| (args.get(TEMPLATE_ID_ARGUMENT).length() == 0)) {
			WebComponentErrorService.getService().setNonFatalError(this,
					MSG_NO_INBOX_CONFIGURED, null);
			return;
		}
		// DRL view arguments are read from session state and removed there, so they are raised as
		// the "onDrlView" client event only once.
		ArgumentList drlArguments = (ArgumentList) ClientSessionState
				.getAttribute("__drlViewArg");

		if (drlArguments != null)
			ClientSessionState.removeAttribute("__drlViewArg");
		super.onInit(args);

		queueName = args.get("queueName");

		// Registered here so that XForms controls initialized later have their onUpdateResultset
		// handler wired.
		addControlListener(new XFormsControlListener());

		// Each navigation notification calls update(); onExit removes this observer.
		NavigationObservable.getObservable(this).addObserver(this);

		// State is cleared so that a re-initialized component builds a new task list and filter.
		m_taskListElement = null;
		m_xforms = null;

		m_taskList = null;
		m_rootFilterSpec = null;
		m_filterSpec = null;
		m_xformsTaskListCtrlName = null;

		// Docbase and user are captured once and used to create the task list and to build the
		// user-based filter values.
		m_docbase = SessionManagerHttpBinding.getCurrentDocbase();
		m_userName = getCurrentLoginUsername();

		if (drlArguments != null)
			setClientEvent("onDrlView", drlArguments);

		XForms xfs = (XForms) getControl("xform1", XForms.class);
		XformsListHelper.loadForm(args.get("inboxTemplateId"), xfs,
				getDfSession());
	}

	/**
	 * Ends the component through its top form.
	 */
	public void onCancelTrigger(Control trigger, ArgumentList args) {
		Component component = (Component) getTopForm();
		component.setComponentReturn();
	}

	public void setTaskListControl(TaskListControl taskListControl) {
		m_taskListElement = taskListControl;
	}

	public TaskListControl getTaskListControl() {
		return m_taskListElement;
	}

	/**
	 * Returns null until a task-list element has been set.
	 */
	public List<ListViewControl.Column> getColumns() {
		if (m_taskListElement != null) {
			return m_taskListElement.getColumns();
		}
		return null;
	}

	public void onExit() {
		super.onExit();

		Observable observable = NavigationObservable.getObservable(this);
		if (observable != null) {
			observable.deleteObserver(this);
		}
	}

	/**
	 * A data refresh also rebuilds the task list filter and updates the control.
	 */
	public void onRefreshData() {
		super.onRefreshData();
		updateControls();
	}

	/**
	 * Any notification triggers a refresh, whatever the observable or its argument.
	 */
	public void update(Observable obs, Object args) {
		setRefreshDataRequired(true, true);
	}

	/**
	 * Finds the element by id inside "xform1"; if that form control is missing, the current
	 * element is left unchanged.
	 */
	private void setTaskListElement(String taskListElementId) {
		m_xforms = (XForms) getControl("xform1", XForms.class);
		if (m_xforms == null)
			return;
		m_taskListElement = (TaskListControl) m_xforms
				.getXFormsElementById(taskListElementId);
	}

	/**
	 * Does nothing until a task-list element is set. The first call creates the list; later calls
	 * reset it and clear the collected processes, and every call then rebuilds the filter.
	 */
	public void updateControls() {
		try {
			if (m_taskListElement == null) {
				return;
			}

			if (m_taskList == null) {

				// The element type is checked in the order user, work queue, general.
				if (m_taskListElement.isUserTaskList()) {
					m_taskList = getTaskListFactory().createUserTaskList(
							m_docbase, m_userName, null, DEFAULT_PAGE_SIZE,
							DEFAULT_CACHE_SIZE);
				} else if (m_taskListElement.isWorkQueueList()) {
					m_taskList = getTaskListFactory().createQueueTaskList(
							m_docbase, queueName, null, null, DEFAULT_PAGE_SIZE,
							DEFAULT_CACHE_SIZE);
				} else if (m_taskListElement.isGeneralTaskList()) {
					// Preparing for filtering according to the filter
					// conditions
					ExpressionSet rootFilterSet = m_taskListElement
							.getExpressionSet();
					// Looks for the first top-level simple expression on
					// dmi_workitem.r_performer_name with value "USER". If one is found, it is
					// removed from the element's expression set and the list is scoped to the
					// current user; removing it also keeps it out of the filter that
					// setupFilterSpec builds from that same set. For example, [r_performer_name =
					// USER, priority > 3] gives a list for m_userName filtered only on priority.
					Iterator iter = rootFilterSet.getExpressions();
					IExpressionSet filterPerformer = null;
					while (iter.hasNext()) {
						IExpressionSet expSet = (IExpressionSet) iter.next();
						if (expSet instanceof ISimpleExpression
								&& "dmi_workitem.r_performer_name"
										.equals(((ISimpleExpression) expSet)
												.getName())
								&& "USER".equals(((ISimpleExpression) expSet)
										.getToValue())) {
							filterPerformer = (IExpressionSet) expSet;
							break;
						}
					}

					if (filterPerformer != null) {
						rootFilterSet.removeExpressionSet(filterPerformer);
						m_taskList = getTaskListFactory().createUserTaskList(
								m_docbase, m_userName, null, DEFAULT_PAGE_SIZE,
								DEFAULT_CACHE_SIZE);
					} else
						m_taskList = getTaskListFactory().createUserTaskList(
								m_docbase, null, null, DEFAULT_PAGE_SIZE,
								DEFAULT_CACHE_SIZE);
				}

				// The view attributes are set up once, right after the list is created and before
				// its sort.
				setupViewSpec();

				// setting sorting...
				Column sortColumn = m_taskListElement.getDefaultSortColumn();
				// A sort is set only when the default column resolves to a descriptor. "ASC" in
				// any case sorts ascending; any other order value sorts descending.
				if (sortColumn != null) {
					ITaskListAttrDescriptor attrDescriptor = getAttrDescriptor(
							sortColumn.getName(), sortColumn.getDataType()
									.getName());
					if (attrDescriptor != null) {
						boolean sortAscending = "ASC".equalsIgnoreCase(sortColumn
								.getSortOrder());
						ISortSpec sortSpec = getTaskListFactory()
								.createSortSpec();
						sortSpec.addSortAttribute(attrDescriptor,
								sortAscending, true);
						m_taskList.setSortSpec(sortSpec);
					}
				}
			} else {
				// The process values are cleared before setupFilterSpec collects them again from
				// the current form values.
				m_taskList.reset();
				m_processes.clear();
			}

			setupFilterSpec();

			((XFormsTaskList) getControl(m_xformsTaskListCtrlName))
					.updateControl(m_taskList);

		} catch (DfException e) {
			// Checked repository exceptions are rethrown unchecked.
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Adds one view attribute per column that resolves to a descriptor; columns that do not
	 * resolve are skipped without notice.
	 */
	private void setupViewSpec() {
		IViewSpec viewSpec = m_taskList.getViewSpec();

		if (viewSpec == null) {
			throw new WrapperRuntimeException(m_resourceBundle.getString(
					"MSG_VIEW_SPEC_MISSING", LocaleService.getLocale()));
		}

		for (Column column : (List<Column>) m_taskListElement.getColumns()) {
			ITaskListAttrDescriptor attrDescriptor = getAttrDescriptor(column
					.getName(), column.getDataType().getName());
			if (attrDescriptor != null) {
				viewSpec.addAttribute(attrDescriptor);
			}
		}

		// This attribute is always required
		ITaskListAttrDescriptor attrDescriptor = getAttrDescriptor(
				"dmi_workitem.r_object_id", "STRING");
		if (attrDescriptor != null) {
			viewSpec.addAttribute(attrDescriptor);
		}
	}

	/**
	 * Rebuilds the filter from scratch on each call, so only the current form values apply.
	 */
	private void setupFilterSpec() {

		if (m_rootFilterSpec == null) {
			m_rootFilterSpec = m_taskList.getFilterSpec();
		}

		if (m_filterSpec == null) {
			m_filterSpec = m_rootFilterSpec.addNestedFilter(true);
		} else {
			m_rootFilterSpec.removePredicate(m_filterSpec);
			m_filterSpec = m_rootFilterSpec.addNestedFilter(true);
		}

		// The processor predicate is removed here and added again below only for work-queue lists.
		if (m_processorNamePredicate != null) {
			m_rootFilterSpec.removePredicate(m_processorNamePredicate);
			m_processorNamePredicate = null;
		}

		// The form's filter values and the element's own expression set all feed the same nested
		// filter.
		List<ExpressionSet> filterValuesList = XformsListHelper.getFilterValues(
				(XForms) getControl("xform1", XForms.class));
		filterValuesList.add(m_taskListElement.getExpressionSet());
		for (ExpressionSet filterSet : filterValuesList) {
			setFilterSpec(m_filterSpec, filterSet);
		}

		// Added only when setFilterSpec collected at least one process value and no process
		// predicate exists yet.
		if (m_processes.size() > 0 && m_processNamePredicate == null) {
			m_processNamePredicate = m_rootFilterSpec.addInPredicate(
					getTaskListFactory().getTaskListObjectType(5),
					getTaskListFactory().getAttrDescriptor(4).getAttr(),
					false, true, m_processes);
		}

		// An empty nested filter is removed so no empty group stays on the root filter.
		if (m_filterSpec.getPredicateCount() == 0) {
			m_rootFilterSpec.removePredicate(m_filterSpec);
		}

		// Work-queue lists are limited to rows whose descriptor 7 attribute equals the current
		// user name, quoted with DfUtil.toQuotedString.
		if (m_taskListElement.isWorkQueueList()) {
			ITaskListFactory taskListFactory = getTaskListFactory();
			IPredicate predicate = m_rootFilterSpec.addComparisonPredicate(
					taskListFactory.getTaskListObjectType(5),
					taskListFactory.getAttrDescriptor(7).getAttr(),
					ComparisonOperation.EQUAL, true, DfUtil
							.toQuotedString(m_userName));
			m_processorNamePredicate = predicate;
		}

		m_taskList.reset();
		m_taskList.setFilterSpec(m_rootFilterSpec);
	}

	public boolean isWorkQueueProcessor() {

		boolean userAssignedRole = RoleService.isUserAssignedRole(m_userName,
				WORKQUEUE_PROCESSOR_ROLE, null, null);
		return userAssignedRole;
	}

	/**
	 * Works recursively. A single expression becomes a predicate, and an expression set becomes a
	 * nested filter. It returns without effect on null input, a blank resolved value, an operator
	 * with no mapping, or a name that does not resolve to a descriptor.
	 */
	private void setFilterSpec(IFilterSpec filterSpec,
			IExpressionSet expressionSet) {
		if (expressionSet == null || filterSpec == null)
			return;

		if (expressionSet instanceof SingleExpression) {
			SingleExpression expression = (SingleExpression) expressionSet;
			String value = XformsListHelper.resolveValue(expression,
					m_taskListElement);

			if (value == null || value.trim().length() == 0)
				return;

			EXPRESSIONTYPE dataType = expression.getType();
			Object op = XformsListHelper.getOperation(dataType, expression
					.getOperator());

			if (op == null)
				return;

			Object valueObject = XformsListHelper.getValueObject(dataType, value,
					m_userName);

			// ":" becomes "^" so getAttrDescriptor treats the name as an SDT reference;
			// "loan:amount" becomes "loan^amount", which is type "loan" and attribute "amount".
			String name = expression.getName().replace(":", "^");
			ITaskListFactory taskListFactory = getTaskListFactory();

			ITaskListAttrDescriptor attrDescriptor = getAttrDescriptor(name,
					dataType.getName());

			if (attrDescriptor == null)
				return;

			// SDT attributes are filtered by their SDT name, other attributes by their attribute
			// name.
			String attr = ((ITaskListObjectType) attrDescriptor.getType()).isSDT() ? attrDescriptor.getSDTName()
					: attrDescriptor.getAttr();

			// Descriptors 4, 5 and 6 act on the root filter rather than on the filterSpec passed
			// in: process values are only collected here, and the two view filters replace their
			// earlier predicate.
			if (taskListFactory.getAttrDescriptor(4).equals(attrDescriptor)) {
				m_processes.add(valueObject);
			} else if (taskListFactory.getAttrDescriptor(5)
					.equals(attrDescriptor)) {
				ViewFilterValues filterValue = null;

				// Matching is case-insensitive on the enum names; an unmatched value leaves
				// filterValue null, and that null is passed to the predicate below.
				if (ViewFilterValues.SHOW_ALL.name().equalsIgnoreCase(value)) {
					filterValue = ViewFilterValues.SHOW_ALL;
				} else if (ViewFilterValues.SHOW_NOTIFICATIONS.name()
						.equalsIgnoreCase(value)) {
					filterValue = ViewFilterValues.SHOW_NOTIFICATIONS;
				} else if (ViewFilterValues.SHOW_TASKS.name().equalsIgnoreCase(
						value)) {
					filterValue = ViewFilterValues.SHOW_TASKS;
				}
				if (m_viewFilterPredicate != null) {
					m_rootFilterSpec.removePredicate(m_viewFilterPredicate);
				}

				m_viewFilterPredicate = m_rootFilterSpec
						.addComparisonPredicate(getTaskListFactory()
								.getTaskListObjectType(5),
								attr, ComparisonOperation.EQUAL, true,
								filterValue);

			} else if (taskListFactory.getAttrDescriptor(6)
					.equals(attrDescriptor)) {
				WQViewFilterValues filterValue = null;

				if (WQViewFilterValues.SHOW_ALL_TASKS.name().equalsIgnoreCase(
						value)) {
					filterValue = WQViewFilterValues.SHOW_ALL_TASKS;
				} else if (WQViewFilterValues.SHOW_PROCESSOR_ELIGIBLE_AND_OWNED_TASKS
						.name().equalsIgnoreCase(value)) {
					filterValue = WQViewFilterValues.SHOW_PROCESSOR_ELIGIBLE_AND_OWNED_TASKS;
				} else if (WQViewFilterValues.SHOW_PROCESSOR_ELIGIBLE_TASKS
						.name().equalsIgnoreCase(value)) {
					filterValue = WQViewFilterValues.SHOW_PROCESSOR_ELIGIBLE_TASKS;
				} else if (WQViewFilterValues.SHOW_UNASSIGNED_TASKS.name()
						.equalsIgnoreCase(value)) {
					filterValue = WQViewFilterValues.SHOW_UNASSIGNED_TASKS;
				}
				// The earlier work-queue predicate is always removed, so a value that matches no
				// enum name clears this filter.
				if (m_wqViewFilterPredicate != null) {
					m_rootFilterSpec.removePredicate(m_wqViewFilterPredicate);
				}

				if (filterValue != null) {
					m_wqViewFilterPredicate = m_rootFilterSpec
							.addComparisonPredicate(getTaskListFactory()
									.getTaskListObjectType(5), attr,
									ComparisonOperation.EQUAL, true,
									filterValue);
				}
			} else {
				// For IN_LAST and IN_NEXT the count comes from the raw expression value and the
				// current time is the anchor; for "in last 7 days", unitValue is 7 and the value
				// is now. Other date operations keep unitValue 0. A non-numeric count throws
				// NumberFormatException.
				if (valueObject instanceof IDfTime) {
					DateUnit unit = XformsListHelper.getDateUnit(expression);
					int unitValue = 0;

					if (op.equals(DateOperation.IN_LAST)
							|| op.equals(DateOperation.IN_NEXT)) {
						unitValue = Integer.parseInt(expression.getValue());
						valueObject = new DfTime(new Date(System
								.currentTimeMillis()));
					}

					filterSpec.addDateSearchPredicate(attrDescriptor.getType(),
							attr, (DateOperation) op, unit,
							(IDfTime) valueObject, unitValue);
				} else {
					// Non-date operators that are not ComparisonOperation are treated as
					// StringSearchOperation.
					if (op instanceof ComparisonOperation) {
						filterSpec.addComparisonPredicate(attrDescriptor
								.getType(), attr, (ComparisonOperation) op,
								true, valueObject);
					} else {
						filterSpec.addStringSearchPredicate(attrDescriptor
								.getType(), attr, (StringSearchOperation) op,
								true, valueObject);
					}
				}
			}
		} else {
			// Any expression set that is not a SingleExpression is treated as an ExpressionSet;
			// logical operator 1 is passed to addNestedFilter as true.
			ExpressionSet nestedExp = (ExpressionSet) expressionSet;
			IFilterSpec nestFilterSpec = filterSpec.addNestedFilter(nestedExp
					.getLogicalOperator() == 1);

			Iterator nestedIter = nestedExp.getExpressions();
			while (nestedIter.hasNext()) {
				setFilterSpec(nestFilterSpec, (IExpressionSet) nestedIter
						.next());
			}

			// A nested group whose expressions were all skipped is removed from its parent.
			if (nestFilterSpec.getPredicateCount() == 0) {
				filterSpec.removePredicate(nestFilterSpec);
			}
		}
	}

	public void onRender() {
		super.onRender();
		updateContext();
	}

	/**
	 * Set on every render so the page context always carries the task manager id.
	 */
	protected void updateContext() {
		getContext().set("taskmanagerId", "taskmanager");
	}

	/**
	 * Either argument may be missing, in which case its earlier value is kept before the list is
	 * rebuilt.
	 */
	public void onUpdateTaskList(Control control, ArgumentList args) {
		if (args.get("taskListCtrlName") != null)
			m_xformsTaskListCtrlName = args.get("taskListCtrlName");

		if (args.get("taskListElementId") != null) {
			setTaskListElement(args.get("taskListElementId"));
		}
		updateControls();
	}

	/**
	 * Registers the tag of the first XFormsTaskList among the included form controls for inline
	 * rendering, and stops there. The tag list is empty if no tag is found. Needs m_xforms, which
	 * setTaskListElement sets.
	 */
	protected void setupInlineRenderListForDatagrid(String event) {
		XFormsControlTag xfCtrlTag = null;
		Collection ctrlCol = m_xforms.getIncludedFormsControls().values();
		for (Object ctrl : ctrlCol) {
			if (!(ctrl instanceof XFormsTaskList)) {
				continue;
			}

			xfCtrlTag = m_xforms
					.getIncludedFormsControlTag(((XFormsTaskList) ctrl)
							.getXFormsElementId());

			List tagList = new ArrayList();
			if (xfCtrlTag != null) {
				tagList.add(xfCtrlTag);
			}

			m_xforms.addInlineRenderControlTagList(tagList);
			break;
		}
	}

	/**
	 * Resolves a name by its form. "table.attr" maps to the built-in type with that table name,
	 * "type^attr" to a cached SDT type, and "/path" to a type chosen by data type. The attribute
	 * names of descriptors 5, 6 and 4 map to type 5, and any other name maps to type 4.
	 */
	public ITaskListAttrDescriptor getAttrDescriptor(String name, String dataType) {

		ITaskListFactory taskListFactory = getTaskListFactory();
		ITaskListAttrDescriptor attrDescriptor = null;
		// Any exception gives a null descriptor, which callers treat as "skip this attribute".
		try {
			// The "> 0" test means a name that starts with a dot is not split into type and
			// attribute.
			if (name.indexOf(".") > 0) {
				String attr = name.substring(name.indexOf(".") + 1);
				String typeName = name.substring(0, name.indexOf("."));

				ITaskListObjectType taskListObjectType;

				// Stops at the first type whose table name matches; if none
				// matches, the last type checked is used
				if ((taskListObjectType = taskListFactory
						.getTaskListObjectType(1))
						.getTableName().equals(typeName)
						|| (taskListObjectType = taskListFactory
								.getTaskListObjectType(3))
								.getTableName().equals(typeName)
						|| (taskListObjectType = taskListFactory
								.getTaskListObjectType(2))
								.getTableName().equals(typeName)
						|| (taskListObjectType = taskListFactory
								.getTaskListObjectType(0))
								.getTableName().equals(typeName)) {
				}
				// For "dmi_workitem.r_object_id", typeName is "dmi_workitem" and attr is
				// "r_object_id".
				attrDescriptor = taskListFactory.createAttrDescriptor(
						taskListObjectType, attr);

			} else if (name.indexOf("^") != -1) {
				if (m_sdtMap == null) {
					m_sdtMap = new HashMap<String, ITaskListObjectType>();
				}

				String typeName = name.substring(0, name.indexOf("^"));
				// Everything after the first "^" is the attribute, so the type name cannot contain
				// "^".
				String attr = name.substring(name.indexOf("^")
						+ "^".length());

				ITaskListObjectType objectType = m_sdtMap.get(typeName);

				// The SDT type is created once per type name and then reused from the cache.
				if (objectType == null) {
					objectType = taskListFactory.createSDTType(
							SessionManagerHttpBinding.getCurrentDocbase(),
							typeName);
					m_sdtMap.put(typeName, objectType);
				}
				attrDescriptor = taskListFactory.createAttrDescriptor(
						objectType, attr);
			} else if (name.startsWith("/")) {
				ITaskListObjectType objectType;

				// Data types are compared in lower case only; any other value, such as "STRING",
				// maps to type 8. "/amount" with "float" gives type 7 and attribute "amount".
				if ("integer".equals(dataType)) {
					objectType = taskListFactory.getTaskListObjectType(6);
				} else if ("boolean".equals(dataType)) {
					objectType = taskListFactory.getTaskListObjectType(9);
				} else if ("date".equals(dataType)) {
					objectType = taskListFactory.getTaskListObjectType(10);
				} else if ("float".equals(dataType)) {
					objectType = taskListFactory.getTaskListObjectType(7);
				} else {
					objectType = taskListFactory.getTaskListObjectType(8);
				}

				attrDescriptor = taskListFactory.createAttrDescriptor(
						objectType, name.substring(1));
			} else if (taskListFactory.getAttrDescriptor(5).getAttr().equals(name)) {
				attrDescriptor = taskListFactory.createAttrDescriptor(
						taskListFactory.getTaskListObjectType(5), name);
			} else if (taskListFactory.getAttrDescriptor(6).getAttr().equals(name)) {
				attrDescriptor = taskListFactory.createAttrDescriptor(
						taskListFactory.getTaskListObjectType(5), name);
			} else if (taskListFactory.getAttrDescriptor(4).getAttr().equals(name)) {
				attrDescriptor = taskListFactory.createAttrDescriptor(
						taskListFactory.getTaskListObjectType(5), name);
			} else {
				attrDescriptor = taskListFactory.createAttrDescriptor(
						taskListFactory.getTaskListObjectType(4), name);
			}
		} catch (Exception ex) {
		}

		return attrDescriptor;

	}

	protected ITaskListFactory getTaskListFactory() {

		// Created on first use from the local client with the current HTTP session manager, then
		// cached.
		if (m_taskListFactory == null) {
			try {
				IDfSessionManager sMgr = SessionManagerHttpBinding
						.getSessionManager();

				m_taskListFactory = (ITaskListFactory) DfClient.getLocalClient()
						.newService(ITaskListFactory.class.getName(), sMgr);
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}
		}
		return m_taskListFactory;
	}

	@Override
	public void onaction(ActionControl actionControl, ArgumentList args) {

		String actionName = args.get("action");
		// "getnexttask" runs with empty arguments, and the container receives completion only if
		// it implements IActionCompleteListener; other actions go to the superclass.
		if ("getnexttask".equals(actionName)) {

			IActionCompleteListener callback = null;
			Control container = getContainer();

			if (container != null && container instanceof IActionCompleteListener)
				callback = (IActionCompleteListener) container;
			ActionService.execute("getnexttask", new ArgumentList(),
					getContext(), this, callback);
		} else
			super.onaction(actionControl, args);
	}

	/**
	 * Completion of the action needs no handling here.
	 */
	public void onComplete(String actionName, boolean succeeded, Map contextMap) {
	}

}
