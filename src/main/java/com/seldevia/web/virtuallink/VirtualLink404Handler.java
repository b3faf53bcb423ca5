/*
 * Serves repository documents for URLs that reached the container as 404 errors, with this servlet
 * acting as the error-page target. processRequest first sets aside real 404s, then builds a login
 * identity from request parameters and asks VirtualLinkAuthenticator for a repository session. If
 * no session comes back, it redirects to the WDK connect component and carries the original URL
 * along, so the user can log in and return. With a session, ContentResolver maps the link path,
 * relative to any root paths, to an object whose content file is streamed back. The repository
 * name and root paths are kept in the HTTP session so later links can leave them out, and every
 * failure ends in a status page from sendErrorPage.
 */
package com.seldevia.web.virtuallink;

import com.seldevia.fc.client.DfAuthenticationException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.content.DfContentTemporarilyUnavailableException;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfPasswordEncoder;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.servlet.ResponseHeaderControlFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class VirtualLink404Handler extends HttpServlet
{
    /**
     * Path prefixes that getRelativeVirtualLinkUri strips from the link, compared without regard
     * to case.
     */
    private static final String RIGHTSITE_APP_URL_1 = "/rightsite";
    private static final String RIGHTSITE_APP_URL_2 = "/rs-bin/rightsite.dll";
    private static final String CURRENT_DOCBASE = "com.seldevia.web.virtuallink.docbase";
    /**
     * Read by sendErrorPage. True is the default set in init and builds the localised HTML page;
     * false leaves the page body to the container through sendError.
     */
    private boolean m_bUseVirtualLinkErrorPage;
    public static final String SERVLET_NAME = "VirtualLink404Handler";
    public static final String LOGIN_COMPONENT_NAME = "/component/virtuallinkconnect";
    public static final String ARG_REDIRECT_URL = "redirectUrl";
    public static final String ARG_VIRTUALLINK_PATH = "virtualLinkPath";
    private static final int FILE_NOT_FOUND = 404;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int UN_AUTHORIZED = 401;
    /**
     * Not an HTTP status. processRequest passes -1 when content is temporarily unavailable, and
     * sendErrorPage answers it with 404 plus the temporary-unavailable text.
     */
    private static final int CONTENT_TEMPORARILY_UNAVAILABLE = -1;
    private static final String PARAM_FORMAT = "format";
    private static final String ARG_APPNAME = "appname";
    private static final String ARG_DOCBASE = "docbase";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_PASSWORD = "password";
    private static final String ARG_TICKET = "ticket";
    private static final String ARG_ROOTPATHS = "rootpaths";
    private static final String ARG_DOMAIN = "domain";
    private static final String ARG_ROOTPATHS_TABLE = "rptable";
    /**
     * Context parameter naming the WDK application used when no acceptable "appname" cookie is
     * present; if it is absent, the name falls back to "webtop".
     */
    private static final String ARG_DEFAULT_APP_NANE = "DefaultWdkAppName";
    private static final String ARG_USE_VIRTUALLINKERROR_PAGE = "UseVirtualLinkErrorPage";
    private static final String DEFAULT_APP_NAME = "webtop";
    /**
     * Separator for the "rootpaths" parameter. StringTokenizer treats each character as its own
     * delimiter, so with "\r\n" either character splits entries.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    protected static final String VIRTUALLINK_STRINGS = "com.seldevia.web.virtuallink.VirtualLinkNlsProp";

    public VirtualLink404Handler()
    {
    }

    /**
     * GET and POST run the same path; both methods are final, so a subclass cannot give them
     * different handling.
     */
    public final void doGet(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
        processRequest(httpservletrequest, httpservletresponse);
    }

    public final void doPost(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
        processRequest(httpservletrequest, httpservletresponse);
    }

    public final String getServletInfo()
    {
        return getServletConfig().getServletName();
    }

    /**
     * The switch comes from the web application's context parameters, not from this servlet's init
     * parameters. Boolean.valueOf yields true only for "true" in any case, so any other value,
     * such as "yes", turns the custom page off.
     */
    public void init(ServletConfig servletconfig)
        throws ServletException
    {
        super.init(servletconfig);
        m_bUseVirtualLinkErrorPage = true;
        String useErrorPage = servletconfig.getServletContext().getInitParameter("UseVirtualLinkErrorPage");
        if(useErrorPage != null)
            m_bUseVirtualLinkErrorPage = Boolean.valueOf(useErrorPage).booleanValue();
    }

    private void processRequest(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
        // Only a 404 error dispatch for a path outside the application's own folders counts as a
        // virtual link. Anything else, including a direct call without error attributes, gets a
        // plain 404 page.
        if(!isValid404Error(httpservletrequest))
        {
            sendErrorPage(httpservletrequest, httpservletresponse, 404);
            return;
        }
        IDfSession idfsession = null;
        try
        {
            // The identity is null unless a user name arrived together with a password or ticket;
            // the authenticator then falls back on whatever identity the session manager already
            // holds.
            IDfLoginInfo idfloginfo = getIdentity(httpservletrequest);
            boolean ticketPresent = hasTicket(httpservletrequest);
            idfsession = VirtualLinkAuthenticator.getDfSession(httpservletrequest, idfloginfo, getDocbaseName(httpservletrequest), ticketPresent);
            // A null session means there was no usable identity or no repository name, so the user
            // is sent to log in instead of seeing an error.
            if(idfsession == null)
                authenticateViaWdk(httpservletrequest, httpservletresponse);
            else
            {
                // The path passed here already has the context path, the RightSite prefix and any
                // "/repository:" segment removed.
                VirtualLinkContent virtuallinkcontent = ContentResolver.getDocbaseContent(idfsession, getVirtualLinkPath(httpservletrequest), getRootPaths(httpservletrequest));
                // An object without a sysobject means the path matched only part of the way; the
                // 404 page then shows the deepest repository path that does exist.
                if(virtuallinkcontent != null)
                    if(virtuallinkcontent.getSysObject() != null)
                    {
                        // The optional "format" parameter selects the rendition; sendObjectContent
                        // then reads the format and file path from this same content object.
                        ContentResolver.resolveContentFormat(virtuallinkcontent, getRequestParameter(httpservletrequest, "format"), idfsession);
                        sendObjectContent(httpservletresponse, virtuallinkcontent);
                    } else
                        sendErrorPage(httpservletrequest, httpservletresponse, HttpServletResponse.SC_NOT_FOUND, ContentResolver.getExistingDocbasePath(idfsession, virtuallinkcontent));
            }
        }
        catch(DfException dfexception)
        {
            if(Trace.VIRTUALLINK)
                Trace.error(this, "VirtualLink404Handler: Exception : ", dfexception);
            int statusCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            // The message-ID tests come before the instanceof test for temporary unavailability. A
            // temporarily-unavailable exception carrying one of these IDs therefore gets 401 or
            // 404, not the temporary page.
            if((dfexception instanceof DfAuthenticationException) || dfexception.getMessageId().equalsIgnoreCase("DM_SYSOBJECT_E_NO_READ_ACCESS"))
                statusCode = HttpServletResponse.SC_UNAUTHORIZED;
            else
            if(dfexception.getMessageId().equalsIgnoreCase("DM_SYSOBJECT_E_NO_CONTENT"))
                statusCode = HttpServletResponse.SC_NOT_FOUND; // a folder or other object without content is no document
            else
            if(dfexception instanceof DfContentTemporarilyUnavailableException)
                statusCode = -1;
            sendErrorPage(httpservletrequest, httpservletresponse, statusCode);
        }
        catch(Exception exception)
        {
            // Any other failure lands here and becomes 500, including a content file that cannot
            // be opened in sendObjectContent.
            if(Trace.VIRTUALLINK)
                Trace.error(this, "VirtualLink404Handler", exception);
            sendErrorPage(httpservletrequest, httpservletresponse, 500);
        }
        finally
        {
            // Runs on every path, including after the login redirect when the session is null.
            releaseDfSession(idfsession);
        }
    }

    /**
     * The password parameter arrives encoded and passes through DfPasswordEncoder.decode; a
     * non-empty ticket replaces it. Example: username=jdoe&ticket=T yields user "jdoe" with
     * password "T", while username alone yields null.
     */
    private IDfLoginInfo getIdentity(HttpServletRequest httpservletrequest)
    {
        IDfLoginInfo idfloginfo = null;
        String userName = getRequestParameter(httpservletrequest, "username");
        String domain = getRequestParameter(httpservletrequest, "domain");
        String password = null;
        String encodedPassword = getRequestParameter(httpservletrequest, "password");
        if(encodedPassword != null)
            password = DfPasswordEncoder.decode(encodedPassword);
        // a login ticket takes the place of the password
        String ticket = httpservletrequest.getParameter("ticket");
        if(ticket != null && ticket.length() > 0)
            password = ticket;
        if(userName != null && userName.length() > 0 && password != null)
        {
            idfloginfo = new DfLoginInfo();
            idfloginfo.setUser(userName);
            idfloginfo.setPassword(password);
            if(domain != null && domain.length() > 0)
                idfloginfo.setDomain(domain);
        }
        return idfloginfo;
    }

    /**
     * Hands the session back to the manager that produced it; a null session, or one without a
     * manager, is ignored.
     */
    private void releaseDfSession(IDfSession idfsession)
    {
        if(idfsession != null)
        {
            IDfSessionManager idfsessionmanager = idfsession.getSessionManager();
            if(idfsessionmanager != null)
                idfsessionmanager.release(idfsession);
        }
    }

    private void authenticateViaWdk(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
        throws IOException
    {
        String appName = getWdkAppName(httpservletrequest);
        doRedirect(httpservletrequest, httpservletresponse, appName);
    }

    /**
     * Builds "/<app>/component/virtuallinkconnect?redirectUrl=...&virtualLinkPath=...". With app
     * "webtop" and error URI "/vl/doc.txt", the redirect begins
     * "/webtop/component/virtuallinkconnect?redirectUrl=%2Fvl%2Fdoc.txt". The method is protected,
     * so a subclass may redirect elsewhere.
     */
    protected void doRedirect(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, String appName)
        throws IOException
    {
        // the URI and query as requested (still encoded): the redirect URL must stay a valid URL
        String errorRequestUri = (String)httpservletrequest.getAttribute("javax.servlet.error.request_uri");
        StringBuffer connectUrl = new StringBuffer();
        String prefix = connectUrl.toString();
        String requestUrl = prefix + errorRequestUri;
        if(Trace.VIRTUALLINK && requestUrl != null && requestUrl.length() > 0)
            Trace.println("VirtualLink404Handler: authenticateViaWdk:request url = " + requestUrl);
        // An empty app name puts the component path directly at the server root.
        connectUrl.append((appName.length() > 0 ? "/" + appName : "") + "/component/virtuallinkconnect");
        StringBuffer redirectUrl = new StringBuffer(256);
        redirectUrl.append(requestUrl);
        String queryString = httpservletrequest.getQueryString();
        if(queryString != null && queryString.length() > 0)
        {
            // Ticket, user name, password, repository and domain entries are dropped from the
            // query kept in the return URL, so they are not passed on in the connect URL.
            String filteredQuery = removeAuthInfo(queryString);
            if(filteredQuery != null && filteredQuery.length() > 0)
                redirectUrl.append("?").append(filteredQuery);
        } else
        {
            // With no query string, as in a POST, the "format" form parameter is carried over
            // explicitly.
            String format = httpservletrequest.getParameter("format");
            if(format != null && format.length() > 0)
                redirectUrl.append("?").append("format").append("=").append(format);
        }
        connectUrl.append("?").append("redirectUrl").append("=").append(URLEncoder.encode(redirectUrl.toString()));
        // virtualLinkPath gets the decoded, prefix-stripped path, unlike redirectUrl, which keeps
        // the raw URI.
        String virtualLinkUri = getRelativeVirtualLinkUri(httpservletrequest);
        connectUrl.append("&").append("virtualLinkPath").append("=").append(URLEncoder.encode(virtualLinkUri));
        if(Trace.VIRTUALLINK)
            Trace.println("VirtualLink404Handler: authenticateViaWdk:sendRedirect = " + connectUrl.toString());
        httpservletresponse.sendRedirect(connectUrl.toString());
    }

    /**
     * Decodes the error URI as UTF-8; URLDecoder also turns '+' into a space. If decoding fails,
     * the URI is returned still encoded.
     */
    private static String getServletErrorRequestUri(HttpServletRequest httpservletrequest)
    {
        String requestUri = (String)httpservletrequest.getAttribute("javax.servlet.error.request_uri");
        if(requestUri != null)
            try
            {
                requestUri = URLDecoder.decode(requestUri, "UTF-8");
            }
            catch(UnsupportedEncodingException unsupportedencodingexception)
            {
                Trace.println("javax.serlvet.error.request_uri could not be decoded using UTF-8");
            }
        return requestUri;
    }

    /**
     * Example: context "/vl" and URI "/vl/rightsite/repo1:/docs/a.txt" give "/repo1:/docs/a.txt".
     * A root context ("") is never stripped. Callers run only after isValid404Error has confirmed
     * that the error URI is non-null.
     */
    private static String getRelativeVirtualLinkUri(HttpServletRequest httpservletrequest)
    {
        String uri = getServletErrorRequestUri(httpservletrequest);
        String contextPath = httpservletrequest.getContextPath();
        if(contextPath.length() > 1 && uri.startsWith(contextPath))
            uri = uri.substring(contextPath.length());
        if(uri.toLowerCase().startsWith("/rightsite"))
            uri = uri.substring("/rightsite".length());
        else
        if(uri.toLowerCase().startsWith("/rs-bin/rightsite.dll"))
            uri = uri.substring("/rs-bin/rightsite.dll".length());
        return uri;
    }

    /**
     * Tokens are matched by prefix, so entries such as "usernameX=1" or "domains=a" are dropped
     * too. Each kept token is appended after an "&".
     */
    private String removeAuthInfo(String queryString)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(queryString, "&");
        StringBuffer filteredQuery = new StringBuffer(100);
        do
        {
            if(!stringtokenizer.hasMoreTokens())
                break;
            String token = stringtokenizer.nextToken();
            if(!token.startsWith("ticket") && !token.startsWith("username") && !token.startsWith("password") && !token.startsWith("docbase") && !token.startsWith("domain"))
            {
                filteredQuery.append("&");
                filteredQuery.append(token);
            }
        } while(true);
        return filteredQuery.toString();
    }

    /**
     * The context parameter gives the name, or "webtop" if it is missing. The first "appname"
     * cookie overrides it only when isAppNameSegment accepts its value, and the loop stops at that
     * cookie either way. getSession() creates an HTTP session if none exists.
     */
    protected String getWdkAppName(HttpServletRequest httpservletrequest)
    {
        String appName = httpservletrequest.getSession().getServletContext().getInitParameter("DefaultWdkAppName");
        if(appName == null || appName.length() < 1)
            appName = "webtop";
        Cookie acookie[] = httpservletrequest.getCookies();
        if(acookie != null && acookie.length > 0)
        {
            for(int i = 0; i < acookie.length; i++)
            {
                Cookie cookie = acookie[i];
                if(!cookie.getName().equals("appname"))
                    continue;
                if(isAppNameSegment(cookie.getValue()))
                    appName = cookie.getValue();
                break;
            }

        }
        if(Trace.VIRTUALLINK)
            Trace.println("VirtualLink404Handler: getWdkAppName:appname = " + appName);
        return appName;
    }

    /**
     * Accepts only a non-empty value with no slash, backslash, control character or DEL, so the
     * cookie can name just a single path segment in the redirect URL.
     */
    private static boolean isAppNameSegment(String name)
    {
        if(name == null || name.length() < 1)
            return false;
        for(int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if(c == '/' || c == '\\' || c < ' ' || c == '\u007f')
                return false;
        }
        return true;
    }

    private String getVirtualLinkPath(HttpServletRequest httpservletrequest)
    {
        String path = getRelativeVirtualLinkUri(httpservletrequest);
        if(Trace.VIRTUALLINKMATCHING)
            Trace.println("Virtual link request: " + path);
        // strip a leading "/docbase:" segment
        int slashIndex = path.indexOf('/', 1);
        // Example: for "/repo1:/docs/a.txt" the second slash is at 7 and character 6 is ':', so
        // the path becomes "/docs/a.txt". "/docs/a.txt" is left as is, because the character
        // before its second slash is 's'.
        if(slashIndex > 1 && path.charAt(slashIndex - 1) == ':')
            path = path.substring(slashIndex);
        return path;
    }

    /**
     * Relies on the container's error attributes. It needs status 404 and a request URI, and it
     * excludes three fixed probe paths and missing files in the application's own folders.
     */
    private boolean isValid404Error(HttpServletRequest httpservletrequest)
    {
        boolean valid = false;
        if(Trace.VIRTUALLINKREQUEST)
            logRequestDetails(httpservletrequest);
        Integer statusCode = (Integer)httpservletrequest.getAttribute("javax.servlet.error.status_code");
        if(statusCode != null)
        {
            String requestUri = (String)httpservletrequest.getAttribute("javax.servlet.error.request_uri");
            if((statusCode.intValue() == HttpServletResponse.SC_NOT_FOUND && requestUri != null && !requestUri.equals("/favicon.ico") && !requestUri.equals("/_vti_inf.html") && !requestUri.equals("/_vti_bin/shtml.exe/_vti_rpc") && !isApplicationFile(httpservletrequest, requestUri)))
                valid = true;
            else
            if(Trace.VIRTUALLINK)
                Trace.println("VirtualLink404Handler: Not a valid 404 error...");
        }
        return valid;
    }

    /**
     * A missing file in a folder of the application itself (a script such as /wdk/include/x.js,
     * also linked through the cache-control prefix /_rhc.../) is no virtual link: it answers 404.
     */
    private boolean isApplicationFile(HttpServletRequest httpservletrequest, String requestUri)
    {
        String path = ResponseHeaderControlFilter.restoreOriginalUrl(requestUri, httpservletrequest)
            .substring(httpservletrequest.getContextPath().length());
        // Example: "/wdk/include/x.js" has its last slash at 12, so "/wdk/include/" is looked up.
        // A top-level file such as "/x.js" has its slash at 0 and never counts as an application
        // file.
        int slashIndex = path.lastIndexOf('/');
        try
        {
            // getResource gives a non-null URL when that folder exists in the web application.
            return slashIndex > 0 && getServletContext().getResource(path.substring(0, slashIndex + 1)) != null;
        }
        catch(MalformedURLException e)
        {
            return false;
        }
    }

    private void sendErrorPage(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, int statusCode)
    {
        sendErrorPage(httpservletrequest, httpservletresponse, statusCode, null);
    }

    /**
     * A statusCode of -1 is sent as 404, while requestedCode keeps -1 so the temporary-unavailable
     * text is chosen.
     */
    private void sendErrorPage(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, int statusCode, String existingPath)
    {
        try
        {
            int requestedCode = statusCode;
            if(statusCode == -1)
                statusCode = HttpServletResponse.SC_NOT_FOUND;
            httpservletresponse.setStatus(statusCode);
            // If the response is already committed, only the status call is made and nothing is
            // written.
            if(httpservletresponse.isCommitted())
                return;
            // reset clears headers and buffered output, so the page is not mixed with earlier
            // partial content.
            httpservletresponse.reset();
            if(!m_bUseVirtualLinkErrorPage)
            {
                httpservletresponse.sendError(statusCode);
                return;
            }
            StringBuffer pageHtml = new StringBuffer(1024);
            String heading = statusCode + "";
            String body = "";
            // A partial path takes precedence, then the temporary case, then the keys
            // "MSG_<code>_HEAD" and "MSG_<code>_BODY", for example "MSG_401_HEAD". A missing
            // bundle or key throws and is only traced, which leaves the bare number as heading and
            // an empty body.
            try
            {
                Locale locale = httpservletrequest.getLocale();
                if(existingPath != null && existingPath.length() > 0)
                {
                    heading = getResourceString("MSG_PARTIAL_404_HEAD", locale);
                    body = MessageFormat.format(getResourceString("MSG_PARTIAL_404_BODY", locale), new Object[] {
                        existingPath
                    });
                } else
                if(requestedCode == -1)
                {
                    heading = getResourceString("MSG_TEMPORARY_404_HEAD", locale);
                    body = getResourceString("MSG_TEMPORARY_404_BODY", locale);
                } else
                {
                    heading = getResourceString("MSG_" + statusCode + "_HEAD", locale);
                    body = getResourceString("MSG_" + statusCode + "_BODY", locale);
                }
            }
            catch(Exception exception)
            {
                Trace.error(this, "VirtualLink404Handler", exception);
            }
            pageHtml.append("<html><head><title>" + statusCode + "</title></head><body><p><font face='Arial' size='4'>");
            pageHtml.append(heading);
            pageHtml.append("</font></p><hr/><p><font face='Arial' size='3'>");
            pageHtml.append(body);
            pageHtml.append("</font></p></body>");
            // Appends 10 runs of 50 spaces after the body, 500 spaces in all.
            for(int k = 0; k < 10; k++)
                pageHtml.append("                                                  ");

            pageHtml.append("</html>");
            httpservletresponse.setStatus(statusCode);
            httpservletresponse.setLocale(httpservletrequest.getLocale());
            httpservletresponse.setContentType("text/html");
            // The length set here is the page's character count.
            httpservletresponse.setContentLength(pageHtml.length());
            // getWriter throws IllegalStateException when this response's output stream was
            // already taken, and the page then goes out through that stream instead.
            try
            {
                PrintWriter printwriter = httpservletresponse.getWriter();
                printwriter.print(pageHtml.toString());
            }
            catch(IllegalStateException illegalstateexception)
            {
                ServletOutputStream servletoutputstream = httpservletresponse.getOutputStream();
                servletoutputstream.print(pageHtml.toString());
            }
            httpservletresponse.flushBuffer();
        }
        catch(IOException ioexception)
        {
            if(Trace.VIRTUALLINK)
                Trace.error(this, "VirtualLink404Handler", ioexception);
        }
    }

    /**
     * Traces the container's error attributes; outside an error dispatch, the URI comes from
     * getRequestURI.
     */
    private void logRequestDetails(HttpServletRequest httpservletrequest)
    {
        if(!Trace.VIRTUALLINKREQUEST)
        {
            return;
        } else
        {
            String statusCode = null;
            String message = null;
            String exceptionType = null;
            String requestUri = null;
            Object statusCodeAttr = httpservletrequest.getAttribute("javax.servlet.error.status_code");
            Object messageAttr = httpservletrequest.getAttribute("javax.servlet.error.message");
            Object exceptionTypeAttr = httpservletrequest.getAttribute("javax.servlet.error.exception_type");
            Throwable throwable = (Throwable)httpservletrequest.getAttribute("javax.servlet.error.exception");
            requestUri = (String)httpservletrequest.getAttribute("javax.servlet.error.request_uri");
            if(requestUri != null)
                Trace.println("VirtualLink404Handler:Request: Uri = " + requestUri);
            else
            {
                requestUri = httpservletrequest.getRequestURI();
                Trace.println("VirtualLink404Handler:Request: Uri = " + requestUri);
            }
            if(statusCodeAttr != null)
                statusCode = statusCodeAttr.toString();
            if(statusCode != null)
                Trace.println("VirtualLink404Handler:Request: Error Status Code = " + statusCode);
            if(messageAttr != null)
                message = messageAttr.toString();
            if(message != null)
                Trace.println("VirtualLink404Handler:Request: Error Message = " + message);
            if(exceptionTypeAttr != null)
                exceptionType = exceptionTypeAttr.toString();
            if(exceptionType != null)
                Trace.println("VirtualLink404Handler:Request: Exception Type = " + exceptionType);
            if(throwable != null)
                Trace.error(this, "VirtualLink404Handler", throwable);
            return;
        }
    }

    /**
     * Turns an empty parameter into null, so callers only need to test for null.
     */
    static String getRequestParameter(HttpServletRequest httpservletrequest, String name)
    {
        String decoded = null;
        String value = httpservletrequest.getParameter(name);
        if(value != null && value.length() > 0)
            decoded = value;
        return decoded;
    }

    /**
     * A "rootpaths" parameter replaces the stored list for this repository and application;
     * without one, the stored list is used. Example: "/Cab1\n/Cab2" on a '\n' system yields
     * "/Cab1" and "/Cab2", and empty entries vanish. No list at all gives an empty iterator.
     */
    private Iterator getRootPaths(HttpServletRequest httpservletrequest)
    {
        String rootPaths = getRequestParameter(httpservletrequest, "rootpaths");
        if(rootPaths != null)
            setRootPathsInSession(httpservletrequest, rootPaths);
        else
            rootPaths = getRootPathsFromSession(httpservletrequest);
        ArrayList rootPathList = new ArrayList();
        if(rootPaths != null)
        {
            StringTokenizer stringtokenizer = new StringTokenizer(rootPaths, LINE_SEPARATOR);
            while(stringtokenizer.hasMoreTokens()) 
                rootPathList.add(stringtokenizer.nextToken());
        }
        return rootPathList.iterator();
    }

    private String getRootPathsFromSession(HttpServletRequest httpservletrequest)
    {
        String rootPaths = null;
        String docbase = getDocbaseName(httpservletrequest);
        String appName = getWdkAppName(httpservletrequest);
        // The key joins repository and application, for example "repo1.webtop", and is looked up
        // in the session's "rptable" map.
        String key = docbase + "." + appName;
        HashMap rootPathTable = (HashMap)httpservletrequest.getSession().getAttribute("rptable");
        if(rootPathTable != null)
            rootPaths = (String)rootPathTable.get(key);
        return rootPaths;
    }

    /**
     * The key here uses only the repository named in the request, not the session fallback that
     * getDocbaseName adds.
     */
    private void setRootPathsInSession(HttpServletRequest httpservletrequest, String rootPaths)
    {
        String docbase = getDocbaseFromRequest(httpservletrequest);
        String appName = getWdkAppName(httpservletrequest);
        String key = docbase + "." + appName;
        HttpSession httpsession = httpservletrequest.getSession();
        HashMap rootPathTable = (HashMap)httpsession.getAttribute("rptable");
        // The map is created under the session lock with a second check, so two concurrent first
        // requests share one map.
        if(rootPathTable == null)
            synchronized(httpsession)
            {
                rootPathTable = (HashMap)httpsession.getAttribute("rptable");
                if(rootPathTable == null)
                {
                    rootPathTable = new HashMap();
                    httpsession.setAttribute("rptable", rootPathTable);
                }
            }
        rootPathTable.put(key, rootPaths);
    }

    /**
     * The MIME type comes from the resolved format, and a blank one becomes text/plain. Status 200
     * is set before any bytes are sent.
     */
    private void sendObjectContent(HttpServletResponse httpservletresponse, VirtualLinkContent virtuallinkcontent)
        throws DfException, IOException
    {
        String mimeType = virtuallinkcontent.getFormat().getMIMEType();
        if(mimeType == null || mimeType.trim().equals(""))
            mimeType = "text/plain";
        httpservletresponse.setStatus(HttpServletResponse.SC_OK);
        httpservletresponse.setContentType(mimeType);
        String filePath = virtuallinkcontent.getFilePath();
        File file = new File(filePath);
        // Opening the file happens before the try, so a missing file throws here without any
        // content having been written.
        FileInputStream fileinputstream = new FileInputStream(file);
        try
        {
            OutputStream outputstream = httpservletresponse.getOutputStream();
            byte buffer[] = new byte[2048];
            // Copies in 2048-byte chunks and flushes after each one; read returns -1 at end of
            // file, which ends the loop. The finally block closes the input even if writing fails.
            for(int bytesRead = fileinputstream.read(buffer); bytesRead >= 0; bytesRead = fileinputstream.read(buffer))
            {
                outputstream.write(buffer, 0, bytesRead);
                outputstream.flush();
            }

            outputstream.flush();
        }
        finally
        {
            fileinputstream.close();
        }
    }

    /**
     * The bundle is looked up on each call for the request's locale; getString throws for a
     * missing key, which sendErrorPage catches.
     */
    protected String getResourceString(String key, Locale locale)
    {
        ResourceBundle resourcebundle = ResourceBundle.getBundle("com.seldevia.web.virtuallink.VirtualLinkNlsProp", locale);
        return resourcebundle.getString(key);
    }

    /**
     * Lookup order is the "docbase" parameter, then the "/repository:" link prefix, then the
     * HTTP-session value. A non-empty result is saved in the session, so later links in that
     * session may leave the repository out.
     */
    private static String getDocbaseName(HttpServletRequest httpservletrequest)
    {
        String docbase = getDocbaseFromRequest(httpservletrequest);
        if(docbase == null)
            docbase = (String)httpservletrequest.getSession().getAttribute("com.seldevia.web.virtuallink.docbase");
        if(docbase != null && docbase.length() > 0)
            setDocbaseName(httpservletrequest, docbase);
        return docbase;
    }

    private static String getDocbaseFromRequest(HttpServletRequest httpservletrequest)
    {
        String docbase = getRequestParameter(httpservletrequest, "docbase");
        if(docbase == null || docbase.length() < 1)
        {
            // fall back to a "/docbase:" prefix in the link path
            String uri = getRelativeVirtualLinkUri(httpservletrequest);
            if(uri != null && uri.length() > 0)
            {
                int slashIndex = uri.indexOf('/', 1);
                // Example: "/repo1:/docs/a.txt" has its slash at 7, so the substring from 1 to 6
                // gives "repo1".
                if(slashIndex > 1 && uri.charAt(slashIndex - 1) == ':')
                    docbase = uri.substring(1, slashIndex - 1);
            }
        }
        return docbase;
    }

    private static void setDocbaseName(HttpServletRequest httpservletrequest, String docbase)
    {
        httpservletrequest.getSession().setAttribute("com.seldevia.web.virtuallink.docbase", docbase);
    }

    /**
     * True only for a non-empty "ticket" parameter; the authenticator then clears that identity
     * from the session manager once the session exists.
     */
    private static boolean hasTicket(HttpServletRequest httpservletrequest)
    {
        String ticket = getRequestParameter(httpservletrequest, "ticket");
        return ticket != null && ticket.length() > 0;
    }

}
