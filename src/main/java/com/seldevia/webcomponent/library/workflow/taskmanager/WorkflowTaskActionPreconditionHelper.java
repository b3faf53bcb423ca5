package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * Helper class to extract WorkflowTask precondition checks from various actions
 */
public class WorkflowTaskActionPreconditionHelper
{

    /**
     * Checks whether the user can complete the specified workflow task,
     * based on its attachments, its task state and whether it is a failed auto task.
     */
    public boolean canCompleteTask(IWorkflowTask workflowTask) throws DfException
    {
        // any attachment of kind 4 blocks completion
        IDfList attachmentList = workflowTask.getAttachments(4);
        if (attachmentList.getCount() > 0)
        {
            return false;
        }

        // Only states 1, 2 and 3 are restricted. Any other state allows completion once the
        // attachment check passes.
        int requiredAction = workflowTask.getTaskState();
        if (requiredAction == 3)
        {
            // in state 3 only a failed auto task can be completed
            if (!workflowTask.isFailedAutoTask())
            {
                return false;
            }
        }
        else if (requiredAction == 1)
        {
            // in state 1 a failed auto task cannot be completed
            if (workflowTask.isFailedAutoTask())
            {
                return false;
            }

        }
        else if (requiredAction == 2)
        {
            // A task in state 2 can never be completed, whether or not it is a failed auto task.
            return false;
        }

        return true;
    }

    public IWorkflowTask getWorkflowTask(Component component, String taskId) throws DfException
    {
        IWorkflowTask workflowTask;
        // A component that holds task state supplies the task directly, and taskId is ignored on
        // that path.
        if (component instanceof ITaskStateContainer)
        {
            ITaskStateContainer container = (ITaskStateContainer) component;
            workflowTask = (IWorkflowTask) container.getTaskState();
        }
        else
        {
            IInbox workflowService = getInboxService(component);
            ITask task = workflowService.getTask(new DfId(taskId), false);
            // If the fetched task is not an IWorkflowTask, this cast throws ClassCastException. A
            // null task is returned as null.
            workflowTask = (IWorkflowTask)task;
        }
        return workflowTask;
    }

    public IInbox getInboxService(Component component) throws DfException
    {
        IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();
        IDfClient client = DfClient.getLocalClient();
        // Each call creates a new inbox service bound to the session manager of the current HTTP
        // binding.
        IInbox workflowService = (IInbox) client.newService(IInbox.class.getName(), sm);
        // The service works against the component's current docbase, so the task id must belong to
        // that docbase.
        workflowService.setDocbase(component.getCurrentDocbase());

        return workflowService;
    }
}
