// Stand-in for the forms engine: the comments control of a task form: the notes on the packages of the task's
// workflow, read and written through the repository client (task = the queue item named by the form's external
// context "queueItemId" or "objectId"). Notes are kept on each dmi_package as the workflow services keep them:
// r_note_writer, a_note_text, a_note_date, r_note_flag (0 or 1 written at the start, 2 or 3 by a task's performer;
// odd: persistent), a_note_seqno (the activity that wrote it).
// To the form a note is "new" (flag 2, or 3 when persistent) when written at the task's own activity.
package com.seldevia.xforms.engine.chiba;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.xforms.engine.XFormsContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;

public class TaskCommentsControl extends AbstractFormControl
{
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    interface SessionWork
    {
        Object run(IDfSession session) throws DfException;
    }

    /** A note on a package; changing it changes the stored note. */
    public class Note
    {
        private final TaskNote m_taskNote;
        private String m_text;
        private final String m_writer;
        private final boolean m_new;
        private boolean m_persistent;
        private final String m_creationDate;

        Note(TaskNote taskNote, String text, String writer, boolean isNew, boolean persistent, String creationDate)
        {
            m_taskNote = taskNote;
            m_text = text;
            m_writer = writer;
            m_new = isNew;
            m_persistent = persistent;
            m_creationDate = creationDate;
        }

        public String getText()
        {
            return m_text;
        }

        public void setText(final String text)
        {
            m_text = text;
            final int index = m_taskNote.m_notes.indexOf(this);
            update(new SessionWork()
            {
                public Object run(IDfSession session) throws DfException
                {
                    IDfPersistentObject pkg = session.getObject(m_taskNote.m_packageId);
                    pkg.setRepeatingString("a_note_text", index, text == null ? "" : text);
                    pkg.save();
                    return null;
                }
            });
        }

        public String getWriter()
        {
            return m_writer;
        }

        /** 0 kept, 1 kept and persistent, 2 new, 3 new and persistent. */
        public int getFlag()
        {
            return (m_new ? 2 : 0) + (m_persistent ? 1 : 0);
        }

        public void setPersistence(final boolean persistent)
        {
            m_persistent = persistent;
            final int index = m_taskNote.m_notes.indexOf(this);
            update(new SessionWork()
            {
                public Object run(IDfSession session) throws DfException
                {
                    IDfPersistentObject pkg = session.getObject(m_taskNote.m_packageId);
                    pkg.setRepeatingInt("r_note_flag", index, pkg.getRepeatingInt("r_note_flag", index) / 2 * 2 + (persistent ? 1 : 0));
                    pkg.save();
                    return null;
                }
            });
        }

        /** Creation date as yyyy-MM-dd'T'HH:mm:ss. */
        public String getCreationDate()
        {
            return m_creationDate;
        }
    }

    /** The notes of one package of the task. */
    public class TaskNote
    {
        final IDfId m_packageId;
        private final String m_packageName;
        private final String m_documentId;
        final List<Note> m_notes = new ArrayList<Note>();

        TaskNote(IDfId packageId, String packageName, String documentId)
        {
            m_packageId = packageId;
            m_packageName = packageName;
            m_documentId = documentId;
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

        /** Removes the last note of the package. */
        public void removeNote()
        {
            if (m_notes.isEmpty())
                return;
            final int index = m_notes.size() - 1;
            update(new SessionWork()
            {
                public Object run(IDfSession session) throws DfException
                {
                    IDfPersistentObject pkg = session.getObject(m_packageId);
                    for (String attr : new String[] {"r_note_writer", "a_note_text", "a_note_date", "r_note_flag", "a_note_seqno"})
                    {
                        if (index < pkg.getValueCount(attr))
                            pkg.remove(attr, index);
                    }
                    pkg.save();
                    return null;
                }
            });
            m_notes.remove(index);
        }
    }

    private List<TaskNote> m_taskNotes;
    private int m_seqno = -1;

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

    private void update(SessionWork work)
    {
        try
        {
            withSession(work);
        }
        catch (DfException e)
        {
            throw new IllegalStateException("Cannot change the notes of the task: " + e.getMessage(), e);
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
            m_taskNotes = new ArrayList<TaskNote>();
            withSession(new SessionWork()
            {
                public Object run(IDfSession session) throws DfException
                {
                    readNotes(session, taskId);
                    return null;
                }
            });
            return m_taskNotes;
        }
        catch (DfException e)
        {
            m_taskNotes = null;
            throw new IllegalStateException("Cannot read the notes of task " + taskId + ": " + e.getMessage(), e);
        }
    }

    private void readNotes(IDfSession session, String taskId) throws DfException
    {
        IDfPersistentObject item = session.getObject(new DfId(taskId));
        IDfPersistentObject workitem = session.getObject(item.getId("item_id"));
        m_seqno = workitem.getInt("r_act_seqno");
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
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        for (IDfId packageId : packageIds)
        {
            IDfPersistentObject pkg = session.getObject(packageId);
            String documentId = pkg.getValueCount("r_component_id") > 0 ? pkg.getRepeatingString("r_component_id", 0) : null;
            TaskNote taskNote = new TaskNote(packageId, pkg.getString("r_package_name"), documentId);
            int count = pkg.getValueCount("a_note_text");
            for (int i = 0; i < count; i++)
            {
                IDfTime date = i < pkg.getValueCount("a_note_date") ? pkg.getRepeatingTime("a_note_date", i) : null;
                boolean isNew = i < pkg.getValueCount("a_note_seqno") && pkg.getRepeatingInt("a_note_seqno", i) == m_seqno;
                boolean persistent = i < pkg.getValueCount("r_note_flag") && pkg.getRepeatingInt("r_note_flag", i) % 2 == 1;
                taskNote.m_notes.add(new Note(taskNote, pkg.getRepeatingString("a_note_text", i),
                    i < pkg.getValueCount("r_note_writer") ? pkg.getRepeatingString("r_note_writer", i) : "", isNew, persistent,
                    date == null || date.isNullDate() ? "" : format.format(date.getDate())));
            }
            m_taskNotes.add(taskNote);
        }
    }

    /** Adds a new note by the user to the package of the name. */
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
        final IDfId packageId = target.m_packageId;
        withSession(new SessionWork()
        {
            public Object run(IDfSession session) throws DfException
            {
                IDfPersistentObject pkg = session.getObject(packageId);
                pkg.appendString("r_note_writer", userName);
                pkg.appendString("a_note_text", text == null ? "" : text);
                pkg.appendTime("a_note_date", new DfTime());
                pkg.appendInt("r_note_flag", persistent ? 3 : 2);
                pkg.appendInt("a_note_seqno", m_seqno);
                pkg.save();
                return null;
            }
        });
        target.m_notes.add(new Note(target, text, userName, true, persistent, new SimpleDateFormat(DATE_PATTERN).format(new Date())));
    }
}
