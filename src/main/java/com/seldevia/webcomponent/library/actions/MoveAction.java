/*
 * Placeholder action pair: queryExecute always returns true and execute returns true without
 * reading any argument, session or completion map.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

public class MoveAction
    implements IActionPrecondition, IActionExecution
{

    public MoveAction()
    {
    }

    public String[] getRequiredParams()
    {
        // Declares objectId as the only required argument, building a new array on each call.
        return new String[] {
            "objectId"
        };
    }

    public boolean queryExecute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component)
    {
        return true;
    }

    public boolean execute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component, Map completionArgs)
    {
           return true;
    }
}
