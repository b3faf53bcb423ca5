/*
 * Decides whether an attribute action may run, using only the attributeinherited argument: only
 * the exact string "false" allows it, so a missing, empty or any other value denies the action.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class AttributeDeletePrecondition implements IActionPrecondition {
    public AttributeDeletePrecondition() {
    }

    // Return the argument keys that this precondition checker depends on.
    public String[] getRequiredParams() {
        return null;
    }

    public boolean queryExecute(String actionName, IConfigElement actionConfig, ArgumentList args, Context context, Component component) {
        boolean bAllowAction = false;

        String inherited = args.get("attributeinherited");
        if (inherited != null && inherited.length() > 0) {
            // The match is case-sensitive, so "False" or "FALSE" leaves the action denied.
            if (inherited.equals("false")) {
                bAllowAction = true;
            }
        }

        return bAllowAction;
    }
}
