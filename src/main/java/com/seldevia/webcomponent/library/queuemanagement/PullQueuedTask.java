/*
 * Assigns the tasks selected in a queue to the logged-in user, all within onInit. The task ids are
 * turned into work item ids and checked with AssignQueuedTaskUtil.canAssign, broken items are
 * dropped for users without the advanced processor role, and the rest are reassigned through the
 * work queue service. When exactly one task is pulled and openTaskManager is configured true, that
 * task's queue item opens with the view action; otherwise the form returns.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.List;

/**
 * PullQueuedTask is a component that assigns the selected queued tasks to
 * the current login user.
 * 
 */
public class PullQueuedTask extends Component {

	private static final String QUEUE_ADVANCED_PROCESSOR_ROLE = "queue_advance_processor";
	

	/**
	 * the ids of the task to be reassigned/assigned
	 */
	protected String[] m_taskIds = null;
	protected String m_userName = null;
	protected String m_queueName = null;
	protected IWorkQueueMgmt m_wqMgr = null;
	protected List m_witemIds = null;
	protected String qItem=null;

	private boolean openTM = false;
	
	private String[] noArgs = null;
	
    public void onInit(ArgumentList args) {
        super.onInit(args);
        boolean success = false;
        readConfig();
        m_taskIds = args.getValues("objectId");
        
        m_queueName=args.get("queueName");
        m_userName = getCurrentLoginUsername();
        List errors = new ArrayList();
        ArrayList brokenTaskIds = new ArrayList();
        IDfSession session = getDfSession();
        try {
    	    m_witemIds = AssignQueuedTaskUtil.getWorkitemIds(session, m_taskIds);

            // canAssign fills brokenTaskIds and errors; a DfException here reports a non-fatal
            // error and returns without closing the form.
            AssignQueuedTaskUtil.canAssign(session, m_witemIds, brokenTaskIds, errors, m_queueName, m_userName);
        } catch (DfException e) {
    		WebComponentErrorService.getService().setNonFatalError(this,
    				"MSG_ERROR_ASSIGNING_TASK", new String[] { m_userName }, e);
    	    return;
    	}
	    	    
	    //users without the "queue_advance_processor" role cannot pull broken tasks
	    if(!RoleService.isUserAssignedRole(null, QUEUE_ADVANCED_PROCESSOR_ROLE, null, getContext())){
	    	// Broken items are removed only for users lacking the queue_advance_processor role;
	    	// role holders pull them too.
	    	m_witemIds.removeAll(brokenTaskIds);
	    }
     	
        // Any reported error stops the pull and also skips the form return, so the dialog stays
        // open.
        if (errors != null && errors.size() > 0) {
	        // nothing is pulled when the assignment check reported errors
        } else {
        	// With nothing left to pull, success stays false and the form returns.
        	if (m_witemIds.size() > 0)
		    {
			    success = pullTasks();
		    }

        	try {
        		//open the task manager only for a single successfully pulled task, otherwise return
        		if (success && m_witemIds.size() == 1 && openTM){
        			
        			// Opens the task view with the work item's queue item id in place of the task
        			// id, the current user as performer and the classic task manager.
        			qItem = ((IDfWorkitem) session.getObject((IDfId)m_witemIds.get(0)))
        			    .getQueueItemId().toString();
        			args.replace("objectId", qItem);
        			args.replace("performer", m_userName);
        			args.add("taskmanagerId","taskmgrclassic");
        			
        			ActionService.execute("view", args,
							getContext(), this, null);
        			
        		}else
        		{
        			this.getTopForm().setFormReturn();
        		}
        	} catch (DfException ex){
        		throw new WrapperRuntimeException("Failed to get Queue Item ID", ex);
        	}
        		
    	    
        }
    }

    /**
     * Reassigns each work item to the current user in list order; a failure stops the loop and
     * keeps the items already reassigned. On failure it reports a process engine setup message
     * when the engine is not installed on the docbase, otherwise a generic assignment error, and
     * returns false.
     */
    protected boolean pullTasks() {
	    boolean success = false;
	    try {
		    m_wqMgr = AssignQueuedTaskUtil.getWorkQueueMgmt();

		    if (m_wqMgr != null && m_userName != null) {

                int count = m_witemIds.size();
			    for (int i =0; i < count; i++) {
                    m_wqMgr.getWorkQueueTask((IDfId)m_witemIds.get(i), true)
                        .reassign(m_userName, true, false);
			    }
		    }

		    success = true;
	    } catch (DfException e) {
		    
		    try {
			    String messageId = "MSG_ERROR_ASSIGNING_TASK";
			    if (!QueueManagementUtil
					    .isProcessEngineInstalledOnDocbase(getDfSession())) {
				    messageId = "MSG_ERROR_PROCESS_ENGINE_SETUP";
			    }

			    WebComponentErrorService.getService().setNonFatalError(this, messageId,
					    new String[] { m_userName }, e);
		    } catch (DfException e2) {
		    }
		    success = false;
	    }

        return success;
    }
    
	/**
	 * Reads the openTaskManager boolean from config into openTM, which onInit checks before
	 * opening the task view.
	 */
	private void readConfig() {
		IConfigElement taskElement = lookupElement("openTaskManager");
		openTM = taskElement.getValueAsBoolean().booleanValue(); 

	}

}
