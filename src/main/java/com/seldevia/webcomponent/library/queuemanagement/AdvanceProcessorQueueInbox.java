package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.bpm.tasklist.ITaskList;
import com.seldevia.bpm.tasklist.ITaskListFactory;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.DropDownList;

/**
 * AdvanceProcessorQueueInbox extends the ManageQueueInbox
 * to display the tasks for a common eligible processor.
 * 
 */
public class AdvanceProcessorQueueInbox extends ManageQueueInbox
{
    //////////////////////////////
    // String Constants
    //////////////////////////////

    // Drop down list strings
    public static final String DISPLAY_ALL_ELIGIBLE_TASKS  = "MSG_ALL_ELIGIBLE_QUEUE_TASKS";
    public static final String DISPLAY_ALL_TASKS           = "MSG_ALL_QUEUE_TASKS";

    //////////////////////////////
    // overridden Component methods
    //////////////////////////////

    /**
     * Override onInit to call the ManageQueueInbox onInit.
     * @param args argument list
     */
    public void onInit(ArgumentList args)
    {
    	super.onInit(args);
    }

    //////////////////////////////
    // abstract Inbox methods
    //////////////////////////////

    /**
     * getTaskList() gets the task list based on drop down list selection.
     * Returns null if the selection matches none of the known filters.
     */  
    protected ITaskList getTaskList() throws DfException
    {
    	ITaskList taskList = null;
      
        // get the value to display from the filter drop down list
        DropDownList     ddList = (DropDownList) getControl("_filter");
        String           ddlVal = ddList.getValue();

        if(ddlVal != null)
        {
        	// The drop down stores display strings, so the value is compared against the localized
        	// text of each constant, not against the key itself.
        	if(ddlVal.equals(getString(DISPLAY_ALL_ELIGIBLE_TASKS)))
        		taskList = getAllUnassignedTaskList();
        	else if(ddlVal.equals(getString(DISPLAY_ALL_TASKS)))
        		taskList = getAllTasks();
        	
        }
        return taskList;
    }
    
    private ITaskList getAllUnassignedTaskList() throws DfException {
		// The user name is wrapped in single quotes before it is passed to the task list factory;
		// the eligible filter limits the list to tasks this processor may take.
		return getTaskListFactory().createQueueTaskList(
				getCurrentDocbase(),
				m_queueName, 
				"'" + m_userName + "'", 
				ITaskListFactory.WQViewFilterValues.SHOW_PROCESSOR_ELIGIBLE_TASKS,
				10,
				100);
	}

	private ITaskList getAllTasks() throws DfException {
		// Same query as the eligible list, except that this filter also includes tasks the
		// processor already owns.
		return getTaskListFactory().createQueueTaskList(
				getCurrentDocbase(),
				m_queueName, 
				"'" + m_userName + "'", 
				ITaskListFactory.WQViewFilterValues.SHOW_PROCESSOR_ELIGIBLE_AND_OWNED_TASKS,
				10,
				100);
	}
    
}
