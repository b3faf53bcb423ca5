/*
 * Resumes suspended queued tasks as soon as the component initializes. onInit stores the queue
 * item ids, then UnuspendTasks obtains the work queue management service and unsuspends the task
 * of each item's work item. A failure sets a non-fatal error and stops; full success sets a
 * refresh flag and a success message.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * The UnuspendQueuedTask class unsuspends the given tasks.
 */
public class UnuspendQueuedTask extends Component
{
    protected String[] m_taskIds = null;

    protected String m_queueName = null;

    public UnuspendQueuedTask()
    {
    }

    /**
     * Initializes the object.
     * 
     * @param arglist The components arguments.
     */
    @Override
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        m_taskIds = arglist.getValues("objectId");
        m_queueName = arglist.get("queueName");
        // The work is done here in onInit, so opening the component performs the unsuspend.
        UnuspendTasks();
    }

    /**
     * Unsuspends the checked tasks.
     */
    protected void UnuspendTasks()
    {
        IWorkQueueMgmt wqmgmt = null;
        try
        {
            wqmgmt =
                    (IWorkQueueMgmt) DfcUtils.getClientX().getLocalClient().newService(
                            IWorkQueueMgmt.class.getName(), getDfSession().getSessionManager());
            wqmgmt.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        } catch (DfException ex)
        {
            WebComponentErrorService.getService().setNonFatalError(this,
                    "MSG_ERROR_GETTING_WQ_SERVICE", null, ex);
            return;
        }

        try
        {
            // Tasks are unsuspended one at a time; if one fails, those before it stay unsuspended
            // and the rest are not attempted.
            for (int i = 0; i < m_taskIds.length; i++)
            {
                wqmgmt.getWorkQueueTask(((IDfQueueItem) getDfSession().getObject(
                        new DfId(m_taskIds[i]))).getWorkitem().getObjectId(), true).unsuspend();

            }
        } catch (DfException ex)
        {
            // Unlike the suspend and unassign paths, this error key does not depend on whether the
            // process engine is installed.
            WebComponentErrorService.getService().setNonFatalError(this,
                    "MSG_ERROR_UNSUSPENDING_TASKS", null, ex);
            return;
        }
        setReturnValue("_refresh", "true");

        MessageService.addMessage(this, "MSG_UNSUSPEND_TASKS_SUCCESS", null);
    }

}
