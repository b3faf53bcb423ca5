/*
 * Decides whether the forward action is offered for a router task. It uses a cached
 * canCompleteTask argument when present; otherwise it loads the router task by objectId and calls
 * canCompleteTask on it.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ForwardRouterTaskActionPrecondition extends RouterTaskActionPreconditionHelper
        implements IActionPrecondition
{
    private static final String[] s_requiredParams = {"objectId"};

    public boolean queryExecute(String dest, IConfigElement config, ArgumentList args, Context context, Component component)
    {
        // We should try to use the cached data always
        boolean canExecute = false;

        String canCompleteStr  = args.get("canCompleteTask");

        // Only this one cached flag is checked, unlike the finish precondition. Any non-empty
        // value other than "true" in any letter case, such as "yes", disables the action without
        // loading the task.
        if (canCompleteStr != null && canCompleteStr.length() > 0)
        {
        	canExecute = Boolean.valueOf(canCompleteStr).booleanValue();
        	return canExecute;
        }
        // cached data is not available, we obtain the IRouterTask object given the objectId
        try
        {
        	String objectId = args.get("objectId");
            IRouterTask task = getRouterTask(component, objectId);
            canExecute = canCompleteTask(task);
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }

        return canExecute;
    }

    public String[] getRequiredParams()
    {
        // Returns a copy so callers cannot change the static array.
        return (String[]) s_requiredParams.clone();
    }
}
