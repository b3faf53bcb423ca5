package com.seldevia.webcomponent.xforms.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import org.apache.commons.lang.StringUtils;

/**
 * Precondition script for creating new XForms document
 */
public class NewXFormsPrecondition implements IActionPrecondition
{

    /**
     * Return the arguments needed by this precondition
     * @return list of arguments
     */
    public String[] getRequiredParams()
    {
        // No arguments are declared, since the check below uses only the Java version.
        return new String[] {};
    }

    /**
     * Queries whether the action can be executed based on supplied parameters
     * @param strAction Action found on button control on the page.
     * @param config Context configuration element given in XML.
     * @param arg Arguments for the precondition.
     * @param context Context of the currently executing page.
     * @param component - Component that is processing the action
     * @return boolean if the enabled status of the control is to be TRUE/FALSE
     */
    public boolean queryExecute(String strAction, IConfigElement config, ArgumentList arg,
            Context context, Component component)
    {
        // The arguments, config and component are ignored. Only the running Java version decides.
        boolean execute = false;

        String javaVersion = System.getProperty("java.version");
        // For example "1.6.0" gives "1.6", which compares at or above "1.4" as text, so the action
        // is enabled.
        String javaMajorVersion = StringUtils.left(javaVersion, 3);

        // Execute only when Java version is at least 1.4
        if (javaMajorVersion.compareTo("1.4") >= 0)
        {
            execute = true;
        }

        return execute;
    }

}
