/*
 * Moves one or more queued tasks back to their work queue as soon as the component initializes,
 * with no separate commit step. onInit stores the queue item ids and the queue name. unassignTasks
 * then obtains the work queue management service, collects the item ids and reassigns them to the
 * queue's own name. It reports either a non-fatal error or a success message.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * This class unassigns one or more tasks from a work queue.
 */
public class UnassignQueuedTask extends Component
{
    protected String[] m_taskIds = null;

    protected String m_queueName = null;

    protected String m_userName = null;

    @Override
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        // All objectId values are taken, so several tasks can be unassigned in one call.
        m_taskIds = arglist.getValues("objectId");
        m_queueName = arglist.get("queueName");
        unassignTasks();
    }

    /**
     * Actually unassigns the tasks.
     */
    protected void unassignTasks()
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
            try
            {
                String strErrorKey;
                // The error key depends on whether the process engine is installed; if that check
                // throws, no message is set.
                if (QueueManagementUtil.isProcessEngineInstalledOnDocbase(getDfSession()))
                    strErrorKey = "MSG_ERROR_GETTING_WQ_SERVICE";
                else
                    strErrorKey = "MSG_ERROR_PROCESS_ENGINE_SETUP";
                WebComponentErrorService.getService().setNonFatalError(this, strErrorKey, null, ex);
            } catch (DfException getSessionEx)
            {
            }
            return;
        }

        try
        {
            IDfList items = new DfList();
            // Every item id is collected before any reassignment, so a failed lookup aborts the
            // whole batch with nothing moved.
            for (int i = 0; i < m_taskIds.length; i++)
            {
                items.appendId(((IDfQueueItem) getDfSession().getObject(new DfId(m_taskIds[i])))
                        .getItemId());
            }
            IWorkQueue theWorkQueue = wqmgmt.getWorkQueue(m_queueName);
            // The queue's inbox is initialized with the session manager and docbase before
            // reassigning, and the target passed is the queue's own name.
            theWorkQueue.initInbox(SessionManagerHttpBinding.getSessionManager(),
                    getCurrentDocbase());
            theWorkQueue.reassignTasks(items, theWorkQueue.getWQName());

        } catch (DfException ex)
        {
            try
            {
                String strErrorKey;
                if (QueueManagementUtil.isProcessEngineInstalledOnDocbase(getDfSession()))
                    strErrorKey = "MSG_ERROR_UNASSIGNING_TASK";
                else
                    strErrorKey = "MSG_ERROR_PROCESS_ENGINE_SETUP";
                WebComponentErrorService.getService().setNonFatalError(this, strErrorKey, null, ex);
            } catch (DfException getSessionEx)
            {
            }
            return;
        }
        // Set only after reassignTasks returns without error.
        setReturnValue("_refresh", "true");

        MessageService.addMessage(this, "MSG_UNASSIGN_TASKS_SUCCESS", null);
    }

}
