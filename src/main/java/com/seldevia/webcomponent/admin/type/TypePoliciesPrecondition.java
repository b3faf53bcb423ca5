/*
 * Action precondition that allows the type-policies action only when
 * TSAdminUtils.isAppStorageAware reports true for the calling component's session, and asks for no
 * parameters.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.admin.utilities.TSAdminUtils;

public class TypePoliciesPrecondition
  implements IActionPrecondition
{
  public boolean queryExecute(String id, IConfigElement config, ArgumentList params, Context context, Component component)
  {
    return TSAdminUtils.isAppStorageAware(component.getDfSession());
  }
  
  public String[] getRequiredParams()
  {
    // An empty array tells the framework no arguments are needed before queryExecute runs.
    return new String[0];
  }
}
