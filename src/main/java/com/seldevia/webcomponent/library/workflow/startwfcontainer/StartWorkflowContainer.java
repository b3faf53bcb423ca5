/*
 * Hosts the start-workflow wizard as tabs of contained components that share one
 * StartWorkflowState. That state is created lazily from the process id passed in as objectId, and
 * each child reaches it through getStartWorkflowState. onInit builds the tab bar and hides the
 * performers tab when the state needs neither alias resolution nor performer assignment. It then
 * initializes every visible tab up front. Starting the workflow first validates every contained
 * component, then commits them all, and only then runs the state as a StartWorkflowTask through
 * JobExecutionService.
 */
package com.seldevia.webcomponent.library.workflow.startwfcontainer;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.job.Job;
import com.seldevia.job.StatusReport;
import com.seldevia.job.StatusState;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.IStartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.util.ArrayList;
import java.util.Iterator;

public class StartWorkflowContainer extends PropertySheetWizardContainer
        implements IStartWorkflowContainer {
    /**
     * Built once on first request and then reused by the container and all its children for the
     * rest of the wizard.
     */
    private StartWorkflowState m_startWfState;
    private static final String PERFORMERS_COMPONENT_ID = "startwfperformers";
    /**
     * Process object id read from the objectId argument; the shared state is built from this
     * value, so it only means something once onInit has stored it.
     */
    private String m_sProcessId;

    public void onInit(ArgumentList nestedArgs) {
        super.onInit(nestedArgs);
        m_sProcessId = nestedArgs.get("objectId");
        Tabbar tabBar = (Tabbar) getControl("tabs", Tabbar.class);
        String sComponentId = nestedArgs.get("startworkflowId");
        if ((sComponentId != null) && (sComponentId.length() > 0)) {
            // The tab named by startworkflowId is put in front of the configured tabs; an absent
            // or empty id adds no tab.
            addFirstTab(tabBar, createComponentTab(sComponentId));
        }
        String sCurrentTabId = nestedArgs.get("component");
        if (sCurrentTabId != null) {
            setCurrentComponent(sCurrentTabId);
            tabBar.setValue(sCurrentTabId);
        }
        StartWorkflowState state = getStartWorkflowState();
        // With no default alias to resolve and no performer to set, the performers tab has nothing
        // to collect, so it is both disabled and hidden; hiding it also keeps
        // initAllVisibleComponents from initializing it.
        if ((!state.isResolveDefaultAliasRequired()) && (!state.isSetPerformerRequired())) {
            Tab performerTab = getTabById(tabBar, PERFORMERS_COMPONENT_ID);
            if (performerTab != null) {
                performerTab.setEnabled(false);
                performerTab.setVisible(false);
            }
        }
        // Runs after the performers tab may have been hidden, so only tabs that are still visible
        // get initialized before the tabs are numbered.
        initAllVisibleComponents(tabBar);
        numberTabs(tabBar);
    }

    public void onStartWorkflow(Control control, ArgumentList nestedArgs) {
        // Every component must pass validation before any of them commits; if a commit then fails,
        // components earlier in the list may already have written to the shared state.
        if ((!canCommitChanges()) || (!onCommitChanges())) {
            return;
        }
        // The job runs on the shared state under the process name, and bSuccess carries the job's
        // result back.
        boolean bSuccess = JobExecutionService.getInstance()
                .execute(new StartWorkflowTask(getStartWorkflowState().getProcessName(), getStartWorkflowState()), nestedArgs, getContext(), this);

        if ((AccessibilityService.isAllAccessibilitiesEnabled()) && (bSuccess)) {
            MessageService.addMessage(this, "MSG_WORKFLOW_STARTED", null);
        }

        // The container returns whether or not the job succeeded; the started message is added
        // only in accessibility mode and only on success.
        setComponentReturn();
    }

    public boolean onNextComponent(Control control, ArgumentList nestedArgs) {
        // Only the current tab is validated before moving forward, while moving back with
        // onPrevComponent skips validation.
        if (!getContainedComponent().canCommitChanges()) {
            return false;
        }
        return super.onNextComponent(control, nestedArgs);
    }

    public boolean onPrevComponent(Control control, ArgumentList nestedArgs) {
        getContainedComponent();
        return super.onPrevComponent(control, nestedArgs);
    }

    public boolean canCommitChanges() {
        // Stops at the first component that refuses; an empty list counts as committable.
        ArrayList containedComponents = getContainedComponents();
        for (int i = 0; i < containedComponents.size(); i++) {
            Component comp = (Component) containedComponents.get(i);
            if (!comp.canCommitChanges()) {
                return false;
            }
        }
        return true;
    }

    public boolean onCommitChanges() {
        // Commits in list order and stops at the first failure, leaving the earlier commits in
        // place.
        ArrayList containedComponents = getContainedComponents();
        for (int i = 0; i < containedComponents.size(); i++) {
            Component comp = (Component) containedComponents.get(i);
            if (!comp.onCommitChanges()) {
                return false;
            }
        }
        return true;
    }

    public String getString(String sHashName) {
        String sTitle = super.getString(sHashName);
        // For MSG_TITLE the current tab's own title is appended, e.g. container title "Start
        // Workflow" and tab title "Info" give "Start Workflow: Info"; a null or empty tab title
        // leaves the container title alone.
        if (sHashName.equals("MSG_TITLE")) {
            Component component = getContainedComponent();
            if (component != null) {
                StringBuffer buf = new StringBuffer(64);
                buf.append(sTitle);
                String sAddTitle = component.getString(sHashName);
                if ((sAddTitle != null) && (sAddTitle.length() > 0)) {
                    buf.append(": ").append(component.getString(sHashName));
                }
                sTitle = buf.toString();
            }
        }
        return sTitle;
    }

    public StartWorkflowState getStartWorkflowState() {
        if (m_startWfState == null) {
            // A DfException while loading the process is rethrown unchecked, so callers get a
            // runtime failure instead of a null state.
            try {
                m_startWfState = new StartWorkflowState(getDfSession(), m_sProcessId);
            } catch (DfException dfe) {
                throw new WrapperRuntimeException(dfe);
            }
        }
        return m_startWfState;
    }

    protected void initAllVisibleComponents(Tabbar tabBar) {
        // Each visible tab is made current in turn so that initContainedComponent applies to it;
        // the component current before the loop is restored at the end.
        String sTopId = getContainedComponent().getComponentId();
        Iterator iterTabs = tabBar.getTabs();
        while (iterTabs.hasNext()) {
            Tab tab = (Tab) iterTabs.next();
            if ((tab != null) && (tab.isVisible())) {
                setCurrentComponent(tab.getName());
                initContainedComponent();
            }
        }
        setCurrentComponent(sTopId);
    }

    /**
     * Background job that runs the shared state's workflow on a session taken from the job's
     * session manager.
     */
    public static class StartWorkflowTask extends Job {
        private String m_wfName = null;
        private StartWorkflowState m_startWFState = null;

        public StartWorkflowTask(String wfName) {
            m_wfName = wfName;
        }

        public StartWorkflowTask(String wfName, StartWorkflowState stateObject) {
            m_wfName = wfName;
            m_startWFState = stateObject;
        }

        /**
         * Any Throwable, not only DfException, becomes a JOB_FAILED status report carrying its
         * message and a false result; once a session has been obtained it is released in every
         * case.
         */
        public boolean execute(IDfSessionManager sessionManager, String sDocbase) {
            IDfSession session = null;
            boolean bSuccess = false;
            try {
                session = sessionManager.getSession(sDocbase);
                m_startWFState.runWorkflow(session);
                bSuccess = true;
            } catch (Throwable t) {
                setStatusReport(
                        new StatusReport(null, null, StatusState.JOB_FAILED, -1, t.getMessage()));
            } finally {
                if (session != null) {
                    sessionManager.release(session);
                }
            }
            return bSuccess;
        }

        public boolean canAbort() {
            return false;
        }

        public String getName() {
            // A null workflow name is reported as an empty string.
            if (m_wfName != null) {
                return m_wfName;
            }
            return "";
        }
    }
}
