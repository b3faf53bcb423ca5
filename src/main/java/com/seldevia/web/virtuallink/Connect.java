package com.seldevia.web.virtuallink;

import com.seldevia.fc.client.DfAuthenticationException;
import com.seldevia.fc.client.DfDocbrokerException;
import com.seldevia.fc.client.DfIdentityException;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.IAuthenticationService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.formext.session.TrustedAuthenticatorUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Establishes a docbase connection in order to proceed with the virtual link
 * processing.  This component determines whether or not the user is currently
 * authenticated to the docbase and if not then it will attempt to establish an
 * anonymous session.  If no session can be established the user is sent to the
 * login component.  Otherwise all the necessary information to connect to the
 * docbase is packaged up and passed back to the VirtualLink servlet.
 * Redirect SubComponent to VirtualLink Servlet with:
 *  <arg-list>
 *    <arg>
 *      <name>redirectUrl</name>
 *      <value>eg:http://host.example:8080/wdk/servlet/virtuallink</value>
 *    </arg>
 *  </arg-list>
 * <b>Input Parameters</b>
 * <table border=1 cellpadding=2 cellspacing=0>
 * <tr>
 *      <th>Parameter</th>
 *  	<th>Data Type</th>
 * 		<th>Description</th>
 * </tr>
 * <tr>
 *  	<td>redirectUrl</td>
 *  	<td>String</td>
 * 		<td>The url to redirect to. (Eg: http://host.example:8080/wdk/servlet/virtuallink).</td>
 * </tr>
 * <tr>
 *  	<td>virtualLinkPath</td>
 *  	<td>String</td>
 * 		<td>The request virtual link path. </td>
 * </tr>
 * </table>
 * <b>Behaviour</b>
 * Establishes a docbase connection to pass to the VirtualLink servlet.
 * <b>External Config</b>
 * Reads the following configuration sections of this component:
 * defaultaccounts: Default Accounts
 * Indicates the account that the connect component will authenticate with in order
 * to pass the connection information to the VirtualLink servlet.
 * The account element is looked up in the context of the requested docbase; if it
 * is not found, the defaultaccount element is used.
 * rootpaths: the root paths used to resolve the virtual link path.
 * <table border=1 cellpadding=2 cellspacing=0>
 * <tr>
 *  	<th>Element Name</th>
 *  	<th>Required </th>
 * <tr>
 *  	<td>account(name)</td>
 * 		<td>Optional, multiple</td>
 * </tr>
 * <tr>
 *  	<td>defaultAccount(name)</td>
 * 		<td>Optional, application default</td>
 * </tr>
 * </table>
 */
public class Connect extends Component
{
    /**
     * The URL of the VirtualLink servlet
     */
    private static final String ARG_REDIRECT_URL = "redirectUrl";

    /**
     * The VirtualLink query string
     */
    private static final String ARG_VIRTUALLINK_PATH = "virtualLinkPath";

    /**
     * The name argument to send to the Login component indicates this component name
     */
    private static final String LOGIN_COMPONENT_NAME_ARG = "startComponent";

    /**
     * The page argument to send to the Login component indicating which page it should call upon login
     */
    private static final String LOGIN_COMPONENT_PAGE_ARG = "startPage";

    /**
     * The docbase argument to send to the Login component indicating which docbase we're connecting to
     */
    private static final String LOGIN_COMPONENT_DOCBASE_ARG = "docbase";

    /**
     * The recognized line separator character.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * @param   args ArgumentList
     */
    public void onInit(ArgumentList args)
    {
        // The redirect target must be present and point at this server before any docbase work
        // starts, so a bad argument fails fast with IllegalArgumentException instead of after a
        // session has been taken.
        super.onInit(args);
        String redirectUrl = args.get(ARG_REDIRECT_URL);
        if(redirectUrl == null || redirectUrl.length() == 0)
        {    throw new IllegalArgumentException("VirtualLinkConnect component: redirectUrl argument does not contain a value");
        }
        // Only a relative URL or an http/https URL whose host equals the request's server name
        // passes; this keeps the login ticket appended below from being sent to another host.
        if(!isSameServerUrl(redirectUrl))
        {    throw new IllegalArgumentException("VirtualLinkConnect component: redirectUrl argument does not refer to this server");
        }
        String virtualLinkPath = args.get(ARG_VIRTUALLINK_PATH);
        if(virtualLinkPath == null || virtualLinkPath.length() == 0)
        {  throw new IllegalArgumentException("VirtualLinkConnect component: virtualLinkPath argument does not contain a value");
        }

        String userName = null;
        String ticket = null;

        IDfSession session = null;
        IDfSessionManager sessionmgr = SessionManagerHttpBinding.getSessionManager();

        // grab the docbase from the masked docbase name
        String docbase = getDocbase(virtualLinkPath);
        // The prefix is built from the parsed docbase, so "/docbase:/folder/file.htm" becomes
        // "/folder/file.htm"; when the docbase came from a fallback the path does not start with
        // it and stays as given.
        String strippedOffDcmOrVirtualLinkPath;

        // virtual link path comes with "/<docbase>:"
        strippedOffDcmOrVirtualLinkPath = "/" + docbase + ":";

        //if the virtualLinkPath starts with <docbasename>:
        if (virtualLinkPath.startsWith(strippedOffDcmOrVirtualLinkPath)) {

            //then strip off the <docbasename>: from the path
            virtualLinkPath = virtualLinkPath.substring(strippedOffDcmOrVirtualLinkPath.length());

        }

		// Read once and used twice, by the anonymous lookup and for the rootpaths argument,
		// because the iterator given to the lookup is consumed.
		List rootPaths = getRootPaths();
		
        try
        {
            // if the user is not authenticated then attempt
            // to find an available session
            if (docbase == null || docbase.trim().length() == 0 || !isAuthenticated(docbase)) 
            {
                // at this point we should attempt to establish an anonymous session
                if(docbase != null &&  docbase.length() > 0)
                {
                    // The anonymous session is kept only if the requested object resolves under
                    // that account; otherwise it is null and the login page is shown.
                    session = getAnonymousAccountSession(docbase, sessionmgr, virtualLinkPath, rootPaths.iterator());
                }
                // for some reason an anonymous account wasn't found so show
                // the user the login box
                if(session == null)
                {
                    // A login jump replaces the redirect; returning here means no ticket or
                    // redirect is produced on this request.
                    showLogin(docbase, args);
                    return;
                }
            }

            // Reached both for an authenticated user and after an anonymous session was found, so
            // the current docbase is recorded either way.
            SessionManagerHttpBinding.setCurrentDocbase(docbase);

            // get the session from the manager
            try
            {
                // This fetches the session again through the manager, replacing the anonymous
                // one; the anonymous session is released once the new one is taken, so only the
                // one taken here is released in the finally block.
                IDfSession managerSession = sessionmgr.getSession(docbase);
                if(session != null)
                {
                    sessionmgr.release(session);
                }
                session = managerSession;
            }
            // Not authenticated to the application, so no ticket available
            catch(DfIdentityException ie){}

            // Stays null when no identity is registered, in which case username and ticket go out
            // as empty values.
            if(session != null)
            {
                // use the username from the session's login info in case we
                // allowed the application to log in using the anonymous account
                userName = session.getLoginInfo().getUser();
                ticket = session.getLoginTicket();
            }
        }
        catch(DfException dfe)
        {
            // A failure here is only traced; the redirect still happens, with whatever username
            // and ticket were already set, possibly none.
            Trace.error(this, "Virtual Link Connect component: Unable to acquire login ticket", dfe);
        }
        finally
        {
            if(session != null)
            {
                // Sessions from the manager must go back to it; this runs on the early return to
                // the login page as well.
                sessionmgr.release(session);
            }
        }

        // Need to construct a string containing the RootPaths subcomponent data
        // in the form of a list of root paths seperated by newlines
        StringBuffer sbRootPaths = new StringBuffer(""); 
        
        // Root path can be applied at a more general level. 
        // Hence, make root path have default value of "/"
        sbRootPaths.append("/" + LINE_SEPARATOR);
        
        // Entries of length 1 are skipped so "/" is not sent twice; an entry of length 0 is
        // skipped too.
        for(int index=0; index < rootPaths.size(); index++)
        {
            String rootPath = (String)rootPaths.get(index);
            // "/" has already been added above
            if(rootPath.length() > 1)
            {   sbRootPaths.append(rootPath).append(LINE_SEPARATOR);
            }
        }

        // Construct the URI
        StringBuffer uri = new StringBuffer(1024);
        uri.append(redirectUrl);

        // The domain is always sent empty; each value is URL-encoded so newlines in rootpaths
        // survive in the query string.
        appendUrlArgument(uri, "docbase", docbase);
        appendUrlArgument(uri, "domain", "");
        appendUrlArgument(uri, "username", userName);
        appendUrlArgument(uri, "ticket", ticket);
        appendUrlArgument(uri, "rootpaths", sbRootPaths.toString());
        try
        {
            ((HttpServletResponse)getPageContext().getResponse()).sendRedirect(uri.toString());
        }
        catch(IOException ioe)
        {   throw new WrapperRuntimeException("Connect component can not redirect to: " + uri.toString(), ioe);
        }
    }


    /**
     * Method used exclusively to retrieve all the root paths for this
     * application attribute configuration data type named: rootpaths
     * There can be multiple lines of configuration data of this type.
     *
     * @return list of Strings that represent root paths
     */
    private List getRootPaths()
    {
        List rootPaths = new ArrayList();
        // Returns an empty list, never null, when the rootpaths element is missing, so callers can
        // iterate without a check.
        IConfigElement rootPathElement = lookupElement("rootpaths");
        if (rootPathElement != null)
        {
            for (
                Iterator iter =
                    rootPathElement.getChildElements("rootpath"); iter.hasNext();
                )
            {
                IConfigElement currElem = (IConfigElement)iter.next();
                rootPaths.add(currElem.getValue());

            }
        }

        return rootPaths;
    }

    /**
     *
     * @param docbase String
     * @param sessionmgr IDfSessionManager
     * @param virtualLinkPath String
     * @param rootPathItr Iterator
     * @return IDfSession
     */
    private IDfSession getAnonymousAccountSession(String docbase, IDfSessionManager sessionmgr, String virtualLinkPath, Iterator rootPathItr)
        throws DfServiceException
    {
        IDfLoginInfo li = getAnonymousLoginInfo(docbase);
        IDfSession session = null;
        try
        {
            if(li != null)
            {
                // The session is taken under the anonymous identity and the manager's previous
                // identity is restored afterwards.
                session = getSessionUsingIdentity(li, sessionmgr, docbase);
                // Check whether the object exist and then return session
                VirtualLinkContent resolver =
                    ContentResolver.getDocbaseContent(session, virtualLinkPath, rootPathItr);
                
                // An anonymous session that cannot see the requested object is released and
                // dropped, so the caller falls back to login instead of redirecting with an
                // account that cannot read it.
                if (resolver == null || resolver.getSysObject() == null)
                {
                    sessionmgr.release(session);
                	session = null;
                }


            }
        }
        catch(DfAuthenticationException ae){session = null;} // Do nothing, the session was not successfully aquired
        catch(DfDocbrokerException de)
        {
            session = null; // Do nothing, the session was not successfully aquired
            // A docbroker that does not know the docbase is treated like a failed login: null is
            // returned so the login page is shown.
            if (Trace.VIRTUALLINK)
                    Trace.println("Unable to get Session for docbase " + docbase + ". Docbrokder does not know about this docbase.");
        }
        return session;
    }

    private boolean isSameServerUrl(String url)
    {
        try
        {
            URI target = new URI(url);
            String scheme = target.getScheme();
            // A URL with neither scheme nor authority, such as "/wdk/servlet/virtuallink", stays
            // on this server and is accepted.
            if(scheme == null && target.getRawAuthority() == null)
            {   return true;
            }
            // Any other scheme, or an authority with no scheme, is rejected.
            if(scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
            {   return false;
            }
            String host = target.getHost();
            String serverName = getPageContext().getRequest().getServerName();
            // Hosts compare case-insensitively; the port is not checked.
            return host != null && host.equalsIgnoreCase(serverName);
        }
        catch(URISyntaxException e)
        {   return false;
        }
    }

    private void appendUrlArgument(StringBuffer uri, String name, String value)
    {
        // The first argument gets '?' and the rest '&'; a redirectUrl that already has a query
        // string gets '&' from the start.
        if(uri.toString().indexOf("?") == -1)
        {  uri.append('?');
        }
        else
        {  uri.append('&');
        }
        uri.append(URLEncoderCache.getEncodedString(name));
        uri.append('=');
        uri.append(URLEncoderCache.getEncodedString(value));
    }

    /**
     * @param strippedOffDcmPath String
     * @return String
     */
    private String getDocbase(String strippedOffDcmPath)
    {
        String docbase = null;
        String strippedOffDcmOrVirtualLinkPath = strippedOffDcmPath;
        if (strippedOffDcmPath != null && strippedOffDcmPath.indexOf("://") > 0) {
            int iPathSeparator = strippedOffDcmPath.indexOf('/', strippedOffDcmPath.indexOf("://") + "://".length());
            if (iPathSeparator > 0) {
                strippedOffDcmOrVirtualLinkPath = strippedOffDcmPath.substring(iPathSeparator);
            }
        }
        //grab the docbase from the masked docbase name
        if (strippedOffDcmOrVirtualLinkPath != null) {
            int iSessionName = strippedOffDcmOrVirtualLinkPath.indexOf('/', 1);
            // The docbase is taken only when the first segment ends with ':'; "/docbase:/a" gives
            // "docbase", while "/:/a" and paths with no second slash give nothing.
            if (iSessionName > 1 && strippedOffDcmOrVirtualLinkPath.charAt(iSessionName - 1) == ':') {
                docbase = strippedOffDcmOrVirtualLinkPath.substring(1, iSessionName - 1);
            }
        }
        if(docbase == null)
        {
            // fall back to the current docbase
            docbase = SessionManagerHttpBinding.getCurrentDocbase();
            // otherwise use the configured authentication docbase
            if(docbase == null)
            {
                // The final fallback is the configured application authentication docbase, which
                // may itself be null.
                Context context = new Context();
                IConfigLookup looker = ConfigService.getConfigLookup();
                docbase = looker.lookupString("application.authentication.docbase", context);
            }
        }
        return docbase;
    }

    /**
     * Return true if the user has authenticated against the application.
     *
     * @return true of the user has previously authenticated false otherwise.
     */
    protected boolean isAuthenticated(String docbase)
    {
        boolean isAuthenticated = false;
        // An existing connection is trusted without asking the authentication service.
        if (SessionManagerHttpBinding.isConnectedToDocbase(docbase))
        {
            isAuthenticated = true;
        }
        else
        {
            IAuthenticationService authSvcClient = AuthenticationService.getService();
            try
            {
                String authenticatedDocbase = authSvcClient.authenticate((HttpServletRequest)getPageContext().getRequest(), (HttpServletResponse)getPageContext().getResponse(), docbase);
                // if authenticated && no special action required
                // CAUTION: it still does not guarantee that the user
                // has API connection for the docbase we are looking for
                if(authenticatedDocbase != null)
                {  isAuthenticated = authenticatedDocbase.equals(docbase);
                }
            }
            catch(DfException e){}
            // do nothing
        }
        return isAuthenticated;
    }

    /**
     * If anonymous credentials don't allow the application to connect
     * then we need to direct the user to a login page so that they can
     * login with their own credentials.  All arguments passed to this
     * component will be forwarded to the next page.
     *
     * @param    args    ArgumentList
     */
    private void showLogin(String docbase, ArgumentList args)
    {
        // Evaluate action redirections using the context and jump to
        // next component with this component's ID as argument.
        PageContext pageContext = getPageContext();
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
        ArgumentList extArgs = new ArgumentList( args );

        //Add the name argument containing this component name
        String componentName = getComponentId();
        // The login component returns to this component's start page with all original arguments,
        // so virtualLinkPath and redirectUrl are processed again after login.
        extArgs.add(LOGIN_COMPONENT_NAME_ARG, componentName);

        // Add a page argument indicating the next page to go to upon successful login.
        extArgs.add(LOGIN_COMPONENT_PAGE_ARG, "start");

        // Add in the docbase name
        extArgs.add(LOGIN_COMPONENT_DOCBASE_ARG, docbase);

        IAuthenticationService authSvcClient;
        authSvcClient = AuthenticationService.getService();
        // The original arguments, not the extended ones, are given to the authentication service
        // to choose the login component.
        String addressPage = authSvcClient.getLoginComponent(request, response, docbase, args);
        setComponentJump(addressPage, extArgs, getContext());
    }


    /**
    * Returns an IDfSession for the docbase obtained with the given login information.
    * The identity previously registered with the session manager for the docbase
    * is restored afterwards.
    *
    * @param  li        The credentials to pass to the api in order to authenticate.
    * @return          The IDfSession
    * @exception       DfServiceException
    */
    private IDfSession getSessionUsingIdentity(IDfLoginInfo li, IDfSessionManager sessionmgr, String docbase) throws DfServiceException
    {
        IDfSession retval = null;
        IDfLoginInfo oldIdentity = null;

        try
        {
            // The manager keeps one identity per docbase, so the current one is saved and restored
            // around the temporary anonymous identity.
            oldIdentity = sessionmgr.getIdentity(docbase);
            if (oldIdentity != null)
            {
                // clear the existing identity before setting the new one
                sessionmgr.clearIdentity(docbase);
            }
            sessionmgr.setIdentity(docbase, li);
            retval = sessionmgr.getSession(docbase);
            // Cleared right after the session is taken so the anonymous credentials do not remain
            // registered for other callers.
            sessionmgr.clearIdentity(docbase);

            // set identity back to its original state
            if(oldIdentity != null)
            {
                sessionmgr.setIdentity(docbase, oldIdentity);
            }
        }
        catch (DfServiceException exp)
        {
            // On failure, a refused login (DfAuthenticationException) included, the temporary
            // identity is cleared and the saved identity is put back.
            sessionmgr.clearIdentity(docbase);
            if(oldIdentity != null)
                sessionmgr.setIdentity(docbase, oldIdentity);
            throw exp;
        }
        return retval;
    }

    /**
     * Getting the login info from one of these places in order in the WDK
     * config file: [1] account (with a matching docbase name) [1a] account
     * (without a docbase name) [2] defaultaccount (with a matching docbase
     * name) [2a] defaultaccount (without a docbase name).
     *
     * @return IDfLoginInfo - iff a login info could be found, else null.
     */
    private IDfLoginInfo getAnonymousLoginInfo(String docbase)
    {
        String loginName = null;
        IDfLoginInfo li = null;

        // Get an account for the component based on the current docbase context.
        // Defaulting to "defaultaccount".
        // If the element has child elements new-pw then we can decrypt it with a java based utility.  If the
        // element has the older child element password then that one is decrypted instead.

        IConfigLookup looker = ConfigService.getConfigLookup();
        Context context = getContext();

        if (docbase != null && docbase.trim().length() > 0) {
            // A copy of the context carries the docbase, so account entries qualified by docbase
            // match first.
            context = new Context(getContext());
            context.set("docbase", docbase);
        }
        IConfigElement defaultAccountConfig = looker.lookupElement("component[id="
                + getComponentId() + "].defaultaccounts.account", context);
        // Try using "defaultaccounts.defaultaccount", if we could not use
        if (defaultAccountConfig == null)
            defaultAccountConfig = looker.lookupElement(
                    "component[id=" + getComponentId()
                            + "].defaultaccounts.defaultaccount", context);

        if (defaultAccountConfig != null)
        {
            // The username child must exist; a missing element fails here.
            loginName = defaultAccountConfig.getChildElement("username").getValue();

            if (loginName != null)
            {
                li = new DfLoginInfo();
                li.setUser(loginName);

                IConfigElement newPwElement =
                    defaultAccountConfig.getChildElement("new-pw");

                // new-pw holds a DES-encrypted value and is preferred; otherwise the password
                // child is decrypted with the other routine and must exist.
                if (newPwElement != null)
                {
                    // Decrypt the DES encrypted password in the xml file
                    try
                    {
                        li.
                            setPassword(TrustedAuthenticatorUtils.
                                        decryptByDES(
                                            newPwElement.getValue()));
                    }
                    catch (GeneralSecurityException e)
                    {
                        // Decryption failures become runtime exceptions and stop initialisation
                        // rather than falling back to login.
                        throw new WrapperRuntimeException(e);
                    }
                    catch (IOException e)
                    {
                        throw new WrapperRuntimeException(e);
                    }
                }
                else
                {
                    li.
                        setPassword(TrustedAuthenticatorUtils.
                                    decrypt(
                                        defaultAccountConfig.
                                        getChildElement("password").
                                        getValue()));
                }

                // Set the domain name if specified
                IConfigElement domainElement = defaultAccountConfig.getChildElement("domain");
                String domain = domainElement != null ? domainElement.getValue() : null;
                if (domain != null && domain.length() > 0)
                {
                    li.setDomain(domain);
                }
            }
        }
        return li;
    }
}
