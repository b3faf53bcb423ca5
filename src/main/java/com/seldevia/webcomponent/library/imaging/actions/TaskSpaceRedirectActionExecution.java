/*
 * Runs the standard redirect action with an inline argument of false added to its arguments, and
 * returns the superclass result unchanged.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IInlineCapableAction;
import com.seldevia.web.formext.action.RedirectActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

public class TaskSpaceRedirectActionExecution extends RedirectActionExecution implements IInlineCapableAction
{
  public boolean execute(String actionName, IConfigElement configElement, ArgumentList args, Context context,
      Component component, Map actionParameterMap)
  {
    // The argument is added before super.execute so that the redirect sees it.
    args.add("inline", "false");
    boolean returnValue = super.execute(actionName, configElement, args, context, component, actionParameterMap);
    return returnValue;
  }
}
