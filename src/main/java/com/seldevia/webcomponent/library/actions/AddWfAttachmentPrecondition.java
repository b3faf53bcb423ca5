/*
 * Enables adding a workflow attachment in one of two ways. Inside a task attachment component,
 * that component must be enabled, must support the action and must hold a task not acquired by
 * another user. Anywhere else, the repository only needs to know the dmi_wf_attachment type.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.attachment.TaskAttachment;

public class AddWfAttachmentPrecondition implements IActionPrecondition
{
    public AddWfAttachmentPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        // Returns an empty array, so no argument names are declared as required.
        return new String[0];
    }

    public boolean queryExecute(String actionId, IConfigElement cfg, ArgumentList args, Context context, Component comp)
    {
        boolean result = false;
        try
        {
            if(comp instanceof TaskAttachment)
            {
                TaskAttachment taskAttach = (TaskAttachment)comp;
                result = taskAttach.isEnabled() && taskAttach.isAddWfAttachmentSupported() && !taskAttach.isTaskAcquiredByAnotherUser();
            } else
            {
                IDfType attachType = comp.getDfSession().getType("dmi_wf_attachment");
                if(attachType != null)
                    result = true;
            }
        }
        catch(DfException dfex)
        {
            // A repository error during either check disables the action.
            result = false;
        }
        return result;
    }
}
