package com.seldevia.webcomponent.navigation.inbox;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workqueue.IUserQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.control.action.ActionLink;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.library.actions.queuemanagement.GetWorkAction;
import com.seldevia.webcomponent.library.workflow.WorkflowService;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * An abstract class that backs an inbox component. It facilitates in customizing
 * the filters, columns, query and other inbox parameters by providing corresponding
 * callbacks.
 *
 */
public abstract class AbstractInbox
        extends Component
        implements Observer, IReturnListener, IActionCompleteListener {
    /**
     * Constant representing a request to display document attachments.
     */
    public static final int DISPLAY_ATTACHMENTS = 1;

    /**
     * Constant representing a request to display notification items.
     */
    public static final int DISPLAY_NOTIFICATIONS = 2;

    /**
     * Constant representing a request to display queued items.
     */
    public static final int DISPLAY_QUEUED = 4;

    /**
     * Constant representing a request to display workflow tasks.
     */
    public static final int DISPLAY_WF_TASKS = 8;

    /**
     * Constant representing a request to display router tasks.
     */
    public static final int DISPLAY_ROUTER_TASKS = 16;

    /**
     * Constant representing a request to display all types of tasks.
     */
    public static final int DISPLAY_ALL_TASKS = DISPLAY_WF_TASKS | DISPLAY_ROUTER_TASKS;

    /**
     * Constant representing a request to display all types of notifications.
     */
    public static final int DISPLAY_ALL_NOTIFICATIONS = DISPLAY_NOTIFICATIONS |
            DISPLAY_QUEUED;

    /**
     * Constant representing a request to display all types of items.
     */
    public static final int DISPLAY_ALL =
            DISPLAY_ALL_NOTIFICATIONS | DISPLAY_ALL_TASKS;

    /**
     * Session scoped key used to store and re-read the state of the
     * DropDownList control that allows the user to filter the inbox
     * contents.
     */
    protected String FILTER_VALUE_KEY = "__AbstractInbox.FILTER_VALUE_KEY";

    /**
     * Session scoped key used to store and re-read whether document
     * attachment information is shown.
     */
    protected String ATTACHMENT_VISIBILITY_VALUE_KEY =
            "__AbstractInbox.ATTACHMENT_VISIBILITY_VALUE_KEY";

    /**
     * Session scope key used to store and re-read the state of
     * checkbox control that allows the user to auto get task after
     * task is completed.
     */
    public static final String AUTO_GETTASK_VALUE_KEY =
            "__AbstractInbox.AUTO_GETTASK_VALUE_KEY";

    /**
     * Value of the current filter.
     */
    private int m_inboxFilter = DISPLAY_ALL;

    /**
     * Flag indicating whether to show or hide document information.
     */
    private boolean m_showDocInfo;

    /**
     * Flag indicating whether to show the filter control or not.
     */
    private boolean m_bShowFilters = true;

    /**
     * Flag indicating whether to show the auto gettask or not.
     */
    private boolean m_bShowAutoGetTask = true;

    /**
     * Configured TaskManager component and template combination to launch
     * when a task is chosen for execution.
     */
    private String m_taskManagerId;

    /**
     * Sets of visible columns (as defined by the Set interface).
     */
    private Set m_visibleColumns;

    /**
     * The columns to display in the inbox.
     */
    private ComponentColumnDescriptorList m_columns;

    /**
     * The default task manager.
     */
    private static final String TAG_VALUE_DEFAULT_TASK_MANAGER_ID =
            "taskmanager";

    /**
     * Name of the configuration tag used to configure the initial setting of the
     * document information display option. This value can be overridden through the
     * GUI.
     */
    private static final String TAG_NAME_SHOW_DOC_INFO = "showattachmentinfo";

    /**
     * Name of the configuration tag used to configure the taskmanager component/template combination
     * to use.
     */
    private static final String TAG_NAME_TASK_MANAGER_ID = "taskmanagerid";

    /**
     * Name of the configuration tag used to configure showing the autoGettask checkbox.
     */
    private static final String TAG_NAME_SHOW_AUTO_GET_TASK =
            "showautogettask";

    /**
     * Name of the configuration tag used to configure the initial setting of
     * the auto-get-task checkbox. This value can be overridden through the GUI.
     */
    private static final String TAG_NAME_AUTO_GET_TASK_DEFAULT =
            "autogettaskdefault";

    /**
     * Role name checked both for queue-processor behavior and for validating columns against
     * dmi_workitem.
     */
    static final String WORKQUEUE_PROCESSOR_ROLE = "queue_processor";
    /**
     * Null until first checked, then caches the role result for this component.
     */
    private Boolean m_isWorkQueueProcessor = null;

    /**
     * The inbox service used to query the Inbox.
     */
    private transient IInbox m_inboxService = null;

    /**
     * The queue service used to query the Inbox.
     */
    private transient IUserQueue m_userQueue = null;

    /**
     * A string array that contains the custom attributes query string. This must contain the attribute name
     * associated with the columns exposed through the getColumnVisibility(String strColumnPreferenceId)
     * implementation.
     */
    private static String[] s_customAttrs = {"taskName", "docNames", "contentType", "itemType"};
    /**
     * Same as s_customAttrs but without "docNames", for queries that do not include document info.
     */
    private static String[] s_customAttrsNoDocInfo = {"taskName", "contentType", "itemType"};

    /**
     * Row labels.
     */
    private static String[] s_rowLabels = {"taskName", "docNames", "contentType", "itemType", "task_state", "event", "priority", "sent_by",
        "date_sent", "task_name", "task_number", "due_date", "r_object_id", "item_id", "router_id", "item_name",
        "message", "item_type", "content_type", "source_docbase", "source_event"};

    /**
     * wq specific row labels.
     */
    private String[] s_wqRowLabels =
            {"r_runtime_state", "r_performer_name", "r_priority", "a_held_by",
             "r_creation_date", "a_wq_flag", "a_wq_name"};

    /**
     * Identifier of the Datagrid control.
     */
    public static final String DATAGRID_CONTROL_NAME =
            "__DATAGRID_CONTROL_NAME";

    /**
     * Identifier of the DropDownList control used for filtering the inbox contents.
     */
    public static final String FILTER_CONTROL_NAME = "__FILTER_CONTROL_NAME";

    /**
     * Identifier of the Label control used to stamp the inbox component with
     * the current docbase and inbox user.
     */
    public static final String HEADER_CONTROL_NAME = "__HEADER_CONTROL_NAME";

    /**
     * Identifier of the ActionLink control used to stamp the inbox component with
     * the availability of workflow.
     */
    public static final String AVAILABILITY_CONTROL_NAME =
            "__AVAILABILITY_CONTROL_NAME";

    /**
     * Identifier of the Panel control used to contain the
     * auto get task checkbox.
     */
    public static final String AUTO_GETTASK_PANEL_NAME =
            "__AUTO_GETTASK_PANEL_NAME";

    /**
     * Identifier of the Checkbox control used to allow the user to auto get task.
     */
    public static final String AUTO_GETTASK_CONTROL_NAME =
            "__AUTO_GETTASK_CONTROL_NAME";

    /**
     * Flag indicating whether the query parameters need to be updated.
     */
    private boolean m_bQueryUpdateRequired = false;

    /**
     * Method invoked after the Component has been instantiated and initialized
     * by the component framework.
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);
        // Registers for navigation events, which call update() to rebuild the columns and the
        // query. onExit removes this registration.
        Observable o = NavigationObservable.getObservable(this);
        o.addObserver(this);
        // Must run before the controls below, because it sets m_bShowFilters and
        // m_bShowAutoGetTask and stores the auto-get-task preference.
        readConfig();
        if (!m_bShowFilters) {
            DropDownList inboxFilter = (DropDownList) getControl(FILTER_CONTROL_NAME, DropDownList.class);
            inboxFilter.setVisible(false);
        }
        // The auto-get-task panel is shown only to queue processors, and only when configuration
        // allows it.
        if (!isWorkQueueProcessor() || !m_bShowAutoGetTask) {
            Panel auto_gettask_panel = (Panel)getControl(AUTO_GETTASK_PANEL_NAME, Panel.class);
            auto_gettask_panel.setVisible(false);
        }
        Checkbox autoGetTaskCheckbox = (Checkbox)getControl(AUTO_GETTASK_CONTROL_NAME, Checkbox.class);
        autoGetTaskCheckbox.setValue(isAutoGetTask());
        //
        // Retrieve the saved filter value, if any
        //
        readFilterValue();

        // Runs after the filter is restored, so the first query uses the saved filter.
        updateControls();

    }

    /**
     * Removes visible columns that do not exist as attributes in the current docbase, so the query
     * never asks for unknown attributes.
     */
    private void filterAttrInDocbase() throws DfException {
        // Iterate over a copy because m_visibleColumns is modified inside the loop.
        ArrayList visibleCols = new ArrayList(m_visibleColumns);
        final int nrOfVisibleCols = visibleCols.size();
        IDfSessionManager sessionMgr = null;
        IDfSession session = null;
        try {
            sessionMgr = SessionManagerHttpBinding.getSessionManager();
            session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfType typeObj = session.getType("dmi_queue_item");
            IDfType wiTypeObj = null;
            // The workitem type is looked up only for queue processors, so its attributes count as
            // valid columns only for them.
            if (RoleService.isUserAssignedRole(null, WORKQUEUE_PROCESSOR_ROLE, null, null)) {
                wiTypeObj = session.getType("dmi_workitem");
            }

            for (int i = 0; i < nrOfVisibleCols; i++) {
                String col = (String)visibleCols.get(i);
                // Keep a column only if it is "taskName" or an attribute of dmi_queue_item, or
                // also of dmi_workitem for queue processors. A column that exists in neither type
                // is removed from both the visible set and the descriptor list.
                if (!col.equals("taskName") && (typeObj.findTypeAttrIndex(col) < 0) && (wiTypeObj==null||wiTypeObj.findTypeAttrIndex(col) < 0)) {
                    m_visibleColumns.remove(col);
                    m_columns.remove(col);
                }
            }
        }
        finally {
            // The session is released only if it was obtained. An exception from getType still
            // passes through this release.
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    public boolean isWorkQueueProcessor() {
        // The role is looked up only once per component and cached, so a role change takes effect
        // only in a new component instance.
        if (m_isWorkQueueProcessor == null) {
        	Context ctx = getContext();
            m_isWorkQueueProcessor = RoleService.isUserAssignedRole(null, WORKQUEUE_PROCESSOR_ROLE, null, ctx);
        }
        return m_isWorkQueueProcessor.booleanValue();
    }

    /**
     * Method invoked when all processing for the inbox component by the
     * component framework, including all events listeners and rendering,
     * has concluded.
     */
    public void onRenderEnd() {
        super.onRenderEnd();
        // Saving after each render keeps the filter and attachment choice when the inbox is
        // reopened in the same session.
        storeFilterValue();
    }

    /**
     * Method invoked when the inbox component has been exited by the user.
     */
    public void onExit() {
        super.onExit();
        Observable o = NavigationObservable.getObservable(this);
        // Guards against the observable no longer being present when the component exits.
        if (o != null) {
            o.deleteObserver(this);
        }
    }

    /**
     * Method invoked when a data refresh of the inbox component is requested
     * by the user or by the component framework.
     */
    public void onRefreshData() {
        super.onRefreshData();
        //
        // Refresh the inbox component user interface
        //
        updateControls();
    }

    /**
     * Event listener method invoked when the user selects a new inbox filter.
     *
     * @param dropdownlist the Control that originates the event.
     * @param args         an ArgumentList that optionally provides any arguments needed for this event handler.
     */
    public void onSelectTypeFilter(DropDownList dropdownlist, ArgumentList args) {
        String value = dropdownlist.getValue();
        // Stays -1 when the drop-down value is empty, so the filter becomes 0xfffe with bit 0 set
        // and attachment info is turned on.
        int m_nNewFilterValue = -1;
        if (value != null && value.length() != 0) {
            try {
                m_nNewFilterValue = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
            	// A non-numeric value keeps the current filter and attachment setting, rebuilt
            	// into the same combined form the drop-down uses.
            	m_nNewFilterValue = getCurrentFilter() | (isShowAttachmentInfo() ? DISPLAY_ATTACHMENTS : 0x0);
            }
        }

        // Keep the low 16 bits without the attachment flag
        setCurrentFilter(m_nNewFilterValue & 0xfffe);
        // Bit 0 of the combined drop-down value carries the attachment visibility choice.
        if ((m_nNewFilterValue & DISPLAY_ATTACHMENTS) == DISPLAY_ATTACHMENTS) {
            setShowAttachmentInfo(true);
        }
        else {
            setShowAttachmentInfo(false);
        }
        updateControls();
    }

    /**
     * Event listener method invoked when the user toggles the auto get task checkbox.
     *
     * @param checkbox the Control that originates the event.
     * @param args         an ArgumentList that optionally provides any arguments needed for this event handler.
     */
    public void onSelectAutoGetTask(Checkbox checkbox, ArgumentList args) {
        Checkbox autoGetTaskCheckbox = (Checkbox)getControl(AUTO_GETTASK_CONTROL_NAME, Checkbox.class);
        boolean autoGetTask = autoGetTaskCheckbox.getValue();
        storeAutoGetTask(autoGetTask);
    }

    private void storeAutoGetTask(boolean autoGetTask) {
        Boolean val = Boolean.valueOf(autoGetTask);
        String value = val.toString();
        // The preference is stored as "true" or "false" under the checkbox control name.
        writePreference(AUTO_GETTASK_CONTROL_NAME, value);
    }

    private boolean isAutoGetTask() {
        String preferenceValue = readPreference(AUTO_GETTASK_CONTROL_NAME);
        // A missing or empty preference means off. Any value starting with "t" counts as on, which
        // matches Boolean.toString output.
        if (preferenceValue == null || preferenceValue.length()==0) return false;
        else return preferenceValue.startsWith("t");
    }

    private void writePreference(String name, String value) {
        PreferenceService.getPreferenceStore().writeString(name, value);
    }

    private String readPreference(String name) {
        String value = PreferenceService.getPreferenceStore().readString(name);
        return value;
    }

    /**
     * After a "view" completes, opens the next queued task, but only for a queue processor with
     * auto-get-task on whose task reported wqTaskDone as true. A missing or non-Boolean wqTaskDone
     * stops here.
     */
    private void onTaskManagerReturn(String action, boolean operationSucceeded, Map returnArgs) {
        if ("view".equals(action)) {
            if (isWorkQueueProcessor() && isAutoGetTask()) {
                boolean wqTaskDone = false;
                Object done = returnArgs.get("wqTaskDone");
                if (done != null && done instanceof Boolean) {
                    wqTaskDone = ((Boolean)done).booleanValue();
                }
                if (wqTaskDone == false) return;
            }
            else {
                return;
            }

            // A null id means no work is available, so nothing is opened.
            IDfId nextTaskId = GetWorkAction.getNextTask(this, getCurrentLoginUsername());
            if (nextTaskId != null) {
                ArgumentList argList = new ArgumentList();
                argList.add("objectId", nextTaskId.toString());
                argList.add("type", "dm_task");
                argList.add("taskmanagerId", m_taskManagerId);
                Context context = new Context();
                // Passes this component as the completion listener so each finished task can chain
                // into the next one.
                ActionService.execute("view", argList, context, this, this);
            }
        }
    }

    /**
     * IActionCompleteListener Implementation
     */
    public void onComplete(String action, boolean success, Map result) {
        if ("view".equals(action)) {
            onTaskManagerReturn(action, success, result);
        }
    }

    /**
     * Method invoked by the component framework when the inbox component is
     * rendered.
     */
    public void onRender() {
        super.onRender();
        updateContext();
        // Set by update() after a navigation event. The full query is rebuilt once and then the
        // flag is cleared.
        if (m_bQueryUpdateRequired) {
            updateControls();
            m_bQueryUpdateRequired = false;
        }
        else {
            Datagrid grid = (Datagrid) getControl(DATAGRID_CONTROL_NAME, Datagrid.class);
            DataProvider dataProvider = grid.getDataProvider();
            // Rebinding the session on every render keeps the provider on the current session
            // without re-running the query.
            dataProvider.setDfSession(getDfSession());
        }
    }

    /**
     * Event listener method invoked when the user launches the "manage columns"
     * preference dialog.
     *
     * @param control of the Control that originates the event.
     * @param args    anArgumentList that optionally provides any arguments needed for this event handler.
     */
    public void onClickColumnsPrefs(Control control, ArgumentList args) {
        // Points the column selector at this component's configured columns element.
        String configPath = "component[id=" + getComponentId() + "].columns";
        ColumnSelector.
                launchColumnPreferenceComponent(this,
                                                this,
                                                getContext(),
                                                args,
                                                configPath,
                                                getColumnsPreferenceId());
    }

    /**
     * Method invoked when the manage columns dialog has completed.
     *
     * @param form      a Form that represents the dialog that has just been closed.
     * @param returnMap a Map containing information about the dialog that has completed.
     */
    public void onReturn(Form form, Map returnMap) {
        ColumnSelector.updateColumnPreference(returnMap,
                                              getColumnsPreferenceId(),
                                              this);
    }

    /**
     * Method invoked by the event notification framework when a relevant event
     * has occurred.
     *
     * @param o   the Observable receiving the event.
     * @param arg an Object that represents the changed event.
     */
    public void update(Observable o, Object arg) {
        // Navigation events can change the docbase, so the columns are re-read and re-validated
        // before the refresh.
        readColumnConfig();
        setRefreshDataRequired(true, true);
        m_bQueryUpdateRequired = true;
    }

    /**
     * Updates the current filter value.
     *
     * @param value the new filter value.
     */
    protected void setCurrentFilter(int value) {
        m_inboxFilter = value;
    }

    /**
     * Retrieves the current filter value.
     *
     * @return the current filter value.
     */
    protected int getCurrentFilter() {
        return m_inboxFilter;
    }

    /**
     * Updates the flag that indicates whether to show or hide document
     * information.
     *
     * @param value a boolean representing the new flag value.
     */
    protected void setShowAttachmentInfo(boolean value) {
        m_showDocInfo = value;
    }

    /**
     * Retrieves the current flag value that indicates whether to show or hide
     * document information.
     *
     * @return a boolean representing the current flag value.
     */
    public boolean isShowAttachmentInfo() {
        return m_showDocInfo;
    }

    /**
     * Builds the inbox component label (used by the Label control that
     * stamps the component with the current docbase and inbox user).
     *
     * @return the label to be assigned to the HEADER_CONTROL_NAME Label
     * control.
     */
    protected String buildHeaderlabel() {
        return getCurrentDocbase();
    }

    /**
     * Updates checkbox states, visible columns, query and other parameters of
     * all controls being used in the inbox component.
     */
    protected void updateControls() {
        updateDatagridControl();
        final Label headerControl =
                (Label) getControl(
                        HEADER_CONTROL_NAME,
                        Label.class);
        headerControl.setLabel(buildHeaderlabel());

        String labelAvailability = null;
        if (WorkflowService.isWorkflowAvailable()) {
            labelAvailability = getNlsClass().getString("MSG_WORKFLOW_AVAILABLE", LocaleService.getLocale());
        } else {
            labelAvailability = getNlsClass().getString("MSG_WORKFLOW_UNAVAILABLE", LocaleService.getLocale());
        }

        final ActionLink availabilityControl = (ActionLink)getControl(
			AVAILABILITY_CONTROL_NAME, ActionLink.class);
        availabilityControl.setLabel(labelAvailability);

        updateFilterPulldownControlSelection();
    }

    /**
     * Updates columns and query of the DataGrid control.
     */
    protected void updateDatagridControl() {
        try {
            // Set the custom attributes in the inbox query
            String additionalAttrs = getAdditionalAttrs(m_visibleColumns);
            IInbox inbox = getInboxService();
            // A queue processor's service is null when the work-queue service could not be
            // created. The grid is then left untouched, and the error was already reported.
            if (inbox == null) {
                return;
            }

            inbox.setAdditionalAttributes(additionalAttrs);
            // Apply the requested filter
            //
            inbox.setFilter(convertIInboxFilterValue(getCurrentFilter()));

            // Set the sort field for the data retrieved from the inbox
            //
            inbox.setSortBy("date_sent DESC", true);
            inbox.setQueryDocInfo(isShowAttachmentInfo());

            //
            // Get the query from the IInbox service and refresh
            // the DataGrid component.
            //
            final String query = inbox.getInboxQuery();
            final Datagrid grid = (Datagrid) getControl(DATAGRID_CONTROL_NAME, Datagrid.class);
            grid.setVisibleColumns(m_visibleColumns);
            final DataProvider dataProvider = grid.getDataProvider();

            // The custom attribute list must match the attachment flag given to setQueryDocInfo,
            // because "docNames" exists only when document info is queried.
            dataProvider.setCustomAttributesInQuery(getInboxAttrForDataHandler(isShowAttachmentInfo()));

            // Set the query information in the DataProvider
            dataProvider.setDfSession(getDfSession());
            dataProvider.clearResults();
            dataProvider.setQuery(query);
            // Remember the page before the new query so the user stays on it. A value of -1 means
            // no page yet, so there is nothing to restore.
            int page = dataProvider.getCurrentPage();
            if (page != -1) {
                dataProvider.initBind();
                dataProvider.setCurrentPage(page);
            }
        }
        catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    protected void updateContext() {
	Context ctx = getContext();
        // Exposes the configured task manager to actions launched from the grid through the
        // context.
        if (m_taskManagerId != null) {
            ctx.set("taskmanagerId", m_taskManagerId);
        }
    }

    /**
     * Reads the component configuration.
     */
    protected void readConfig() {
        Boolean attachInfo = lookupBoolean(TAG_NAME_SHOW_DOC_INFO);
        if (attachInfo != null) {
            m_showDocInfo = attachInfo.booleanValue();
        }
        m_taskManagerId = lookupString(TAG_NAME_TASK_MANAGER_ID);
        if (m_taskManagerId == null) {
           m_taskManagerId = TAG_VALUE_DEFAULT_TASK_MANAGER_ID;
        }

        Boolean autoGetTaskCheckbox = lookupBoolean(TAG_NAME_SHOW_AUTO_GET_TASK);
        if (autoGetTaskCheckbox != null) {
            m_bShowAutoGetTask = autoGetTaskCheckbox.booleanValue();
        }

        Boolean autoGetTaskDefault = lookupBoolean(TAG_NAME_AUTO_GET_TASK_DEFAULT);
        // An existing preference wins over the configured default. Storing it again normalizes the
        // value to "true" or "false", and a missing value with no default becomes "false".
        String autoGetTask = readAutoGetTask();
        if (autoGetTask == null && autoGetTaskDefault != null) {
            storeAutoGetTask(autoGetTaskDefault.booleanValue());
        }
        else {
            storeAutoGetTask(Boolean.valueOf(autoGetTask).booleanValue());
        }

        readColumnConfig();
    }

    private String readAutoGetTask() {
        return (String)readPreference(AUTO_GETTASK_CONTROL_NAME);
    }

    /**
     * Read visible columns and configured columns.
     */
    protected void readColumnConfig() {
        // Detach the old descriptor list before replacing it so it stops receiving control events.
        if (m_columns != null) {
            removeControlListener(m_columns);
        }

        m_columns =
                new ComponentColumnDescriptorList(this, "columns",
                                                  getColumnsPreferenceId());
        m_visibleColumns = getColumnVisibility(getColumnsPreferenceId());
        try {
            // Must run after both m_columns and m_visibleColumns are rebuilt, because it removes
            // entries from both.
            filterAttrInDocbase();
        } catch (DfException dfEx) {
            throw new WrapperRuntimeException(dfEx);
        }
    }

    /**
     * This is a helper method invoked by {@link #getInboxService() getInboxService}.
     * It returns a new inbox service if it hasn't already been created.
     *
     * @return a reference to a IInbox service object.
     * @see #getInboxService()
     */
    protected IInbox getInboxServiceHelper() {
        // The service is created lazily once and kept in a transient field, so it is recreated if
        // the component is deserialized.
        if (m_inboxService == null) {
            try {
                IDfSessionManager sBoundMgr = SessionManagerHttpBinding.getSessionManager();
                IDfClient client = DfClient.getLocalClient();
                m_inboxService = (IInbox) client.newService(IInbox.class.getName(), sBoundMgr);

                //
                // Apply the requested docbase.
                //
                m_inboxService.setDocbase(getCurrentDocbase());
            }
            catch (DfException e) {
                throw new WrapperRuntimeException(e);
            }
        }
        return m_inboxService;
    }

    /**
     * This is a helper method invoked by {@link #getInboxService() getInboxService}.
     * It returns a new User Queue Service if it hasn't already been created.
     *
     * @return a reference to a IUserQueue service object, <code>null</code> if service could not be created.
     * @see #getInboxService()
     */
    protected IUserQueue getUserQueueServiceHelper() {
        if (m_userQueue == null) {
            try {
                IDfSessionManager sBoundMgr = SessionManagerHttpBinding.getSessionManager();
                IDfClient client = DfClient.getLocalClient();
                IWorkQueueMgmt wqMgmt = (IWorkQueueMgmt) client.newService(IWorkQueueMgmt.class.getName(), sBoundMgr);

                //
                // Apply the requested docbase and get the queue.
                //
                wqMgmt.setDocbase(getCurrentDocbase());
                // A DfException here leaves m_userQueue null and reports a non-fatal error, so the
                // next call tries again.
                m_userQueue = wqMgmt.getUserQueue(null);
            }
            catch (DfException e) {
                setReturnError(getNlsClass(), "MSG_WQM_SERVICES_NOT_FOUND", null, null);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_WQM_SERVICES_NOT_FOUND", null, (Exception)null);
            }
        }
        return (IUserQueue)m_userQueue;
    }

    /**
     * Returns the current inbox or user queue service object.
     *
     * @return a reference to a IInbox service object or IUserQueue service
     * object based on user's role. <code>null</code> if the
     * user queue service could not be created.
     * @see #getUserQueueServiceHelper
     */
    protected IInbox getInboxService() {
        // Queue processors get the user queue, which is cast to IInbox. Everyone else gets the
        // plain inbox service.
        if (isWorkQueueProcessor()) return (IInbox)getUserQueueServiceHelper();
        else return (IInbox)getInboxServiceHelper();
    }

    /**
     * Specifies the columns that must be visible when the Datagrid component is displayed.
     */
    protected abstract Set getColumnVisibility(String strColumnPreferenceId);

    /**
     * Specifies the columns that must be visible when the Datagrid component is displayed.
     * same as getColumnVisibility(String strColumnPreferenceId) with strColummnPreferenceId set as the
     * return of getColumnsPreferenceId().
     */
    protected Set getColumnVisibility() {
        return getColumnVisibility(getColumnsPreferenceId());
    }

    /**
     * Updates the selection of the filter drop-down list.
     */
    protected void updateFilterPulldownControlSelection() {
        int currentFilter = getCurrentFilter();
        // The drop-down values combine the filter with the attachment bit, so it is folded back in
        // before the selection is set. For example, a filter of 24 with attachments shown selects
        // "25".
        if (isShowAttachmentInfo()) {
            currentFilter |= DISPLAY_ATTACHMENTS;
        }
        DropDownList dropdownlist = (DropDownList) getControl(FILTER_CONTROL_NAME,
                DropDownList.class);
        dropdownlist.setValue(Integer.toString(currentFilter));
    }

    /**
     * Retrieves the inbox filter value from the current session. If a filter
     * value was not present in the session then the inbox property
     * m_inboxFilter is left unchanged.
     */
    protected void readFilterValue() {
        final Object filterValue = SessionState.getAttribute(FILTER_VALUE_KEY);

        if (filterValue != null && filterValue instanceof Integer) {
            setCurrentFilter(((Integer) filterValue).intValue());
        }

        final Object attachmentVisibility = SessionState.getAttribute(ATTACHMENT_VISIBILITY_VALUE_KEY);

        if (attachmentVisibility != null && attachmentVisibility instanceof Boolean) {
            setShowAttachmentInfo(((Boolean) attachmentVisibility).booleanValue());
        }
    }

    /**
     * Stores the current inbox filter value in the session.
     */
    protected void storeFilterValue() {
        SessionState.setAttribute(FILTER_VALUE_KEY,
                                  Integer.valueOf(getCurrentFilter()));
        SessionState.setAttribute(ATTACHMENT_VISIBILITY_VALUE_KEY,
                                  isShowAttachmentInfo() ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Converts the internal filter value to one that can be passed to the
     * IInbox methods.
     *
     * @param nInternalFilterValue the current filter value stored in the component.
     * @return an integer value that can be passed to IInbox.setFilter.
     */
    protected int convertIInboxFilterValue(int nInternalFilterValue) {
        // The internal flags start at 2 because 1 is used for attachments, so each flag is shifted
        // down one bit for IInbox. For example, DISPLAY_ALL (30) converts to 15, and
        // DISPLAY_ALL_TASKS (24) converts to 12.
        int nIInboxFilterValue = 0;
        if ((nInternalFilterValue & DISPLAY_NOTIFICATIONS) == DISPLAY_NOTIFICATIONS) {
            nIInboxFilterValue |= 1;
        }

        if ((nInternalFilterValue & DISPLAY_QUEUED) == DISPLAY_QUEUED) {
            nIInboxFilterValue |= 2;
        }

        if ((nInternalFilterValue & DISPLAY_WF_TASKS) == DISPLAY_WF_TASKS) {
            nIInboxFilterValue |= 4;
        }

        if ((nInternalFilterValue & DISPLAY_ROUTER_TASKS) == DISPLAY_ROUTER_TASKS) {
            nIInboxFilterValue |= 8;
        }

        return nIInboxFilterValue;
    }

    /**
    * Returns the additional attributes to the query statement.
    * @param visibleCols A set of attribute names.
    * @return String additionalAttr Additional attributes separated by a comma except
    * those returned by getDefaultRowLabels().
    */
    protected String getAdditionalAttrs(final Set visibleCols) {
        // The "message" attribute always comes first. Visible columns that are not default row
        // labels are appended, for example "message,colA" when "colA" is the only extra column.
        final String AT_MESSAGE = "message";
        final String COMMA = ",";

    	String []customAttrs = WorkflowUtil.toStingArray(new ArrayList(visibleCols));
    	final String[] rowLabels = getDefaultRowLabels();
    	final String[] newCustomAttr = (String[]) getDifferentSet(rowLabels, customAttrs);
    	String additionalAttrs = AT_MESSAGE;
        if (newCustomAttr != null && newCustomAttr.length != 0) {
    		// The combined array is built here but never read, so only the comma-joined string is
    		// returned.
    		final String []tempForDataHandle = new String[rowLabels.length + newCustomAttr.length];
    		System.arraycopy(rowLabels, 0, tempForDataHandle, 0, rowLabels.length);
    		System.arraycopy(newCustomAttr, 0, tempForDataHandle, rowLabels.length, newCustomAttr.length);

            final StringBuffer buffer = new StringBuffer(additionalAttrs);
            for (int i = 0; i < newCustomAttr.length; i++) {
                buffer.append(COMMA).append(newCustomAttr[i]);
            }
            additionalAttrs = buffer.toString();
        }
    	return additionalAttrs;
    }

    /**
     * Returns a list of always returned row labels for the query statement.
     * These attributes/labels are NOT appended to the query statement.
     */
    protected String[] getDefaultRowLabels() {
        String[] rowLabels;
        // Queue processors also get the workitem row labels, so those columns are not appended to
        // the query again.
        if (!isWorkQueueProcessor()) {
            rowLabels = s_rowLabels;
        }
        else {
            rowLabels = new String[s_rowLabels.length + s_wqRowLabels.length];
            System.arraycopy(s_rowLabels, 0, rowLabels, 0, s_rowLabels.length);
            System.arraycopy(s_wqRowLabels, 0, rowLabels, s_rowLabels.length, s_wqRowLabels.length);
        }

        return rowLabels;
    }

    private boolean isArrayContain(String[] array, String checkStr) {
    	// A null array or search string counts as not found.
    	if(array == null || checkStr == null) {
    		return false;
    	}
		for(int i = 0; i < array.length; i++) {
			if(array[i].equals(checkStr)) {
				return true;
			}
		}
		return false;
    }

    /**
     * Returns the entries of relativeSet that are not in standardSet, keeping their order. A null
     * relativeSet gives null, and a null standardSet gives relativeSet unchanged.
     */
    private String[] getDifferentSet(String[] standardSet, String[] relativeSet) {
    	if(relativeSet == null) {
    		return null;
    	}
    	if(standardSet == null) {
    		return relativeSet;
    	}
    	final ArrayList newSet = new ArrayList();
		final int relativeSetLength = relativeSet.length;
    	for(int i = 0; i < relativeSetLength; i++) {
    		if(!isArrayContain(standardSet, relativeSet[i])) {
    			newSet.add(relativeSet[i]);
    		}
    	}
    	return WorkflowUtil.toStingArray(newSet);
    }

    protected abstract String getColumnsPreferenceId();

    /**
     * Get an array of attributes considered to be custom attributes (i.e taskName, docName) for the QueryHandler.
     */
    protected String[] getInboxAttrForDataHandler(boolean isShowAttachmentInfo) {
    	// Without attachment info, "docNames" is left out because the query does not return it.
    	if(isShowAttachmentInfo) {
    		return s_customAttrs;
    	} else {
    		return s_customAttrsNoDocInfo;
    	}
    }    
}
