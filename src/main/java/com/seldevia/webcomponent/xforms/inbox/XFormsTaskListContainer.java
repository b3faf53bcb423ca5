/*
 * Drives a task list page that lets the user pick either an inbox form template or one of their
 * work queues from one drop-down, and that shows workflow availability and the configured action
 * panels. On init, setParams rewrites the incoming arguments (template id, queue name, user name)
 * before the base container starts. Then loadInboxAndWorkQueues fills the drop-down and records
 * the defaults and the current choice, and loadAssignedActions configures two action panels. A
 * drop-down change in onSelectInboxOrWQ jumps to the task list component with new arguments.
 * Finished "getnexttask" or view actions come back through onComplete, which may chain another
 * "getnexttask".
 */
package com.seldevia.webcomponent.xforms.inbox;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskListTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.control.ActionButtonPanel;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionLink;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IActionableTab;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementUtil;
import com.seldevia.webcomponent.library.workflow.WorkflowService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own action-complete listener, so actions it starts report back to onComplete on this
 * instance.
 */
public class XFormsTaskListContainer extends Container implements IActionCompleteListener, IActionableTab
{
    /**
     * Set in onInit; only its current tab id is read, into currentTabId.
     */
    private ITaskSpaceTabContext m_tabContext = null;

    /**
     * First template id and first queue name found while loading the drop-down; once set, a later
     * load does not overwrite them.
     */
    protected String defaultInboxTemplateId = null;
    protected String defaultQueueName = null;
    protected String currentTabId = null;

    /**
     * The current choice, which starts at the defaults. onSelectInboxOrWQ compares against these
     * to ignore a re-selection of the same entry.
     */
    private String selectedInboxTemplateId = null;
    private String selectedQueueName = null;
    
    // constants
    private static final String INBOX_TEMPLATE_ID = "inboxTemplateId";
    private static final String WORKQUEUE_NAME = "queueName";
    private static final String SEPARATOR = "---";

    /**
     * Work queue name to queue object id, filled only from the user's queues. onSelectInboxOrWQ
     * checks its values to tell a queue id apart from an inbox template id.
     */
    private Map<String,String> m_wqMap = new HashMap<String, String>();

    public static final String CONTROL_INBOXTEMPLATES_NAME = "__CONTROL_INBOXTEMPLATES_NAME";
    public static final String CONTROL_INBOXTEMPLATES_LABEL = "__CONTROL_INBOXTEMPLATES_LABEL";
    public static final String CONTROL_WORKQUEUE_ITEM = "__CONTROL_WORKQUEU_ITEM_NAME";
    public static final String CONTROL_WORKQUEUE_ITEM_LABEL = "__CONTROL_WORKQUEU_ITEM_LABEL";

    public static final String CONTROL_QUEUE_SELECTION_PANEL = "__CONTROL_QUEUE_SELECTION_PANEL";
    public static final String CONTROL_TEMPLATE_SELECTION_PANEL = "__CONTROL_TEMPLATE_SELECTION_PANEL";

    public static final String HEADER_CONTROL_NAME = "__HEADER_CONTROL_NAME";
    public static final String AVAILABILITY_CONTROL_NAME = "__AVAILABILITY_CONTROL_NAME";

    /**
     * initialize the container
     *
     * @param ai_args init arguments
     */    
    public void onInit(ArgumentList ai_args)
    {
        // Swaps the "component" argument for the configured "contains.component" value, so the
        // base container sees the configured component.
        ai_args.replace("component", lookupString("contains.component"));
        // Runs before super.onInit so that the rewritten template id, queue name and user name are
        // already in the arguments the base container receives.
        setParams(ai_args);

        super.onInit(ai_args);

        m_tabContext = TaskSpaceUtil.getTaskSpaceTabContext();
        // Must be set before the two loads below, because both read the current tab's
        // configuration.
        currentTabId = m_tabContext.getCurrentTab();

        loadInboxAndWorkQueues(ai_args);
        // Each call also runs displayActionPanel, so the panel visibility check happens twice
        // during init.
        loadAssignedActions(currentTabId, "hiddenactionspanel");
        loadAssignedActions(currentTabId, "actionspanel");
    }

    /**
     * Normalises the arguments so that inboxTemplateId always ends up present. The value comes
     * from an explicit argument, a work queue object id, a queue name, or the raw objectId, in
     * that order of preference.
     */
    private void setParams(ArgumentList ai_args)
    {
        String objectId = ai_args.get("objectId");
        String wqName = null;
        String userName = null;
        
        try
        {
            userName = getDfSession().getLoginUserName();
            if (objectId != null && objectId.length() > 0 )
            {
                // Keeps only the text after the first colon, e.g. "abc:123" becomes "123"; an id
                // without a colon is left unchanged.
                int slashIndex = objectId.indexOf(":");
                if (slashIndex != -1)
                    objectId = objectId.substring(slashIndex + 1);
                String type = ai_args.get("type");
                // Only a "dmc_workqueue" type triggers the lookup. The queue object is loaded and
                // objectId is replaced by the form template id of that queue's task list.
                if (type != null && type.equals("dmc_workqueue"))
                {
                    IDfId id = new DfId(objectId);
                    if (id.isObjectId())
                    {
                        IWorkQueue workQueue = (IWorkQueue)getDfSession().getObject(id);
                        wqName = workQueue.getWQName();
                        objectId = getWQFormTemplateId(wqName);
                    }
                }
            }
            else if (ai_args.get("queueName") != null)
            {
                // Reached only when objectId is absent or empty; the queue name alone is then
                // resolved to a form template id.
                wqName = ai_args.get("queueName");
                objectId = getWQFormTemplateId(wqName);
            }
        }
        catch (DfException e)
        {
            // Errors are only logged, so objectId may stay as the raw or stripped value and wqName
            // or userName may stay null.
            Trace.error("Error setting task list params", e);
        }
        catch (ConfigServiceException e)
        {
            Trace.error("Error retrieving configuration", e);
        }

        // An explicit inboxTemplateId argument wins over anything derived above; if both are
        // missing, null is stored.
        String inboxTemplateId = ai_args.get(INBOX_TEMPLATE_ID);
        if (inboxTemplateId == null)
        {
            inboxTemplateId = objectId;
        }
        ai_args.replace(INBOX_TEMPLATE_ID, inboxTemplateId);

        if (wqName != null) // so that work queue (if any) shows up properly
        {
            ai_args.add(WORKQUEUE_NAME , wqName);
        }

        // Null if reading the login user name failed.
        ai_args.add("userName", userName);
    }

    /**
     * Reads the application and selected role from session state. It asks configuration for the
     * task list tab bound to that role and queue, then turns that tab name into a form id.
     */
    private String getWQFormTemplateId(String wqName) throws ConfigServiceException, DfException
    {
        ITaskSpaceConfigService service = TaskSpaceConfigService.getInstance((String)SessionState.getAttribute("app"));
        String role = (String)SessionState.getAttribute("selectedrole");

        String tab = service.getWorkQueueTaskList(role, wqName, getContext());
        String id = TaskSpaceUtil.getFormIdByName(tab);
        return id;
    }

    public void onRender()
    {
        // Labels are updated first so the render below shows current values.
        updateControls();
        super.onRender();
    }

    /**
     * Update controls display values
     */
    public void updateControls()
    {
        super.updateControls();
        Label hdrCtrl = (Label)this.getControl(HEADER_CONTROL_NAME, Label.class);
        // The header shows the current docbase, through buildHeaderlabel, which subclasses can
        // override.
        hdrCtrl.setLabel(buildHeaderlabel());

        String displayedText = null;
        // Picks one of two localized messages for the availability link, depending on whether
        // workflow is available.
        if (WorkflowService.isWorkflowAvailable())
            displayedText = getNlsClass().getString("MSG_WORKFLOW_AVAILABLE", LocaleService.getLocale());
        else
            displayedText = getNlsClass().getString("MSG_WORKFLOW_UNAVAILABLE", LocaleService.getLocale());

        ActionLink link = (ActionLink)getControl(AVAILABILITY_CONTROL_NAME, ActionLink.class);
        link.setLabel(displayedText);

        // A one-shot request: the client event is queued and the shared session flag is cleared,
        // so the next render does not fire it again.
        if (XFormsTaskListUtil.getNextTaskData().canGetNextTask())
        {
            setClientEvent("getNextTask", new ArgumentList());
            XFormsTaskListUtil.getNextTaskData().setGetNextTask(false);
        }
    }

    protected String buildHeaderlabel()
    {
        return getCurrentDocbase();
    }

    /**
     * Builds a two-column result set (display name, id) of inbox templates and then work queues,
     * and updates the arguments with defaults. It attaches the set to the drop-down, or hides the
     * drop-down when only one entry exists.
     */
    private void loadInboxAndWorkQueues(ArgumentList ai_args) throws WrapperRuntimeException
    {
        TaskListTab tab = null;
        try
        {
            ITaskSpaceConfigService service = TaskSpaceConfigService.getInstance((String) SessionState.getAttribute("app"));
            tab = (TaskListTab)service.getTabConfig(currentTabId, getContext());
            // In tree mode the drop-down is hidden and everything below is skipped, including the
            // queue query and argument defaults.
            if (tab.isShowTree())
            {                
                showInboxAndWQDropDown(false);
                return;
            }
        }
        catch (ConfigServiceException e)
        {
            // A configuration error is non-fatal; tab stays null, so only work queues can fill the
            // list.
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_TASKS_CONFIG_ERROR", e);
        }

        DataDropDownList inboxList =  (DataDropDownList) this.getControl(CONTROL_INBOXTEMPLATES_NAME, DataDropDownList.class);
        TableResultSet resultSet = new TableResultSet(new String[] {"object_name", "r_object_id"});
        int numberOfItems = 0;

        if (tab != null)
        {
            String[][] inboxes =  tab.getUserTaskLists();
            if(inboxes != null)
            {
                for(int i = 0; i < inboxes.length; ++i)
                {
                    String objectName = inboxes[i][0];
                    String rObjectId = inboxes[i][1];
                    // Entries without an id are skipped and not counted.
                    if (rObjectId == null || rObjectId.length() <= 0)
                        continue;

                    resultSet.add(new String[] {objectName, rObjectId});
                    if (defaultInboxTemplateId == null)
                        defaultInboxTemplateId = rObjectId;
                    numberOfItems++;
                }
            }
        }
        selectedInboxTemplateId = defaultInboxTemplateId;

        // Three cases: a real value becomes the selection. The literal string "null" is replaced
        // by the default. A missing argument is added with the default.
        String inboxTemplateId = ai_args.get("inboxTemplateId");
        if (inboxTemplateId != null && !"null".equals(inboxTemplateId))
            selectedInboxTemplateId = inboxTemplateId;
        else if ("null".equals(inboxTemplateId))
            ai_args.replace("inboxTemplateId", selectedInboxTemplateId);
        else
            ai_args.add("inboxTemplateId", selectedInboxTemplateId);

        inboxList.setValue(selectedInboxTemplateId);

        IDfSessionManager sessionManager = null;
        IDfSession session = null;
        IDfCollection usersWorkQueues = null;
        try{
            String docbase = getCurrentDocbase();
            // A session for the current docbase is taken from the session manager and released in
            // the finally block.
            IDfSessionManager mgr = getDfSession().getSessionManager();
            sessionManager = mgr;
            session = sessionManager.getSession(docbase);
            String userName = session.getLoginUserName();

            usersWorkQueues = QueueManagementUtil.createWorkQueueService(sessionManager, docbase)
                    .getWorkQueuesForUser(userName, null);
            // The separator row is added once, before the first queue, and only when the user has
            // at least one queue. It is not counted in numberOfItems.
            boolean separator = false;
            while (usersWorkQueues.next())
            {
                if (!separator)
                {
                    resultSet.add(new String[]{SEPARATOR, SEPARATOR});
                    separator = true;
                }

                String id = usersWorkQueues.getString("r_object_id");
                String name = usersWorkQueues.getString("wq_name");
                resultSet.add(new String[] {name, id});

                if (defaultQueueName == null)
                    defaultQueueName = name;
                numberOfItems++;

                // A duplicate queue name keeps the id of the last occurrence, while the result set
                // lists both.
                m_wqMap.put(name, id);
            }

            selectedQueueName = defaultQueueName;
            String queueName = ai_args.get(WORKQUEUE_NAME);
            // A queue name argument overrides the template selection in the drop-down by looking
            // up that queue's id. Otherwise the default queue name is added under
            // CONTROL_WORKQUEUE_ITEM.
            if (queueName != null)
            {
                selectedQueueName = queueName;
                inboxList.setValue(m_wqMap.get(queueName));
            }
            else
                ai_args.add(CONTROL_WORKQUEUE_ITEM, selectedQueueName);
        }
        catch (DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_WORKQUEUE_QUERY_FAILED", e);
        }
        finally
        {
            if (usersWorkQueues != null)
            {
                try
                {
                    // Close failures are ignored so that the session is still released.
                    usersWorkQueues.close();
                }
                catch (Exception ex0)
                { }
            }
            if (session != null)
                sessionManager.release(session);
        }

        // E.g. one template and no queues gives 1, so both the label and the drop-down are hidden
        // and the result set is never attached. With zero items, an empty set is attached.
        if (numberOfItems == 1)
            showInboxAndWQDropDown(false);
        else
            inboxList.getDataProvider().setScrollableResultSet(resultSet);
    }

    private void showInboxAndWQDropDown(boolean show)
    {
        Label inboxLabel =  (Label)this.getControl(CONTROL_INBOXTEMPLATES_LABEL, Label.class);
        inboxLabel.setVisible(show);

        DataDropDownList inboxList =  (DataDropDownList) this.getControl(CONTROL_INBOXTEMPLATES_NAME, DataDropDownList.class);
        inboxList.setVisible(show);
    }

    /**
     * Handles a drop-down change by jumping to the task list component with either a queue name or
     * a template id added to the arguments.
     */
    public void onSelectInboxOrWQ(Control ai_control, ArgumentList ai_args) throws Exception
    {
        DataDropDownList inboxList =  (DataDropDownList) this.getControl(CONTROL_INBOXTEMPLATES_NAME, DataDropDownList.class);
        String selectedItem = inboxList.getValue();
        // Empty values, the current selection and the separator are ignored without a jump.
        if (selectedItem == null || selectedItem.length() == 0 || selectedItem.equals(selectedInboxTemplateId)
                || selectedItem.equals(selectedQueueName) || selectedItem.equals(SEPARATOR))
        {
            if (SEPARATOR.equals(selectedItem))
            {
                // Choosing the separator reverts the drop-down to its previous value.
                inboxList.setValue(inboxList.getOldValue());
            }
            return;
        }

        if (m_wqMap.containsValue(selectedItem))
        {
            // The queue name is read from the repository object rather than from m_wqMap.
            IWorkQueue wq = (IWorkQueue)getDfSession().getObject(new DfId(selectedItem));
            selectedQueueName = wq.getWQName();
            ai_args.add(WORKQUEUE_NAME, selectedQueueName);
        }
        else
        {
            selectedInboxTemplateId = selectedItem;
            ai_args.add(INBOX_TEMPLATE_ID, selectedItem);
        }

        // Carries the tabId from the init arguments so the jumped-to component stays on the same
        // tab.
        if (getInitArgs().get("tabId") != null)
            ai_args.add("tabId", getInitArgs().get("tabId"));

        setComponentJump("xforms_imgmgrtasks", ai_args, getContext());
    }

    public void onaction(ActionControl ai_control, ArgumentList ai_args) 
    {
        // Passes this as listener so the result reaches onComplete, which can chain further
        // get-next-task calls.
        if ("getnexttask".equals(ai_args.get("action")))
            ActionService.execute("getnexttask", new ArgumentList(), getContext(), this, this);
        else
            super.onaction(ai_control, ai_args);
    }

    public void onCacheFormInformation(Control ai_control, ArgumentList ai_args)
    {
        // hook for caching info related to the next form; nothing to do here in default implementation
    }


    /**
     * Acts only when the results contain "wqTaskDone". With automatic get-next-task on, a
     * successful view or getnexttask action starts another getnexttask, which again reports here.
     */
    public void onComplete(String as_action, boolean ab_cancelled, Map am_results)
    {
        boolean getNextTaskAutomatically = XFormsTaskListUtil.isGetNextTaskAutomatically();
        if(!am_results.containsKey("wqTaskDone"))
        {
            return;
        }

        String success = (String) am_results.get("success");

        // auto get next task if configured to do so and
        // if the action completed successfully
        if(getNextTaskAutomatically &&
             (XFormsTaskListUtil.PARAM_ACTION_NAME.equals(as_action) || "getnexttask".equals(as_action)) &&
                success.equals("true"))
        {
            ActionService.execute("getnexttask", new ArgumentList(), getContext(), this, this);
        }
    }

    /*
     * This method is used to set the configured actions
     */
    public void loadAssignedActions(String tabId, String panelName)
    {
        // Configuration errors are rethrown as runtime exceptions, so a failure here aborts
        // onInit.
        ActionButtonPanel actionsPanel = (ActionButtonPanel)this.getControl(panelName, ActionButtonPanel.class);
        try
        {
            ITaskSpaceConfigService service = TaskSpaceConfigService.getInstance((String)SessionState.getAttribute("app"));
            TaskSpaceTab tab = service.getTabConfig(tabId, this.getContext());
            // The tab type is looked up from the tab's own type value before both are handed to
            // the panel.
            TabType tabType = service.getTabType(tab.getType(), this.getContext());
            actionsPanel.setTab(tab);
            actionsPanel.setTabType(tabType);
            actionsPanel.setFolderTab(false);
            actionsPanel.setContext(this.getContext());
        }
        catch (ConfigServiceException e)
        {
            throw new WrapperRuntimeException(e.getMessage(), e);
        }
        this.displayActionPanel();
    }

    /*
    *   This method checks whether the Actions Display type is "No Actions" or not.
    *   If it is "No Actions" then we do not render Actions panel
    */
    public void displayActionPanel()
    {
        boolean displayPanel = true;
        try
        {
            // Uses the currentTabId field, not the tabId passed to loadAssignedActions.
            TabActionDisplayType displayType = TaskSpaceUtil.getApplicationManager(
                    (String)SessionState.getAttribute("app"), getCurrentDocbase())
                    .getTabById(currentTabId).getActionsDisplayType();

            // Only NO_ACTIONS hides the panel; any other display type leaves it visible.
            if(displayType == TabActionDisplayType.NO_ACTIONS)
            {
                displayPanel = false;
            }
        }
        catch (ConfigServiceException e)
        {
            throw new WrapperRuntimeException(e.getMessage(), e);
        }

        // Visibility is applied to the control named "btnActionsPanel", not to the panel passed to
        // loadAssignedActions.
        Panel actionPanelUi = (Panel)this.getControl("btnActionsPanel", Panel.class);
        actionPanelUi.setVisible(displayPanel);
    }
}
