/*
 * Allows an action unless the objectname argument names a system type, judged by the prefix dm_ or
 * dmi_. A missing or empty name leaves the action allowed.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class SystemTypePrecondition implements IActionPrecondition
{    
    public SystemTypePrecondition()
    {
    }

    // Return the argument keys that this precondition checker depends on.
    public String[] getRequiredParams()
    {
        return null;
    }

    public boolean queryExecute(String actionName, IConfigElement actionConfig, ArgumentList args, Context context, Component component)
    {
        // Starting as true means every path that does not match a system prefix allows the action.
        boolean                 bAllowAction = true;
        String                  objectName;
        
        objectName = args.get("objectname");
        if (objectName != null )
        {
            if (objectName.length() > 0)
            {
                // The prefixes are case-sensitive, so "dm_document" is refused while "DM_custom"
                // or "my_dm_type" is allowed.
                if (!objectName.startsWith("dm_") && !objectName.startsWith("dmi_"))
                    bAllowAction = true;
                 else
                     bAllowAction = false;
            }                 
        }
        return bAllowAction;
    }
}
