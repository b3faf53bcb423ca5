/*
 * Lists only the next activities named in the task's reject list. It filters the parent cursor the
 * same way as the forward variant, but overrides readRow so that each row's performers come from
 * the reject performer list.
 */
package com.seldevia.webcomponent.library.workflow.taskinfo;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.services.workflow.inbox.IWorkflowTaskInfo;

import java.util.HashMap;
import java.util.Map;

public class NextRejectTaskInfoResultSet extends NextTaskInfoResultSet
{
    // ids of the reject activities, used to filter the rows of the parent result set
    private Map m_rejectAct;

    public NextRejectTaskInfoResultSet(IDfSession session, IWorkflowTask task, NlsResourceClass nrc) throws DfException
    {
        super(session, task, nrc);
        // Keyed by r_object_id; the value duplicates the key, since only membership is tested.
        m_rejectAct = new HashMap();
        IDfList rejectActivities = task.getNextRejectActivities();
        int count = rejectActivities.getCount();
        for(int index = 0; index < count; index++)
        {
            String activityId = ((IDfTypedObject)rejectActivities.get(index)).getString("r_object_id");
            m_rejectAct.put(activityId, activityId);
        }

    }

    public boolean next()
    {
nextRow:
        do
        {
            // Each parent next() advances the index and fills the row before the filter checks it,
            // so a skipped row is still read in full. The method returns false once the parent
            // runs past the last activity.
            if(super.next())
            {
                Object activityId = getObject("activityId");
                if(!m_rejectAct.containsKey(activityId))
                    continue nextRow;
                return true;
            }
            return false;
        } while(true);
    }

    protected void readRow()
        throws DfException
    {
        // The parent's task info and index are private, so they are reached through the protected
        // getters. The steps match the parent's readRow except for the performer list.
        IWorkflowTaskInfo taskInfo = getTaskInfo();
        int actIndex = getActIndex();
        IDfTypedObject nextActivity = taskInfo.getNextActivity(actIndex);
        String activityId = nextActivity.getString("r_object_id");
        m_rowMap.put("activityId", activityId);
        String taskName = nextActivity.getString("task_subject");
        if(taskName == null || taskName.length() == 0)
            taskName = taskInfo.getNextActivityName(actIndex);
        m_rowMap.put("taskName", taskName);
        m_rowMap.put("performerType", String.valueOf(taskInfo.getNextActivityPerformerType(actIndex)));
        IDfList performers = taskInfo.getNextRejectActivityPerformers(actIndex);
        String performerName = getPerformerNameString(performers, activityId);
        m_rowMap.put("performer", performerName);
    }
}
