// Stand-in for the forms engine: the comments control of a task form: the notes on the packages of the task's
// workflow, read through the repository client (task = the queue item named by the form's external context
// "queueItemId" or "objectId"; notes: r_note_id / r_note_writer / r_note_flag of each dmi_package, texts are the
// contents of the dm_note objects).
package com.seldevia.xforms.engine.chiba;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.xforms.engine.XFormsContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;

public class TaskCommentsControl extends AbstractFormControl
{
    /** A note on a package; changes to a stored note are written to the repository. */
    public class Note
    {
        private String m_text;
        private final String m_writer;
        private int m_flag;
        private final String m_creationDate;
        private final IDfId m_packageId;
        private final IDfId m_noteId;

        Note(String text, String writer, int flag, String creationDate, IDfId packageId, IDfId noteId)
        {
            m_text = text;
            m_writer = writer;
            m_flag = flag;
            m_creationDate = creationDate;
            m_packageId = packageId;
            m_noteId = noteId;
        }

        public String getText()
        {
            return m_text;
        }

        public void setText(final String text)
        {
            m_text = text;
            try
            {
                withSession(new SessionWork()
                {
                    public Object run(IDfSession session) throws DfException
                    {
                        IDfSysObject note = (IDfSysObject) session.getObject(m_noteId);
                        note.setContent(contentOf(text));
                        note.save();
                        return null;
                    }
                });
            }
            catch (DfException e)
            {
                throw new IllegalStateException("Cannot change the note: " + e.getMessage(), e);
            }
        }

        public String getWriter()
        {
            return m_writer;
        }

        /** 0 kept, 1 carried on, 2 new, 3 new and carried on. */
        public int getFlag()
        {
            return m_flag;
        }

        /** A new note is carried on to the next tasks when persistent. */
        public void setPersistence(boolean persistent)
        {
            final int flag = m_flag >= 2 ? (persistent ? 3 : 2) : (persistent ? 1 : 0);
            m_flag = flag;
            try
            {
                withSession(new SessionWork()
                {
                    public Object run(IDfSession session) throws DfException
                    {
                        IDfPersistentObject pkg = session.getObject(m_packageId);
                        int count = pkg.getValueCount("r_note_id");
                        for (int i = 0; i < count; i++)
                        {
                            if (pkg.getRepeatingId("r_note_id", i).getId().equals(m_noteId.getId()))
                            {
                                pkg.setRepeatingInt("r_note_flag", i, flag);
                                pkg.save();
                                break;
                            }
                        }
                        return null;
                    }
                });
            }
            catch (DfException e)
            {
                throw new IllegalStateException("Cannot change the note: " + e.getMessage(), e);
            }
        }

        /** Creation date as yyyy-MM-dd'T'HH:mm:ss. */
        public String getCreationDate()
        {
            return m_creationDate;
        }

        IDfId getNoteId()
        {
            return m_noteId;
        }
    }

    static ByteArrayOutputStream contentOf(String text)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        return out;
    }

    /** The notes of one package of the task. */
    public class TaskNote
    {
        private final IDfId m_packageId;
        private final String m_packageName;
        private final String m_documentId;
        private final List<Note> m_notes;

        TaskNote(IDfId packageId, String packageName, String documentId, List<Note> notes)
        {
            m_packageId = packageId;
            m_packageName = packageName;
            m_documentId = documentId;
            m_notes = notes;
        }

        IDfId getPackageId()
        {
            return m_packageId;
        }

        public String getPackageName()
        {
            return m_packageName;
        }

        public String getDocumentId()
        {
            return m_documentId;
        }

        public List getNotes()
        {
            return m_notes;
        }

        /** Removes the last note of the package (in the repository too). */
        public void removeNote()
        {
            if (m_notes.isEmpty())
                return;
            int last = m_notes.size() - 1;
            final IDfId noteId = m_notes.get(last).getNoteId();
            try
            {
                withSession(new SessionWork()
                {
                    public Object run(IDfSession session) throws DfException
                    {
                        IDfPersistentObject pkg = session.getObject(m_packageId);
                        int count = pkg.getValueCount("r_note_id");
                        for (int i = count - 1; i >= 0; i--)
                        {
                            if (pkg.getRepeatingId("r_note_id", i).getId().equals(noteId.getId()))
                            {
                                pkg.remove("r_note_id", i);
                                if (i < pkg.getValueCount("r_note_writer"))
                                    pkg.remove("r_note_writer", i);
                                if (i < pkg.getValueCount("r_note_flag"))
                                    pkg.remove("r_note_flag", i);
                                break;
                            }
                        }
                        pkg.save();
                        session.getObject(noteId).destroy();
                        return null;
                    }
                });
            }
            catch (DfException e)
            {
                throw new IllegalStateException("Cannot remove the note: " + e.getMessage(), e);
            }
            m_notes.remove(last);
        }
    }

    interface SessionWork
    {
        Object run(IDfSession session) throws DfException;
    }

    public TaskCommentsControl(Element element, Container container)
    {
        super(element, container);
    }

    private XFormsContext context()
    {
        return (XFormsContext) getContainerObject().getProperty("context");
    }

    Object withSession(SessionWork work) throws DfException
    {
        XFormsContext context = context();
        if (context == null)
            throw new DfException("The form has no repository context");
        IDfSessionManager manager = context.getSessionManager();
        IDfSession session = manager.getSession(context.getDocbaseName());
        try
        {
            return work.run(session);
        }
        finally
        {
            manager.release(session);
        }
    }

    /** The id of the task (queue item) the form shows. */
    public String getTaskId()
    {
        XFormsContext context = context();
        if (context == null)
            return null;
        Object id = context.getExternalContext().get("queueItemId");
        if (id == null)
            id = context.getExternalContext().get("objectId");
        return id == null ? null : id.toString();
    }

    /** The state of the task: dormant, acquired, finished, paused (null when there is no task). */
    public String getTaskState()
    {
        final String taskId = getTaskId();
        if (taskId == null)
            return null;
        try
        {
            return (String) withSession(new SessionWork()
            {
                public Object run(IDfSession session) throws DfException
                {
                    IDfPersistentObject item = session.getObject(new DfId(taskId));
                    IDfPersistentObject workitem = session.getObject(item.getId("item_id"));
                    switch (workitem.getInt("r_runtime_state"))
                    {
                        case 0:
                            return "dormant";
                        case 1:
                            return "acquired";
                        case 2:
                            return "finished";
                        default:
                            return "paused";
                    }
                }
            });
        }
        catch (DfException e)
        {
            return null;
        }
    }

    private List<TaskNote> m_taskNotes;

    /** The notes of the task's packages (read once, then kept with the control). */
    public synchronized List getTaskNotes()
    {
        if (m_taskNotes != null)
            return m_taskNotes;
        final String taskId = getTaskId();
        if (taskId == null)
            return m_taskNotes = new ArrayList<TaskNote>();
        try
        {
            return m_taskNotes = (List<TaskNote>) withSession(new SessionWork()
            {
                public Object run(IDfSession session) throws DfException
                {
                    return readNotes(session, taskId);
                }
            });
        }
        catch (DfException e)
        {
            throw new IllegalStateException("Cannot read the notes of task " + taskId + ": " + e.getMessage(), e);
        }
    }

    private List<TaskNote> readNotes(IDfSession session, String taskId) throws DfException
    {
        IDfPersistentObject item = session.getObject(new DfId(taskId));
        IDfPersistentObject workitem = session.getObject(item.getId("item_id"));
        String workflowId = workitem.getId("r_workflow_id").getId();
        List<IDfId> packageIds = new ArrayList<IDfId>();
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id, r_workflow_id from dmi_package");
        IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
        try
        {
            while (coll.next())
            {
                if (workflowId.equals(coll.getId("r_workflow_id").getId()))
                    packageIds.add(coll.getId("r_object_id"));
            }
        }
        finally
        {
            coll.close();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        List<TaskNote> result = new ArrayList<TaskNote>();
        for (IDfId packageId : packageIds)
        {
            IDfPersistentObject pkg = session.getObject(packageId);
            List<Note> notes = new ArrayList<Note>();
            int count = pkg.getValueCount("r_note_id");
            for (int i = 0; i < count; i++)
            {
                IDfId noteId = pkg.getRepeatingId("r_note_id", i);
                IDfSysObject note = (IDfSysObject) session.getObject(noteId);
                String writer = i < pkg.getValueCount("r_note_writer") ? pkg.getRepeatingString("r_note_writer", i) : note.getOwnerName();
                int flag = i < pkg.getValueCount("r_note_flag") ? pkg.getRepeatingInt("r_note_flag", i) : 0;
                notes.add(new Note(text(note), writer, flag, format.format(note.getCreationDate().getDate()), packageId, noteId));
            }
            String documentId = pkg.getValueCount("r_component_id") > 0 ? pkg.getRepeatingString("r_component_id", 0) : null;
            result.add(new TaskNote(packageId, pkg.getString("r_package_name"), documentId, notes));
        }
        return result;
    }

    /** Adds a new note by the user to the package of the name (a dm_note object listed on the package). */
    public void addTaskNote(String packageName, final String userName, final String text, final boolean persistent) throws DfException
    {
        TaskNote target = null;
        for (Object o : getTaskNotes())
        {
            if (((TaskNote) o).getPackageName().equals(packageName))
                target = (TaskNote) o;
        }
        if (target == null)
            throw new DfException("The task has no package " + packageName);
        final IDfId packageId = target.getPackageId();
        final int flag = persistent ? 3 : 2;
        IDfId noteId = (IDfId) withSession(new SessionWork()
        {
            public Object run(IDfSession session) throws DfException
            {
                IDfSysObject note = (IDfSysObject) session.newObject("dm_note");
                note.setObjectName("note");
                note.setContentType("crtext");
                note.setContent(contentOf(text));
                note.save();
                IDfPersistentObject pkg = session.getObject(packageId);
                pkg.appendId("r_note_id", note.getObjectId());
                pkg.appendString("r_note_writer", userName);
                pkg.appendInt("r_note_flag", flag);
                pkg.save();
                return note.getObjectId();
            }
        });
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date());
        target.m_notes.add(new Note(text, userName, flag, now, packageId, noteId));
    }

    private static String text(IDfSysObject note) throws DfException
    {
        ByteArrayInputStream in = note.getContent();
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) > 0)
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
