/*
 * Answers the contenttransfer criterion with the name of the content transfer mechanism that the
 * current environment reports, so launch configuration can choose a component by that mechanism.
 * Any other criterion, or an environment without a content transfer contract, yields null.
 */
package com.seldevia.web.env;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * An <code>ILaunchComponentEvaluator</code> for locating a
 * launch context based on the <code>IContentTransfer</code>
 * content transfer mechanism.
 */
public class ContentTransferLaunchComponentEvaluator implements ILaunchComponentEvaluator
{
   /**
    * The criterion which can be filtered on.
    */
   static public final String CRITERION = "contenttransfer";

   public ContentTransferLaunchComponentEvaluator()
   {
   }

   public String evaluate(String criterion,
                          String launch,
                          IConfigElement defaultConfig,
                          ArgumentList args,
                          Context context,
                          Component component)
   {
      String result = null;
      // The criterion is matched ignoring case. The launch, config, argument, context and
      // component parameters play no part in the result.
      if ((criterion != null) && criterion.equalsIgnoreCase(CRITERION))
      {
         IEnvironment env = EnvironmentService.getEnvironment();
         IContentTransfer service = env.getContentTransferContract();
         if (service != null)
            result = service.getContentTransferMechanism();
      }
      return result;
   }
}
