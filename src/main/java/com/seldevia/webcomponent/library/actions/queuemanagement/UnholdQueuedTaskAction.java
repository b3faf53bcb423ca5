package com.seldevia.webcomponent.library.actions.queuemanagement;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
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

import java.util.Map;

/**
 * Offers unhold only for held queue items and performs the unhold through the work queue
 * management service.
 */
public class UnholdQueuedTaskAction implements IActionPrecondition, IActionExecution
{
    public String[] getRequiredParams() 
    {
        return new String[] { "objectId", "aheldby"};
    }

    /**
     * Check only if a_held_by attribute has a non empty value
     */
    public boolean queryExecute(String actionName, IConfigElement definition, ArgumentList args,
                                Context context, Component component)
    {
        String heldByAttr = args.get("aheldby");
        String objectId = args.get("objectId");
        // The same line goes to both the root logger and this class's logger, once for each
        // precondition check.
        DfLogger.getRootLogger().info("UnHoldTask Debug: validate action- objectId,a_held_by: "+objectId+","+heldByAttr);
        DfLogger.info(this,"UnHoldTask Debug: validate action- objectId,a_held_by: "+objectId+","+heldByAttr, null, null);
        // An empty a_held_by counts as not held, so the action is disabled.
        return ((heldByAttr != null) && (heldByAttr.length() > 0));
    }

    /** 
     * Attempts to unhold the task
     * @param actionName The name of this action
     * @param definition The ConfigElement that generated this dialog.
     * @param args The ArgumentList of parameters that were supplied to control this action.
     * @param context The Context of the object for which this dialog launches.
     * @param component The Component that displays the action.
     * @param returnValues Map of parameters returned to the calling page.
     * @return true unless the work queue service or the task could not be accessed.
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
            // The service must be bound to the current repository before a task is fetched from
            // it.
            workQueueMgmt = (IWorkQueueMgmt)
                                    DfcUtils.getClientX().getLocalClient().newService(IWorkQueueMgmt.class.getName(),
                                                                                      component.getDfSession().getSessionManager());
            workQueueMgmt.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        }
        catch(DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(bndl,
                                                                   "MSG_ERROR_GETTING_WQ_SERVICE",
                                                                   component, null, e);
            // Returning false here means no refresh is requested and no success or failure message
            // is added.
            return false;
        }

        boolean retVal;
        try
        {
            // objectId names a queue item, and the work queue task is keyed by its workitem id.
            IDfQueueItem itemObj = (IDfQueueItem)component.getDfSession().getObject(new DfId(objId));
            IDfId dfTaskId = itemObj.getWorkitem().getObjectId();
            // unholdTask reports refusal as false rather than throwing, so that case still
            // refreshes and shows a failure message.
            retVal = workQueueMgmt.getWorkQueueTask(dfTaskId, true).unholdTask();
        }
        catch(DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(bndl,
                                                                   "MSG_ERROR_UNHOLD_TASKS",
                                                                   component, null, e);
            return false;
        }

        // The list is refreshed whenever the unhold call completed, whatever its result.
        returnValues.put("_refresh", "true");
        
        if(retVal)
            MessageService.addMessage(bndl, "MSG_UNHOLD_TASKS_SUCCESS", component, null);
        else
            MessageService.addMessage(bndl, "MSG_UNHOLD_TASKS_FAILURE", component, null);                    

        // Returns true even when unholdTask returned false, since that outcome is reported as a
        // message.
        return true;
    }    
    
}
