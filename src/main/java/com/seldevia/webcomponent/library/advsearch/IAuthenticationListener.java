/*
 * Callback interface that receives an authentication result flag, along with either a smart list
 * definition or two location strings.
 */
package com.seldevia.webcomponent.library.advsearch;

import com.seldevia.fc.client.search.IDfSmartListDefinition;

public interface IAuthenticationListener
{

  public abstract void onAuthenticationComplete(boolean authSuccess, IDfSmartListDefinition queryDef);

  /**
   * Overload taking locations as plain strings; the interface does not define their format.
   */
  public abstract void onAuthenticationComplete(boolean authSuccess, String initialLocation, String locations);
}
