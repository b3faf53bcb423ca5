/*
 * Edits the notes of one package attachment kept in a StartWorkflowState, which is stored in
 * session state under the process id. onInit must locate that attachment before calling
 * super.onInit, because the base class fills its controls at once through the hooks. Every hook
 * works on the last note of m_attachment, and any existing note counts as appended.
 */
package com.seldevia.webcomponent.library.workflow.editnote;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.util.List;

public class EditStartNote extends EditNote
{

    public EditStartNote()
    {
    }

    public void onInit(ArgumentList arglist)
    {
        String processId = arglist.get("processId");
        String packageName = arglist.get("packageName");
        // A null result means nothing is stored under processId, and the dialog cannot run.
        StartWorkflowState startworkflowstate = (StartWorkflowState)SessionState.getAttribute(processId);
        if(startworkflowstate == null)
            throw new WrapperRuntimeException("Could not retrive StartWorkflowState object for process id: '" + processId + "'");
        List list = startworkflowstate.getAttachments();
        int attachmentCount = list.size();
        // Linear search over the attachments. The first one whose package name matches wins.
        for(int j = 0; j < attachmentCount; j++)
        {
            StartWorkflowState.AttachmentState attachmentstate = (StartWorkflowState.AttachmentState)list.get(j);
            if(attachmentstate.getPackageName().equals(packageName))
            {
                m_attachment = attachmentstate;
                break;
            }
        }

        if(m_attachment == null)
            throw new WrapperRuntimeException("Could not retrive AttachmentState object for package name: '" + packageName + "'");
        // Called last, because the base onInit invokes the hooks, which dereference m_attachment.
        super.onInit(arglist);
    }

    protected String getNoteText()
    {
        // With zero notes this would pass index -1. EditNote calls it only after hasAppendedNote
        // is true.
        return m_attachment.getNote(m_attachment.getNoteCount() - 1).getNoteText();
    }

    protected void appendNote(String noteText, boolean persistent)
    {
        m_attachment.appendNote(noteText, persistent);
    }

    protected boolean getNotePersistence()
    {
        return m_attachment.getNote(m_attachment.getNoteCount() - 1).isPersistent();
    }

    protected boolean hasAppendedNote()
    {
        // Any note counts, so add is refused once the attachment holds at least one note.
        return m_attachment.getNoteCount() > 0;
    }

    protected void removeNote()
    {
        m_attachment.removeNote(m_attachment.getNoteCount() - 1);
    }

    /**
     * Package-private, and set only by onInit.
     */
    StartWorkflowState.AttachmentState m_attachment;
}
