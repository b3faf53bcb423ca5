// Stand-in for the workflow service library: the performers the user chooses for a later activity of a workflow.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IPerformerAssignment;

/**
 * An activity whose performer is chosen at run time (its performer names are aliases, "%name"). The choice is
 * kept on the workflow (a_perf_act_name / a_perf_name, one entry per performer) or, before the start, in memory.
 */
public class PerformerAssignment implements IPerformerAssignment
{
    private final IDfPersistentObject m_workflow;
    private final IDfPersistentObject m_activity;
    private final String m_activityName;
    private final DfList m_assigned = new DfList();

    /**
     * @param workflow the workflow, or null before the start (the choice is then only remembered)
     */
    public PerformerAssignment(IDfPersistentObject workflow, IDfPersistentObject activity, String activityName)
    {
        m_workflow = workflow;
        m_activity = activity;
        m_activityName = activityName;
    }

    static boolean needsAssignment(IDfPersistentObject workflow, IDfPersistentObject activity, String name) throws DfException
    {
        if (workflow != null && workflow.findString("a_perf_act_name", name) >= 0)
            return false;
        for (int i = 0; i < activity.getValueCount("performer_name"); i++)
        {
            String p = activity.getRepeatingString("performer_name", i);
            if (p != null && p.startsWith("%"))
                return true;
        }
        return false;
    }

    public String getTargetActivityName()
    {
        return m_activityName;
    }

    public IDfList getPerformerGroups() throws DfException
    {
        DfList l = new DfList();
        for (int i = 0; i < m_activity.getValueCount("performer_name"); i++)
            l.appendString(m_activity.getRepeatingString("performer_name", i));
        return l;
    }

    public int getPerformerType() throws DfException
    {
        return m_activity.hasAttr("performer_type") ? m_activity.getInt("performer_type") : 0;
    }

    /** 1 when the performers are to be chosen among users, 2 among groups. */
    public int getPerformerCategory() throws DfException
    {
        return (getPerformerType() == 2) ? 2 : 1;
    }

    public boolean canAssignMultiplePerformers() throws DfException
    {
        return getPerformerType() == 4 || getPerformerType() == 5;
    }

    public IDfList getAssignedPerformers() throws DfException
    {
        if (m_workflow == null)
            return m_assigned;
        DfList l = new DfList();
        for (int i = 0; i < m_workflow.getValueCount("a_perf_act_name"); i++)
        {
            if (m_activityName.equals(m_workflow.getRepeatingString("a_perf_act_name", i)))
                l.appendString(m_workflow.getRepeatingString("a_perf_name", i));
        }
        return l;
    }

    public void assignPerformers(IDfList performers) throws DfException
    {
        m_assigned.removeAll();
        for (int i = 0; performers != null && i < performers.getCount(); i++)
            m_assigned.appendString(performers.getString(i));
        if (m_workflow != null)
            applyTo(m_workflow);
    }

    /** Writes the choice onto a workflow (replacing an earlier choice for the activity). */
    void applyTo(IDfPersistentObject workflow) throws DfException
    {
        for (int i = workflow.getValueCount("a_perf_act_name") - 1; i >= 0; i--)
        {
            if (m_activityName.equals(workflow.getRepeatingString("a_perf_act_name", i)))
            {
                workflow.remove("a_perf_act_name", i);
                workflow.remove("a_perf_name", i);
            }
        }
        for (int i = 0; i < m_assigned.getCount(); i++)
        {
            workflow.appendString("a_perf_act_name", m_activityName);
            workflow.appendString("a_perf_name", m_assigned.getString(i));
        }
        workflow.save();
    }
}
