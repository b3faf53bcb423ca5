/*
 * Lists only the next activities that the task's forward list names. The constructor gathers their
 * object ids into a map, and next() skips any parent row whose activity id is not in it. Rows are
 * read by the inherited readRow, so performers come from the forward performer list.
 */
package com.seldevia.webcomponent.library.workflow.taskinfo;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.inbox.IWorkflowTask;

import java.util.HashMap;
import java.util.Map;

public class NextForwardTaskInfoResultSet extends NextTaskInfoResultSet
{
    // ids of the forward activities, used to filter the rows of the parent result set
    private Map m_forwardAct;

    public NextForwardTaskInfoResultSet(IDfSession session, IWorkflowTask task, NlsResourceClass nrc) throws DfException
    {
        super(session, task, nrc);
        // Only the keys matter here; each value repeats its id so that containsKey can test
        // membership.
        m_forwardAct = new HashMap();
        IDfList forwardActivities = task.getNextForwardActivities();
        int count = forwardActivities.getCount();
        for(int index = 0; index < count; index++)
        {
            String activityId = ((IDfTypedObject)forwardActivities.get(index)).getString("r_object_id");
            m_forwardAct.put(activityId, activityId);
        }

    }

    public boolean next()
    {
nextRow:
        do
        {
            if(super.next())
            {
                Object activityId = getObject("activityId");
                if(!m_forwardAct.containsKey(activityId))
                    continue nextRow;
                return true;
            }
            return false;
        } while(true);
    }
}
