package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * Precondition on an action, decided from the name, member and direct_member parameters.
 */
public class ProcessorInWorkQueuePrecondition implements IActionPrecondition
{
    private static final String[] s_requiredParams =
                                                      { "name", "member", "direct_member" };

    /**
     * standard method override from the interface
     * this is used to check whether the precondition holds.
     * @param actionName
     * @param actionConfig
     * @param parameters
     * @param context
     * @param component
     * @return  Result value
     */
    public boolean queryExecute(String actionName, IConfigElement actionConfig, ArgumentList parameters,
                                Context context, Component component)
    {
        boolean value = false;

        String name = parameters.get("name");
        String member = parameters.get("member");
        String director_member = parameters.get("direct_member");
        // No name gives false. A direct member gives true. An indirect-only member gives false. A
        // non-member gives true. Boolean.valueOf(null) is false, so a missing flag counts as
        // false.
        if (name == null || name.length() <= 0)
            value = false;
        else if (Boolean.valueOf(director_member).booleanValue())
            value = true;    // member true or false doesn't matter here
        else if (Boolean.valueOf(member).booleanValue())
            value = false;   // member is true, but direct_member is false, so no
        else
            value = true;

        return value;
    }

    /**
     * standard method override from the interface
     * this is used to check whether all required parameters exists for the
     * requested action.
     * @return String[]
     */
    public String[] getRequiredParams()
    {
        return s_requiredParams;
    }

    }
