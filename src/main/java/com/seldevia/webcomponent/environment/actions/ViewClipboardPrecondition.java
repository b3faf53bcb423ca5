/*
 * Enables the view-clipboard action only when the calling component's clipboard holds at least one
 * item. The action name, definition, arguments and context are ignored.
 */
package com.seldevia.webcomponent.environment.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ViewClipboardPrecondition implements IActionPrecondition
{

    @Override
    public String[] getRequiredParams()
    {
        // Null means no arguments must be supplied.
        return null;
    }

    @Override
    public boolean queryExecute(String actionName, IConfigElement actionDef,  ArgumentList args, Context context, Component component)
    {
        boolean enable = false;

        // Unlike Link and Move, no lock or component-id checks are made here.
        if(component.getClipboard().hasItems())
        {
            enable = true;
        }

        return enable;
    }
}
