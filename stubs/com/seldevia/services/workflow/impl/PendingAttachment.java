// Stand-in for the workflow service library: a package of a workflow not started yet (documents and notes in memory).
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;

import java.util.ArrayList;
import java.util.List;

class PendingAttachment implements IWorkflowTaskAttachment
{
    private final IDfSession m_session;
    private final IDfPersistentObject m_activity;
    private final int m_index;
    private final List<IDfId> m_docs = new ArrayList<IDfId>();
    private final List<Object[]> m_notes = new ArrayList<Object[]>();   // {writer, text, date, persistent}
    private boolean m_present;

    PendingAttachment(IDfSession session, IDfPersistentObject activity, int index)
    {
        m_session = session;
        m_activity = activity;
        m_index = index;
    }

    IDfPersistentObject getActivity()
    {
        return m_activity;
    }

    private String def(String attr) throws DfException
    {
        return (m_activity.hasAttr(attr) && m_index < m_activity.getValueCount(attr)) ? m_activity.getRepeatingString(attr, m_index) : "";
    }

    public String getPackageName() throws DfException
    {
        return def("r_package_name");
    }

    public String getRequiredType() throws DfException
    {
        return def("r_package_type");
    }

    public IDfList getRequiredLabel() throws DfException
    {
        DfList l = new DfList();
        if (def("r_package_label").length() > 0)
            l.appendString(def("r_package_label"));
        return l;
    }

    public int getStatus() throws DfException
    {
        if (!m_docs.isEmpty())
            return 1;
        return m_present ? 2 : 4;
    }

    public boolean isOptional() throws DfException
    {
        return "1".equals(def("r_package_flag"));
    }

    public boolean isVisible() throws DfException
    {
        return !"2".equals(def("r_package_flag"));
    }

    /** The package's form template: a_form_template_id[index + 1] (the first value is the activity's task form). */
    public IDfId getFormTemplateId() throws DfException
    {
        if (!m_activity.hasAttr("a_form_template_id") || m_index + 1 >= m_activity.getValueCount("a_form_template_id"))
            return null;
        IDfId id = m_activity.getRepeatingId("a_form_template_id", m_index + 1);
        return (id == null || id.isNull()) ? null : id;
    }

    public String getFormTemplateName() throws DfException
    {
        IDfId id = getFormTemplateId();
        return (id == null) ? null : InboxRows.objectName(m_session, id);
    }

    public boolean isFormForProperties() throws DfException
    {
        return "1".equals(def("a_form_for_properties"));
    }

    public int getDocumentCount()
    {
        return m_docs.size();
    }

    public IDfId getDocumentId(int index)
    {
        return m_docs.get(index);
    }

    public IDfList getDocumentsEx(IDfSessionManager sessionManager, String attributes) throws DfException
    {
        DfList out = new DfList();
        String attrs = (attributes == null || attributes.trim().length() == 0) ? "r_object_id" : attributes;
        for (IDfId id : m_docs)
        {
            IDfCollection c = Dql.query(m_session, "select " + attrs + " from dm_sysobject where r_object_id = ?", id);
            try
            {
                if (c.next())
                    out.append(c.getTypedObject());
            }
            finally
            {
                c.close();
            }
        }
        return out;
    }

    public void addDocuments(IDfList documentIds) throws DfException
    {
        m_present = true;
        for (int i = 0; documentIds != null && i < documentIds.getCount(); i++)
        {
            IDfId id = documentIds.getId(i);
            if (!m_docs.contains(id))
                m_docs.add(id);
        }
    }

    public void removeDocuments()
    {
        m_docs.clear();
    }

    public int getNoteCount()
    {
        return m_notes.size();
    }

    public String getNoteText(int index)
    {
        return (String) m_notes.get(index)[1];
    }

    public String getNoteWriter(int index)
    {
        return (String) m_notes.get(index)[0];
    }

    public IDfTime getNoteCreationDate(int index)
    {
        return (IDfTime) m_notes.get(index)[2];
    }

    public int getNoteFlag(int index)
    {
        return getNotePersistence(index) ? 1 : 0;
    }

    public boolean getNotePersistence(int index)
    {
        return ((Boolean) m_notes.get(index)[3]).booleanValue();
    }

    public boolean isNoteNew(int index)
    {
        return true;
    }

    public void addNote(String text, boolean persistent) throws DfException
    {
        m_notes.add(new Object[] {m_session.getLoginUserName(), text, new DfTime(), Boolean.valueOf(persistent)});
    }

    public void removeNote(int index)
    {
        m_notes.remove(index);
    }

    /** Writes documents and notes into the package object of the started activity. */
    void writeTo(IDfPersistentObject pkg, int seqno) throws DfException
    {
        for (IDfId id : m_docs)
            pkg.appendId("r_component_id", id);
        for (Object[] n : m_notes)
        {
            pkg.appendString("r_note_writer", (String) n[0]);
            pkg.appendString("a_note_text", (String) n[1]);
            pkg.appendTime("a_note_date", (IDfTime) n[2]);
            pkg.appendInt("r_note_flag", ((Boolean) n[3]).booleanValue() ? 1 : 0);
            // written at the start, by no activity: not a new note of the first task
            pkg.appendInt("a_note_seqno", -1);
        }
        pkg.setBoolean("a_pkg_present", m_present || !m_docs.isEmpty() || !isOptional());
        pkg.save();
    }
}
