/*
 * Runs the remove-accessor action by handing every action argument back to the calling component
 * as one map, which the component reads under the return value key "permissions".
 */
package com.seldevia.webcomponent.library.accessoractions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoveAccessorAction implements IActionExecution
{
    public RemoveAccessorAction()
    {
    }

    public String[] getRequiredParams()
    {
        return new String[] {
            "accessorName"
        };
    }

    public boolean execute(String actionId, IConfigElement cfg, ArgumentList args, Context context, Component comp, Map actionParams)
    {
        if(comp != null)
        {
            // A new map is built on each call, keyed by argument name, holding the value that
            // args.get returns for that name.
            Map attrs = new HashMap();
            for(Iterator iterator = args.nameIterator(); iterator.hasNext();)
            {
                String argName = iterator.next().toString();
                Object argValue = args.get(argName);
                attrs.put(argName, argValue);
            }

            comp.setReturnValue("permissions", attrs);
        }
        // Returns true in all cases; when no component is given, nothing is recorded.
        return true;
    }
}
