/*
 * queryExecute always returns false. execute returns true without reading its arguments, the
 * session or the completion map.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

public class ImportAction 
		implements IActionPrecondition, IActionExecution
{

    public ImportAction()
    {
    }

    public String[] getRequiredParams()
    {
        // Declares objectId as required, building a new array on each call.
        return new String[] {
            "objectId"
        };
    }

    public boolean queryExecute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component)
    {
    	return false;
    }

    public boolean execute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component, Map completionArgs)
    {
    	return true;
    }
}
