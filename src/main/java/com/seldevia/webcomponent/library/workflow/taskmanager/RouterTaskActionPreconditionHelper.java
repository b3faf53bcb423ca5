package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 *
 *         This includes utility functions to help in conditioning
 *         the action with router task component.
 *
 */
public class RouterTaskActionPreconditionHelper
{
    public RouterTaskActionPreconditionHelper()
    {
    }

    /**
     * Every other runtime state, including values not listed, counts as completable.
     */
    protected boolean canCompleteTask(IRouterTask task)
        throws DfException
    {
        boolean bOk = true;
        int taskstate = task.getRuntimeState();
        // runtime states 3 and 4 cannot be completed
        if(taskstate == 3
            || taskstate == 4)
        {
            bOk = false;
        }
        return(bOk);
    }

    /**
     * A task-state container's task is preferred, so the precondition sees the same task object
     * the dialog holds. The id is used only otherwise. Either cast throws if the task is not a
     * router task.
     */
    protected IRouterTask getRouterTask(Component component, String strTaskId)
        throws DfException
    {
        // There are two ways to get reference to router task here.
        // One is to cast the component to ITaskStateContainer and
        // get the task state.
        // One is to create an instance of IRouterTask and fetch the
        // task according to the object ID.
        IRouterTask task = null;
        if(component instanceof ITaskStateContainer)
        {
            ITaskStateContainer taskstatecontainer = (ITaskStateContainer)component;
            task = (IRouterTask)(taskstatecontainer.getTaskState());
        }
        else
        {
            IInbox inboxService = getInboxService(component);
            task = (IRouterTask)(inboxService.getTask(new DfId(strTaskId), false));
        }
        return(task);
    }

    /**
     * Creates a new inbox service on every call. It is bound to the HTTP session manager and the
     * component's current repository.
     */
    protected IInbox getInboxService(Component component)
        throws DfException
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfService service = DfClient.getLocalClient().newService(IInbox.class.getName(),  sessionManager);
        IInbox inboxService = (IInbox) service;
        inboxService.setDocbase(component.getCurrentDocbase());
        return inboxService;
    }
}
