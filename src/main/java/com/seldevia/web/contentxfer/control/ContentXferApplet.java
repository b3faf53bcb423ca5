/*
 * Holds the string settings that a content-transfer applet receives as parameters. The constructor
 * seeds most of them from configuration keys under application.contentxfer, using one lookup and a
 * fresh Context. A tag can later overwrite them through the setters. Buffer size is the only
 * setting that is normalised: a missing or empty value becomes "2048", so it is never null once
 * set.
 */
package com.seldevia.web.contentxfer.control;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

public class ContentXferApplet extends SecureApplet {
    public ContentXferApplet() {
        // The service URL has no configuration key, so it starts null and stays null unless a tag
        // supplies it.
        m_strServiceUrl = null;
        // A single lookup and an empty Context serve every key below; any key without a value
        // yields whatever lookupString returns and is stored as-is.
        IConfigLookup lookup = ConfigService.getConfigLookup();
        Context context = new Context();
        setContentLocationUNIX(lookup.lookupString("application.contentxfer.client.contentlocationunix", context));
        setContentLocationWindows(lookup.lookupString("application.contentxfer.client.contentlocationwindows", context));
        // Goes through setBufferSize, so an absent configuration value still ends up as "2048".
        setBufferSize(lookup.lookupString("application.contentxfer.client.buffersize", context));
        setDebug(lookup.lookupString("application.contentxfer.client.debug", context));
        setServerVersion(lookup.lookupString("application.contentxfer.server.version", context));
        setCheckoutLocationUNIX(lookup.lookupString("application.contentxfer.client.checkoutlocationunix", context));
        setCheckoutLocationWindows(lookup.lookupString("application.contentxfer.client.checkoutlocationwindows", context));
    }

    public String getServiceUrl() {
        return m_strServiceUrl;
    }

    public void setServiceUrl(String strServiceUrl) {
        m_strServiceUrl = strServiceUrl;
    }

    public String getCheckoutLocationUNIX() {
        return m_strCheckoutLocationUNIX;
    }

    public void setCheckoutLocationUNIX(String strCheckoutLocationUNIX) {
        m_strCheckoutLocationUNIX = strCheckoutLocationUNIX;
    }

    public String getCheckoutLocationWindows() {
        return m_strCheckoutLocationWindows;
    }

    public void setCheckoutLocationWindows(String strCheckoutLocationWindows) {
        m_strCheckoutLocationWindows = strCheckoutLocationWindows;
    }

    public String getContentLocationUNIX() {
        return m_strContentLocationUNIX;
    }

    public void setContentLocationUNIX(String strContentLocationUNIX) {
        m_strContentLocationUNIX = strContentLocationUNIX;
    }

    public String getContentLocationWindows() {
        return m_strContentLocationWindows;
    }

    public void setContentLocationWindows(String strContentLocationWindows) {
        m_strContentLocationWindows = strContentLocationWindows;
    }

    public String getRegistryLocationUNIX() {
        return m_strRegistryLocationUNIX;
    }

    public void setRegistryLocationUNIX(String strRegistryLocationUNIX) {
        m_strRegistryLocationUNIX = strRegistryLocationUNIX;
    }

    public String getBufferSize() {
        return m_strBufferSize;
    }

    public void setBufferSize(String strBufferSize) {
        // Null or "" becomes "2048", while "4096" is kept; " " has length 1, so it is kept
        // unchanged rather than defaulted.
        m_strBufferSize = (strBufferSize == null || strBufferSize.length() == 0) ? "2048" : strBufferSize;
    }

    public String getServerVersion() {
        return m_strServerVersion;
    }

    public void setServerVersion(String strServerVersion) {
        m_strServerVersion = strServerVersion;
    }

    public String getShowProgress() {
        return m_strShowProgress;
    }

    public void setShowProgress(String strShowProgress) {
        m_strShowProgress = strShowProgress;
    }

    public String getDebug() {
        return m_strDebug;
    }

    public void setDebug(String strDebug) {
        m_strDebug = strDebug;
    }

    public String getProgressMonitorClassName() {
        return m_strProgressMonitorClassName;
    }

    public void setProgressMonitorClassName(String strProgressMonitorClassName) {
        m_strProgressMonitorClassName = strProgressMonitorClassName;
    }

    public String getContentXferListeners() {
        return m_strContentXferListeners;
    }

    public void setContentXferListeners(String strContentXferListeners) {
        m_strContentXferListeners = strContentXferListeners;
    }

    /**
     * Same value as the literal default in setBufferSize.
     */
    private static final String DEFAULT_BUFFER_SIZE = "2048";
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
}
