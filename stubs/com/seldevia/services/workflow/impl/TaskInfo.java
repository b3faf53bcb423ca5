// Stand-in for the workflow service library: the activities before and after a task, read from its process.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.DfList;
import com.seldevia.services.workflow.inbox.IWorkflowTaskInfo;

import java.util.ArrayList;
import java.util.List;

class TaskInfo implements IWorkflowTaskInfo
{
    private final IDfSession m_session;
    private final IDfPersistentObject m_workflow;
    private final List<String> m_nextNames = new ArrayList<String>();
    private final List<IDfPersistentObject> m_next = new ArrayList<IDfPersistentObject>();
    private final List<Boolean> m_nextReject = new ArrayList<Boolean>();
    private final List<String> m_prevNames = new ArrayList<String>();
    private final List<IDfPersistentObject> m_prev = new ArrayList<IDfPersistentObject>();

    TaskInfo(IDfSession session, IDfPersistentObject process, IDfPersistentObject activity, String activityName,
             IDfPersistentObject workflow) throws DfException
    {
        m_session = session;
        m_workflow = workflow;
        for (int pass = 0; pass < 2; pass++)
        {
            for (String[] link : Engine.links(process, activity, activityName, pass == 1))
            {
                IDfPersistentObject a = Engine.activity(session, process, link[1]);
                if (a != null)
                {
                    m_nextNames.add(link[1]);
                    m_next.add(a);
                    m_nextReject.add(Boolean.valueOf(pass == 1));
                }
            }
        }
        int n = process.getValueCount("r_link_dest_act");
        for (int i = 0; i < n; i++)
        {
            if (!activityName.equals(process.getRepeatingString("r_link_dest_act", i)))
                continue;
            String src = process.getRepeatingString("r_link_src_act", i);
            IDfPersistentObject a = Engine.activity(session, process, src);
            if (a != null && !m_prevNames.contains(src))
            {
                m_prevNames.add(src);
                m_prev.add(a);
            }
        }
    }

    private String[] performers(IDfPersistentObject activity, String name) throws DfException
    {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < m_workflow.getValueCount("a_perf_act_name"); i++)
        {
            if (name.equals(m_workflow.getRepeatingString("a_perf_act_name", i)))
                out.add(m_workflow.getRepeatingString("a_perf_name", i));
        }
        if (out.isEmpty())
        {
            for (int i = 0; i < activity.getValueCount("performer_name"); i++)
                out.add(activity.getRepeatingString("performer_name", i));
        }
        return out.toArray(new String[out.size()]);
    }

    private static int performerType(IDfPersistentObject activity) throws DfException
    {
        return activity.hasAttr("performer_type") ? activity.getInt("performer_type") : 0;
    }

    public int getNextActivitiesCount()
    {
        return m_next.size();
    }

    public IDfTypedObject getNextActivity(int index)
    {
        return m_next.get(index);
    }

    public String getNextActivityName(int index)
    {
        return m_nextNames.get(index);
    }

    public int getNextActivityPerformerType(int index) throws DfException
    {
        return performerType(m_next.get(index));
    }

    public IDfList getNextForwardActivityPerformers(int index) throws DfException
    {
        return new DfList(performers(m_next.get(index), m_nextNames.get(index)));
    }

    public IDfList getNextRejectActivityPerformers(int index) throws DfException
    {
        return new DfList(performers(m_next.get(index), m_nextNames.get(index)));
    }

    public int getPreviousActivitiesCount()
    {
        return m_prev.size();
    }

    public IDfTypedObject getPreviousActivity(int index)
    {
        return m_prev.get(index);
    }

    public int getPreviousActivityPerformerType(int index) throws DfException
    {
        return performerType(m_prev.get(index));
    }

    public IDfList getPreviousActivityPerformers(int index) throws DfException
    {
        return new DfList(performers(m_prev.get(index), m_prevNames.get(index)));
    }
}
