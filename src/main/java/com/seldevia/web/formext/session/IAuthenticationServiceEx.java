package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;

import javax.servlet.http.HttpSession;

/**
 * Adds login with an opaque credential object, such as a delegated Kerberos credential, in place
 * of a password.
 */
public interface IAuthenticationServiceEx extends IAuthenticationService

{

   /**
    * Login the session using the supplied credential
    *
    * @param session    browser session
    * @param docbaseName the docbase name
    * @param domain     the credential domain
    * @param credential   the credential to authenticate the session against.
    *
    * @exception DfException if login fails
    */
   public void login(HttpSession session, String docbaseName, String domain, Object credential) throws DfException;

}
