/*
 * Enables the reassign action in every case except one: a non-empty queueName that equals
 * performer. That is exactly the case in which the assign, move and pull preconditions return
 * true.
 */
package com.seldevia.webcomponent.library.actions.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ReassignQueuedTaskAction implements IActionPrecondition
{
    public String[] getRequiredParams() 
    {
        // Only objectId is required, so queueName may be absent.
        return new String[] { "objectId" };
    }

    public boolean queryExecute(String actionName, IConfigElement definition, ArgumentList args,
                                Context context, Component component)
    {
        String performer = args.get("performer");
        String queue = args.get("queueName");

        // A null or "" queueName returns true without comparing. Performer "claims" with queueName
        // "claims" returns false.
        if (queue != null && queue.length() > 0 &&
            performer.equals(queue))
            return false;
        else
            return true;
    }
}
