package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Repeats the authenticate and getLoginComponent signatures of IAuthenticationScheme without
 * extending it, so the two types are not interchangeable. It adds session-bound login and password
 * change; login declares PasswordExpiredException apart from DfException, letting callers handle
 * an expired password on its own.
 */
public interface IAuthenticationService
{
  /**
   * Implements the whole authentication progress.
   *
   * @param request
   * @param response
   * @param strServiceName
   * @return authentication result
   * @throws DfException
   */
  String authenticate(HttpServletRequest request, HttpServletResponse response, String strServiceName) throws DfException;

  /**
   * Returns login component which will use this service
   *
   * @param request
   * @param response
   * @param strServiceName
   * @param argList
   * @return the component
   */
  String getLoginComponent(HttpServletRequest request, HttpServletResponse response, String strServiceName, ArgumentList argList);

  /**
   * Re-authenticate the HttpSession
   *
   * @param session
   * @param strUserName
   * @param strPassword
   * @param strDocbase
   * @param strDomain
   * @throws PasswordExpiredException
   * @throws DfException
   */
  void login(HttpSession session, String strUserName, String strPassword, String strDocbase, String strDomain) throws PasswordExpiredException, DfException;

  /**
   * Change password for the user
   *
   * @param session
   * @param strUserName
   * @param strOldPassword
   * @param strNewPassword
   * @param strDocbase
   * @param strDomain
   * @throws DfException
   */
  void changePassword(HttpSession session, String strUserName, String strOldPassword, String strNewPassword, String strDocbase, String strDomain) throws DfException;
}
