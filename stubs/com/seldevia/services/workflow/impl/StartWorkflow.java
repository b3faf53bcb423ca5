// Stand-in for the workflow service library: starts workflows from the processes stored in the repository.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.workflow.startworkflow.IStartWorkflow;
import com.seldevia.services.workflow.startworkflow.IStartWorkflowConfig;

import java.util.List;

/**
 * Start status: 0 may start, 1 the process is not installed (r_definition_state 2), 2 the user may not relate
 * to the process (permit below RELATE).
 */
public class StartWorkflow extends AbstractService implements IStartWorkflow
{
    private static final int PERMIT_RELATE = 4;

    public int getStartStatus(IDfId processId, String docbase) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            IDfPersistentObject p = session.getObject(processId);
            if (p.getInt("r_definition_state") != 2)
                return 1;
            if (p instanceof IDfSysObject && ((IDfSysObject) p).getPermit() < PERMIT_RELATE)
                return 2;
            return 0;
        }
        finally
        {
            release(session);
        }
    }

    public IStartWorkflowConfig getConfig(IDfId processId, String docbase) throws DfException
    {
        IDfSession session = session(docbase);
        return new StartConfig(session, session.getObject(processId));
    }

    public IDfId startWorkflow(IStartWorkflowConfig config) throws DfException
    {
        StartConfig c = (StartConfig) config;
        IDfSession session = c.m_session;
        if (getStartStatusOf(c.m_process) != 0)
            throw new DfException("The process " + c.m_process.getString("object_name") + " cannot be started");
        IDfPersistentObject wf = session.newObject("dm_workflow");
        wf.setString("object_name", c.m_name == null ? "" : c.m_name);
        wf.setId("process_id", c.m_process.getObjectId());
        wf.setString("supervisor_name", c.m_supervisor == null ? session.getLoginUserName() : c.m_supervisor);
        wf.setString("r_creator_name", session.getLoginUserName());
        wf.setTime("r_start_date", new DfTime());
        wf.setInt("r_runtime_state", Engine.WF_RUNNING);
        if (c.m_processData != null)
            wf.setString("a_process_data", c.m_processData);
        wf.save();
        for (PerformerAssignment p : c.m_performers)
            p.applyTo(wf);
        for (int i = 0; i < c.m_wfAttachments.size(); i++)
        {
            IDfPersistentObject att = session.newObject("dmi_wf_attachment");
            att.setId("r_workflow_id", wf.getObjectId());
            att.setId("r_component_id", c.m_wfAttachments.get(i));
            att.setString("r_component_type", c.m_wfAttachmentTypes.get(i) == null ? "" : c.m_wfAttachmentTypes.get(i));
            att.setString("r_component_name", InboxRows.objectName(session, c.m_wfAttachments.get(i)));
            att.save();
        }
        Engine.audit(session, wf, "dm_createworkflow", "", wf.getObjectId());
        Engine.audit(session, wf, "dm_startworkflow", "", wf.getObjectId());
        for (String begin : c.beginActivities())
        {
            IDfPersistentObject item = Engine.startActivity(session, wf, c.m_process, begin, -1, null);
            int seqno = item.getInt("r_act_seqno");
            List<IDfPersistentObject> pkgs = Engine.packages(session, wf.getObjectId(), seqno);
            for (PendingAttachment pa : c.m_packages)
            {
                if (!pa.getActivity().getObjectId().equals(item.getId("r_act_def_id")))
                    continue;
                for (IDfPersistentObject pkg : pkgs)
                {
                    if (pa.getPackageName().equals(pkg.getString("r_package_name")))
                        pa.writeTo(pkg, seqno);
                }
            }
        }
        return wf.getObjectId();
    }

    private static int getStartStatusOf(IDfPersistentObject p) throws DfException
    {
        if (p.getInt("r_definition_state") != 2)
            return 1;
        if (p instanceof IDfSysObject && ((IDfSysObject) p).getPermit() < PERMIT_RELATE)
            return 2;
        return 0;
    }
}
