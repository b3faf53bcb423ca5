/*
 * Enables the assign action for a queued task only when the queueName argument is non-empty and
 * equals the performer argument. Every other combination disables it.
 */
package com.seldevia.webcomponent.library.actions.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class AssignQueuedTaskAction implements IActionPrecondition
{
    public String[] getRequiredParams() 
    {
        // The framework must supply these three arguments, but queryExecute reads only performer
        // and queueName.
        return new String[] { "objectId", "performer", "queueName" };
    }

    public boolean queryExecute(String actionName, IConfigElement definition, ArgumentList args,
                                Context context, Component component)
    {
        String performer = args.get("performer");
        String queue = args.get("queueName");

        // For example, performer "claims" with queueName "claims" gives true. A null or ""
        // queueName gives false before performer is compared.
        if (queue != null && queue.length() > 0 &&
            performer.equals(queue))
            return true;
        else
            return false;
    }
}
