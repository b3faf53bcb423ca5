/*
 * Contract answering, as a boolean from queryExecute, whether a named action may run given its
 * config element, arguments, context and component, plus the parameter names it declares.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public interface IActionPrecondition
{

    public abstract String[] getRequiredParams();

    public abstract boolean queryExecute(String strAction, IConfigElement config, ArgumentList args, Context context, Component component);
}
