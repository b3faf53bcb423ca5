/*
 * Allows import everywhere except when the current component id is exactly vdmlist or
 * vdmliststreamline.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ImportPrecondition
    implements IActionPrecondition
{

    public ImportPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component)
    {
        boolean isSupported = true;
        // The component id is requested with the current all-accessibilities setting as its
        // argument.
        String componentId = component.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());
        // Both checks use case-sensitive equals, so any other id, including a differently cased
        // one, allows the action.
        isSupported = !componentId.equals("vdmlist") && !componentId.equals("vdmliststreamline");
        return isSupported;
    }
}
