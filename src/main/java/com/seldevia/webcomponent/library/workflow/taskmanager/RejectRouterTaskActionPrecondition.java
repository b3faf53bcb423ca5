/*
 * Decides whether the reject action is offered for a router task. A non-empty "canCompleteTask"
 * argument answers directly: Boolean.valueOf turns any text other than "true" (in any case) into
 * false. Otherwise the task is loaded by "objectId" and the helper's canCompleteTask decides.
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

public class RejectRouterTaskActionPrecondition extends RouterTaskActionPreconditionHelper
    implements IActionPrecondition
{

    public RejectRouterTaskActionPrecondition()
    {
    }

    public boolean queryExecute(String actionName, IConfigElement iconfigelement, ArgumentList argumentlist, Context context, Component component)
    {
        boolean canReject = false;
        String canCompleteArg = null;
        // An empty argument counts as absent and leads to the task lookup.
        if((canCompleteArg = argumentlist.get("canCompleteTask")) != null && canCompleteArg.length() > 0)
        {
            canReject = Boolean.valueOf(canCompleteArg).booleanValue();
            return canReject;
        }
        try
        {
            IRouterTask task = getRouterTask(component, argumentlist.get("objectId"));
            canReject = canCompleteTask(task);
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return canReject;
    }

    public String[] getRequiredParams()
    {
        // A clone is returned so callers cannot change the shared array.
        return (String[])s_requiredParams.clone();
    }

    private static final String s_requiredParams[] = {
        "objectId"
    };

}
