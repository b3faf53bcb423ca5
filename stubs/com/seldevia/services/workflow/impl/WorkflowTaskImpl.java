// Stand-in for the workflow service library: the service side of a workflow task (a queue item of a dmi_workitem).
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.impl.ListEnumeration;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IWorkflowTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * IWorkflowTask (and IWorkQueueTask) on the queue item of a work item. The activity's settings are read from its
 * dm_activity: sign_off_required, repeatable_invoke, transition_type (1 manual), control_flag (bit 1: may be
 * delegated), performer_name; the process gives the activity order (r_act_type 2 is an end activity).
 */
public class WorkflowTaskImpl extends TaskImpl
{
    private List<String> m_ports;
    private String m_delegate;
    private List<String> m_repeaters;
    private boolean m_rerun;
    private String m_password;
    private int m_errStatus;

    IDfPersistentObject workitem() throws DfException
    {
        return s().getObject(getItemId());
    }

    IDfPersistentObject workflow() throws DfException
    {
        return s().getObject(workitem().getId("r_workflow_id"));
    }

    IDfPersistentObject process() throws DfException
    {
        return s().getObject(workflow().getId("process_id"));
    }

    IDfPersistentObject activity() throws DfException
    {
        return s().getObject(workitem().getId("r_act_def_id"));
    }

    String activityName() throws DfException
    {
        String n = Engine.activityName(process(), workitem().getId("r_act_def_id"));
        return (n == null) ? activity().getString("object_name") : n;
    }

    private boolean actFlag(String attr) throws DfException
    {
        IDfPersistentObject a = activity();
        return a.hasAttr(attr) && a.getBoolean(attr);
    }

    public void acquire() throws DfException
    {
        IDfSession session = s();
        IDfPersistentObject wi = workitem();
        int state = wi.getInt("r_runtime_state");
        if (state == Engine.FINISHED)
            throw new DfException("The task is already finished");
        String me = session.getLoginUserName();
        wi.setInt("r_runtime_state", Engine.ACQUIRED);
        wi.setString("r_performer_name", me);
        wi.save();
        for (IDfPersistentObject other : Dql.objects(session, "select r_object_id from dmi_queue_item where item_id = ? and delete_flag = false", wi.getObjectId()))
        {
            if (other.getObjectId().equals(qi().getObjectId()))
                continue;
            // the other performers' entries leave their inboxes, done with (not left open in the workflow's status)
            other.setBoolean("delete_flag", true);
            other.setString("task_state", Engine.stateName(Engine.FINISHED));
            other.save();
        }
        qi().setString("name", me);
        qi().setString("task_state", Engine.stateName(Engine.ACQUIRED));
        qi().save();
        Engine.audit(session, workflow(), "dm_selectedworkitem", activityName(), wi.getObjectId());
    }

    public void completeTask() throws DfException
    {
        IDfSession session = s();
        IDfPersistentObject wi = workitem();
        m_errStatus = 0;
        if (isSignOffRequired() && (m_password == null || m_password.length() == 0))
        {
            m_errStatus = 4;
            throw new DfException("The task needs a sign-off");
        }
        if (m_delegate != null)
        {
            wi.setString("r_performer_name", m_delegate);
            wi.setInt("r_runtime_state", Engine.DORMANT);
            wi.setInt("a_finish_action", 2);
            wi.save();
            qi().setString("name", m_delegate);
            qi().setString("task_state", Engine.stateName(Engine.DORMANT));
            qi().setString("sent_by", session.getLoginUserName());
            qi().setTime("date_sent", new DfTime());
            qi().save();
            Engine.audit(session, workflow(), "dm_delegatedworkitem", activityName(), wi.getObjectId());
            m_delegate = null;
            return;
        }
        if (isFailedAutoTask() && m_rerun)
        {
            wi.setInt("r_runtime_state", Engine.DORMANT);
            wi.save();
            qi().setString("task_state", Engine.stateName(Engine.DORMANT));
            qi().save();
            return;
        }
        if (m_password != null)
            Engine.audit(session, workflow(), "dm_signoff", activityName(), wi.getObjectId());
        if (m_repeaters != null && !m_repeaters.isEmpty())
        {
            IDfPersistentObject wf = workflow();
            IDfPersistentObject proc = process();
            String act = activityName();
            for (String user : m_repeaters)
            {
                wf.appendString("a_perf_act_name", act);
                wf.appendString("a_perf_name", user);
                wf.save();
                Engine.startActivity(session, wf, proc, act, wi.getInt("r_act_seqno"), getMessage());
                int last = wf.getValueCount("a_perf_act_name") - 1;
                wf.remove("a_perf_act_name", last);
                wf.remove("a_perf_name", last);
                wf.save();
            }
            m_repeaters = null;
            wi.setInt("a_finish_action", 3);
        }
        boolean reject = false;
        if (m_ports != null && !m_ports.isEmpty())
        {
            IDfPersistentObject a = activity();
            reject = true;
            for (String p : m_ports)
                reject &= "REVERT".equals(Engine.portType(a, p));
        }
        Engine.complete(session, wi, m_ports, reject);
    }

    public int getCompleteErrStatus()
    {
        return m_errStatus;
    }

    public IDfId getActivityId() throws DfException
    {
        return workitem().getId("r_act_def_id");
    }

    public IDfId getProcessId() throws DfException
    {
        return workflow().getId("process_id");
    }

    public int getRuntimeState() throws DfException
    {
        return workitem().getInt("r_runtime_state");
    }

    public String getFullInstructions() throws DfException
    {
        String page = qi().hasAttr("instruction_page") ? qi().getString("instruction_page") : "";
        String msg = qi().getString("message");
        if (page == null || page.length() == 0)
            return msg;
        return (msg == null || msg.length() == 0) ? page : msg + "\n" + page;
    }

    List<TaskAttachment> attachments() throws DfException
    {
        IDfSession session = s();
        IDfPersistentObject wi = workitem();
        IDfPersistentObject a = activity();
        int seqno = wi.getInt("r_act_seqno");
        List<IDfPersistentObject> pkgs = Engine.packages(session, wi.getId("r_workflow_id"), seqno);
        List<TaskAttachment> out = new ArrayList<TaskAttachment>();
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < a.getValueCount("r_package_name"); i++)
        {
            String name = a.getRepeatingString("r_package_name", i);
            IDfPersistentObject pkg = null;
            for (IDfPersistentObject p : pkgs)
            {
                if (name.equals(p.getString("r_package_name")))
                    pkg = p;
            }
            out.add(new TaskAttachment(session, a, i, name, seqno, pkg));
            seen.add(name);
        }
        for (IDfPersistentObject p : pkgs)
        {
            String name = p.getString("r_package_name");
            if (!seen.contains(name))
                out.add(new TaskAttachment(session, a, -1, name, seqno, p));
        }
        return out;
    }

    public IWorkflowTaskAttachment getAttachment(String packageName) throws DfException
    {
        for (TaskAttachment t : attachments())
        {
            if (t.getPackageName().equals(packageName))
                return t;
        }
        return null;
    }

    public IDfList getAttachments() throws DfException
    {
        DfList l = new DfList();
        for (TaskAttachment t : attachments())
            l.append(t);
        return l;
    }

    /**
     * The packages whose status is in the given mask (1 filled, 2 empty, 4 not there).
     */
    public IDfList getAttachments(int statusMask) throws DfException
    {
        DfList l = new DfList();
        for (TaskAttachment t : attachments())
        {
            if ((t.getStatus() & statusMask) != 0)
                l.append(t);
        }
        return l;
    }

    public IDfList getWorkflowAttachments() throws DfException
    {
        DfList l = new DfList();
        IDfCollection c = Dql.query(s(), "select r_component_id as r_object_id, r_component_name, r_component_type from dmi_wf_attachment where r_workflow_id = ?",
                                    workitem().getId("r_workflow_id"));
        try
        {
            while (c.next())
                l.append(c.getTypedObject());
        }
        finally
        {
            c.close();
        }
        return l;
    }

    public void addWorkflowAttachment(String componentType, IDfId componentId) throws DfException
    {
        IDfSession session = s();
        IDfPersistentObject att = session.newObject("dmi_wf_attachment");
        att.setId("r_workflow_id", workitem().getId("r_workflow_id"));
        att.setId("r_component_id", componentId);
        att.setString("r_component_type", componentType == null ? "" : componentType);
        att.setString("r_component_name", InboxRows.objectName(session, componentId));
        att.save();
    }

    /** Removes a workflow attachment (given by the attached object's id). */
    public void removeWorkflowAttachment(IDfId attachmentId) throws DfException
    {
        for (IDfPersistentObject att : Dql.objects(s(), "select r_object_id from dmi_wf_attachment where r_workflow_id = ? and r_component_id = ?",
                                                   workitem().getId("r_workflow_id"), attachmentId))
            att.destroy();
    }

    public String getLaunchImmediatePackageName() throws DfException
    {
        IDfPersistentObject a = activity();
        return a.hasAttr("a_launch_package") ? a.getString("a_launch_package") : null;
    }

    /** {port, destination activity} of the links leaving this activity. */
    private List<String[]> links(boolean reject) throws DfException
    {
        return Engine.links(process(), activity(), activityName(), reject);
    }

    public boolean hasForwardActivities() throws DfException
    {
        return !links(false).isEmpty();
    }

    public boolean hasRejectActivities() throws DfException
    {
        return !links(true).isEmpty();
    }

    private IDfList activities(boolean reject) throws DfException
    {
        DfList l = new DfList();
        IDfPersistentObject proc = process();
        for (String[] link : links(reject))
        {
            IDfPersistentObject a = Engine.activity(s(), proc, link[1]);
            if (a != null)
                l.append(a);
        }
        return l;
    }

    private IDfList ports(boolean reject) throws DfException
    {
        DfList l = new DfList();
        for (String[] link : links(reject))
            l.appendString(link[0]);
        return l;
    }

    public IDfList getNextForwardActivities() throws DfException
    {
        return activities(false);
    }

    public IDfList getNextForwardPortNames() throws DfException
    {
        return ports(false);
    }

    public IDfList getNextRejectActivities() throws DfException
    {
        return activities(true);
    }

    public IDfList getNextRejectPortNames() throws DfException
    {
        return ports(true);
    }

    public void setNextActivitiesByPortNames(IDfList portNames) throws DfException
    {
        m_ports = new ArrayList<String>();
        for (int i = 0; portNames != null && i < portNames.getCount(); i++)
            m_ports.add(portNames.getString(i));
    }

    public IWorkflowTaskInfo getTaskInfo() throws DfException
    {
        return new TaskInfo(s(), process(), activity(), activityName(), workflow());
    }

    private List<IPerformerAssignment> requiredAssignments() throws DfException
    {
        List<IPerformerAssignment> out = new ArrayList<IPerformerAssignment>();
        IDfPersistentObject wf = workflow();
        IDfPersistentObject proc = process();
        for (String[] link : links(false))
        {
            IDfPersistentObject a = Engine.activity(s(), proc, link[1]);
            if (a != null && PerformerAssignment.needsAssignment(wf, a, link[1]))
                out.add(new PerformerAssignment(wf, a, link[1]));
        }
        return out;
    }

    public IDfEnumeration getRequiredPerformerAssignments() throws DfException
    {
        return new ListEnumeration(new ArrayList<Object>(requiredAssignments()));
    }

    public boolean isPerformerAssignmentRequired() throws DfException
    {
        return !requiredAssignments().isEmpty();
    }

    public boolean isDelegable() throws DfException
    {
        IDfPersistentObject a = activity();
        return a.hasAttr("control_flag") && (a.getInt("control_flag") & 1) != 0;
    }

    public void setDelegateUser(String userName)
    {
        m_delegate = userName;
    }

    public boolean isRepeatable() throws DfException
    {
        return actFlag("repeatable_invoke");
    }

    public void setTaskRepeaters(IDfList userNames) throws DfException
    {
        m_repeaters = new ArrayList<String>();
        for (int i = 0; userNames != null && i < userNames.getCount(); i++)
            m_repeaters.add(userNames.getString(i));
    }

    public boolean isDistributionListTask() throws DfException
    {
        String name = process().getString("object_name");
        return name != null && name.startsWith("dmSendToList");
    }

    public boolean isEndActivity() throws DfException
    {
        IDfPersistentObject proc = process();
        int i = Engine.activityIndex(proc, activityName());
        return i >= 0 && i < proc.getValueCount("r_act_type") && proc.getRepeatingInt("r_act_type", i) == 2;
    }

    public boolean isFailedAutoTask() throws DfException
    {
        return workitem().getInt("r_runtime_state") == Engine.FAILED;
    }

    public void setRerunMethod(boolean rerun)
    {
        m_rerun = rerun;
    }

    public boolean isGroupOwned() throws DfException
    {
        String performer = workitem().getString("r_performer_name");
        return performer != null && s().getGroup(performer) != null;
    }

    public boolean isManualTransition() throws DfException
    {
        IDfPersistentObject a = activity();
        return a.hasAttr("transition_type") && a.getInt("transition_type") == 1;
    }

    public boolean isSequentialActivity() throws DfException
    {
        return actFlag("a_sequential");
    }

    public boolean isSignOffRequired() throws DfException
    {
        return actFlag("sign_off_required");
    }

    public void setSignoffPassword(String password)
    {
        m_password = password;
    }

    public Double getUserCost() throws DfException
    {
        IDfPersistentObject wi = workitem();
        return (wi.hasAttr("a_user_cost") && !wi.isNull("a_user_cost")) ? Double.valueOf(wi.getDouble("a_user_cost")) : null;
    }

    public void setUserCost(double cost) throws DfException
    {
        IDfPersistentObject wi = workitem();
        wi.setDouble("a_user_cost", cost);
        wi.save();
    }

    public Integer getUserTime() throws DfException
    {
        IDfPersistentObject wi = workitem();
        return (wi.hasAttr("a_user_time") && !wi.isNull("a_user_time")) ? Integer.valueOf(wi.getInt("a_user_time")) : null;
    }

    public void setUserTime(int time) throws DfException
    {
        IDfPersistentObject wi = workitem();
        wi.setInt("a_user_time", time);
        wi.save();
    }

    /* work queue tasks */

    public String getOriginalWQName() throws DfException
    {
        return qi().hasAttr("a_wq_name") ? qi().getString("a_wq_name") : "";
    }

    public String getHeldBy() throws DfException
    {
        return qi().hasAttr("a_held_by") ? qi().getString("a_held_by") : "";
    }

    public boolean isHeld() throws DfException
    {
        String h = getHeldBy();
        return h != null && h.length() > 0;
    }

    public boolean isHeldByCurrentUser() throws DfException
    {
        return isHeld() && getHeldBy().equals(s().getLoginUserName());
    }

    /**
     * Holds the task for the current user; false when another user holds it.
     */
    public boolean holdTask() throws DfException
    {
        qi().fetch(); // as stored now: a queue manager may have released it since the task was read
        if (isHeld() && !isHeldByCurrentUser())
            return false;
        qi().setString("a_held_by", s().getLoginUserName());
        qi().save();
        return true;
    }

    /**
     * Releases the hold, whoever holds it (the task managers release only their user's; a queue manager's unhold any).
     */
    public boolean unholdTask() throws DfException
    {
        qi().fetch();
        if (!isHeld())
            return true;
        qi().setString("a_held_by", "");
        qi().save();
        return true;
    }

    /**
     * Gives the task to a processor (the queue's name puts it back into the queue).
     * @param unhold also release a hold on it
     * @param notify kept for the callers; no mail is sent
     */
    public void reassign(String userName, boolean unhold, boolean notify) throws DfException
    {
        IDfPersistentObject wi = workitem();
        wi.setString("r_performer_name", userName);
        wi.save();
        qi().setString("name", userName);
        if (unhold)
            qi().setString("a_held_by", "");
        qi().save();
    }

    /** Pauses the task until the given time (null: until it is resumed). */
    public void suspend(IDfTime until) throws DfException
    {
        IDfPersistentObject wi = workitem();
        wi.setInt("r_runtime_state", Engine.PAUSED);
        wi.save();
        qi().setString("task_state", Engine.stateName(Engine.PAUSED));
        if (until != null && !until.isNullDate())
            qi().setTime("a_suspend_until", until);
        qi().save();
    }

    public void unsuspend() throws DfException
    {
        IDfPersistentObject wi = workitem();
        int state = (qi().getString("name").equals(getOriginalWQName())) ? Engine.DORMANT : Engine.ACQUIRED;
        wi.setInt("r_runtime_state", state);
        wi.save();
        qi().setString("task_state", Engine.stateName(state));
        qi().save();
    }
}
