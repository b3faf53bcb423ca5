// Stand-in for the workflow service library: a package of a work item (a dmi_package) with its documents and notes.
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

/**
 * Status of a package: 1 it came with the task (from the start or the activity before), 2 the task's performer
 * added it (addDocuments on a package not there: a_pkg_manufactured), 4 it is not there (an optional package
 * nobody filled, or one removeDocuments took away). The package definition (type, label, optional, form template) is the activity's.
 * Notes are kept on the package: r_note_writer, a_note_text, a_note_date, r_note_flag (0 or 1 written at the start,
 * 2 or 3 by a task's performer; odd: persistent),
 * a_note_seqno (the activity that wrote it). A note written at the current activity is "new".
 */
public class TaskAttachment implements IWorkflowTaskAttachment
{
    private final IDfSession m_session;
    private final IDfPersistentObject m_activity;
    private final int m_defIndex;
    private final int m_seqno;
    private final String m_name;
    private IDfPersistentObject m_package;

    /**
     * @param pkg the package object, null while the package was never filled
     */
    TaskAttachment(IDfSession session, IDfPersistentObject activity, int defIndex, String name, int seqno, IDfPersistentObject pkg)
    {
        m_session = session;
        m_activity = activity;
        m_defIndex = defIndex;
        m_name = name;
        m_seqno = seqno;
        m_package = pkg;
    }

    private String def(String attr) throws DfException
    {
        if (m_activity == null || m_defIndex < 0 || !m_activity.hasAttr(attr) || m_defIndex >= m_activity.getValueCount(attr))
            return "";
        return m_activity.getRepeatingString(attr, m_defIndex);
    }

    IDfPersistentObject getPackage()
    {
        return m_package;
    }

    public String getPackageName()
    {
        return m_name;
    }

    public String getRequiredType() throws DfException
    {
        String t = def("r_package_type");
        return (t.length() == 0 && m_package != null) ? m_package.getString("r_package_type") : t;
    }

    public IDfList getRequiredLabel() throws DfException
    {
        DfList l = new DfList();
        String label = def("r_package_label");
        if (label.length() > 0)
            l.appendString(label);
        return l;
    }

    public int getStatus() throws DfException
    {
        if (m_package == null || (m_package.hasAttr("a_pkg_present") && !m_package.getBoolean("a_pkg_present")))
            return 4;
        return (m_package.hasAttr("a_pkg_manufactured") && m_package.getBoolean("a_pkg_manufactured")) ? 2 : 1;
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
        if (m_activity == null || m_defIndex < 0 || !m_activity.hasAttr("a_form_template_id")
            || m_defIndex + 1 >= m_activity.getValueCount("a_form_template_id"))
            return null;
        IDfId id = m_activity.getRepeatingId("a_form_template_id", m_defIndex + 1);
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

    public int getDocumentCount() throws DfException
    {
        return (m_package == null) ? 0 : m_package.getValueCount("r_component_id");
    }

    public IDfId getDocumentId(int index) throws DfException
    {
        return m_package.getRepeatingId("r_component_id", index);
    }

    public IDfList getDocumentsEx(IDfSessionManager sessionManager, String attributes) throws DfException
    {
        DfList out = new DfList();
        String attrs = (attributes == null || attributes.trim().length() == 0) ? "r_object_id" : attributes;
        for (int i = 0; i < getDocumentCount(); i++)
        {
            IDfCollection c = Dql.query(m_session, "select " + attrs + " from dm_sysobject (all) where r_object_id = ?", getDocumentId(i));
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

    private IDfPersistentObject ensurePackage() throws DfException
    {
        if (m_package == null)
            throw new DfException("The package " + m_name + " does not exist in the workflow");
        return m_package;
    }

    public void addDocuments(IDfList documentIds) throws DfException
    {
        IDfPersistentObject p = ensurePackage();
        if (getStatus() == 4)
            p.setBoolean("a_pkg_manufactured", true);
        if (p.hasAttr("a_pkg_present"))
            p.setBoolean("a_pkg_present", true);
        for (int i = 0; documentIds != null && i < documentIds.getCount(); i++)
        {
            Object o = documentIds.get(i);
            IDfId id = (o instanceof IDfId) ? (IDfId) o : documentIds.getId(i);
            if (p.findId("r_component_id", id) < 0)
                p.appendId("r_component_id", id);
        }
        p.save();
    }

    /**
     * Removes the package from the work item with the notes written at this activity (addDocuments adds it again,
     * then as its performer's; the callers add those notes again).
     */
    public void removeDocuments() throws DfException
    {
        IDfPersistentObject p = ensurePackage();
        for (int i = getNoteCount() - 1; i >= 0; i--)
            if (isNoteNew(i))
                removeNote(i);
        if (p.hasAttr("a_pkg_present"))
            p.setBoolean("a_pkg_present", false);
        p.removeAll("r_component_id");
        p.save();
    }

    public int getNoteCount() throws DfException
    {
        return (m_package == null) ? 0 : m_package.getValueCount("r_note_writer");
    }

    public String getNoteText(int index) throws DfException
    {
        return m_package.getRepeatingString("a_note_text", index);
    }

    public String getNoteWriter(int index) throws DfException
    {
        return m_package.getRepeatingString("r_note_writer", index);
    }

    public IDfTime getNoteCreationDate(int index) throws DfException
    {
        return m_package.getRepeatingTime("a_note_date", index);
    }

    public int getNoteFlag(int index) throws DfException
    {
        return m_package.getRepeatingInt("r_note_flag", index);
    }

    public boolean getNotePersistence(int index) throws DfException
    {
        return getNoteFlag(index) % 2 == 1;
    }

    public boolean isNoteNew(int index) throws DfException
    {
        return m_package.getRepeatingInt("a_note_seqno", index) == m_seqno;
    }

    public void addNote(String text, boolean persistent) throws DfException
    {
        IDfPersistentObject p = ensurePackage();
        p.appendString("r_note_writer", m_session.getLoginUserName());
        p.appendString("a_note_text", text == null ? "" : text);
        p.appendTime("a_note_date", new DfTime());
        p.appendInt("r_note_flag", persistent ? 3 : 2);
        p.appendInt("a_note_seqno", m_seqno);
        p.save();
    }

    public void removeNote(int index) throws DfException
    {
        IDfPersistentObject p = ensurePackage();
        p.remove("r_note_writer", index);
        p.remove("a_note_text", index);
        p.remove("a_note_date", index);
        p.remove("r_note_flag", index);
        p.remove("a_note_seqno", index);
        p.save();
    }
}
