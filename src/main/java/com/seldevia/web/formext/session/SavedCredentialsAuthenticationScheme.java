/*
 * Signs a user into a docbase with credentials saved by CredentialService, when the request has
 * auto-login on. authenticate drops auto-login for docbases in the saved-credential-disabled list,
 * then passes a stored non-empty user and password to AuthenticationService.login, returning the
 * docbase name on success and null otherwise.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ISession;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SavedCredentialsAuthenticationScheme implements IAuthenticationScheme
{
    /**
     * Attempts to authenticate the user using saved credentials if "auto-login" is turned on.
     * Returns the docbase name on login, otherwise null.
     */
	 public String authenticate(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String docbaseName)
	     throws DfException
	 {
	     String docbase = null;
	     ISession session = EnvironmentService.getEnvironment().getSessionContract();
	     CredentialService credService = CredentialService.getInstance();
	
	     boolean autoLogin = credService.getAutoLogin(httpRequest);
	     // Auto-login survives only for a non-empty docbase name, and is turned off when that name
	     // is in the disabled list, e.g. "hr" in ["hr","fin"].
	     if (autoLogin && docbaseName != null && docbaseName.length() > 0)
	     {
	         // Still need to check if docbase is in disabled list
	         String[] disabledDocbases = credService.getSaveCredentialDisabledDocbases();
	         if (disabledDocbases != null && disabledDocbases.length > 0)
	         {
	             List<String> disabledDocbaseList = Arrays.asList(disabledDocbases);
	             if (disabledDocbaseList.contains(docbaseName))
	                 autoLogin = false;
	         }
	     }
	
	     // Whenever this request skips auto-login, the flag is written back as true on the
	     // response.
	     if (autoLogin == false)
	         credService.setAutoLogin(httpResponse, true);
	
	     // A login also needs a session contract from the environment.
	     if (session != null && autoLogin && docbaseName != null && docbaseName.length() > 0)
	     {
	         CredentialService svc = CredentialService.getInstance();
	         String strUser = svc.getUsername(docbaseName);
	         String strPassword = svc.getPassword(docbaseName);
	         String strDomain = svc.getDomain(docbaseName);
	         // User and password must both be non-empty; the domain is passed as is and may be
	         // null.
	         if (strUser != null && strUser.length() > 0 && strPassword != null && strPassword.length() > 0)
	         {
	             AuthenticationService.getService().login(
	                 httpRequest.getSession(), docbaseName, strUser, strPassword, strDomain);

	             // Set only after login returns, so a DfException from login propagates and
	             // nothing is returned.
	             docbase = docbaseName;
	         }
	     }
	
	     return docbase;
	 }
   /**
     * Not used; always returns null.
     */
    public String getLoginComponent(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String docbaseName,
        ArgumentList clientInfo)
    {
        return null;
    }
}
