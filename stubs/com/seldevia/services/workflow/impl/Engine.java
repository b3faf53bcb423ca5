// Stand-in for the workflow service library: moves workflows on (work items, inbox entries, packages) in the repository.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.Dql;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of the workflow engine the services need, on the standard objects:
 * a process (dm_process) lists its activities (r_act_name, r_act_def_id) and links (r_link_src_act,
 * r_link_src_port, r_link_dest_act); an activity (dm_activity) has performer_type, performer_name, its ports
 * (r_port_name, r_port_type INPUT/OUTPUT/REVERT) and packages (r_package_name, r_package_type, r_package_label);
 * a workflow (dm_workflow) keeps the started activities (r_act_name, r_act_seqno, r_act_state); each started
 * activity has a work item (dmi_workitem), the inbox entries of its performers (dmi_queue_item) and its packages
 * (dmi_package). An automatic activity (exec_type) is finished as soon as it starts.
 */
public final class Engine
{
    /* work item runtime states */
    public static final int DORMANT = 0;
    public static final int ACQUIRED = 1;
    public static final int FINISHED = 2;
    public static final int PAUSED = 3;
    public static final int FAILED = 5;

    /* workflow runtime states */
    public static final int WF_DORMANT = 0;
    public static final int WF_RUNNING = 1;
    public static final int WF_FINISHED = 2;
    public static final int WF_HALTED = 3;
    public static final int WF_TERMINATED = 4;

    private Engine()
    {
    }

    static String stateName(int state)
    {
        switch (state)
        {
            case ACQUIRED: return "acquired";
            case FINISHED: return "finished";
            case PAUSED: return "paused";
            case FAILED: return "failed";
            default: return "dormant";
        }
    }

    static int stateOf(String name)
    {
        if ("acquired".equals(name)) return ACQUIRED;
        if ("finished".equals(name)) return FINISHED;
        if ("paused".equals(name)) return PAUSED;
        if ("failed".equals(name)) return FAILED;
        return DORMANT;
    }

    /** The index of an activity in its process, -1 when absent. */
    static int activityIndex(IDfPersistentObject process, String activityName) throws DfException
    {
        return process.findString("r_act_name", activityName);
    }

    /** The definition (dm_activity) of a named activity of a process, or null. */
    static IDfPersistentObject activity(IDfSession session, IDfPersistentObject process, String activityName) throws DfException
    {
        int i = activityIndex(process, activityName);
        return (i < 0) ? null : session.getObject(process.getRepeatingId("r_act_def_id", i));
    }

    static String activityName(IDfPersistentObject process, IDfId activityId) throws DfException
    {
        int i = process.findId("r_act_def_id", activityId);
        return (i < 0) ? null : process.getRepeatingString("r_act_name", i);
    }

    /** The type of a port of an activity (INPUT, OUTPUT or REVERT); OUTPUT when the activity does not say. */
    static String portType(IDfPersistentObject activity, String port) throws DfException
    {
        int i = activity.findString("r_port_name", port);
        if (i < 0 || i >= activity.getValueCount("r_port_type"))
            return "OUTPUT";
        String t = activity.getRepeatingString("r_port_type", i);
        return (t == null || t.length() == 0) ? "OUTPUT" : t.toUpperCase();
    }

    /**
     * The links leaving an activity through ports of the given kind: each entry {source port, destination activity}.
     */
    static List<String[]> links(IDfPersistentObject process, IDfPersistentObject activity, String activityName, boolean reject) throws DfException
    {
        List<String[]> out = new ArrayList<String[]>();
        int n = process.getValueCount("r_link_src_act");
        for (int i = 0; i < n; i++)
        {
            if (!activityName.equals(process.getRepeatingString("r_link_src_act", i)))
                continue;
            String port = (i < process.getValueCount("r_link_src_port")) ? process.getRepeatingString("r_link_src_port", i) : "";
            boolean isRevert = activity != null && "REVERT".equals(portType(activity, port));
            if (isRevert == reject)
                out.add(new String[] {port, process.getRepeatingString("r_link_dest_act", i)});
        }
        return out;
    }

    /** The users a performer name stands for: the members of a group, or the user. */
    static List<String> members(IDfSession session, String performer) throws DfException
    {
        List<String> out = new ArrayList<String>();
        IDfGroup g = session.getGroup(performer);
        if (g == null)
        {
            out.add(performer);
            return out;
        }
        for (int i = 0; i < g.getAllUsersNamesCount(); i++)
            out.add(g.getAllUsersNames(i));
        return out;
    }

    static boolean isWorkQueue(IDfSession session, String name) throws DfException
    {
        IDfGroup g = session.getGroup(name);
        return g != null && "queue".equals(g.getGroupClass());
    }

    /**
     * The performer of an activity in a workflow: set at start for the workflow, else the activity's own, the
     * supervisor for dm_wf_supervisor / an empty performer.
     */
    static String performer(IDfPersistentObject workflow, IDfPersistentObject activity, String activityName) throws DfException
    {
        int i = workflow.findString("a_perf_act_name", activityName);
        if (i >= 0)
            return workflow.getRepeatingString("a_perf_name", i);
        String p = (activity == null || activity.getValueCount("performer_name") == 0) ? "" : activity.getRepeatingString("performer_name", 0);
        if (p == null || p.length() == 0 || p.equals("dm_wf_supervisor") || p.startsWith("%"))
            return workflow.getString("supervisor_name");
        return p;
    }

    /**
     * Starts an activity of a running workflow: a work item, its inbox entries, and its packages (copied from the
     * given previous sequence number, or made empty from the activity's package definitions).
     * @return the new work item
     */
    static IDfPersistentObject startActivity(IDfSession session, IDfPersistentObject workflow, IDfPersistentObject process,
                                             String activityName, int fromSeqno, String message) throws DfException
    {
        IDfPersistentObject activity = activity(session, process, activityName);
        if (activity == null)
            throw new DfException("The process has no activity " + activityName);
        int seqno = workflow.getValueCount("r_act_seqno");
        workflow.appendString("r_act_name", activityName);
        workflow.appendInt("r_act_seqno", seqno);
        workflow.appendInt("r_act_state", 1);
        workflow.appendId("r_act_def_id", activity.getObjectId());
        workflow.save();

        String performer = performer(workflow, activity, activityName);
        IDfPersistentObject item = session.newObject("dmi_workitem");
        item.setId("r_workflow_id", workflow.getObjectId());
        item.setId("r_act_def_id", activity.getObjectId());
        item.setInt("r_act_seqno", seqno);
        item.setString("r_performer_name", performer);
        item.setInt("r_runtime_state", DORMANT);
        item.setTime("r_creation_date", new DfTime());
        item.setBoolean("r_sign_off_req", activity.hasAttr("sign_off_required") && activity.getBoolean("sign_off_required"));
        item.save();

        IDfId first = null;
        List<String> owners = new ArrayList<String>();
        boolean automatic = activity.hasAttr("exec_type") && activity.getBoolean("exec_type");
        if (automatic)
        {
            // no performer's inbox
        }
        else if (isWorkQueue(session, performer))
            owners.add(performer);
        else
            owners.addAll(members(session, performer));
        for (String owner : owners)
        {
            IDfPersistentObject qi = session.newObject("dmi_queue_item");
            qi.setString("name", owner);
            qi.setId("item_id", item.getObjectId());
            qi.setId("router_id", workflow.getObjectId());
            qi.setString("event", "dm_startedworkitem");
            qi.setString("item_name", activityName);
            qi.setString("item_type", "dmi_workitem");
            qi.setString("task_name", activityName);
            qi.setString("task_subject", activity.hasAttr("task_subject") ? activity.getString("task_subject") : "");
            qi.setString("task_state", stateName(DORMANT));
            qi.setInt("task_number", seqno);
            qi.setString("sent_by", session.getLoginUserName());
            qi.setTime("date_sent", new DfTime());
            qi.setInt("priority", activity.hasAttr("act_priority") ? activity.getInt("act_priority") : 0);
            qi.setString("message", message == null ? "" : message);
            qi.setString("instruction_page", activity.hasAttr("instructions") ? activity.getString("instructions") : "");
            qi.setBoolean("sign_off_required", item.getBoolean("r_sign_off_req"));
            qi.setBoolean("delete_flag", false);
            if (isWorkQueue(session, performer))
            {
                qi.setString("a_wq_name", performer);
                qi.setString("a_wq_flag", "0");
            }
            qi.save();
            if (first == null)
                first = qi.getObjectId();
        }
        if (first != null)
        {
            item.setId("r_queue_item_id", first);
            item.save();
        }
        copyPackages(session, workflow, activity, fromSeqno, seqno);
        if (automatic)
        {
            // no method runs here: the automatic activity is finished at once and the workflow goes on along its links
            item.setInt("r_runtime_state", FINISHED);
            item.setTime("r_end_date", new DfTime());
            item.save();
            setActivityState(workflow, seqno, 2);
            for (String[] link : links(process, activity, activityName, false))
                startActivity(session, workflow, process, link[1], seqno, null);
        }
        return item;
    }

    /** The packages (dmi_package) of a started activity. */
    static List<IDfPersistentObject> packages(IDfSession session, IDfId workflowId, int seqno) throws DfException
    {
        return Dql.objects(session, "select r_object_id from dmi_package where r_workflow_id = ? and r_act_seqno = ?",
                           workflowId, Integer.valueOf(seqno));
    }

    private static void copyPackages(IDfSession session, IDfPersistentObject workflow, IDfPersistentObject activity,
                                     int fromSeqno, int seqno) throws DfException
    {
        List<IDfPersistentObject> previous = (fromSeqno < 0) ? new ArrayList<IDfPersistentObject>() : packages(session, workflow.getObjectId(), fromSeqno);
        int n = activity.getValueCount("r_package_name");
        for (int i = 0; i < n; i++)
        {
            String name = activity.getRepeatingString("r_package_name", i);
            IDfPersistentObject pkg = session.newObject("dmi_package");
            pkg.setId("r_workflow_id", workflow.getObjectId());
            pkg.setInt("r_act_seqno", seqno);
            pkg.setString("r_package_name", name);
            pkg.setString("r_package_type", i < activity.getValueCount("r_package_type") ? activity.getRepeatingString("r_package_type", i) : "dm_sysobject");
            boolean optional = i < activity.getValueCount("r_package_flag") && "1".equals(activity.getRepeatingString("r_package_flag", i));
            boolean present = !optional;
            for (IDfPersistentObject p : previous)
            {
                if (!name.equals(p.getString("r_package_name")))
                    continue;
                present |= !p.hasAttr("a_pkg_present") || p.getBoolean("a_pkg_present");
                for (int c = 0; c < p.getValueCount("r_component_id"); c++)
                    pkg.appendId("r_component_id", p.getRepeatingId("r_component_id", c));
                for (int c = 0; c < p.getValueCount("r_note_writer"); c++)
                {
                    // a note for the next performers only goes on from the activity that wrote it
                    if (p.getRepeatingInt("r_note_flag", c) % 2 == 0 && p.getRepeatingInt("a_note_seqno", c) != fromSeqno)
                        continue;
                    pkg.appendString("r_note_writer", p.getRepeatingString("r_note_writer", c));
                    pkg.appendString("a_note_text", p.getRepeatingString("a_note_text", c));
                    pkg.appendTime("a_note_date", p.getRepeatingTime("a_note_date", c));
                    pkg.appendInt("r_note_flag", p.getRepeatingInt("r_note_flag", c));
                    pkg.appendInt("a_note_seqno", p.getRepeatingInt("a_note_seqno", c));
                }
            }
            pkg.setBoolean("a_pkg_present", present);
            pkg.save();
        }
    }

    /** Marks the started activity of a work item in its workflow. */
    static void setActivityState(IDfPersistentObject workflow, int seqno, int state) throws DfException
    {
        int i = workflow.findInt("r_act_seqno", seqno);
        if (i >= 0)
        {
            workflow.setRepeatingInt("r_act_state", i, state);
            workflow.save();
        }
    }

    /** Removes the inbox entries of a work item. */
    static void dequeue(IDfSession session, IDfId workitemId) throws DfException
    {
        for (IDfPersistentObject qi : Dql.objects(session, "select r_object_id from dmi_queue_item where item_id = ? and delete_flag = false", workitemId))
        {
            qi.setBoolean("delete_flag", true);
            qi.setString("task_state", stateName(FINISHED));
            qi.setString("dequeued_by", session.getLoginUserName());
            qi.setTime("dequeued_date", new DfTime());
            qi.save();
        }
    }

    /**
     * Finishes a work item and starts the activities its chosen ports lead to (all forward ports when none are
     * chosen); the workflow is finished when nothing more runs.
     * @param ports the chosen port names, or null
     * @param reject true to follow the revert (reject) ports
     */
    static void complete(IDfSession session, IDfPersistentObject item, List<String> ports, boolean reject) throws DfException
    {
        IDfPersistentObject workflow = session.getObject(item.getId("r_workflow_id"));
        IDfPersistentObject process = session.getObject(workflow.getId("process_id"));
        IDfPersistentObject activity = session.getObject(item.getId("r_act_def_id"));
        String actName = activityName(process, activity.getObjectId());
        int seqno = item.getInt("r_act_seqno");

        item.setInt("r_runtime_state", FINISHED);
        item.removeAll("r_output_port");
        List<String[]> links = links(process, activity, actName, reject);
        for (String[] link : links)
        {
            if (ports == null || ports.isEmpty() || ports.contains(link[0]))
                item.appendString("r_output_port", link[0]);
        }
        item.setTime("r_end_date", new DfTime());
        item.setInt("a_finish_action", reject ? 1 : 0);
        item.save();
        dequeue(session, item.getObjectId());
        setActivityState(workflow, seqno, 2);
        audit(session, workflow, "dm_completedworkitem", actName, item.getObjectId());

        for (String[] link : links)
        {
            if (ports != null && !ports.isEmpty() && !ports.contains(link[0]))
                continue;
            startActivity(session, workflow, process, link[1], seqno, null);
        }
        finishIfDone(session, workflow);
    }

    /** Finishes the workflow when none of its work items is still open. */
    static void finishIfDone(IDfSession session, IDfPersistentObject workflow) throws DfException
    {
        IDfCollection c = Dql.query(session, "select count(*) as cnt from dmi_workitem where r_workflow_id = ? and r_runtime_state <> ?",
                                    workflow.getObjectId(), Integer.valueOf(FINISHED));
        int open = 0;
        try
        {
            if (c.next())
                open = c.getInt("cnt");
        }
        finally
        {
            c.close();
        }
        if (open == 0)
        {
            workflow.setInt("r_runtime_state", WF_FINISHED);
            workflow.save();
            audit(session, workflow, "dm_finishworkflow", "", workflow.getObjectId());
        }
    }

    /** Writes an audit trail entry of a workflow event (dm_audittrail); states: the previous and the new state. */
    public static void audit(IDfSession session, IDfPersistentObject workflow, String event, String taskName, IDfId auditedId,
                             String... states) throws DfException
    {
        IDfPersistentObject a = session.newObject("dm_audittrail");
        a.setString("event_name", event);
        a.setId("audited_obj_id", auditedId);
        a.setId("id_1", workflow.getObjectId());
        a.setString("user_name", session.getLoginUserName());
        a.setTime("time_stamp", new DfTime());
        a.setString("string_1", taskName == null ? "" : taskName);
        a.setString("string_2", workflow.getString("object_name"));
        a.setString("string_3", workflow.getString("supervisor_name"));
        for (int i = 0; i < states.length; i++)
            a.setString("string_" + (4 + i), states[i]);
        a.save();
    }
}
