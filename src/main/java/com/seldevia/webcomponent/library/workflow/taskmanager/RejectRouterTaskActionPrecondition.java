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

    /**
     * A non-empty canCompleteTask argument decides the result without loading the task. Otherwise
     * the task named by objectId is loaded and checked.
     */
    public boolean queryExecute(String s, IConfigElement iconfigelement, ArgumentList argumentlist, Context context, Component component)
    {
        boolean flag = false;
        String param = null;
        if((param = argumentlist.get("canCompleteTask")) != null && param.length() > 0)
        {
            // Boolean.valueOf is true only for "true" in any letter case. "yes" or "1" disables
            // the action.
            flag = Boolean.valueOf(param).booleanValue();
            return flag;
        }
        try
        {
            IRouterTask task = getRouterTask(component, argumentlist.get("objectId"));
            flag = canCompleteTask(task);
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return flag;
    }

    public String[] getRequiredParams()
    {
        // A copy is returned, so callers cannot change the shared array.
        return (String[])s_requiredParams.clone();
    }

    private static final String s_requiredParams[] = {
        "objectId"
    };

}
