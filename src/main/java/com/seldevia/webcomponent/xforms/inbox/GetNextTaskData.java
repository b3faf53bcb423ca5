/*
 * Holds state for fetching the next task: a request flag, the next task id and the id of the last
 * task list tab.
 */
package com.seldevia.webcomponent.xforms.inbox;

public class GetNextTaskData
{
    private boolean m_getNextTask;
    private String m_nextTaskId = null;
    private String m_lastTaskListTabId = null;

    /**
     * Protected, so instances are created only within this package or by subclasses.
     */
    protected GetNextTaskData()
    {
    }

    public void setNextTaskId(String taskId)
    {
        m_nextTaskId = taskId;
    }

    public String getNextTaskId()
    {
        return m_nextTaskId;
    }

    public void setLastTaskListTabId(String listTabId)
    {
        m_lastTaskListTabId = listTabId;
    }

    public String getLastTaskListTabId()
    {
        return m_lastTaskListTabId;
    }

    /**
     * Clears both ids but leaves the request flag as it was.
     */
    public void resetGetNextTaskSettings()
    {
        m_lastTaskListTabId = null;
        m_nextTaskId = null;
    }

    public boolean canGetNextTask()
    {
        // The stored flag counts only while XFormsTaskListUtil reports that automatic next-task
        // fetching is on.
        if(!XFormsTaskListUtil.isGetNextTaskAutomatically())
            return false;
        else
            return m_getNextTask;
    }

    public void setGetNextTask(boolean getNextTask)
    {
        m_getNextTask = getNextTask;
    }
}
