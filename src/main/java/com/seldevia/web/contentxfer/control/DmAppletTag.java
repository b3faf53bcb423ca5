package com.seldevia.web.contentxfer.control;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.Browser;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * Class for rendering an applet
 */
public class DmAppletTag extends ControlTag {
    /**
     * Clean up member variables.
     */
    public void release() {
        // Clears every tag attribute after super.release() so a reused tag instance does not carry
        // values from an earlier page into the next one.
        super.release();
        m_strCode = null;
        m_strCodebase = null;
        m_strArchive = null;
        m_strId = null;
        m_strWidth = null;
        m_strHeight = null;
        m_strAlign = null;
    }

    /**
     * @param strCode applet class name
     */
    public void setCode(String strCode) {
        m_strCode = strCode;
    }

    /**
     * @param strCodebase applet codebase
     */
    public void setCodebase(String strCodebase) {
        m_strCodebase = strCodebase;
    }

    /**
     * @param strArchive applet archive
     */
    public void setArchive(String strArchive) {
        m_strArchive = strArchive;
    }

    public void setId(String strId) {
        m_strId = strId;
    }

    public void setWidth(String strWidth) {
        m_strWidth = strWidth;
    }

    public void setHeight(String strHeight) {
        m_strHeight = strHeight;
    }

    public void setAlign(String strAlign) {
        m_strAlign = strAlign;
    }


    /**
     * Render the applet archive in a cache_archive parameter.
     */
    protected void renderStart(JspWriter out) throws IOException {
        DmApplet dmApplet = (DmApplet) getControl();
        HttpServletRequest request = (HttpServletRequest) getForm().getPageContext().getRequest();

        // Get default archive
        String strArchive = dmApplet.getArchive();
        String strCodebase = dmApplet.getCodebase();

        ClientInfo clientInfo = ClientInfoService.getInfo();
        // Boolean.valueOf yields false for a missing cookie or any value other than "true",
        // ignoring case, so the full install is used only when the cookie says "true".
        String strFullInstallCookieValue = getCookieValue("fullInstall");
        boolean bUsingFullInstall = Boolean.valueOf(strFullInstallCookieValue).booleanValue();

        // If not set, compute the archive
        if (strArchive == null) {
            // The archive is chosen only when neither the page nor the control gave one. Example:
            // context path /webtop, full install, Mac OS X gives
            // /webtop/wdk/contentXfer/mac_FullContentxfer_osx.jar.
            if (bUsingFullInstall) {
                if (clientInfo.isPlatform(ClientInfo.MACOS_9))              // Macintosh OS
                    strArchive = getContextPath() + "/wdk/contentXfer/mac_FullContentxfer.jar";
                else if (clientInfo.isPlatform(ClientInfo.MACOS_X))
                    strArchive = getContextPath() + "/wdk/contentXfer/mac_FullContentxfer_osx.jar";
                else
                    strArchive = getContextPath() + "/wdk/contentXfer/" + "FullContentXfer.jar";
            } else {
                if (clientInfo.isPlatform(ClientInfo.MACOS_9))              // Macintosh OS
                    strArchive = getContextPath() + "/wdk/contentXfer/mac_contentxfer.jar";
                else if (clientInfo.isPlatform(ClientInfo.MACOS_X))
                    strArchive = getContextPath() + "/wdk/contentXfer/mac_contentxfer_osx.jar";
                else
                    strArchive = getContextPath() + "/wdk/contentXfer/" + "ContentXfer.jar";
            }//else
        }

        // The default codebase ends with a slash, which the cab file names below depend on when
        // they are appended to it.
        if(strCodebase == null){
        strCodebase=request.getContextPath() + "/wdk/contentXfer/";
        }

        // The plug-in is used unless the client runs the MS JVM
        boolean bUsingPlugIn = !clientInfo.isJvm(request, ClientInfo.MS_JVM);


        //Only render cache attributes if we arent using MS vm
        if (bUsingPlugIn) {
            // Only the plug-in case writes the computed values back to the control. For the MS JVM
            // the control keeps whatever archive and codebase it already had, so those attributes
            // may be left out of the tag.
            if(strArchive != null)
                dmApplet.setArchive(strArchive);
            if(strCodebase != null)
                dmApplet.setCodebase(strCodebase);
        }
               // Render the applet control
        renderDmApplet(dmApplet, out);

        // Render the applet archive in the plug-in case
        if (bUsingPlugIn && strArchive != null) {
            // These params must come after renderDmApplet, because they belong inside the applet
            // element it opens.
            renderParameter("cache_option", "Plugin", out);
            renderParameter("cache_archive", strArchive, out);
        }

        // Render the cab file only when the previous install reported failure
        if (!bUsingPlugIn) {
            String installSuccess = getCookieValue("installContentXferSuccess");
            // A missing cookie or "true" means nothing more is rendered. Only an explicit other
            // value, such as "false", adds the cabbase param.
            if (null == installSuccess || Boolean.valueOf(installSuccess).booleanValue() == true)
                return;

            // Retrieve cab based on the preference setting
            if (bUsingFullInstall) {
                // Render the cabbase parameter
                renderParameter("cabbase", strCodebase + "FullContentXfer.cab", out);
            } else {
                // Render the cabbase parameter
                renderParameter("cabbase", strCodebase + "ContentXfer.cab", out);
            }
        }
    }

    /**
     * Render the dmApplet.
     *
     * @param dmApplet the applet control
     * @param out the writer
     * @throws IOException
     */
    private void renderDmApplet(DmApplet dmApplet, JspWriter out)
            throws IOException {
        StringBuffer buf = new StringBuffer(40);
        buf.append("<applet");

        // Each attribute is written only when the control holds a value. The name is used for both
        // name and alt.
        if (dmApplet.getCode() != null)
            buf.append(" code=\"" + dmApplet.getCode() + "\"");
        if (dmApplet.getCodebase() != null)
            buf.append(" codebase=\"" + dmApplet.getCodebase() + "\"");
        if (dmApplet.getArchive() != null)
            buf.append(" archive=\"" + dmApplet.getArchive() + "\"");
        if (dmApplet.getName() != null) {
            buf.append(" name=\"" + dmApplet.getName() + "\"");
            buf.append(" alt=\"" + dmApplet.getName() + "\"");
        }
        if (dmApplet.getId() != null)
            buf.append(" id=\"" + dmApplet.getId() + "\"");
        if (dmApplet.getHeight() != null)
            buf.append(" height=\"" + dmApplet.getHeight() + "\"");
        if (dmApplet.getWidth() != null)
            buf.append(" width=\"" + dmApplet.getWidth() + "\"");
        if (dmApplet.getAlign() != null)
            buf.append(" align=\"" + dmApplet.getAlign() + "\"");

        buf.append(" >");
        out.print(buf.toString());
    }


    protected void renderEnd(JspWriter out) throws IOException {
        // Subclasses render their own params before calling this method, so every param comes
        // before the closing tag.
        renderNlsStrings(out);
        if (doesDocbaseSupportOtherTicket()) {
            renderParameter("doesDocbaseSupportOtherTicket", "true", out);
            // Sent only when the docbase reports a mac_access_protocol other than "none".
            renderParameter("appledoubleResourceFileExtensionParam", DfPreferences.access().getMacResourceFileExtension(), out);
        }

        out.print("</applet>");
    }


    /**
     * Return the control class.
     */
    protected Class getControlClass() {
        // The Class is looked up once and then cached. A missing class surfaces as
        // NoClassDefFoundError.
        return dmAppletClass == null ? (dmAppletClass = classForName("com.seldevia.web.contentxfer.control.DmApplet")) : dmAppletClass;
    }


    /** Get whether this class is the class used to handle NLS id rendering.
     *  @param cl the desired class
     *  @return true if the specified class equals the NLS id handler class
     */
    protected boolean isNlsidHandlerClass(Class cl) {
        return cl.equals(dmAppletTagClass == null ? (dmAppletTagClass = classForName("com.seldevia.web.contentxfer.control.DmAppletTag")) : dmAppletTagClass);
    }

    /** Get whether this class is the class used to handle datafield property.
     *  @param cl the desired class
     *  @return true if the specified class equals the handler class of this property
     */
    protected boolean isDatafieldHandlerClass(Class cl) {
        return false;
    }

    /**
     * Set the control props from the tag properties.
     * @param control - the Applet.
     */
    protected void setControlProperties(Control control) {
        // The base properties are set first. Tag attributes that are null leave the control's
        // existing values alone.
        super.setControlProperties(control);
        DmApplet dmApplet = (DmApplet) control;

        // Set applet props
        if (m_strCode != null)
            dmApplet.setCode(m_strCode);
        if (m_strCodebase != null)
            dmApplet.setCodebase(m_strCodebase);
        if (m_strArchive != null)
            dmApplet.setArchive(m_strArchive);
        if (m_strId != null)
            dmApplet.setId(m_strId);
        if (m_strWidth != null)
            dmApplet.setWidth(m_strWidth);
        if (m_strHeight != null)
            dmApplet.setHeight(m_strHeight);
        if (m_strAlign != null)
            dmApplet.setAlign(m_strAlign);
    }


    // Render an applet parameter.
    protected void renderParameter(String name, String value, JspWriter out) throws IOException {
        // The name and value are printed as given. renderNlsStrings escapes its values before it
        // calls this method.
        out.print("<param");
        out.print(" name=\"");
        out.print(name);
        out.print("\" value=\"");
        out.print(value);
        out.print("\">\n");
    }

    /**
     * Method for detecting the browser type.
     * @return String representing the browser type
     */
    protected String detectBrowser() {
        HttpServletRequest request = (HttpServletRequest) getForm().getPageContext().getRequest();
        return Browser.detectBrowser(request);
    }

    /**
     * Returns the value of the cookie
     * @param strCookieName - name of cookie to look for.
     *
     */
    protected String getCookieValue(String strCookieName) {
        String strCookieValue = null;
        HttpServletRequest request = (HttpServletRequest) getForm().getPageContext().getRequest();

        Cookie[] rgCookies = request.getCookies();
        // getCookies returns null, not an empty array, when the request carries no cookies.
        if (rgCookies == null)
            return null;

        for (int i = 0; i < rgCookies.length; i++) {

            Cookie cookie = rgCookies[i];

            // The match is case-sensitive, and the first cookie with the name wins.
            if (cookie.getName().equals(strCookieName)) {
                strCookieValue = cookie.getValue();
                break;
            }
        }

        return strCookieValue;
    }


    /**
     * Retrieves the context path from the Httprequest.
     */
    protected String getContextPath() {
        HttpServletRequest request = (HttpServletRequest) getForm().getPageContext().getRequest();
        return request.getContextPath();
    }

    // create parameters for NLS strings for the applet
    protected void renderNlsStrings(String strNlsBundleName, JspWriter out)
            throws IOException {
        // Each key available for the current locale becomes a param named by that key.
        NlsResourceBundle bundle = new NlsResourceBundle(strNlsBundleName);
        Locale locale = LocaleService.getLocale();
        Iterator itKeys = bundle.getKeys(locale);
        while (itKeys.hasNext()) {
            String strKey = (String) itKeys.next();
            String strVal = bundle.getString(strKey, locale);
            renderParameter(strKey, SafeHTMLString.escapeAttribute(strVal), out);
        }
    }

    // create parameters for NLS strings for the applet, walking up the applet class
    // hierarchy until a class with an NLS bundle is found
    protected void renderNlsStrings(JspWriter out)
            throws IOException {
        // Example: code "x.MyApplet" looks for the bundle "x.MyAppletNlsProp". If that bundle is
        // absent, it retries with the superclass name.
        String strAppletClsName = ((DmApplet) getControl()).getCode();
        Class clsApplet;
        while (strAppletClsName != null) {
            try {
                clsApplet = Class.forName(strAppletClsName);
                // Only strict subclasses of java.applet.Applet are searched. Reaching Applet
                // itself, or any class that is not an applet, ends the walk without rendering.
                if ((appletClass == null ? (appletClass = classForName("java.applet.Applet")) : appletClass).isAssignableFrom(clsApplet) && !(appletClass == null ? (appletClass = classForName("java.applet.Applet")) : appletClass).equals(clsApplet)) {
                    String strBundleName = strAppletClsName + "NlsProp";
                    Object bundle = NlsResourceBundle.getBundle(strBundleName, LocaleService.getLocale());
                    if (bundle == null) {
                        clsApplet = clsApplet.getSuperclass();
                        strAppletClsName = clsApplet.getName();
                        continue;
                    }
                    renderNlsStrings(strBundleName, out);
                }
            } catch (Throwable t) {
                // stop when the class or its bundle can't be loaded
                break;
            }
            // The loop stops after the first bundle is rendered, or at the first class that does
            // not qualify.
            break;
        }
    }

    /**
     * if the docbase has a valid mac_access_protocol then it supports the other ticket, so set the doesDocbaseSupportOtherTicket parameter
     *
     * @return boolean true if the docbase supports other ticket
     */
    private boolean doesDocbaseSupportOtherTicket() {
        boolean result = false;
        String strCurDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        IDfTypedObject docbaseConfig;
        try {
            // The session is always released in finally. Any DfException counts as no support.
            session = sessionManager.getSession(strCurDocbase);
            docbaseConfig = session.getDocbaseConfig();
            String mac_access_protocol = docbaseConfig.getString("mac_access_protocol");
            if (mac_access_protocol != null && !mac_access_protocol.equals("none"))
                result = true;
        } catch (DfException dfe) {
            result = false;

        } finally {
            if (session != null)
                sessionManager.release(session);
        }

        return result;
    }


    private String m_strCode = null;
    private String m_strCodebase = null;
    private String m_strArchive = null;
    private String m_strId = null;
    private String m_strWidth = null;
    private String m_strHeight = null;
    private String m_strAlign = null;

    // Look up to find the appropriate resource
    NLSContentXfer m_lookup = new NLSContentXfer();
    static Class dmAppletClass;
    static Class dmAppletTagClass;
    private static final String PORT_IDENTIFIER = ":";
    private static final String PROTOCOL_SUFFIX = "://";
    private static final String USER_AGENT_HTTP_HEADER = "user-agent";
    private static final String MOZILLA_BROWSER = "mozilla";
    protected static final String IE_BROWSER = "msie";
    protected static final String NETSCAPE_BROWSER = "navigator";
    static Class appletClass;

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be used in field
     * initialisation and in expressions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
