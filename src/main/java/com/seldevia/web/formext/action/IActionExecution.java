/*
 * Serializable contract for running a named action against a config element, argument list,
 * context and component. It returns a boolean result and also receives a map of completion
 * arguments, and getRequiredParams lists the parameter names an implementation declares.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.Serializable;
import java.util.Map;

public interface IActionExecution
    extends Serializable
{

    public static final String EXCEPTION_ON_COMPLETE = "exception";

    public abstract String[] getRequiredParams();

    public abstract boolean execute(String strAction, IConfigElement config, ArgumentList args, Context context, Component component, Map completionArgs);
}
