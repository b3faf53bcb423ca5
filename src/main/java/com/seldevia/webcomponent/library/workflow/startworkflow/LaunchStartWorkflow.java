/*
 * Launches the start-workflow component only after asking the workflow service whether the process
 * given as objectId can be started in the current repository. Status codes 1, 2 and 3 each raise
 * their own non-fatal error and block the launch. Any other status lets the inherited task-manager
 * launch go ahead, and that launch's own check is switched off here.
 */
package com.seldevia.webcomponent.library.workflow.startworkflow;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.startworkflow.IStartWorkflow;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.workflow.taskmanager.LaunchTaskManager;

import java.util.Map;

public class LaunchStartWorkflow extends LaunchTaskManager {
    public String[] getRequiredParams() {
        // Both startworkflowId and objectId must be supplied; objectId is parsed as the process
        // id.
        return new String[]{"startworkflowId", "objectId"};
    }

    public boolean execute(String sItemName, IConfigElement itemElement, ArgumentList nestedArgs,
                           Context context, Component component, Map params) {
        // A blocked start returns false without calling the inherited launch, leaving the error
        // message set on the component.
        if (canStartWorkflow(component, nestedArgs.get("objectId"))) {
            return super.execute(sItemName, itemElement, nestedArgs, context, component, params);
        }
        return false;
    }

    protected boolean canStartWorkflow(Component component, String sProcessId) {
        boolean bCanStart = true;
        // A DfException from building the id, creating the service or reading the status is
        // rethrown unchecked rather than treated as a blocked start.
        try {
            IDfId processId = new DfId(sProcessId);
            // Status 1 maps to an uninstalled process, 2 to missing relate permission and 3 to
            // missing execute permission; there is no default branch, so any other code keeps
            // bCanStart true.
            switch (createService().getStartStatus(processId,
                    SessionManagerHttpBinding.getCurrentDocbase())) {
                case 1:
                    WebComponentErrorService.getService()
                            .setNonFatalError(createBundle(), "MSG_ERR_SW_UNINSTALLED_PROCESS",
                                    component, null, null);
                    bCanStart = false;
                    break;
                case 2:
                    WebComponentErrorService.getService()
                            .setNonFatalError(createBundle(), "MSG_ERR_SW_NO_RELATE_PERMISSION",
                                    component, null, null);
                    bCanStart = false;
                    break;
                case 3:
                    WebComponentErrorService.getService()
                            .setNonFatalError(createBundle(), "MSG_ERR_SW_NO_EXECUTE_PERMISSION",
                                    component, null, null);
                    bCanStart = false;
                    break;
            }
        } catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        }
        return bCanStart;
    }

    protected IStartWorkflow createService() throws DfException {
        // A new service is created on every call, bound to the session manager of the current HTTP
        // session.
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        return (IStartWorkflow) DfClient.getLocalClient()
                .newService(IStartWorkflow.class.getName(), sessionManager);
    }

    protected NlsResourceClass createBundle() {
        // Messages come from the bundle named after this class with NlsProp appended.
        return new NlsResourceBundle(LaunchStartWorkflow.class.getName() + "NlsProp");
    }

    /**
     * Always returns true, so canStartWorkflow is the only gate on launching.
     */
    protected boolean canLaunchTaskManager(Component component, String activityId) {
        return true;
    }
}
