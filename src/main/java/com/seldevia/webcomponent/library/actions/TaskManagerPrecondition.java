/*
 * Enables a task manager command whenever a non-empty objectId is passed; nothing else is checked.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class TaskManagerPrecondition
    implements IActionPrecondition
{

    public TaskManagerPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        // Returns a clone so callers cannot alter the shared static array.
        return (String[])s_requiredParams.clone();
    }

    public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList args, Context context, Component component)
    {
        boolean enabled = false;
        String objectId = args.get("objectId");
        if(objectId != null && objectId.length() > 0)
            enabled = true;
        return enabled;
    }

    /**
     * Single source of the required parameter names, copied on each request.
     */
    private static final String s_requiredParams[] = {
        "objectId"
    };

}
