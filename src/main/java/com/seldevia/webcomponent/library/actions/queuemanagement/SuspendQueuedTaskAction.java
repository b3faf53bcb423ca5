/*
 * Enables the suspend action only when the runtimeState argument is exactly the string "0" or "1".
 */
package com.seldevia.webcomponent.library.actions.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class SuspendQueuedTaskAction implements IActionPrecondition
{
    public String[] getRequiredParams() 
    {
        // runtimeState is the only argument read, so it is the only one required.
        return new String[] { "runtimeState"};
    }

    public boolean queryExecute(String actionName, IConfigElement definition, ArgumentList args,
                                Context context, Component component)
    {
        String runtimeState = args.get("runtimeState");

        // A missing runtimeState disables the action before the string comparisons below are
        // reached.
        if (runtimeState == null)
            return false;
        
        // Only runtime states 0 and 1 can be suspended.
        if ( !(runtimeState.equals("0") || runtimeState.equals("1")) )               
            return false;

        // Reached only for "0" or "1". Matching is exact string equality, so values such as " 1",
        // "01" or "2" return false above.
        return true;
    }
}
