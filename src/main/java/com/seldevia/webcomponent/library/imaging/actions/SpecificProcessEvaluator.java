/*
 * Evaluates to the string "true" when the arguments carry a non-empty templateId, and to "false"
 * otherwise; e.g. an absent or empty templateId gives "false". The other parameters are not
 * consulted.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class SpecificProcessEvaluator implements ILaunchComponentEvaluator
{

   public SpecificProcessEvaluator()
   {
   }

   public String evaluate(String action, String componentId, IConfigElement ae, ArgumentList args, Context context, Component cmp)
   {
      String ret = "false";

      String templateId = args.get("templateId");
      if ((templateId != null) && (templateId.length() > 0))
          ret = "true";
      return ret;
   }
}
