package com.seldevia.webcomponent.library.actions.queuemanagement;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementUtil;

import java.util.Map;

/**
 * Offers unsuspend only for suspended runtime states and performs it through the work queue
 * management service.
 */
public class UnsuspendQueuedTaskAction implements IActionPrecondition, IActionExecution
{
    public String[] getRequiredParams() 
    {
        return new String[] {"objectId", "runtimeState"};
    }

    /**
     * Check if the action is valid for the runtime state
     */
    public boolean queryExecute(String actionName, IConfigElement definition, ArgumentList args,
                                Context context, Component component)
    {
        String runtimeState = args.get("runtimeState");

        // A missing runtimeState disables the action rather than throwing on the comparison below.
        if (runtimeState == null)
            return false;
        
        // Only runtime states 4, 5 and 6 can be unsuspended.
        if ( !(runtimeState.equals("4") || runtimeState.equals("5") || runtimeState.equals("6")) )               
            return false;

        return true;
    }
	
    /** 
     * Attempts to unsuspend the task
     * @param actionName The name of this action
     * @param definition The ConfigElement that generated this dialog.
     * @param args The ArgumentList of parameters that were supplied to control this action.
     * @param context The Context of the object for which this dialog launches.
     * @param component The Component that displays the action.
     * @param returnValues Map of parameters returned to the calling page.
     * @return true if the dialog completes successfully.
     */
    public boolean execute(String actionName, IConfigElement definition, ArgumentList args,
                           Context context, Component component, Map returnValues)
    {
        String objId = args.get("objectId");
        
        // Get name of error bundle
        String nlsPropertiesFileName = definition.getChildValue("nlsbundle");
        NlsResourceBundle bndl = new NlsResourceBundle(nlsPropertiesFileName);
                
        IWorkQueueMgmt workQueueMgmt;
        try
        {            
            // Without a service there is nothing to act on, so the method stops with an error and
            // no refresh.
            workQueueMgmt = (IWorkQueueMgmt)
                                    DfcUtils.getClientX().getLocalClient().newService(IWorkQueueMgmt.class.getName(),
                                                                                      component.getDfSession().getSessionManager());
            // The service is pointed at the current repository before any task is looked up.
            workQueueMgmt.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        }
        catch(DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(bndl,
                                                                   "MSG_ERROR_GETTING_WQ_SERVICE",
                                                                   component, null, e);
            return false;
        }

        try
        {
            // objectId is a queue item id, which is mapped to its workitem id to find the task.
            IDfQueueItem itemObj = (IDfQueueItem)component.getDfSession().getObject(new DfId(objId));
            IDfId dfTaskId = itemObj.getWorkitem().getObjectId();
            workQueueMgmt.getWorkQueueTask(dfTaskId, true).unsuspend();
        }
        catch(DfException e)
        {
            // The process engine check needs the session and can fail itself; that failure is
            // swallowed and then no message at all is shown.
            try
            {
                // Sets error generic message describing the error.
                String sErrorMsgName = "MSG_ERROR_UNSUSPENDING_TASKS";
                
                // If the process engine is not configured for the repository,
                // set a more specific error message.
                if( !QueueManagementUtil.isProcessEngineInstalledOnDocbase(component.getDfSession()) )
                {
                    sErrorMsgName = "MSG_ERROR_PROCESS_ENGINE_SETUP";
                }
                
                // Sets the specific error.
                WebComponentErrorService.getService().setNonFatalError(bndl,
                                                                       sErrorMsgName, 
                                                                       component, 
                                                                       null, 
                                                                       e);
            }
            catch(DfException dfe)
            {
                // Ignored; no error is reported in this case.
            }
            
            // A failed unsuspend returns false and skips the refresh and the success message.
            return false;
        }

        // Reached only when unsuspend did not throw, so the success message is always shown
        // together with a refresh.
        returnValues.put("_refresh", "true");
        
        MessageService.addMessage(bndl, "MSG_UNSUSPEND_TASKS_SUCCESS", component, null);                    

        return true;
    }
}
