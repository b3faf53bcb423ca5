/*
 * Enables an action according to ServerUtil.compareDocbaseVersion applied to the version value in
 * the action's configuration.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ServerUtil;

public class MinDocbaseVersionPrecondition
    implements IActionPrecondition
{

    public MinDocbaseVersionPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        // An empty array: no arguments are required.
        return (new String[0]);
    }

    public boolean queryExecute(String action, IConfigElement actionConfig, ArgumentList args, Context context, Component component)
    {
        // The version comes from the config element, not from the arguments, and the comparison
        // rule lives in ServerUtil.
        return ServerUtil.compareDocbaseVersion(actionConfig.getChildValue("version"));
    }
}
