/*
 * Always enables the action and reports success from execute without doing any work itself; only
 * the "objectId" argument is declared required.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

public class ViewClipboardAction
    implements IActionPrecondition, IActionExecution
{

    public ViewClipboardAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String name, IConfigElement config, ArgumentList params, Context context, Component comp)
    {
        // No argument is inspected, so the precondition holds for every object.
        return true;
    }

    public boolean execute(String actionName, IConfigElement iconfigelement, ArgumentList arglist, Context context, Component component, Map map)
    {
        // Returning true reports success to the caller without reading the arguments.
        return true;
    }
}
