/*
 * Allows the remove-component action only inside the vdmlist or vdmliststreamline components, and
 * never for the node flagged as the current virtual document node.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class RemoveComponentPrecondition implements IActionPrecondition
{
    private static final String[] s_requiredParams = {"objectId"};

    public String[] getRequiredParams()
    {
        return (String[]) s_requiredParams.clone();
    }

    public boolean queryExecute(String actionId, IConfigElement config, ArgumentList args, Context actionContext, Component containerComponent)
    {
        boolean exec = false;
        String isCurrentVdmNode = args.get("isCurrentVDMNode");
        // Only an exact, case-sensitive "true" blocks the action here; "TRUE" or any other value
        // falls through to the component check.
        if((isCurrentVdmNode != null) && (isCurrentVdmNode.equals("true")))
           return exec;
        // The id lookup depends on the global accessibility setting, and only the two list ids
        // compared below enable the action.
        String componentId = containerComponent.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());
        if(componentId.equals("vdmlist") || componentId.equals("vdmliststreamline"))
            exec = true;
        
        return exec;
    }
}
