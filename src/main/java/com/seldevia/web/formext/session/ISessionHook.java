package com.seldevia.web.formext.session;

import java.security.Principal;

/**
 * Callback interface to implement customizing session attributes for various modules
 */
public interface ISessionHook
{
  /**
   * Callback for application to return the authenticated user name.
   *
   * @return authenticated user name
   */
  String getUsername();


  /**
   * Returns a Principal object that has been created after the user logged in.
   *
   * @return principal
   */
  Principal getPrincipal();


  /**
   * Get the docbase that is used for this application ( or module ). 
   *
   * @return        docbaseName
   */
  String getDocbase();
}
