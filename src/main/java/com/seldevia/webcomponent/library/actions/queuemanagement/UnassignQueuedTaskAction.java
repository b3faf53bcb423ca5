/*
 * Enables the unassign action only when queueName is non-empty and differs from performer. For a
 * non-empty queue this is the opposite of the assign condition.
 */
package com.seldevia.webcomponent.library.actions.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class UnassignQueuedTaskAction implements IActionPrecondition
{
    public String[] getRequiredParams() 
    {
        // The framework must supply these three arguments, but queryExecute reads only performer
        // and queueName.
        return new String[] { "objectId", "performer", "queueName"};
    }

    public boolean queryExecute(String actionName, IConfigElement definition, ArgumentList args,
                                Context context, Component component)
    {
        String performer = args.get("performer");
        String queue = args.get("queueName");

        // For example, performer "jsmith" with queueName "claims" gives true. Equal values, or a
        // null or "" queueName, give false.
        if (queue != null && queue.length() > 0 &&
            !performer.equals(queue))
            return true;
        else
            return false;
    }
}
