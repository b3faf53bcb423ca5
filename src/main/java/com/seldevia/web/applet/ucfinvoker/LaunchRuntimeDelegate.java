package com.seldevia.web.applet.ucfinvoker;

import com.seldevia.ucf.client.install.LauncherFactory;
import com.seldevia.ucf.client.install.installer.IInstallerContext;
import com.seldevia.ucf.client.install.installer.IInstallerService;
import com.seldevia.ucf.client.install.launcher.ILauncherContext;
import com.seldevia.ucf.client.install.launcher.IUCFRuntime;
import com.seldevia.ucf.common.install.InstallException;
import com.seldevia.web.applet.util.BrowserWindow;
import com.seldevia.web.applet.util.PostServerEvent;
import com.seldevia.web.applet.util.SendToResultSink;
import com.seldevia.web.applet.util.UrlUtils;
import com.seldevia.web.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Installs and launches the UCF runtime. Subclasses such as
 * MsJavaDelegateImpl supply the JVM specific parts.
 */
abstract class LaunchRuntimeDelegate
{
    /**
     * ; is separator for unique identification for ucf
     */
    private static final char KEY_SEPARATOR = ';';

    /**
     * Applet parent context.
     */    
    LaunchRuntime m_parent;

    /**
     * UCF Session Id. Will be post fixed with separator + requestKey
     * and returned back to the client
     */
    String m_ucfSessionId;

    /**
     * Flag to check runtime connection status.
     */
    boolean m_bConnected = false;

    /**
     * UCF Java runtime object 
     */
    private IUCFRuntime m_runtime;

    /**
     * UCF Runtime launcher context
     */
    private ILauncherContext m_runtimeContext;

    /**
     * UCF Installer service
     */
    private IInstallerService m_installerSrv;

    /**
     * Flag to determine whether the applet has been 
     * fully initialized yet.
     */
    private boolean m_bIsInitialized = false;

    /**
     * UCF Launcher config file
     */
    private File m_ucfInstallConfig;

    /**
     * Invocation failure for UCF Runtime.
     */
    private Throwable m_invocationError;

    /**
     * Indicator if invocation error has been forwarded
     */
    private boolean m_notifiedInvocationError = false;

    /**
     * Runs once from the applet: the user.home probe gates everything else, and install must
     * finish before launch because launch returns early when no installer service exists.
     */
    public void init()
    {
        try
        {
            // Check that we have read access to 'user.home'
            System.getProperty("user.home");
            // If the above fails, the exception is caught and the applet just
            // posts the required event to the server
            setInitialized(true);
        }
        catch (AccessControlException e)
        {
            // Without read access the applet stays uninitialized, so start() and the install and
            // launch steps are skipped and only this event reaches the server.
            PostServerEvent pse = new PostServerEvent(m_parent);
            pse.setHandlerMethod("onAppletDownloadFailure");

            // report the download failure to the server
            try
            {
                pse.postServerEvent();
            }
            catch (MalformedURLException ex)
            {
                log(null, ex);
            }
        }

        // Each safe step does nothing once an invocation error is recorded, so a failed install
        // keeps the launch from running.
        if (isInitialized())
        {
            // perform the installation of the UCF runtime
            safeInstallUcfRuntime();
            // now launch the UCF runtime
            safeInvokeUcfRuntime();
        }
    }

    /**
     * Posts the connect event only when a handler name is configured; getUcfSessionId() here may
     * be what first connects the runtime.
     */
    public void start()
    {
        // if already marked as not initialized then simply return
        if (!isInitialized())
            return;

        try
        {

            // The client id and request key are added before the cookie, and the cookie is added
            // only when it is non-null; the base getUcfCookie() returns "", so it is always added
            // as an empty value.
            if (getHandlerName() != null)
            {
                // create an event and send it to the server indicating
                // that connection is established
                PostServerEvent pse = new PostServerEvent(m_parent);
                pse.setHandlerMethod(getHandlerName());

                // set client id and request key first
                String queryString = "__dmfUcfClientId="
                        + URLEncoder.encode(getUcfSessionId()) + '&'
                        + "__dmfUcfClientReqKey" + '='
                        + getSessionRequestKey();

                // now add ucf cookie
                String ucfCookieValue = getUcfCookie();
                if (ucfCookieValue != null)
                    queryString = queryString + '&' + "_clientUcfCookie"
                            + '=' + URLEncoder.encode(ucfCookieValue);

                pse.setQueryString(queryString);
                // now send the event to server
                pse.postServerEvent();
            }
        }
        catch (Throwable e)
        {
            // Any failure, including one from connecting, is only logged so the applet keeps
            // running.
            log(null, e);
        }
    }

    public void stop()
    {
    }

    public void destroy()
    {
        removeTempFile();
    }

    /**
     * Overridden where file access needs an extra permission; a failed delete is logged rather
     * than thrown.
     */
    void removeTempFile()
    {
        if (m_ucfInstallConfig != null && m_ucfInstallConfig.exists())
        {
            if (!m_ucfInstallConfig.delete())
            {
                log("failed to delete temporary file: "
                        + m_ucfInstallConfig.getAbsolutePath());
            }
        }
    }

    public void setInitialized(boolean bValue)
    {
        this.m_bIsInitialized = bValue;
    }

    public boolean isInitialized()
    {
        return this.m_bIsInitialized;
    }

    public String getUcfSessionId()
    {
        return getUcfSessionId(getSessionRequestKey());
    }

    /**
     * Connects lazily on first use. If connecting fails or yields no usable id, m_ucfSessionId
     * stays null and the result begins with "null".
     */
    String getUcfSessionId(String requestKey)
    {
        // if connection not established yet
        // do it now
        if (m_ucfSessionId == null)
        {
            safeConnectRuntime();
        }

        // Example: session id "abc" and request key "k1" give "abc;k1".
        String ucfSessionId = m_ucfSessionId + KEY_SEPARATOR + requestKey;
        // Any pending invocation error is reported under this composed id, so the server can match
        // it to the request.
        checkAndNotifyError(ucfSessionId);
        return ucfSessionId;
    }

    /**
     * Reports the recorded error at most once. The payload is the Base64 message, ';', then the
     * Base64 stack trace; either part may be empty, so a message-less error gives ";<trace>".
     */
    private void checkAndNotifyError(String ucfSessionId)
    {
        // if an invocation error has been returned
        // forward it to the sink
        if (m_invocationError != null && !m_notifiedInvocationError)
        {
            StringBuffer sb = new StringBuffer();
            // encode message
            String msg = m_invocationError.getMessage();
            if (msg != null && msg.length() > 0)
                sb.append(Base64.encode(msg));
            // put separator
            sb.append(KEY_SEPARATOR);
            // put stack trace
            String stackTrace = getStackTrace(m_invocationError);
            if (stackTrace != null && stackTrace.length() > 0)
                sb.append(Base64.encode(stackTrace));

            // now send the error to the result sink
            try
            {
                SendToResultSink rss = new SendToResultSink(m_parent);
                rss.setKey(ucfSessionId + "_clientErrMsg");
                rss.setData(sb.toString());
                rss.setCompression(true);
                rss.sendDataToSink();
            }
            catch (ClassNotFoundException e)
            {
                log("failed sending error: ClassNotFoundException ", e);
            }
            catch (IOException e)
            {
                log("failed sending error: IOException ", e);
            }
            // Set even when sending failed, so a lost report is never retried.
            m_notifiedInvocationError = true;

        }
    }

    /**
     * Read client's cookie using java script.
     * 
     * @return cookie value or null.
     */
    String readClientCookie()
    {

        try
        {
            // get document object
            JSObject document = (JSObject) BrowserWindow.getWindow(m_parent)
                    .getMember("document");
            if (document == null)
            {
                System.err.println("failed to access DOM root through liveconnect");
                return null;
            }

            // get cookie from document object
            String cookie = (String) document.getMember("cookie");
            
            if ((cookie == null) || (cookie.length() == 0))
                return cookie;

            // Check if there are any excluded cookies
            String excludeCookies = m_parent.getParameter(
                    "PARAM_UCF_LAUNCH_EXCLUDE_COOKIES");

            // Nothing to filter, return the complete cookie value
            if ((excludeCookies == null) || (excludeCookies.length() == 0))
                return cookie;

            // Filter the excluded cookies from the cookie list
            // and return it
            Hashtable excludeCookiesTable = new Hashtable();
            // The exclude list is ';'-separated, and names are trimmed before they are stored.
            StringTokenizer tokens = new StringTokenizer(excludeCookies, ";");
            while (tokens.hasMoreTokens())
            {
                String token = tokens.nextToken().trim();
                excludeCookiesTable.put(token, token);
            }

            StringBuffer buffer = new StringBuffer();
            // A cookie entry without '=' is treated as a name only. Surviving entries keep their
            // original spacing and are rejoined with ';'.
            tokens = new StringTokenizer(cookie, ";");
            while (tokens.hasMoreTokens())
            {
                String token = tokens.nextToken();
                int delimeterIndex = token.indexOf('=');
                if (delimeterIndex < 0)
                    delimeterIndex = token.length();
                String cookieName = token.substring(0,
                        delimeterIndex).trim();
                // Hashtable.contains checks values, not keys; that works here only because each
                // name is stored as both key and value.
                if (!excludeCookiesTable.contains(cookieName))
                {
                    if (buffer.length() > 0)
                        buffer.append(';');
                    buffer.append(token);
                }
            }

            return buffer.toString();
        }
        catch (Throwable t)
        {
            // JSExceptions give null; other runtime exceptions are rethrown as they are, and
            // checked throwables are wrapped with their message only.
            if (t instanceof JSException)
            {
                System.err.println("failed to read client cookie through liveconnect");
            }
            else if (t instanceof RuntimeException)
            {
                throw (RuntimeException) t;
            }
            else
            {
                t.printStackTrace();
                throw new RuntimeException(t.getMessage());
            }
        }

        return null;
    }

    private String getStackTrace(Throwable aThrowable)
    {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        printWriter.close();
        return result.toString();
    }

    /**
     * Get the value of the session request key.
     */
    public String getSessionRequestKey()
    {
        return m_parent.getParameter("UCF_REQ_KEY_VALUE");
    }

    /**
     * The base class sends an empty cookie; subclasses may override this.
     */
    public String getUcfCookie()
    {
        return "";
    }

    /**
     * Launches once per delegate, but in shared process mode launches again on every call; the
     * context is built once and reused either way.
     */
    void invokeUcfRuntime() throws MalformedURLException, InstallException
    {
        // if the install did not succeed
        // then simply return
        if (m_installerSrv == null)
            return;

        // Returns without doing anything when installation never produced an installer service.
        if (useSharedProcessMode() || m_runtime == null)
        {
            // create context if need be
            if (m_runtimeContext == null)
            {
                if (useSharedProcessMode())
                {
                    m_runtimeContext = LauncherFactory
                            .newLauncherContext(2);
                    // In shared mode the request key is used as the launcher file name.
                    m_runtimeContext.setFileName(getSessionRequestKey());
                }
                else
                    m_runtimeContext = LauncherFactory
                            .newLauncherContext(1);

                String contxPath = m_parent.getParameter("CONTX_PATH");
                URL serverAddress = UrlUtils.getAbsoluteURL(m_parent, contxPath);
                m_runtimeContext.setServerHostAppPath(serverAddress
                        .toExternalForm());
                m_runtimeContext.setConnectionType("Gair");
                m_runtimeContext.setIsSuspend(true);

                // Now, set special http headers if any
                String headers = m_parent
                        .getParameter("PARAM_UCF_LAUNCH_HEADERS");
                // Each header is written as name=Base64(value), and headers are separated by ';'.
                // A definition without '=' makes substring throw, which aborts the launch.
                if (headers != null)
                {
                    StringTokenizer tokens = new StringTokenizer(headers, ";");
                    for (; tokens.hasMoreTokens();)
                    {
                        String headerDef = tokens.nextToken();
                        int aI = headerDef.indexOf('=');
                        String headerName = headerDef.substring(0, aI);
                        String headerValue = headerDef.substring(aI + 1);
                        // decode header value
                        headerValue = Base64.decode(headerValue);
                        m_runtimeContext.setHttpHeader(headerName, headerValue);
                    }
                }

                // Set client cookie.
                String cookie = readClientCookie();
                // A blank filtered cookie falls back to the session id parameter alone.
                if ((cookie == null) || (cookie.trim().length() == 0))
                    cookie = "JSESSIONID=" + m_parent
                            .getParameter("JSESSN_ID");
                m_runtimeContext.setCookie(cookie);
            }

            m_runtime = LauncherFactory.newLauncherService(
                    m_installerSrv, m_runtimeContext).launchRuntime();
        }
    }

    void safeInvokeUcfRuntime()
    {
        if (m_invocationError == null)
        {
            try
            {
                invokeUcfRuntime();
            }
            catch (Throwable e)
            {
                reportInvocationError(e);
            }
        }
    }

    /**
     * A UID that is empty or starts with '-' is not accepted, so the delegate stays unconnected
     * and a later call tries again; "-1" is the reset marker.
     */
    void connectRuntime() throws MalformedURLException, InstallException
    {
        // nothing to do if the runtime has not been launched
        // or is already connected
        if (m_runtime == null || m_bConnected)
            return;

        m_runtime.initConnection();

        // assuming we got a valid request
        // then grab the unique id and save it away
        String ucfSessId = m_runtimeContext.getUID();
        if ((ucfSessId != null) && (ucfSessId.length() > 0)
                && (ucfSessId.charAt(0) != '-'))
        {
            m_ucfSessionId = ucfSessId;
            m_bConnected = true;
        }
    }

    /**
     * Setting the UID to "-1" makes the next connect attempt reject any stale id.
     */
    void resetRuntimeConnectedState()
    {
        m_ucfSessionId = null;
        m_bConnected = false;
        if (m_runtimeContext != null)
            m_runtimeContext.setUID("-1");
    }

    private void safeConnectRuntime()
    {
        if (m_invocationError == null)
        {
            try
            {
                connectRuntime();
            }
            catch (Throwable e)
            {
                reportInvocationError(e);
            }
        }
    }

    /**
     * Runs only while no installer service exists. The launcher config arrives as a Base64
     * parameter and is written to a temp file, which the installer reads by URL.
     */
    void installUcfRuntime() throws MalformedURLException, InstallException
    {


        // query and get the install URL and the config
        // file
        if (m_installerSrv == null)
        {
            IInstallerContext installerContext = LauncherFactory
                    .newInstallerContext();

            String contxPath = m_parent.getParameter(
                    "CONTX_PATH");
            // first get the root for the app server
            final String kRELATIVE_DWN_PATH = "/wdk/contentXfer/";
            String relativeUrl = contxPath + kRELATIVE_DWN_PATH;
            URL installCodebase = UrlUtils.getAbsoluteURL(m_parent,
                    relativeUrl, true);
            installerContext.setInstallCodebase(installCodebase);

            String contents = m_parent.getParameter(
                    "UCF_LAUNCHER_CONFIG");
            contents = Base64.decode(contents);

            // save the contents
            try
            {
                m_ucfInstallConfig = createTempFile();
                Writer writer = new OutputStreamWriter(
                        new FileOutputStream(m_ucfInstallConfig));
                try
                {
                    writer.write(contents);
                    writer.flush();
                    URL configUrl = fileToUrl(m_ucfInstallConfig);
                    installerContext.setInstallerConfigURL(configUrl);
                }
                finally
                {
                    writer.close();
                }
            }
            catch (IOException e)
            {
                // IO failures are turned into InstallException, so they go through the same error
                // reporting.
                throw new InstallException(e);
            }
            
            // set host verifier
            setHostVerifier(installerContext);

            m_installerSrv = LauncherFactory.newInstallerService(installerContext);

            // now invoke the install service
            m_installerSrv.install();
        }
    }
    
    /**
     * Depending on which virtual machine is used, sets the appropriate 
     * host verifier class.
     */
    abstract void setHostVerifier(IInstallerContext installerContext);
    
    /**
     * Creates the temporary file used to store the UCF install config.
     */
    abstract File createTempFile() throws IOException;
    
    /**
     * Converts a file to its corresponding URL.
     */
    abstract URL fileToUrl(File f) throws IOException;

    private void safeInstallUcfRuntime()
    {
        if (m_invocationError == null)
        {
            try
            {
                installUcfRuntime();
            }
            catch (Throwable e)
            {
                reportInvocationError(e);
            }
        }
    }

    /**
     * Install errors with a known code and a configured handler are sent to that handler, and the
     * applet is marked uninitialized instead of recording the error. Every other case, including a
     * failed post, records the error, which blocks all later safe steps.
     */
    void reportInvocationError(Throwable invokeError)
    {
        if (invokeError != null)
            invokeError.printStackTrace();

        if (invokeError != null
                && (invokeError instanceof InstallException) == true)
        {
            // It's a known exception generated by the UCF runtime 
            // Now, we need to further analyse this exception
            String key = ((InstallException) invokeError).getErrorCode();
            if (key != null)
            {
                if (key.equals(
                        "UCF_E_UNABLE_TO_LOCATE_JAVA") == true)
                {
                    // Check if we have a valid "missing java" handler
                    // If yes, inform this handle to handle this non-recoverable
                    // situation
                    if (getUnableLocateJavaHandlerName() != null)
                    {
                        try
                        {
                            PostServerEvent pse = new PostServerEvent(m_parent);
                            pse.setHandlerMethod(
                                    getUnableLocateJavaHandlerName());
                            pse.postServerEvent();
                            setInitialized(false);
                            return;
                        }
                        catch (MalformedURLException ex)
                        {
                            log(null, ex);
                        }
                    }
                }
                else if (key.equals(
                        "UCF_E_DELETE_FILE_FAILED") == true)
                {
                    // Check if we have a valid "delete file failed" handler
                    // If yes, inform this handler to handle this situation
                    if (getDeleteOnInstallFailedHandlerName() != null)
                    {
                        try
                        {
                            PostServerEvent pse = new PostServerEvent(m_parent);
                            pse.setHandlerMethod(
                                    getDeleteOnInstallFailedHandlerName());
                            pse.postServerEvent();
                            setInitialized(false);
                            return;
                        }
                        catch (MalformedURLException ex)
                        {
                            log(null, ex);
                        }
                    }
                }
                else if (key.equals(
                        "UCF_E_HOST_NOT_TRUSTED") == true)
                {
                    // Unlike the other codes, this one is posted even when the handler name is
                    // null.
                    try
                    {
                        PostServerEvent pse = new PostServerEvent(m_parent);
                        pse.setHandlerMethod(
                                getHostNotTrustedHandlerName());
                        pse.postServerEvent();
                        setInitialized(false);
                        return;
                    }
                    catch (MalformedURLException ex)
                    {
                        log(null, ex);
                    }
                }
            }
        }

        // fall-through then just record the
        // invocation error so that it
        // can be forwarded to the sink
        m_invocationError = invokeError;    
    }

    boolean hasInvocationError()
    {
        return m_invocationError != null;
    }

    /**
     * @return Event handler name.
     */
    String getHandlerName()
    {
        // Determine POST-handler name to call when UCF Runtime is started
        String handler = m_parent.getParameter(
                "ON_CONNECT_HNDLR_NM");
        // An empty parameter counts as no handler.
        if ((handler != null) && (handler.length() == 0))
            handler = null;
        return handler;
    }

    /**
     * UCF Runtime is unable to locate java. 
     * Therefore, no way the UCF transfer can take place.
     * This method gets the name of the handler to invoke when this situation arises
     */
    private String getUnableLocateJavaHandlerName()
    {
        String phandler = m_parent.getParameter(
                "ON_UNABLE_LOCATE_JAVA_HNDLR_NM");
        if ((phandler != null) && (phandler.length() > 0))
            return phandler;
        else
            return null;
    }

    /**
     * UCF Runtime failed to delete a file during install.
     * This method gets the name of the handler to invoke when this situation arises
     */
    private String getDeleteOnInstallFailedHandlerName()
    {
        
        String phandler = m_parent.getParameter(
                "ON_DELETE_ON_INSTALL_FAILED_HNDLR_NM");
        if ((phandler != null) && (phandler.length() > 0))
            return phandler;
        else
            return null;
    }
    
    /**
     * The host is not trusted by the UCF installer.
     * This method gets the name of the handler to invoke when this situation arises
     */
    private String getHostNotTrustedHandlerName()
    {
        String phandler = m_parent.getParameter(
                "ON_HOST_NOT_TRUSTED_HANDLER_NAME");
        if ((phandler != null) && (phandler.length() > 0))
            return phandler;
        else
            return null;
    }

    /**
     * @return Whether the runtime started in shared mode.
     */
    private boolean useSharedProcessMode()
    {
        // query the launcher mode
        String mode = m_parent.getParameter(
                "PARAM_UCF_LAUNCHER_MODE");
        // Only a value that parses to 2 means shared mode; a missing or non-numeric value means
        // separate.
        if (mode == null)
            return false;

        try
        {
            return Integer.parseInt(mode) == 2;
        }
        catch (NumberFormatException e)
        {
            // do nothing: return false
        }

        return false;
    }

    void setParent(LaunchRuntime parent)
    {
        this.m_parent = parent;
    }

    void log(String message)
    {
        m_parent.log(message);
    }

    void log(String message, Throwable t)
    {
        m_parent.log(message, t);
    }

}
