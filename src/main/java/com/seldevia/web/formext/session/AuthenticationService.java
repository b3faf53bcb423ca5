package com.seldevia.web.formext.session;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Logs the user in to the repositories (docbases). The authentication schemes configured for the
 * application (the <code>authenticationscheme</code> elements of the
 * <code>application.authentication</code> section, each the name of a class implementing
 * IAuthenticationScheme) are asked in turn to authenticate the user without a login page; when
 * none does, the login component of the first scheme that names one (else the default login
 * component) asks the user for credentials, which are set as the identity of the docbase in the
 * session manager bound to the HTTP session.
 */
public class AuthenticationService implements IAuthenticationServiceEx3
{
    /**
     * The configuration of the authentication.
     */
    private static final String AUTHENTICATION_CONFIG = "application.authentication";
    /**
     * Each element's value is the class name of an IAuthenticationScheme.
     */
    private static final String SCHEME_ELEMENT = "authenticationscheme";

    /**
     * The login component used when no scheme names one.
     */
    private static final String DEFAULT_LOGIN_COMPONENT = "login";

    /**
     * One instance per class loader, created on the first getService().
     */
    private static AuthenticationService s_service = null;

    /**
     * The configured schemes, in configuration order; read on first use.
     */
    private List m_schemes = null;

    protected AuthenticationService()
    {
    }

    /**
     * Returns the authentication service.
     */
    public static synchronized AuthenticationService getService()
    {
        // Synchronized, so concurrent first calls still create only one instance.
        if (s_service == null)
            s_service = new AuthenticationService();
        return s_service;
    }

    /**
     * Asks the configured schemes in turn to authenticate the user against the docbase (or a
     * docbase of their own when none is given).
     * @return the docbase the first successful scheme authenticated against, or null if none did
     */
    public String authenticate(HttpServletRequest request, HttpServletResponse response, String docbase) throws DfException
    {
        String authenticatedDocbase = null;
        // Stops at the first scheme that returns a docbase; later schemes are not asked. With no
        // schemes configured the result is null.
        for (Iterator it = getSchemes().iterator(); it.hasNext() && authenticatedDocbase == null; )
        {
            IAuthenticationScheme scheme = (IAuthenticationScheme)it.next();
            authenticatedDocbase = scheme.authenticate(request, response, docbase);
            if (authenticatedDocbase != null)
            {
                if (Trace.SESSION)
                    Trace.println("AuthenticationService: " + scheme.getClass().getName() + " authenticated against docbase '" + authenticatedDocbase + "'");
                // The authenticated docbase is recorded as connected and becomes the current one.
                SessionManagerHttpBinding.addConnectedDocbase(authenticatedDocbase);
                SessionManagerHttpBinding.setCurrentDocbase(authenticatedDocbase);
            }
        }
        return authenticatedDocbase;
    }

    /**
     * Returns the login component of the first configured scheme that names one, else the default
     * login component.
     */
    public String getLoginComponent(HttpServletRequest request, HttpServletResponse response, String docbase, ArgumentList args)
    {
        String loginComponent = null;
        // The first non-null answer wins. With no schemes, or none naming one, the default "login"
        // is used.
        for (Iterator it = getSchemes().iterator(); it.hasNext() && loginComponent == null; )
        {
            IAuthenticationScheme scheme = (IAuthenticationScheme)it.next();
            loginComponent = scheme.getLoginComponent(request, response, docbase, args);
        }
        if (loginComponent == null)
            loginComponent = DEFAULT_LOGIN_COMPONENT;
        return loginComponent;
    }

    /**
     * Logs the user in to the docbase with a password (or a login ticket).
     */
    public void login(HttpSession session, String docbase, String userName, String password, String domain)
        throws PasswordExpiredException, DfException
    {
        IDfLoginInfo loginInfo = new DfLoginInfo(userName, password);
        // A null or empty domain is not set on the login info.
        if (domain != null && domain.length() > 0)
            loginInfo.setDomain(domain);
        loginWithIdentity(docbase, loginInfo);
    }

    public void login(HttpSession session, String docbase, String userName, String password, String domain, HttpServletRequest request)
        throws DfException
    {
        login(session, docbase, userName, password, domain);
    }

    /**
     * Logs the user, whom the application server has already authenticated, in to the docbase by
     * user name alone; the docbase trusts the application through the trusted principal support.
     */
    public void login(HttpSession session, String docbase, String userName) throws DfException
    {
        // Refused before any principal or identity is touched.
        if (userName == null || userName.length() == 0)
            throw new DfException("No user name to log in to " + docbase);

        // The principal is installed before the session manager is given the principal name.
        MultiDocbasePrincipalSupport.install(new UserPrincipal(userName));
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        // Any earlier identity of the docbase is cleared first, so it takes no part in the login
        // by principal below.
        if (sessionManager.hasIdentity(docbase))
            sessionManager.clearIdentity(docbase);
        sessionManager.setPrincipalName(userName);

        // getting a session logs the principal in
        IDfSession dfSession = sessionManager.getSession(docbase);
        // The session only serves the login and is released at once. If getting it fails, the
        // DfException reaches the caller and the docbase is not recorded as connected.
        sessionManager.release(dfSession);
        connected(docbase);
    }

    public void login(HttpSession session, String docbase, String userName, HttpServletRequest request) throws DfException
    {
        login(session, docbase, userName);
    }

    /**
     * Logs in the user of a credential (such as a delegated Kerberos credential) that proves who the
     * user is; the user is logged in by name, as with login(session, docbase, userName).
     */
    public void login(HttpSession session, String docbase, String domain, Object credential) throws DfException
    {
        // The realm is stripped from the credential's name before logging in by name.
        String userName = getCredentialUserName(credential);
        if (Trace.SESSION)
            Trace.println("AuthenticationService: login of credential user '" + userName + "' (domain '" + domain + "') to docbase '" + docbase + "'");
        login(session, docbase, userName);
    }

    public void login(HttpSession session, String docbase, String domain, Object credential, HttpServletRequest request) throws DfException
    {
        login(session, docbase, domain, credential);
    }

    /**
     * Changes the password of the user in the docbase and keeps the new one as identity.
     */
    public void changePassword(HttpSession session, String userName, String oldPassword, String newPassword, String docbase, String domain)
        throws DfException
    {
        // The old password opens the session that changes it.
        IDfLoginInfo loginInfo = new DfLoginInfo(userName, oldPassword);
        if (domain != null && domain.length() > 0)
            loginInfo.setDomain(domain);
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        if (sessionManager.hasIdentity(docbase))
            sessionManager.clearIdentity(docbase);
        sessionManager.setIdentity(docbase, loginInfo);
        IDfSession dfSession = sessionManager.newSession(docbase);
        try
        {
            dfSession.changePassword(oldPassword, newPassword);
        }
        finally
        {
            // Runs whether or not the change succeeded. The session is released and the
            // old-password identity cleared, so a failed change leaves no identity for the
            // docbase.
            sessionManager.release(dfSession);
            sessionManager.clearIdentity(docbase);
        }
        // A second login with the new password sets the lasting identity and records the docbase
        // as connected.
        login(session, docbase, userName, newPassword, domain);
    }

    /**
     * Sets the identity of the docbase in the session manager and checks it against the docbase;
     * on failure the identity is cleared again.
     */
    private void loginWithIdentity(String docbase, IDfLoginInfo loginInfo) throws DfException
    {
        // Refused before the session manager is touched.
        if (docbase == null || docbase.length() == 0)
            throw new DfException("No docbase to log in to");

        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        // Any earlier identity is cleared so that the new login info takes its place.
        if (sessionManager.hasIdentity(docbase))
            sessionManager.clearIdentity(docbase);
        sessionManager.setIdentity(docbase, loginInfo);
        try
        {
            sessionManager.authenticate(docbase);
        }
        catch (DfException e)
        {
            // Clearing on failure keeps wrong credentials from staying as the docbase's identity.
            // The exception is passed on.
            sessionManager.clearIdentity(docbase);
            if (Trace.SESSION)
                Trace.println("AuthenticationService: login of '" + loginInfo.getUser() + "' to docbase '" + docbase + "' failed: " + e.getMessage());
            throw e;
        }
        // Only reached after a successful authenticate.
        connected(docbase);
    }

    /**
     * Records a successful login: the docbase is connected and becomes the current one.
     */
    private void connected(String docbase)
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        sessionManager.setLocale(LocaleService.getLocale().toString());
        SessionManagerHttpBinding.addConnectedDocbase(docbase);
        SessionManagerHttpBinding.setCurrentDocbase(docbase);
        if (Trace.SESSION)
            Trace.println("AuthenticationService: logged in to docbase '" + docbase + "'");
    }

    /**
     * Returns the user name of a credential: the name of its principal without the realm.
     */
    private static String getCredentialUserName(Object credential) throws DfException
    {
        if (credential == null)
            throw new DfException("No credential to log in with");
        String name;
        try
        {
            // GSSCredential.getName() can throw GSSException, which is caught below.
            if (credential instanceof org.ietf.jgss.GSSCredential)
                name = ((org.ietf.jgss.GSSCredential)credential).getName().toString();
            else if (credential instanceof Principal)
                name = ((Principal)credential).getName();
            else
                name = credential.toString();
        }
        catch (org.ietf.jgss.GSSException e)
        {
            throw new DfException("Failed to read the user of the credential", e);
        }
        int pos = name.indexOf('@');
        return pos > 0 ? name.substring(0, pos) : name;
    }

    /**
     * Returns the configured schemes, creating them on first use.
     */
    private synchronized List getSchemes()
    {
        // Synchronized, so the schemes are built once.
        if (m_schemes == null)
        {
            List schemes = new ArrayList();
            IConfigElement authentication = ConfigService.getConfigLookup().lookupElement(AUTHENTICATION_CONFIG, Context.getApplicationContext());
            if (authentication != null)
            {
                for (Iterator it = authentication.getChildElements(SCHEME_ELEMENT); it.hasNext(); )
                {
                    String className = ((IConfigElement)it.next()).getValue();
                    // Blank values are skipped, and class names are trimmed.
                    if (className == null || className.trim().length() == 0)
                        continue;
                    try
                    {
                        // Each class needs a public no-argument constructor. A failure, including
                        // a class not implementing IAuthenticationScheme, becomes a
                        // WrapperRuntimeException.
                        schemes.add((IAuthenticationScheme)Class.forName(className.trim()).newInstance());
                    }
                    catch (Exception e)
                    {
                        throw new WrapperRuntimeException("Failed to create the authentication scheme " + className, e);
                    }
                }
            }
            // Assigned only after every scheme was created. After a failure m_schemes stays null
            // and the next call tries again.
            m_schemes = schemes;
        }
        return m_schemes;
    }

    /**
     * The principal of a user whom the application server has authenticated.
     */
    private static class UserPrincipal implements Principal, Serializable
    {
        private final String m_strName;

        UserPrincipal(String name)
        {
            m_strName = name;
        }

        public String getName()
        {
            return m_strName;
        }

        public String toString()
        {
            // The string form is the bare user name.
            return m_strName;
        }
    }
}
