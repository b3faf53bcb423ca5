/*
 * Matches the contenttransfer criterion by comparing the environment's current content transfer
 * mechanism with the filter value. It shares its criterion name with
 * ContentTransferLaunchComponentEvaluator.
 */
package com.seldevia.web.env;

import com.seldevia.web.formext.action.LaunchComponentFilter;

/**
 * A <code>LaunchComponentFilter</code> that tests
 * for specific CONTENTTRANSFER mechanisms.
 */
public class ContentTransferLaunchComponentFilter extends LaunchComponentFilter
{
   /**
    * The criterion which can be filtered on.
    */
   static public final String CRITERION = ContentTransferLaunchComponentEvaluator.CRITERION;

   public ContentTransferLaunchComponentFilter()
   {
   }

   @Override
   public boolean match(String criterion,
                        String filter)
   {
      boolean result = false;
      if ((criterion != null) && criterion.equalsIgnoreCase(CRITERION))
      {
         IEnvironment env = EnvironmentService.getEnvironment();
         IContentTransfer service = env.getContentTransferContract();
         Object list = null;
         if (service != null)
         {
            String mechanism = service.getContentTransferMechanism();
            // The comparison is exact and case-sensitive. A missing contract or mechanism, or any
            // other criterion, gives false.
            if (mechanism != null)
               result = mechanism.equals(filter);
         }
      }
      return result;
   }
}
