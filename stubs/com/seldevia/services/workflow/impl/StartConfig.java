// Stand-in for the workflow service library: what is chosen before a workflow is started.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.impl.ListEnumeration;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.startworkflow.IStartWorkflowConfig;
import org.w3c.dom.Document;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The start of a process: the packages of its begin activities (r_act_type 0), the performers to choose for its
 * activities with alias performers ("%name"), the workflow attachments, name and supervisor. Aliases are chosen
 * as performers, so no separate alias assignment is asked for.
 */
class StartConfig implements IStartWorkflowConfig
{
    final IDfSession m_session;
    final IDfPersistentObject m_process;
    String m_name;
    String m_supervisor;
    String m_processData;
    final List<PendingAttachment> m_packages = new ArrayList<PendingAttachment>();
    final List<PerformerAssignment> m_performers = new ArrayList<PerformerAssignment>();
    final List<IDfId> m_wfAttachments = new ArrayList<IDfId>();
    final List<String> m_wfAttachmentTypes = new ArrayList<String>();

    StartConfig(IDfSession session, IDfPersistentObject process) throws DfException
    {
        m_session = session;
        m_process = process;
        m_name = process.getString("object_name");
        m_supervisor = session.getLoginUserName();
        for (String begin : beginActivities())
        {
            IDfPersistentObject a = Engine.activity(session, process, begin);
            for (int i = 0; a != null && i < a.getValueCount("r_package_name"); i++)
                m_packages.add(new PendingAttachment(session, a, i));
        }
        int n = process.getValueCount("r_act_name");
        for (int i = 0; i < n; i++)
        {
            String name = process.getRepeatingString("r_act_name", i);
            IDfPersistentObject a = session.getObject(process.getRepeatingId("r_act_def_id", i));
            if (PerformerAssignment.needsAssignment(null, a, name))
                m_performers.add(new PerformerAssignment(null, a, name));
        }
    }

    List<String> beginActivities() throws DfException
    {
        List<String> out = new ArrayList<String>();
        int n = m_process.getValueCount("r_act_name");
        for (int i = 0; i < n; i++)
        {
            if (i < m_process.getValueCount("r_act_type") && m_process.getRepeatingInt("r_act_type", i) == 0)
                out.add(m_process.getRepeatingString("r_act_name", i));
        }
        if (out.isEmpty() && n > 0)
            out.add(m_process.getRepeatingString("r_act_name", 0));
        return out;
    }

    public String getWorkflowName()
    {
        return m_name;
    }

    public void setWorkflowName(String name)
    {
        m_name = name;
    }

    public String getSupervisor()
    {
        return m_supervisor;
    }

    public void setSupervisor(String userName)
    {
        m_supervisor = userName;
    }

    public IDfList getAttachments() throws DfException
    {
        DfList l = new DfList();
        for (PendingAttachment p : m_packages)
            l.append(p);
        return l;
    }

    public IWorkflowTaskAttachment getAttachment(String packageName) throws DfException
    {
        for (PendingAttachment p : m_packages)
        {
            if (p.getPackageName().equals(packageName))
                return p;
        }
        return null;
    }

    public int getWorkflowAttachmentCount()
    {
        return m_wfAttachments.size();
    }

    public IDfId getWorkflowAttachmentId(int index)
    {
        return m_wfAttachments.get(index);
    }

    public String getWorkflowAttachmentType(int index)
    {
        return m_wfAttachmentTypes.get(index);
    }

    public void addWorkflowAttachment(String componentType, IDfId id)
    {
        if (!m_wfAttachments.contains(id))
        {
            m_wfAttachments.add(id);
            m_wfAttachmentTypes.add(componentType);
        }
    }

    public void removeWorkflowAttachment(IDfId id)
    {
        int i = m_wfAttachments.indexOf(id);
        if (i >= 0)
        {
            m_wfAttachments.remove(i);
            m_wfAttachmentTypes.remove(i);
        }
    }

    public boolean isPerformerAssignmentRequired()
    {
        return !m_performers.isEmpty();
    }

    public IDfEnumeration getRequiredPerformerAssignments()
    {
        return new ListEnumeration(new ArrayList<Object>(m_performers));
    }

    public boolean isAliasAssignmentRequired()
    {
        return false;
    }

    public IDfEnumeration getRequiredAliasAssignments()
    {
        return new ListEnumeration(new ArrayList<Object>());
    }

    public void setProcessXMLdata(Document data) throws DfException
    {
        if (data == null)
        {
            m_processData = null;
            return;
        }
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(data), new StreamResult(w));
            m_processData = w.toString();
        }
        catch (Exception e)
        {
            throw new DfException("Cannot keep the process data: " + e.getMessage(), e);
        }
    }
}
