/*
 * Interface for authentication keyed by a scheme name: one method authenticates a servlet request
 * and response, and the other returns a login component name as a String.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IAuthenticationScheme
{
  /**
   * Failures surface as the checked DfException.
   */
  String authenticate(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String strScheme) throws DfException;


  /**
   * Unlike authenticate, this takes an ArgumentList and declares no checked exception.
   */
  String getLoginComponent(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String strScheme, ArgumentList argList);
}
