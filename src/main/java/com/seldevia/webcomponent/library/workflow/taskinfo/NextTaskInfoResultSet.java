/*
 * Presents the task's next activities as a forward-only cursor. Each next() moves an index from 0
 * up to the count taken at construction, and copies one activity's id, display name, performer
 * type and performer names into the row map. Subclasses reuse it by filtering next() or by
 * overriding readRow through the protected getters.
 */
package com.seldevia.webcomponent.library.workflow.taskinfo;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.services.workflow.inbox.IWorkflowTaskInfo;
import com.seldevia.web.common.WrapperRuntimeException;

public class NextTaskInfoResultSet extends TaskInfoResultSet
{
    private IWorkflowTaskInfo m_taskInfo;
    private int m_iActCount;
    /**
     * Starts at -1 so that the first next() lands on index 0.
     */
    private int m_iActIndex = -1;

    public NextTaskInfoResultSet(IDfSession session, IWorkflowTask task, NlsResourceClass nrc) throws DfException
    {
        super(session, task, nrc);
        m_taskInfo = m_wfTask.getTaskInfo();
        m_iActCount = m_taskInfo.getNextActivitiesCount();
    }

    public boolean next()
    {
        m_iActIndex++;
        // With a count of 2, calls return true, true, false. Later calls keep incrementing and
        // stay false, and no row is read past the end.
        boolean hasRow = m_iActIndex < m_iActCount;
        if(hasRow)
            try
            {
                readRow();
            }
            catch(DfException e)
            {
                // next() cannot throw the checked DfException, so it is wrapped in an unchecked
                // exception.
                throw new WrapperRuntimeException(e);
            }
        return hasRow;
    }

    protected void readRow()
        throws DfException
    {
        IDfTypedObject nextActivity = m_taskInfo.getNextActivity(m_iActIndex);
        String activityId = nextActivity.getString("r_object_id");
        m_rowMap.put("activityId", activityId);
        String taskName = nextActivity.getString("task_subject");
        if(taskName == null || taskName.length() == 0)
            taskName = m_taskInfo.getNextActivityName(m_iActIndex);
        m_rowMap.put("taskName", taskName);
        m_rowMap.put("performerType", String.valueOf(m_taskInfo.getNextActivityPerformerType(m_iActIndex)));
        com.seldevia.fc.common.IDfList performers = m_taskInfo.getNextForwardActivityPerformers(m_iActIndex);
        String performerName = getPerformerNameString(performers, activityId);
        m_rowMap.put("performer", performerName);
    }

    protected IWorkflowTaskInfo getTaskInfo()
    {
        return m_taskInfo;
    }

    protected int getActIndex()
    {
        return m_iActIndex;
    }
}
