/*
 * Makes the configured action execution inline-capable by also implementing IInlineCapableAction.
 * execute only delegates, so configuration reading, completion handling and messages all come
 * unchanged from the base class.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IInlineCapableAction;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

public class ConfiguredActionExecutionInline extends ConfiguredActionExecution
  implements IInlineCapableAction, IActionCompleteListener
{
  public boolean execute(String action, IConfigElement targetConfig, ArgumentList args, Context context, Component component, Map argMap)
  {
    // The base execute also removes the caller's listener from argMap and stores the call for
    // onComplete.
    boolean bSuccess = super.execute(action, targetConfig, args, context, component, argMap);
    return bSuccess;
  }
}
