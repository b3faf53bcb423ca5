/*
 * Implements Kerberos single sign-on over SPNEGO. The constructor reads the kerberos_sso config
 * element into instance fields, and each request rechecks browser support. getLoginComponent
 * answers a browser with no token by sending a 401 Negotiate challenge and names the Kerberos
 * login component. authenticate takes the token from the client session or the Authorization
 * header, turns it into a service token, accepts it for the server's principal and logs in to a
 * docbase with the delegated credential. Both methods share the stored token and its accept or
 * reject mark in ClientSessionState, and a null return means this scheme does not handle the
 * request.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.util.ExceptionUtils;
import com.emc.documentum.kerberos.utility.AcceptResult;
import com.emc.documentum.kerberos.utility.KerberosUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

public class KerberosSSOAuthenticationScheme implements IAuthenticationScheme
{
    /**
     * Loading the configuration here means later config changes reach only browser support, which
     * canSupportKerberos recomputes on every call.
     */
    public KerberosSSOAuthenticationScheme()
    {
        initConfig();
    }

    private void initConfig()
    {
        IConfigElement icfgElement = ConfigService.getConfigLookup().lookupElement(KERBEROS_SSO_CONFIG_PATH, Context.getApplicationContext());
        // Without a kerberos_sso element the fields keep their defaults (disabled, unsupported,
        // null domain), so canSupportKerberos returns false for every request.
        if (icfgElement != null)
        {
            setEnabled(getKerberosEnabledConfig(icfgElement));
            setBrowserSupported(checkBrowserSupport(icfgElement));
            setKerberosDomain(getKerberosDomainConfig(icfgElement));
            setServerName(getServerName(icfgElement));
        }
    }

    public static String getKerberosDomainConfig(IConfigElement icfgElement)
    {
        // Null when the domain child is absent; a null domain makes canSupportKerberos fail, which
        // also keeps getSPN from calling toUpperCase on null.
        String domainName = icfgElement.getChildValue(KERBEROS_DOMAIN);
        return domainName;

    }

    public static String getServerName(IConfigElement icfgElement)
    {
        // A non-blank value here replaces the request's host name in the service principal built
        // by getSPN.
        String serverName = icfgElement.getChildValue(SERVER_NAME);
        return serverName;

    }

    /**
     * TODO: add support for Mac
     */
    public static Boolean checkBrowserSupport(IConfigElement icfgElement)
    {
        // Stays FALSE unless a configured version matches, so any platform other than Windows, or
        // a missing versions entry, yields FALSE.
        Boolean ret = Boolean.FALSE;
        ClientInfo clientInfo = ClientInfoService.getInfo();
        String strVersions = null;

        String strPlatformLookup = null;
        if (clientInfo.isPlatform(ClientInfo.WIN))
        {
            strPlatformLookup = "windows";
        }

        String strBrowserLookup = null;
        if (clientInfo.isBrowser(ClientInfo.MSIE))
        {
            strBrowserLookup = "ie";
        }
        else if (clientInfo.isBrowser(ClientInfo.FIREFOX))
            strBrowserLookup = "firefox";

        // supported browser versions are retrieved from the config element

        if (strPlatformLookup != null)
        {
            // The browser name is joined to "versions" with a dot, and when the browser
            // is neither IE nor Firefox the string "null" is used.
            strVersions = icfgElement.getDescendantValue("browsers." + strPlatformLookup + "." + strBrowserLookup + ".versions");

            if (strVersions != null)
            {
                // The versions entry is a comma-separated list, and each token is compared as a
                // string, character by character, with the client's browser version. For example,
                // browser version "8.0" against "6,7" gives "8.0".compareTo("6") > 0 on the first
                // token, so support is set and the loop stops.
                StringTokenizer tokenizer = new StringTokenizer(strVersions, delim);
                String token = null;
                while (tokenizer.hasMoreTokens())
                {
                    token = tokenizer.nextToken();
                    // supported if the browser version is at least one of the configured versions
                    int r = clientInfo.getBrowserVersion().compareTo(token);

                    if (r >= 0)
                    {
                        ret = Boolean.TRUE;
                        break;
                    }
                }

            }
        }

        return ret;
    }

    public static boolean getKerberosEnabledConfig(IConfigElement icfgElement)
    {
        boolean ret = false;
        String enabled = icfgElement.getChildValue(KERBEROS_ENABLED);
        // Only a value equal to "true", ignoring case, enables Kerberos; a missing child, empty
        // text or any other word leaves it disabled.
        if ((enabled != null) && (enabled.length() > 0) && enabled.equalsIgnoreCase("true"))
            ret = true;

        return ret;
    }

    public String authenticate(HttpServletRequest request, HttpServletResponse response, String docbase) throws DfException
    {
        // This check runs first because it recomputes browser support for the current client and
        // guarantees the non-null Kerberos domain that getSPN needs.
        if (!canSupportKerberos())
            return null;

        // Search for the token from browser possibly from a previous
        // negotiation
        String spnegoTkn = (String) ClientSessionState.getAttribute(KERBEROS_SPNEGO_TOKEN);
        if (spnegoTkn != null)
            traceMsg("Found SPNEGO token in client session");

        // A token saved by an earlier call takes precedence over the request header, so the same
        // token is used again until the client session drops it.
        if (spnegoTkn == null)
        {
            spnegoTkn = request.getHeader("Authorization");
        }

        if (spnegoTkn == null)
        {
            return null;
        }

        // Skips "Negotiate" plus one separator character (10 characters), leaving only the token
        // text after the scheme word.
        if (spnegoTkn.startsWith("Negotiate"))
            spnegoTkn = (String) spnegoTkn.substring("Negotiate".length() + 1);

        // NTLM tokens are turned away before anything is stored in the client session, so a later
        // call still finds no saved token.
        if (KerberosUtility.isNTLMToken(spnegoTkn.getBytes()))
        {
            traceMsg("Unsupported Token");
            return null;
        }

        traceMsg("Token type = SPNEGO");
        // The token is saved before the docbase check, so if that check fails no accept state is
        // recorded and getLoginComponent can still return the Kerberos login component.
        ClientSessionState.setAttribute("KerberosNegoSent", "true");
        ClientSessionState.setAttribute(KERBEROS_SPNEGO_TOKEN, spnegoTkn);

        // docbase passed may be empty
        if ((docbase == null) || (docbase.length() == 0))
        {
            // get configured default docbase
            docbase = getDocbase();
        }

        // Both the argument and the configured default can be empty, and without a docbase there
        // is nothing to log in to.
        if ((docbase == null) || (docbase.length() == 0))
        {
            traceMsg("Default docbase is null");
            return null;
        }

        traceMsg("Obtaining service token from SPNEGO");
        String serviceTkn = null;
        try
        {
            serviceTkn = KerberosUtility.getSTFromSpenegoToken(spnegoTkn);
        }
        catch (Exception e)
        {
            // Marking the token REJECT makes getLoginComponent return null from then on, instead
            // of offering the Kerberos login again for the same token.
            ClientSessionState.setAttribute(KERBEROS_SPNEGO_TOKEN_ACCEPT_STATE, SpnegoTokenState.REJECT);
            traceMsg("Failed to get service token from SPNEGO token :" + e.getMessage());
            traceMsg(ExceptionUtils.getFullStackTrace(e));
            return null;
        }

        String strSPN = getSPN(request);
        GSSCredential gssCred = null;
        try
        {
            traceMsg("Accepting service token for SPN " + strSPN);
            // The principal from getSPN must match the one the token was issued for; the delegated
            // credential taken from the result is what the docbase login receives.
            AcceptResult acceptResult = KerberosUtility.accept(strSPN, serviceTkn);
            // ACCEPT is recorded before the docbase login runs, so a login that throws DfException
            // still leaves the token marked as processed.
            ClientSessionState.setAttribute(KERBEROS_SPNEGO_TOKEN_ACCEPT_STATE, SpnegoTokenState.ACCEPT);
            gssCred = acceptResult.getDelegatedCred();

        }
        catch (GSSException e)
        {
            ClientSessionState.setAttribute(KERBEROS_SPNEGO_TOKEN_ACCEPT_STATE, SpnegoTokenState.REJECT);
            traceMsg("Failed to accept or delegate service token :" + e.getMessage());
            traceMsg(ExceptionUtils.getFullStackTrace(e));
            return null;
        }

        // This domain comes from the general authentication configuration, not from the Kerberos
        // domain used in the principal name.
        String domain = getDomain();
        traceMsg("Attempt to authenticate against docbase '" + docbase + "'");

        // pass the request along when the session fix feature is on
        if (Login.isSessFixFeature())
        {
            // With the session fix feature on, the service must implement
            // IAuthenticationServiceEx3 or the cast fails; this overload also hands over the
            // request.
            IAuthenticationServiceEx3 authServiceSF = (IAuthenticationServiceEx3) AuthenticationService.getService();
            authServiceSF.login(request.getSession(), docbase, domain, gssCred, request);
        }
        else
        {
            IAuthenticationServiceEx authService = AuthenticationService.getService();
            authService.login(request.getSession(), docbase, domain, gssCred);
        }

        // Reached only when login returns without throwing, so the client docbase is set, and
        // returned, only after a successful login.
        SessionManagerHttpBinding.setClientDocbase(docbase);
        traceMsg("Successfully authenticated against docbase '" + docbase + "'");
        return docbase;
    }

    // Builds the service principal name: HTTP/<server>@<DOMAIN>
    private String getSPN(HttpServletRequest request)
    {
        String strProtocol = SPN_CLASS_NAME;
        String fqName = request.getServerName();
        // A configured server name wins over the host the request arrived on, and a value that is
        // blank after trimming is ignored.
        if ((m_serverName != null) && (m_serverName.trim().length() > 0))
            fqName = m_serverName;
        // Example: server name appserver and domain corp give HTTP/appserver@CORP, since the realm
        // is upper-cased whatever case the config uses.
        String domain = getKerberosDomain().toUpperCase();

        StringBuffer buff = new StringBuffer();
        buff.append(strProtocol).append("/").append(fqName).append("@").append(domain);
        return buff.toString();
    }

    private String getDomain()
    {
        IConfigLookup lookup = ConfigService.getConfigLookup();
        String configDomain = "application.authentication.domain";
        // Looked up on every call rather than cached, and passed to login unchanged.
        return (String) lookup.lookupString(configDomain, Context.getApplicationContext());
    }

    private String getDocbase()
    {
        IConfigLookup lookup = ConfigService.getConfigLookup();
        return (String) lookup.lookupString("application.authentication.docbase", Context.getApplicationContext());
    }

    private boolean canSupportKerberos()
    {
        boolean retValue = false;

        // Browser support is recomputed here because it depends on the client of the current
        // request, while the enabled flag and domain come only from the constructor.
        IConfigElement icfgElement = ConfigService.getConfigLookup().lookupElement(KERBEROS_SSO_CONFIG_PATH, Context.getApplicationContext());
        if (icfgElement != null)
            setBrowserSupported(checkBrowserSupport(icfgElement));

        if (isEnabled() && isBrowserSupported() && (getKerberosDomain() != null))
            retValue = true;
        else
        {
            traceMsg("canSupportKerberos =" + retValue);
        }
        return retValue;
    }

    public String getLoginComponent(HttpServletRequest request, HttpServletResponse response, String docbase, ArgumentList outArgs)
    {
        if (!canSupportKerberos())
            return null;

        // Search for the token from browser possibly from a previous
        // negotiation
        // if this happens then most likely authentication against docbase
        // has failed.

        String spnegoTkn = (String) ClientSessionState.getAttribute(KERBEROS_SPNEGO_TOKEN);

        if (spnegoTkn == null)
        {
            if (KerberosSSOLogin.isNegotiationSent())
            {// this means KDC did not authenticate

                traceMsg("Negotiation sent = true");
                return null;
            }
            else
            {
                // send 401 response code to prompt the KERBEROS dialog
                traceMsg("Sending negotiation header to browser");
                // The method does not return after setting the challenge but falls through to the
                // state check, which returns the Kerberos login component id when no accept state
                // is stored.
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.setHeader("WWW-Authenticate", "Negotiate");

            }
        }

        // the token in the session was already accepted or rejected

        SpnegoTokenState tokenState = (SpnegoTokenState) ClientSessionState.getAttribute(KERBEROS_SPNEGO_TOKEN_ACCEPT_STATE);
        // An already processed token cannot be used again, so null hands off to another
        // scheme.
        if (SpnegoTokenState.ACCEPT.equals(tokenState) || SpnegoTokenState.REJECT.equals(tokenState))
        {
            traceMsg("Can not authenticate with already processed spnego token");
            return null;
        }

        // Reached when a token is saved or a challenge was just sent, and no accept or reject mark
        // exists for the token.
        return LOGIN_COMPONENT_ID;
    }

    public void traceMsg(String strMsg)
    {
        // Callers build the message string even when session tracing is off; only the printing is
        // skipped.
        if (Trace.SESSION)
        {
            Trace.println(getClass().getName() + ":" + strMsg);
        }
    }

    protected final boolean isEnabled()
    {
        return m_isKerberosEnabled;
    }

    protected final void setEnabled(boolean enabled)
    {
        // Only the two Boolean constants are stored, so unboxing in isEnabled never meets null.
        m_isKerberosEnabled = enabled ? Boolean.TRUE : Boolean.FALSE;
        traceMsg("Kerberos enabled :" + m_isKerberosEnabled);
    }

    protected final boolean isBrowserSupported()
    {
        return m_isBrowserSupported;
    }

    protected final void setBrowserSupported(Boolean browserSupported)
    {
        // Values come from checkBrowserSupport, which always returns TRUE or FALSE, so unboxing in
        // isBrowserSupported never meets null.
        m_isBrowserSupported = browserSupported;
        traceMsg("Browser Supported :" + m_isBrowserSupported);
    }

    protected final String getKerberosDomain()
    {
        return m_kerberosDomain;
    }

    protected final void setKerberosDomain(String kerberosDomain)
    {
        m_kerberosDomain = kerberosDomain;
        traceMsg("Kerberos domain = " + m_kerberosDomain);
    }

    protected final void setServerName(String serverName)
    {
        m_serverName = serverName;
        traceMsg("Server Name = " + m_serverName);
    }

    // kerberos settings and constants
    private Boolean m_isKerberosEnabled = Boolean.FALSE;
    /**
     * Instance state filled by initConfig, with browser support overwritten again on each
     * canSupportKerberos call.
     */
    private Boolean m_isBrowserSupported = Boolean.FALSE;
    private String m_kerberosDomain = null;
    private String m_serverName = null;
    private static final String LOGIN_COMPONENT_ID = "kerberos_sso_login";

    public static final String KERBEROS_SSO_CONFIG_PATH = "application.authentication.kerberos_sso";
    private static final String KERBEROS_ENABLED = "enabled";
    private static final String delim = ",";
    private static final String KERBEROS_DOMAIN = "domain";
    private static final String SERVER_NAME = "server_name";
    private static final String KERBEROS_SPNEGO_TOKEN = "KerberosSpnegoToken";
    /**
     * Key for the SpnegoTokenState of the saved token in ClientSessionState.
     */
    private static final String KERBEROS_SPNEGO_TOKEN_ACCEPT_STATE = "KerberosSpnegoTokenAcceptState";
    private static final String SPN_CLASS_NAME = "HTTP";

    /**
     * authenticate sets ACCEPT or REJECT, and getLoginComponent treats either one as a token
     * already used.
     */
    private static enum SpnegoTokenState
    {
        ACCEPT, REJECT
    };
}
