/*
 * Lets a user accept a workflow task from the inbox. It loads the queue item named by objectId in
 * the current repository session and refuses if the item's delete flag is set. Otherwise it
 * resolves the task from the same id and acquires it. On refusal it reports the task name as an
 * error and returns false. The session is released on every path, and DfException is rethrown as
 * an unchecked WrapperRuntimeException. Messages come from a resource bundle that is created once
 * and then reused.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Map;

public class AcceptWorkflowTaskAction extends WorkflowTaskActionPreconditionHelper
    implements IActionExecution
{

    public AcceptWorkflowTaskAction()
    {
    }

    public boolean execute(String command, IConfigElement actionConfig, ArgumentList argList, Context context, Component component, Map returnModel)
    {
        IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sm.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            String objectId = argList.get("objectId");
            IDfQueueItem item = (IDfQueueItem)session.getObject(new DfId(objectId));
            // The item is fetched before its delete flag is read, so the check uses the state that
            // fetch loaded.
            item.fetch(null);
            // A set delete flag is reported under MSG_ERR_TASK_ACCEPTED, and the method returns
            // false without acquiring anything.
            if(item.isDeleteFlag())
            {
                // With no component there is nothing to attach the message to, so false is
                // returned without any message.
                if(component != null)
                {
                    IDfWorkitem workItem = item.getWorkitem();
                    workItem.fetch(null);
                    // The reported name is read from the work item's own queue item, which is
                    // loaded separately from the item passed in.
                    String taskName = ((IDfQueueItem)session.getObject(workItem.getQueueItemId())).getName();
                    ErrorMessageService ems = ErrorMessageService.getService();
                    // The same key and argument are reported twice: once into returnModel as the
                    // completion error, and once below as a non-fatal error on the component.
                    ActionExecutionUtil.setCompletionError(returnModel, getNlsResourceClass(actionConfig), "MSG_ERR_TASK_ACCEPTED", component, new Object[] {
                        taskName
                    }, null);
                    Object errorsArray[] = {
                        taskName
                    };
                    ems.setNonFatalError(getNlsResourceClass(actionConfig), "MSG_ERR_TASK_ACCEPTED", component, errorsArray, null);
                }
                return false;
            }
            IWorkflowTask wfTask = getWorkflowTask(component, objectId);
            wfTask.acquire();
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        finally
        {
            // The session stays null if getSession threw, and then there is nothing to release.
            if(session != null)
                sm.release(session);
        }
        // True is reached only after acquire returned without throwing.
        return true;
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    /**
     * The first call builds the bundle and caches it, so the actionConfig of every later call is
     * ignored. If nlsbundle is absent or empty, the name is the class name plus NlsProp, for
     * example
     * com.seldevia.webcomponent.library.workflow.taskmanager.AcceptWorkflowTaskActionNlsProp.
     */
    protected NlsResourceClass getNlsResourceClass(IConfigElement actionConfig)
    {
        if(m_nlsclass == null)
        {
            String nlsbundle = null;
            if(actionConfig != null)
                nlsbundle = actionConfig.getChildValue("nlsbundle");
            if(nlsbundle == null || nlsbundle.length() == 0)
                nlsbundle = AcceptWorkflowTaskAction.class.getName() + "NlsProp";
            m_nlsclass = new NlsResourceBundle(nlsbundle);
        }
        return m_nlsclass;
    }

    private NlsResourceClass m_nlsclass;
}
