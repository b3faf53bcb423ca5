/*
 * Enables the send-locator command by delegating entirely to DRLComponent.hasDRLActions, with the
 * objectId, the value of the type argument and the calling component.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.drl.DRLComponent;

public class SendLocatorPrecondition
    implements IActionPrecondition
{

    public SendLocatorPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {"objectId"});
    }

    public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList execParams, Context context, Component caller)
    {
        boolean enabled = false;
        String objectId = execParams.get("objectId");
        // The type argument is passed on as the docbase for the check. Neither value is validated
        // here, so null or empty values reach hasDRLActions unchanged.
        String searchDocbase = execParams.get("type");
        enabled = DRLComponent.hasDRLActions(objectId, searchDocbase, caller);
        return enabled;
    }
}
