/*
 * Decides whether the add-attachment action may run for a task package, working from argument
 * strings when all of them are supplied. The task object is consulted only when at least one of
 * those arguments is missing. Repository errors are rethrown as WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.workflow.attachment;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.workflow.WorkflowService;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;

/**
 * Precondition for adding an attachment to a workflow task package. The
 * runtime state, if given, must be 1. The check is then made either from the
 * passed package parameters or, if any of them is missing, from the task
 * object itself.
 */
public class AddTaskAttachmentPrecondition implements IActionPrecondition
{
    private static final String s_requiredParams[] =
    { "objectId", "packageName" };

    public AddTaskAttachmentPrecondition()
    {
    }

    /**
     * Reports which params are required by this plugin.
     */
    public String[] getRequiredParams()
    {
        // A clone is returned so callers cannot change the shared static array.
        return (String[]) s_requiredParams.clone();
    }

    public boolean queryExecute(String actionName, IConfigElement actionConfig, ArgumentList args, Context context, Component component)
    {
        boolean retVal = false;
        String routerId = args.get("routerId");
        String packageManufactured = args.get("isPackageManufactured");
        String isOptional = args.get("isOptional");
        String isPackageAdded = args.get("isPackageAdded");
        String documentCount = args.get("componentCount");
        String runtimeState = args.get("runtimeState");
        IWorkflowTask task = null;
        try
        {
            // Only the exact string "1" passes; a value such as "01" refuses the action, and the
            // result stays false.
            if (runtimeState == null || runtimeState.equals(String.valueOf(1)))
            {
                // routerId is not part of this check; it is used only by the parameter-based path.
                if (isPackageAdded == null || packageManufactured == null || isOptional == null || documentCount == null)
                    retVal = queryExecuteFromTaskObject(getTaskObject(component, args), args);
                else
                    retVal = queryExecuteFromParams(routerId, packageManufactured, isOptional, isPackageAdded, documentCount);
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return retVal;
    }

    private boolean queryExecuteFromParams(String routerId, String packageManufactured, String isOptional, String isPackageAdded, String documentCount)
    {
        boolean result = false;
        // Requires a workflow router id and either isOptional equal to "true", ignoring case, or a
        // document count of zero. For example, isOptional "false" with count "0" passes, while
        // count "2" fails. A non-numeric count makes Integer.parseInt throw NumberFormatException.
        if (WorkflowService.isWorkflowId(routerId) && (Boolean.valueOf(isOptional).booleanValue() || Integer.parseInt(documentCount) == 0))
            result = true;

        return result;
    }

    private boolean queryExecuteFromTaskObject(ITask task, ArgumentList args) throws DfException
    {
        boolean result = false;
        // Only tasks of type 4 are considered, and distribution-list tasks are refused.
        if (task.getType() == 4)
        {
            IWorkflowTask workTask = (IWorkflowTask) task;
            if (!workTask.isDistributionListTask())
            {
                IWorkflowTaskAttachment attachment = workTask.getAttachment(args.get("packageName"));
                // Because && binds tighter than ||, this allows a package with status 4, or an
                // empty package on a task that is not an end activity.
                if (attachment != null && (attachment.getStatus() == 4 || attachment.getDocumentCount() == 0 && !workTask.isEndActivity()))
                    result = true;
            }
        }
        return result;
    }

    /**
	 * Returns the task held by the top form, or loads it from the inbox.
	 */
    private ITask getTaskObject(Component component, ArgumentList args) throws DfException
    {
        ITask task = null;
        Form form = component.getTopForm();
        // The assignment inside the condition takes the task from the form only when the form is
        // an ITaskStateContainer with a non-null state. Otherwise the task is loaded from the
        // inbox by objectId with false as the second argument.
        if (!(form instanceof ITaskStateContainer) || (task = ((ITaskStateContainer) form).getTaskState()) == null)
        {
            IDfSessionManager dfsm = SessionManagerHttpBinding.getSessionManager();
            IInbox inbox = (IInbox) DfClient.getLocalClient().newService(IInbox.class.getName(), dfsm);
            inbox.setDocbase(component.getCurrentDocbase());
            task = inbox.getTask(new DfId(args.get("objectId")), false);
        }
        return task;
    }
}
