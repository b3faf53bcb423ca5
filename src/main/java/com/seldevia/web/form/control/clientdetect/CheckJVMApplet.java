/*
 * Describes an applet control that points at a JVM-detection applet served from the web
 * application's own context path. It also carries an optional success-handler name, which the tag
 * reads when it renders the applet parameters.
 */
package com.seldevia.web.form.control.clientdetect;

import com.seldevia.web.form.control.Applet;

import javax.servlet.http.HttpServletRequest;

public class CheckJVMApplet extends Applet
{
    public String getCode()
    {
        return "com.seldevia.web.applet.clientdetect.CheckJVM";
    }

    public String getCodebase()
    {
        // The codebase is the context path plus "/wdk/webwfm/". For example, "/app" gives
        // "/app/wdk/webwfm/", and the trailing slash lets a file name be appended directly.
        StringBuffer buf = new StringBuffer();
        buf.append(((HttpServletRequest)getPageContext().getRequest()).getContextPath());
        buf.append("/wdk/webwfm/");
        return buf.toString();
    }

    public String getArchive()
    {
            return "clientJVMDetect.jar";
    }

    public String getSuccessHandler()
    {
        return m_successHandler;
    }

    public void setSuccessHandler(String handler)
    {
        m_successHandler = handler;
    }

    protected String m_successHandler = null;

    public static final String ARCHIVE_MSVM = "clientJVMDetect.cab";
}
