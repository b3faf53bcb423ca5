/*
 * Both static hooks ignore their arguments, register or unregister nothing here, and always return
 * true.
 */
package com.seldevia.webcomponent.library.administration;

public class AdministrationService
{
  public static boolean registerAdminComponent(String strComponentId, String strLabel, String strDescription, String strHandlerClassName, String strIcon)
  {
    return true;
  }

  public static boolean unregisterAdminComponent(String strComponentId)
  {
    return true;
  }
}
