/*
 * Adds overloads of the three login forms that also take the HTTP request, for callers that must
 * hand it to the authentication service.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * this interface takes HttpServletRequest as method parameter.
 */
public interface IAuthenticationServiceEx3 extends IAuthenticationServiceEx2 
{
   public void login(HttpSession session, String docbaseName, String userName, String password, String domain, HttpServletRequest httpRequest)
   throws DfException;
   
   public void login(HttpSession session, String docbaseName, String userName,  HttpServletRequest httpRequest) throws DfException;
   
   /**
    * The Kerberos scheme calls this overload, passing a delegated GSS credential, when the session
    * fix feature is on.
    */
   public void login(HttpSession session, String docbaseName, String domain, Object credential, HttpServletRequest httpRequest) throws DfException;
}
