/*
 * Presents the task's previous activities as a forward-only cursor over an index from 0 to the
 * count read at construction. For each row it fills the row map with the activity's id, name,
 * performer type and performer names.
 */
package com.seldevia.webcomponent.library.workflow.taskinfo;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.services.workflow.inbox.IWorkflowTaskInfo;
import com.seldevia.web.common.WrapperRuntimeException;

public class PrevTaskInfoResultSet extends TaskInfoResultSet
{
    private IWorkflowTaskInfo m_taskInfo;
    private int m_iActCount;
    private int m_iActIndex;

    public PrevTaskInfoResultSet(IDfSession session, IWorkflowTask task, NlsResourceClass nrc) throws DfException
    {
        super(session, task, nrc);
        // The first next() moves this to 0; with a count of 0, the first call already returns
        // false.
        m_iActIndex = -1;
        m_taskInfo = m_wfTask.getTaskInfo();
        m_iActCount = m_taskInfo.getPreviousActivitiesCount();
    }

    public boolean next()
    {
        m_iActIndex++;
        boolean hasRow = m_iActIndex < m_iActCount;
        if(hasRow)
            try
            {
                readRow();
            }
            catch(DfException e)
            {
                // Wrapped because next() cannot declare the checked DfException.
                throw new WrapperRuntimeException(e);
            }
        return hasRow;
    }

    private void readRow()
        throws DfException
    {
        IDfTypedObject previousActivity = m_taskInfo.getPreviousActivity(m_iActIndex);
        String activityId = previousActivity.getString("r_object_id");
        m_rowMap.put("activityId", activityId);
        String taskName = previousActivity.getString("task_subject");
        if(taskName == null || taskName.length() == 0)
            taskName = previousActivity.getString("object_name");
        m_rowMap.put("taskName", taskName);
        m_rowMap.put("performerType", String.valueOf(m_taskInfo.getPreviousActivityPerformerType(m_iActIndex)));
        com.seldevia.fc.common.IDfList performers = m_taskInfo.getPreviousActivityPerformers(m_iActIndex);
        String performerName = getPerformerNameString(performers, activityId);
        m_rowMap.put("performer", performerName);
    }
}
