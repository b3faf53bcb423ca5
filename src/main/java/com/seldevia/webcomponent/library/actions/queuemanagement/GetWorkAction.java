package com.seldevia.webcomponent.library.actions.queuemanagement;

import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementUtil;

import java.util.Map;

/**
 * Both decides whether the get-work action is shown and pulls the next task for the queue user.
 */
public class GetWorkAction implements IActionPrecondition, IActionExecution
{
    public final String PARAM_GET_WORK_CONTEXT = "getWorkContext";
    public final String PARAM_ALLOW_PULL_EMPTY_ONLY = "allowPullEmptyOnly";
    public final String PARAM_USER_NAME = "userName";

    public String[] getRequiredParams()
    {
        return new String[] { PARAM_GET_WORK_CONTEXT };
    }

    /**
     * Action is enabled in the get work context. If allowPullEmptyOnly is set,
     * it is enabled only when the user's work queue has no non-suspended tasks.
     * If there is an error retrieving the work queue, it returns false.
     */
    public boolean queryExecute(String actionName, IConfigElement definition, ArgumentList args,
                                Context context, Component component)
    {
        String getWorkContext = args.get(PARAM_GET_WORK_CONTEXT);
        String allowPullEmptyOnly = args.get(PARAM_ALLOW_PULL_EMPTY_ONLY);
        String queueUserName = args.get(PARAM_USER_NAME);

        // Show action only if get work context is "true"
        if (!"true".equalsIgnoreCase(getWorkContext))
            return false;

        // Without allowPullEmptyOnly set to "true" the action is always shown
        if (!"true".equalsIgnoreCase(allowPullEmptyOnly))
            return true;
               
        // Stays false unless the queue lookup succeeds and reports zero non-suspended tasks.
        boolean isShow = false;
        
        try
        {
            // Any DfException from creating the service or reading the user's queue leaves the
            // action hidden rather than failing the page.
            if (QueueManagementUtil.createWorkQueueService(SessionManagerHttpBinding.getSessionManager(),
                                                           SessionManagerHttpBinding.getCurrentDocbase())
                    .getUserQueue(queueUserName).getNonSuspendedTaskCount() == 0)
                isShow = true;
        }
        catch(DfException e)
        {
            // On error the action stays disabled.
        }

        return isShow;
    }

    /**
     * Gets the work and assign the returned queue item to the queue user.
     */
    public boolean execute(String actionName,
                           IConfigElement definition,
                           ArgumentList args,
                           Context context,
                           Component component, Map returnValues)
    {
        String userName = args.get(PARAM_USER_NAME);
        // The returned queue item id is discarded here, and execute reports true even when no task
        // was pulled, because getNextTask reports its own errors on the component.
        getNextTask(component, userName);
        
        return true;
    }

    /**
     * Creates a queue service and gets the next task from the user's queue
     * @return IDfId of the queue item, non null value if succeed
     */
    public static IDfId getNextTask(Component component, String userName)
    {
        IDfId queueItemId = null;
        try
        {
            // Get the queue service and get work.
            // Returns null if there is no eligible work to pull.
            IDfId nextTaskId = QueueManagementUtil.createWorkQueueService(SessionManagerHttpBinding.getSessionManager(),
                                                                          SessionManagerHttpBinding.getCurrentDocbase())
                    .getUserQueue(userName).pullNextTaskEx(null);

            if (nextTaskId == null)
            {
                // No eligible work.
                WebComponentErrorService.getService().setNonFatalError(component,
                                                                       "MSG_NO_AVAILABLE_NEXT_WQ_TASK",
                                                                       null);
            }
            else
            {
                // Gets the task object to get the associated queue item id.
                queueItemId = ((IDfWorkitem)component.getDfSession().getObject(nextTaskId)).getQueueItemId();
            }
        }
        catch(DfException e)
        {
            // Checking the process engine needs the session again, so this check can itself throw;
            // that second failure is swallowed and no message is shown.
            try
            {
                // Sets error generic message describing the error.
                String sErrorMsgName = "MSG_GET_NEXT_WQ_TASK_ERROR";
                
                // If the process engine is not configured for the repository,
                // set a more specific error message.
                if( !QueueManagementUtil.isProcessEngineInstalledOnDocbase(component.getDfSession()) )
                {
                    sErrorMsgName = "MSG_ERROR_PROCESS_ENGINE_SETUP";
                }
                
                // Sets the specific error.
                WebComponentErrorService.getService().setNonFatalError(component,
                                                                       sErrorMsgName,
                                                                       e);
            }
            catch(DfException dfe)
            {
                // Ignored; no error is reported in this case.
            }
        }
        
        return queueItemId;
    }
}
