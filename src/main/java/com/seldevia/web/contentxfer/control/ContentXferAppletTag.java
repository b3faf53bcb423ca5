/*
 * JSP tag for a content-transfer applet that collects attribute strings and pushes them onto a
 * ContentXferApplet control. Each attribute has a lowercase setter that stores the value and a
 * camel-case setter that delegates to it, so both spellings write the same field.
 * setControlProperties copies only non-null attributes, so configuration values seeded by the
 * control's constructor survive when an attribute is absent. renderEnd then writes an applet
 * parameter for each non-null control value, plus an inline-compression mode chosen from
 * configuration by client platform, before handing off to the superclass. release clears every
 * attribute so a reused tag instance starts empty.
 */
package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.clientdetect.MacClientDetector;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ContentXferAppletTag extends SecureAppletTag {
    public ContentXferAppletTag() {
        // The other fields start null by default; only these two are set explicitly.
        m_strCheckoutLocationUNIX = null;
        m_strCheckoutLocationWindows = null;
    }

    public void release() {
        // Superclass state is released first; then all twelve attribute fields are reset to null
        // so a pooled instance cannot carry values into its next use.
        super.release();
        m_strServiceUrl = null;
        m_strCheckoutLocationUNIX = null;
        m_strCheckoutLocationWindows = null;
        m_strContentLocationUNIX = null;
        m_strContentLocationWindows = null;
        m_strRegistryLocationUNIX = null;
        m_strBufferSize = null;
        m_strServerVersion = null;
        m_strShowProgress = null;
        m_strDebug = null;
        m_strProgressMonitorClassName = null;
        m_strContentXferListeners = null;
    }

    /**
     * Lowercase setter that stores the value; setServiceUrl below delegates here.
     */
    public void setServiceurl(String strServiceUrl) {
        m_strServiceUrl = strServiceUrl;
    }

    public void setCheckoutlocationunix(String strCheckoutLocationUNIX) {
        m_strCheckoutLocationUNIX = strCheckoutLocationUNIX;
    }

    public void setCheckoutlocationwindows(String strCheckoutLocationWindows) {
        m_strCheckoutLocationWindows = strCheckoutLocationWindows;
    }

    public void setCheckoutLocationUNIX(String strCheckoutLocationUNIX) {
        setCheckoutlocationunix(strCheckoutLocationUNIX);
    }

    public void setCheckoutLocationWindows(String strCheckoutLocationWindows) {
        setCheckoutlocationwindows(strCheckoutLocationWindows);
    }

    public void setContentlocationunix(String strContentLocationUNIX) {
        m_strContentLocationUNIX = strContentLocationUNIX;
    }

    public void setContentlocationwindows(String strContentLocationWindows) {
        m_strContentLocationWindows = strContentLocationWindows;
    }

    public void setRegistrylocationunix(String strRegistryLocationUNIX) {
        m_strRegistryLocationUNIX = strRegistryLocationUNIX;
    }

    /**
     * Stored unchecked; an empty string is still non-null, so it reaches the control, where
     * setBufferSize turns "" into "2048".
     */
    public void setBuffersize(String strBufferSize) {
        m_strBufferSize = strBufferSize;
    }

    public void setServerversion(String strServerVersion) {
        m_strServerVersion = strServerVersion;
    }

    public void setServiceUrl(String strServiceUrl) {
        setServiceurl(strServiceUrl);
    }

    public void setContentLocationUNIX(String strContentLocationUNIX) {
        setContentlocationunix(strContentLocationUNIX);
    }

    public void setContentLocationWindows(String strContentLocationWindows) {
        setContentlocationwindows(strContentLocationWindows);
    }

    public void setRegistryLocationUNIX(String strRegistryLocationUNIX) {
        setRegistrylocationunix(strRegistryLocationUNIX);
    }

    public void setBufferSize(String strBufferSize) {
        setBuffersize(strBufferSize);
    }

    public void setServerVersion(String strServerVersion) {
        setServerversion(strServerVersion);
    }

    public void setShowprogress(String strShowProgress) {
        m_strShowProgress = strShowProgress;
    }

    public void setDebug(String strDebug) {
        m_strDebug = strDebug;
    }

    public void setProgressmonitorclassname(String strProgressMonitorClassName) {
        m_strProgressMonitorClassName = strProgressMonitorClassName;
    }

    public void setContentxferlisteners(String strContentXferListeners) {
        m_strContentXferListeners = strContentXferListeners;
    }

    public void setProgressMonitorClassName(String strProgressMonitorClassName) {
        setProgressmonitorclassname(strProgressMonitorClassName);
    }

    public void setContentXferListeners(String strContentXferListeners) {
        setContentxferlisteners(strContentXferListeners);
    }

    protected void renderEnd(JspWriter out)
            throws IOException {
        // The cast throws ClassCastException if the control is not a ContentXferApplet.
        ContentXferApplet cxferApplet = (ContentXferApplet) getControl();
        // Always true for a ContentXferApplet, since its setBufferSize never stores null, so
        // bufferSize is always emitted.
        if (cxferApplet.getBufferSize() != null)
            renderParameter("bufferSize", cxferApplet.getBufferSize(), out);
        // Each remaining setting is emitted only when non-null, under the parameter name shown.
        if (cxferApplet.getCheckoutLocationUNIX() != null) {
            renderParameter("checkoutLocationUNIX", cxferApplet.getCheckoutLocationUNIX(), out);
        }
        if (cxferApplet.getCheckoutLocationWindows() != null)
            renderParameter("checkoutLocationWindows", cxferApplet.getCheckoutLocationWindows(), out);
        if (cxferApplet.getContentLocationUNIX() != null)
            renderParameter("contentLocationUNIX", cxferApplet.getContentLocationUNIX(), out);
        if (cxferApplet.getContentLocationWindows() != null)
            renderParameter("contentLocationWindows", cxferApplet.getContentLocationWindows(), out);
        if (cxferApplet.getContentXferListeners() != null)
            renderParameter("contentXferListeners", cxferApplet.getContentXferListeners(), out);
        if (cxferApplet.getDebug() != null)
            renderParameter("debug", cxferApplet.getDebug(), out);
        if (cxferApplet.getProgressMonitorClassName() != null)
            renderParameter("progressMonitorClassName", cxferApplet.getProgressMonitorClassName(), out);
        if (cxferApplet.getServerVersion() != null)
            renderParameter("serverVersion", cxferApplet.getServerVersion(), out);
        if (cxferApplet.getServiceUrl() != null)
            renderParameter("serviceUrl", cxferApplet.getServiceUrl(), out);
        if (cxferApplet.getShowProgress() != null)
            renderParameter("showProgress", cxferApplet.getShowProgress(), out);
        IConfigLookup lookup = ConfigService.getConfigLookup();
        Context context = new Context();
        // Pick the inline compression setting for the client platform
        String strOSName = MacClientDetector.getMacOsName();
        // Any other non-null OS name leaves this null, and null is then passed as the key to
        // lookupString.
        String strInlineCompressionModeLookup = null;
        if (strOSName == null)
            strInlineCompressionModeLookup = "application.contentxfer.common.inlinecompressionwindows";
        else if (strOSName.equals("MacOsTen"))
            strInlineCompressionModeLookup = "application.contentxfer.common.inlinecompressionmacosx";
        else if (strOSName.equals("MacOsNine"))
            strInlineCompressionModeLookup = "application.contentxfer.common.inlinecompressionmacos9";
        String strInlineCompressionMode = lookup.lookupString(strInlineCompressionModeLookup, context);
        // The parameter is written only when configuration holds a value for the chosen key.
        if (strInlineCompressionMode != null)
            renderParameter("inlineCompressionMode", strInlineCompressionMode, out);
        // Called last, so every parameter above is written before the superclass's end output.
        super.renderEnd(out);
    }

    protected Class getControlClass() {
        // Resolved on the first call and cached in the static field for later calls.
        if (contentXferAppletClass == null)
            contentXferAppletClass = classForName("com.seldevia.web.contentxfer.control.ContentXferApplet");
        return contentXferAppletClass;
    }

    protected boolean isNlsidHandlerClass(Class cl) {
        // Exact-class match, so a subclass tag does not qualify unless it overrides this method.
        return cl.equals(contentXferAppletTagClass != null ? contentXferAppletTagClass : (contentXferAppletTagClass = classForName("com.seldevia.web.contentxfer.control.ContentXferAppletTag")));
    }

    protected boolean isDatafieldHandlerClass(Class cl) {
        // Returns false for every class.
        return false;
    }

    protected void setControlProperties(Control control) {
        // The superclass applies its own properties before the content-transfer fields below.
        super.setControlProperties(control);
        ContentXferApplet contentXferApplet = (ContentXferApplet) control;
        // Each attribute overrides the control's configured value only when given; for example,
        // without checkoutlocationunix the control keeps the configuration value from its
        // constructor.
        if (m_strServiceUrl != null)
            contentXferApplet.setServiceUrl(m_strServiceUrl);
        if (m_strCheckoutLocationUNIX != null)
            contentXferApplet.setCheckoutLocationUNIX(m_strCheckoutLocationUNIX);
        if (m_strCheckoutLocationWindows != null)
            contentXferApplet.setCheckoutLocationWindows(m_strCheckoutLocationWindows);
        if (m_strContentLocationUNIX != null)
            contentXferApplet.setContentLocationUNIX(m_strContentLocationUNIX);
        if (m_strContentLocationWindows != null)
            contentXferApplet.setContentLocationWindows(m_strContentLocationWindows);
        if (m_strBufferSize != null)
            contentXferApplet.setBufferSize(m_strBufferSize);
        if (m_strServerVersion != null)
            contentXferApplet.setServerVersion(m_strServerVersion);
        if (m_strShowProgress != null)
            contentXferApplet.setShowProgress(m_strShowProgress);
        if (m_strDebug != null)
            contentXferApplet.setDebug(m_strDebug);
        if (m_strProgressMonitorClassName != null)
            contentXferApplet.setProgressMonitorClassName(m_strProgressMonitorClassName);
        if (m_strContentXferListeners != null)
            contentXferApplet.setContentXferListeners(m_strContentXferListeners);
    }

    /**
     * Raw attribute values as set on the tag; null means the attribute was not given.
     */
    private String m_strServiceUrl;
    private String m_strCheckoutLocationUNIX;
    private String m_strCheckoutLocationWindows;
    private String m_strContentLocationUNIX;
    private String m_strContentLocationWindows;
    private String m_strRegistryLocationUNIX;
    private String m_strBufferSize;
    private String m_strServerVersion;
    private String m_strShowProgress;
    private String m_strDebug;
    private String m_strProgressMonitorClassName;
    private String m_strContentXferListeners;
    /**
     * Lazily resolved Class objects shared by all instances.
     */
    static Class contentXferAppletClass;
    static Class contentXferAppletTagClass;

    // Resolves a class by name, turning a missing class into NoClassDefFoundError
    static Class classForName(String className) {
        // Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError that
        // carries the same message.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
