/*
 * Enables a topic command only when the topicStatus argument is 2, 3 or 4 and comment threads are
 * enabled in CollaborationService.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class TopicActionPrecondition
    implements IActionPrecondition
{

    public TopicActionPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList args, Context context, Component component)
    {
        boolean bEnable = false;
        String topicStatus = args.get("topicStatus");
        if(topicStatus != null && topicStatus.length() > 0)
        {
            // A non-numeric topicStatus makes the Integer constructor throw NumberFormatException,
            // while a missing or empty one simply leaves the command disabled.
            int topicStatusVal = (new Integer(topicStatus)).intValue();
            // The collaboration check runs only for the accepted statuses. For example, status 1
            // returns false without consulting the service.
            if(topicStatusVal == 3 || topicStatusVal == 4 || topicStatusVal == 2)
                if(CollaborationService.getInstance().isCommentThreadEnabled())
                    bEnable = true;
        }
        return bEnable;
    }
}
