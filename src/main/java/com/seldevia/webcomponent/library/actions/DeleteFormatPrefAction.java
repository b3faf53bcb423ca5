/*
 * Exposes a delete action that only works inside a FormatPreferencesSummary component. The
 * precondition offers the action only there, and execute passes the argument list to that
 * component's delete handler.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.environment.preferences.format.FormatPreferencesSummary;

import java.util.Map;

public class DeleteFormatPrefAction implements IActionExecution, IActionPrecondition {

    public DeleteFormatPrefAction(){}

    /**
     * Action has no required parameters besides those in the execute() signature.
     */
    public String[] getRequiredParams()
    {
        return new String[] {};
    }

    public boolean queryExecute(String actionName, IConfigElement action, ArgumentList arguments, Context context, Component component)
    {
        // Any other component, including null, gives false, so the action is not offered there.
        if (component instanceof FormatPreferencesSummary) {
            return true;
        }
        return false;
    }

    public boolean execute( String actionName,
                            IConfigElement actionElement,
                            ArgumentList arguments,
                            Context context,
                            Component component,
                            Map outParams)
    {
        // The same type test is repeated so that on any other component execute does nothing and
        // returns false.
        if (component instanceof FormatPreferencesSummary) {
            ((FormatPreferencesSummary) component).onClickDelete(arguments);
            return true;
        }
        return false;
    }
}
