/*
 * Applet that chooses a platform-specific LaunchRuntimeDelegate at construction, based on the VM
 * vendor and version. It forwards its lifecycle calls and session accessors to that delegate.
 * InitConnection reads the session id and request key of this applet. Messages go to standard
 * output, and stack traces go to standard error.
 */
package com.seldevia.web.applet.ucfinvoker;

import java.applet.Applet;

public class LaunchRuntime extends Applet
{

    /**
     * Set once in the constructor and given a back-reference through setParent before any
     * lifecycle call.
     */
    final LaunchRuntimeDelegate m_delegate;
    /**
     * Names of applet parameters; JSESSN_ID, CONTX_PATH and UCF_REQ_KEY_VALUE match the literals
     * InitConnection reads.
     */
    public static final String PARAM_JSESSION_ID = "JSESSN_ID";
    public static final String PARAM_UCF_CLIENT_ID_PARAM_NAME = "UCF_ID_PARAM";
    public static final String PARAM_UCF_CLIENT_REQUEST_KEY_PARAM_NAME = "UCF_REQ_KEY_PARAM";
    public static final String PARAM_UCF_CLIENT_REQUEST_KEY_VALUE = "UCF_REQ_KEY_VALUE";
    public static final String PARAM_CONTEXT_PATH = "CONTX_PATH";
    public static final String PARAM_USER_LOCATION_PATH = "USER_LOC_PATH";
    public static final String PARAM_ON_CONNECT_HANDLER_NAME = "ON_CONNECT_HNDLR_NM";
    public static final String PARAM_ON_UNABLE_LOCATE_JAVA_HANDLER_NAME = "ON_UNABLE_LOCATE_JAVA_HNDLR_NM";
    public static final String PARAM_ON_DELETE_ON_INSTALL_FAILED_HANDLER_NAME = "ON_DELETE_ON_INSTALL_FAILED_HNDLR_NM";
    public static final String PARAM_UCF_COOKIE_VALUE = "PARAM_UCF_COOKIE_VALUE";
    public static final String PARAM_UCF_LAUNCHER_MODE = "PARAM_UCF_LAUNCHER_MODE";
    public static final String PARAM_UCF_SSO_TICKET_COOKIE_PARAM_NAME = "UCF_SSO_TICKET_COOKIE_PARAM_NAME";
    public static final String PARAM_UCF_SSO_USER_HEADER_PARAM_NAME = "UCF_SSO_USER_HEADER_PARAM_NAME";
    public static final String PARAM_UCF_SSO_TICKET_COOKIE_PARAM_VALUE = "UCF_SSO_TICKET_COOKIE_PARAM_VALUE";
    public static final String PARAM_UCF_SSO_USER_HEADER_PARAM_VALUE = "UCF_SSO_USER_HEADER_PARAM_VALUE";
    public static final String PARAM_UCF_LAUNCH_EXCLUDE_COOKIES = "PARAM_UCF_LAUNCH_EXCLUDE_COOKIES";
    public static final String PARAM_UCF_LAUNCH_HEADERS = "PARAM_UCF_LAUNCH_HEADERS";
    public static final String PARAM_DOCUMENT_COOKIE_VALUES = "PARAM_DOCUMENT_COOKIE_VALUES";

    public LaunchRuntime()
    {
        try
        {
            Class clazz;
            // Vendor "Apple Computer, Inc." with version "1.3.1" selects the Mac variant, while
            // "1.4.2" falls through to Java2DelegateImpl. Each delegate is loaded by name, so only
            // the chosen class is loaded.
            if(System.getProperty("java.vendor").indexOf("Microsoft") != -1)
                clazz = Class.forName("com.seldevia.web.applet.ucfinvoker.MsJavaDelegateImpl");
            else
            if(System.getProperty("java.vendor").indexOf("Apple") != -1 && System.getProperty("java.version").startsWith("1.3"))
                clazz = Class.forName("com.seldevia.web.applet.ucfinvoker.Java2MacOSX13DelegateImpl");
            else
                clazz = Class.forName("com.seldevia.web.applet.ucfinvoker.Java2DelegateImpl");
            // newInstance needs the no-argument constructor, which is package-private and
            // reachable from this package.
            m_delegate = (LaunchRuntimeDelegate)clazz.newInstance();
            m_delegate.setParent(this);
        }
        catch(ClassNotFoundException e)
        {
            // Reflection failures are rethrown unchecked with only the message, so constructing
            // the applet fails.
            throw new RuntimeException(e.getMessage());
        }
        catch(InstantiationException e)
        {
            throw new RuntimeException(e.getMessage());
        }
        catch(IllegalAccessException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void init()
    {
        m_delegate.init();
    }

    public void start()
    {
        m_delegate.start();
    }

    public void stop()
    {
        m_delegate.stop();
    }

    public void destroy()
    {
        m_delegate.destroy();
    }

    /**
     * The value depends on the delegate; the Mac variant blocks until the id no longer starts with
     * "null".
     */
    public String getUcfSessionId()
    {
        return m_delegate.getUcfSessionId();
    }

    public String getSessionRequestKey()
    {
        return m_delegate.getSessionRequestKey();
    }

    void log(String message)
    {
        log(message, null);
    }

    /**
     * When t is null, only the message is printed.
     */
    void log(String message, Throwable t)
    {
        System.out.println(message);
        if(t != null)
            t.printStackTrace();
    }
}
