/*
 * Enables the "converttoshareable" action only when the "shareableprecondition" argument equals
 * "1"; every other action id, or any other argument value, gives false.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class TypeConvertPrecondition implements IActionPrecondition
{
    public String[] getRequiredParams()
    {
        return null;
    }

    public boolean queryExecute(String actionId, IConfigElement actionEntry, ArgumentList args, Context context, Component component)
    {
        boolean type_status = false;

        if (actionId.equals("converttoshareable"))
        {
            String type = args.get("shareableprecondition");
            // Exact string match, so values such as "true" or " 1" are rejected.
            if (type.equals("1"))
            {
                type_status = true;
            }
        }

        return type_status;
    }
}
