/*
 * Action precondition that vetoes its action in every case: queryExecute ignores all its arguments
 * and returns false, so any action configured with it can never run.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * An action precondition class used to unconditionally disable an action.
 */
public class ActionDisablerPrecondition implements IActionPrecondition
{
    /**
     * Constructs an instance of the class.
     */
    public ActionDisablerPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        // Signals that no parameters are required by returning null, not an empty array, so
        // callers reading this list receive null.
        return null;
    }

    public boolean queryExecute(String strAction,
                                IConfigElement precondition,
                                ArgumentList argumentList,
                                Context context,
                                Component component)
    {
        return false;
    }
}
