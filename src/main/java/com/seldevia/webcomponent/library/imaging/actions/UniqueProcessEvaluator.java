/*
 * Answers the isuniqueprocess launch criterion with the string true or false.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class UniqueProcessEvaluator implements ILaunchComponentEvaluator
{
  public static String CRITERION = "isuniqueprocess";

  @Override
  public String evaluate(String sCriterion, String requiredValue, IConfigElement configElement, ArgumentList properties,
      Context context, Component component)
  {
    String retval = "false";

    // Any other criterion, including null, gets false; the name compare ignores case.
    if (sCriterion != null && sCriterion.equalsIgnoreCase(CRITERION))
    {
      String uniqueProcess = properties.get("uniqprocess");
      String templatId = properties.get("templateId");
      // A missing uniqprocess or templateId argument gives false.
      if ((uniqueProcess != null) && (templatId != null))
      {
        // retval = true if uniqueProcess = true and you have a templateId.
        if (uniqueProcess.equalsIgnoreCase("true") && templatId.length() > 0)
        {
          retval = "true";
        }
      }
    }
    return retval;
  }
}
