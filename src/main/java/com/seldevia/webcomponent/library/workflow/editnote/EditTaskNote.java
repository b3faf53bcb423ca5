/*
 * Edits notes on one attachment of an inbox task, which is loaded by queue item id through a
 * client service. Every DfException is wrapped in WrapperRuntimeException. onInit loads the task
 * and attachment before super.onInit, so the base class can fill its controls through the hooks,
 * then hides the option panel for distribution-list tasks. Unlike EditStartNote, only a last note
 * still flagged new counts as appended, so older notes cannot be edited or removed here.
 */
package com.seldevia.webcomponent.library.workflow.editnote;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class EditTaskNote extends EditNote
{

    public EditTaskNote()
    {
    }

    public void onInit(ArgumentList arglist)
    {
        int i = 0;
        String queueItemId = arglist.get("queueItemId");
        boolean isDistributionListTask;
        try
        {
            // The task is read once, giving both the attachment for packageName and the
            // distribution-list flag.
            IWorkflowTask iworkflowtask = (IWorkflowTask)getTaskObject(queueItemId);
            m_attachment = iworkflowtask.getAttachment(arglist.get("packageName"));
            isDistributionListTask = iworkflowtask.isDistributionListTask();
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
        // Must follow the assignment of m_attachment, because the base onInit calls the hooks.
        super.onInit(arglist);
        if(isDistributionListTask)
        {
            // Distribution-list tasks hide the persistence options, so their notes keep whatever
            // the ALL radio defaults to.
            Panel panel = (Panel)getControl(OPTION_PANEL_CONTROL_NAME, Panel.class);
            panel.setVisible(false);
        }
    }

    protected String getNoteText()
    {
        try
        {
            return m_attachment.getNoteText(m_attachment.getNoteCount() - 1);
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    protected boolean getNotePersistence()
    {
        try
        {
            return m_attachment.getNotePersistence(m_attachment.getNoteCount() - 1);
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    protected boolean hasAppendedNote()
    {
        try
        {
            int lastNoteIndex = m_attachment.getNoteCount() - 1;
            // With 3 notes, index 2 is checked for isNoteNew. With 0 notes the index is -1, and
            // the result is false without calling isNoteNew.
            return lastNoteIndex >= 0 && m_attachment.isNoteNew(lastNoteIndex);
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    protected void removeNote()
    {
        try
        {
            m_attachment.removeNote(m_attachment.getNoteCount() - 1);
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    protected void appendNote(String noteText, boolean persistent)
    {
        try
        {
            m_attachment.addNote(noteText, persistent);
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    /**
     * Builds an inbox service from the local client and the HTTP-bound session manager, points it
     * at the current docbase, then fetches the task by its id.
     */
    protected ITask getTaskObject(String queueItemId)
        throws DfException
    {
        IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
        IDfClient idfclient = DfClient.getLocalClient();
        IInbox iinbox = (IInbox)idfclient.newService(IInbox.class.getName(), idfsessionmanager);
        iinbox.setDocbase(getCurrentDocbase());
        ITask itask = iinbox.getTask(new DfId(queueItemId), true);
        return itask;
    }

    private IWorkflowTaskAttachment m_attachment;
}
