package com.seldevia.web.formext.control.xforms;

import com.seldevia.bpm.tasklist.ITaskList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataHandler;
import com.seldevia.web.form.control.databound.DataProvider;

/**
 * This is the data provider for the task list handler object.
 *
 * In order to get a task list into the provider, call
 * <code>TaskListDataProvider.setTaskList</code>
 * 
 */
public class TaskListDataProvider extends DataProvider
{
    /** task list data handler */
    private TaskListDataHandler m_DataHandler = null;

    /**
     * Constructor requires only that the control that is using this
     * provider be passed to instantiation
     *
     * @param control
     */
    public TaskListDataProvider(Control control)
    {
        super(control);
    }
    /**
     * This is called to associate a new Task List to this result handler.
     * 
     *
     * @param   taskList is the task list to use.
     *
     *
     */
    public void setTaskList(ITaskList taskList)
    {
        // Unlike the handler, which throws IllegalArgumentException, null here raises
        // IllegalStateException.
        if (taskList == null)
        {
            // don't want this to happen
            throw new IllegalStateException(
                "ITaskList cannot be null!"); //$NON-NLS-1$
        } // END IF

        // create a TaskListDataHandler handler for the Task List
        // otherwise, set the taskList on the existing handler
        if (this.m_DataHandler == null)
        {
            this.m_DataHandler = new TaskListDataHandler(taskList);
        } // END IF
        else
        {
            // this will clear the previous results
            this.m_DataHandler.setTaskList(taskList);
        } // END ELSE
    }

    /**
     * Returns null until setTaskList has been called once.
     */
    public DataHandler getDataHandler()
    {
        return m_DataHandler;
    }
} // END TaskListDataProvider
