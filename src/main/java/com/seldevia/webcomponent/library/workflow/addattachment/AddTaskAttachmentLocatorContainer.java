/*
 * Extends the locator's commit so that, once the base commit succeeds, the first selected document
 * is put into one package of a workflow task. The task id and package name come from the objectId
 * and packageName init arguments. The task is loaded through an inbox service bound to the
 * session's manager and current docbase. The package is then found by name among the task's
 * attachments, and the document either joins the package's existing documents or replaces them.
 * Repository exceptions are rethrown as WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.workflow.addattachment;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.LinkedList;

/**
 * Locator container that adds the selected document to a package of a
 * workflow task.
 */
public class AddTaskAttachmentLocatorContainer extends LocatorContainer
{
    private String m_strTaskId;
    private String m_strPackageName;

    public AddTaskAttachmentLocatorContainer()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // Both values are captured once here and read later by updateAddedAttachment and
        // getTaskObject.
        m_strTaskId = args.get("objectId");
        m_strPackageName = args.get("packageName");

    }

    /**
     * Override to add the selected document to the task attachment.
     */
    public boolean onCommitChanges()
    {
        boolean successful = false;
        // The attachment is changed only when the base commit returns true, so a failed commit
        // leaves the task package as it was.
        if ((successful = super.onCommitChanges()))
        {
            updateAddedAttachment();
        }
        return successful;
    }

    protected void updateAddedAttachment()
    {
        try
        {
            String selectedId;
            // Nothing happens when no row was selected or when no package matches
            // m_strPackageName.
            if ((selectedId = readSelectedDocument()) != null)
            {
                IWorkflowTaskAttachment attachment = findAttachmentByName(m_strPackageName);
                if (attachment != null)
                {
                    // A status of 4 appends the document to those already in the package; any
                    // other status goes through handleInsertOptional, which replaces them.
                    if (attachment.getStatus() != 4)
                    {
                        handleInsertOptional(attachment, selectedId);
                    }
                    else
                    {
                        DfList docList = new DfList(1024, 1);
                        docList.append(new DfId(selectedId));
                        attachment.addDocuments(docList);
                    }
                }
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    protected IWorkflowTaskAttachment findAttachmentByName(String packageName) throws DfException
    {
        IWorkflowTaskAttachment retAttachment = null;
        ITask task = getTaskObject(m_strTaskId);
        if (task instanceof IWorkflowTask)
        {
            IDfList attachmentList = ((IWorkflowTask) task).getAttachments();
            // Returns the first attachment whose package name equals the argument, and null when
            // the task is not an IWorkflowTask or no name matches.
            for (int idx = 0, count = attachmentList.getCount(); idx < count; idx++)
            {
                IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) attachmentList.get(idx);
                if (attachment.getPackageName().equals(packageName))
                {
                    retAttachment = attachment;
                    break;
                }
            }
        }
        return retAttachment;
    }

    /**
     * Reads the new added documentId from the result set.
     */
    protected String readSelectedDocument()
    {
        String selectedId = null;
        LocatorItemResultSet records = (LocatorItemResultSet) getTopForm().getReturnValue("_locator_sel");
        // Only the first record of the result set is read; any further selected rows are ignored.
        if (records != null && records.first())
            selectedId = records.getObject("r_object_id").toString();
        return selectedId;
    }

    protected ITask getTaskObject(String taskId) throws DfException
    {
        IDfSessionManager dfsm = SessionManagerHttpBinding.getSessionManager();
        IInbox inbox = (IInbox) DfClient.getLocalClient().newService(IInbox.class.getName(), dfsm);
        inbox.setDocbase(getCurrentDocbase());
        return inbox.getTask(new DfId(taskId), true);
    }

    /**
     * Replaces the attachment's documents with the given one, keeping the new
     * notes at the end of the note list.
     */
    public static void handleInsertOptional(IWorkflowTaskAttachment attachment, String documentId) throws DfException
    {
        boolean newNoteFound = false;
        // Only the last note is tested, so if it is not new the documents are replaced and no
        // notes are carried over.
        if (attachment.getNoteCount() > 0)
            newNoteFound = attachment.isNoteNew(attachment.getNoteCount() - 1);
        if (!newNoteFound)
        {
            attachment.removeDocuments();
            DfList docList = new DfList(1024, 1);
            docList.append(new DfId(documentId));
            attachment.addDocuments(docList);
        }
        else
        {
            LinkedList noteList = new LinkedList();
            // Walks back from the last note while notes are new, collecting the trailing run in
            // reverse; for notes A (old), B (new), C (new), noteList becomes [C, B] and the loop
            // stops at A.
            for (int idx = attachment.getNoteCount() - 1; idx >= 0 && attachment.isNoteNew(idx); idx--)
                noteList.addLast(new Object[]
                { attachment.getNoteText(idx), attachment.getNotePersistence(idx) ? Boolean.TRUE : Boolean.FALSE });

            // The new notes' text and persistence flag are captured before the documents are
            // removed, and are re-added only after the new document is in place.
            attachment.removeDocuments();
            DfList docList = new DfList(1024, 1);
            docList.append(new DfId(documentId));
            attachment.addDocuments(docList);
            // The count is fixed before the loop because removeLast shrinks the list; popping from
            // the tail restores the original order, so [C, B] re-adds B and then C.
            for (int idx = 0, count = noteList.size(); idx < count; idx++)
            {
                Object pair[] = (Object[]) noteList.removeLast();
                attachment.addNote((String) pair[0], ((Boolean) pair[1]).booleanValue());
            }
        }
    }
}
