/*
 * Allows the edit-note action only for queue items whose queueItemState is acquired, ignoring
 * case. Any other or absent state blocks the action.
 */
package com.seldevia.webcomponent.library.workflow.editnote;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class EditTaskNotePrecondition
    implements IActionPrecondition
{

    public EditTaskNotePrecondition()
    {
    }

    /**
     * Both names are declared as required, though queryExecute reads only queueItemState.
     */
    public String[] getRequiredParams()
    {
        return (new String[] {
            "queueItemId", "queueItemState"
        });
    }

    public boolean queryExecute(String actionName, IConfigElement iconfigelement, ArgumentList arglist, Context context, Component component)
    {
        String queueItemState = arglist.get("queueItemState");
        // The null check makes a missing state return false instead of throwing.
        if(queueItemState != null && queueItemState.equalsIgnoreCase("acquired"))
            return true;
        else
            return false;
    }
}
