// Stand-in for the repository client library: a workflow's attributes and state changes (aborting takes its tasks
// from the inboxes; each change is written to the audit trail; the workflow services move it from activity to activity).
package com.seldevia.fc.client.impl;

import java.util.List;

import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workflow.impl.Engine;

/**
 * Reads and writes attributes directly on the record and saves after each change. state() checks
 * the current runtime state only when from is not negative, so abort accepts any state except
 * finished or terminated, while haltAll needs running and resumeAll needs halted.
 */
public class DfWorkflow extends DfPersistentObject implements IDfWorkflow
{
    public DfWorkflow(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public String getObjectName() throws DfException { return getString("object_name"); }

    public String getCreatorName() throws DfException { return getString("r_creator_name"); }

    public String getSupervisorName() throws DfException { return getString("supervisor_name"); }

    public void updateSupervisorName(String name) throws DfException
    {
        setString("supervisor_name", name);
        save();
    }

    public IDfId getProcessId() throws DfException { return getId("process_id"); }

    public int getRuntimeState() throws DfException { return getInt("r_runtime_state"); }

    /** the performers chosen for an activity: values of a_perf_name whose a_perf_act_name is the activity */
    public IDfList getPerformers(String activityName) throws DfException
    {
        DfList out = new DfList(2);
        List acts = m_record.getStrings("a_perf_act_name");
        List names = m_record.getStrings("a_perf_name");
        for (int i = 0; i < acts.size() && i < names.size(); i++)
            if (acts.get(i).equals(activityName))
                out.appendString((String)names.get(i));
        return out;
    }

    public void setPerformers(String activityName, IDfList performers) throws DfException
    {
        for (int i = getValueCount("a_perf_act_name") - 1; i >= 0; i--)
        {
            if (getRepeatingString("a_perf_act_name", i).equals(activityName))
            {
                remove("a_perf_act_name", i);
                remove("a_perf_name", i);
            }
        }
        for (int i = 0; i < performers.getCount(); i++)
        {
            appendString("a_perf_act_name", activityName);
            appendString("a_perf_name", performers.getString(i));
        }
        save();
    }

    private void state(int from, int to, String what) throws DfException
    {
        if (from >= 0 && getRuntimeState() != from)
            throw new DfException("DM_WORKFLOW_E_BAD_STATE", "Workflow " + getObjectId() + " cannot be " + what + " in state " + getRuntimeState());
        setInt("r_runtime_state", to);
        save();
    }

    public void abort() throws DfException
    {
        if (getRuntimeState() == DF_WF_STATE_FINISHED || getRuntimeState() == DF_WF_STATE_TERMINATED)
            throw new DfException("DM_WORKFLOW_E_BAD_STATE", "Workflow " + getObjectId() + " has ended");
        state(-1, DF_WF_STATE_TERMINATED, "aborted");
        // the aborted workflow's tasks leave the inboxes
        Dql.exec(m_session, "update dmi_queue_item objects set delete_flag = true where router_id = ? and delete_flag = false",
            getObjectId());
        Engine.audit(m_session, this, "dm_abortworkflow", "", getObjectId());
    }

    public void haltAll() throws DfException
    {
        state(DF_WF_STATE_RUNNING, DF_WF_STATE_HALTED, "halted");
        Engine.audit(m_session, this, "dm_changestateworkflow", "", getObjectId(), "running", "halted");
    }

    public void resumeAll() throws DfException
    {
        state(DF_WF_STATE_HALTED, DF_WF_STATE_RUNNING, "resumed");
        Engine.audit(m_session, this, "dm_changestateworkflow", "", getObjectId(), "halted", "running");
    }
}
