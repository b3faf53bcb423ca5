/*
 * Adapts an HttpServletRequest to the PortletRequest interface so portlets can run without a
 * portal. Attribute, locale, security and session-id calls are forwarded to the wrapped request.
 * Parameters come from a separate map installed through setParameterMap, not from the servlet
 * request. Session, preferences and config are fixed at construction, and the mode starts at VIEW
 * and changes only through setPortletMode. Window state is always NORMAL, and property and
 * portal-context lookups yield null.
 */
package com.seldevia.web.env.standalone;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.portlet.PortalContext;
import javax.portlet.PortletConfig;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;

/**
 * DmPortletRequestImpl is the implementation of the PortletRequest used in the standalone environment.
 */

class DmPortletRequestImpl 
implements PortletRequest, IStandaloneConstants {
/*--------------------------------------------------------------------------*/
/*   Public                                                                 */
/*--------------------------------------------------------------------------*/

    /**
     * Initialize the request.
     */
    protected DmPortletRequestImpl(HttpServletRequest request, PortletSession session,
                                    PortletConfig config, PortletPreferences preferences) {
        // The constructor reassigns m_mapParameters and m_mode, so a fresh empty map replaces the
        // one from the field initializer and each request starts in VIEW mode.
        super();
        m_session = session;
        m_preferences = preferences;
        m_config = config;
        m_request = request;
        m_mapParameters = new HashMap();
        m_mode = PortletMode.VIEW;
    }

    /**
     * Stores the mode without validation; getPortletMode returns it afterwards, whatever
     * isPortletModeAllowed reports.
     */
    public final void setPortletMode(PortletMode mode) {
        m_mode = mode;
    }

    public final PortletConfig getPortletConfig() {
        return m_config;
    }

/*--------------------------------------------------------------------------*/
/*   javax.portlet.PortletRequest                                           */
/*--------------------------------------------------------------------------*/

    protected HttpServletRequest getHttpServletRequest() {
        return m_request;
    }

    public boolean isWindowStateAllowed(WindowState state) {
        // Every window state is reported as allowed, even though getWindowState only ever returns
        // NORMAL.
        return true;
    }

    public boolean isPortletModeAllowed(PortletMode mode) {
        // not Edit, not Help and no custom mode
        return false;
    }

    public PortletMode getPortletMode() {
        return m_mode;
    }

    public WindowState getWindowState() {
        return WindowState.NORMAL;
    }

    public PortletPreferences getPreferences() {
        return m_preferences;
    }

    public PortletSession getPortletSession() {
        return m_session;
    }

    public PortletSession getPortletSession(boolean bCreate) {
        // The flag is ignored: the session given at construction is returned whether or not
        // creation was requested, so no session is ever created here.
        return getPortletSession();
    }

    public String getProperty(String name) {
        // No portal properties exist here, so this and the other property lookups return null
        // rather than an empty value or enumeration.
        return null;
    }

    public Enumeration getProperties(String name) {
        return null;
    }

    public Enumeration getPropertyNames() {
        return null;
    }

    public PortalContext getPortalContext() {
        return null;
    }

    public String getAuthType() {
        return m_request.getAuthType();
    }

    public String getContextPath() {
        return m_request.getContextPath();
    }

    public String getRemoteUser() {
        // Returns a fixed user name instead of forwarding to the wrapped request, while
        // getUserPrincipal and isUserInRole still forward.
        return "documentum";
    }

    public Principal getUserPrincipal() {
        return m_request.getUserPrincipal();
    }

    public boolean isUserInRole(String role) {
        return m_request.isUserInRole(role);
    }

    public Object getAttribute(String name) {
        return m_request.getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        return m_request.getAttributeNames();
    }

    public boolean isSecure() {
        return m_request.isSecure();
    }

    public void setAttribute(String name, Object object) {
        if (object == null) {
            // convenience of not having to call remove when given
            // a null object.
            m_request.removeAttribute(name);
        } else {
            m_request.setAttribute(name, object);
        }
    }

    public void removeAttribute(String name) {
        m_request.removeAttribute(name);
    }

    public String getRequestedSessionId() {
        return m_request.getRequestedSessionId();
    }

    public boolean isRequestedSessionIdValid() {
        return m_request.isRequestedSessionIdValid();
    }

    /**
     * Always returns text/html.
     */
    public java.lang.String getResponseContentType() {
        return "text/html";
    }

    /**
     * Not implemented.
    */
    public java.util.Enumeration getResponseContentTypes() {
        return null;
    }

    /**
     * This method delegates to the wrapped HttpServletRequest.
     */
    public Locale getLocale() {
        return m_request.getLocale();
    }

    /**
     * This method delegates to the wrapped HttpServletRequest.
     */
    public Enumeration getLocales() {
        return m_request.getLocales();
    }

    public String getScheme() {
        return m_request.getScheme();
    }

    public String getServerName() {
        return m_request.getServerName();
    }

    public int getServerPort() {
        return m_request.getServerPort();
    }

    public String getParameter(String name) {
        String value = null;
        // Reads through getParameterValues, so the parameter map is the only source. The first
        // value wins, and a missing name or an empty array both give null; for example, a key
        // mapped to {"a","b"} yields "a".
        String[] values = getParameterValues(name);
        if (values != null && values.length > 0) {
            value = values[0];
        }
        return value;
    }

    public Map getParameterMap() {
        // Returns a read-only view of the held map, not a copy, so later changes to that map show
        // through.
        return Collections.unmodifiableMap(m_mapParameters);
    }

    protected void setParameterMap(Map mapParameters) {
        // A null argument empties the map currently held, which may be a map an earlier caller
        // passed in. Otherwise the given map is kept by reference and becomes the parameter
        // source.
        if (mapParameters == null) {
            m_mapParameters.clear();
        } else {
            m_mapParameters = mapParameters;
        }
    }

    public Enumeration getParameterNames() {
        Map map = getParameterMap();
        // Copies the key set into a Vector, so the returned Enumeration is a snapshot of the names
        // at call time.
        Vector keyVector = new Vector(map.size());
        keyVector.addAll(map.keySet());
        Enumeration keys = keyVector.elements();
        return keys;
    }

    public String[] getParameterValues(String name) throws IllegalArgumentException {
        // Returns the stored array itself, or null when the name is absent.
        String[] values = (String[])getParameterMap().get(name);
        return values;
    }

    /**
     * m_session - session
     */
    private PortletSession m_session = null;

    /**
     * m_preferences - preferences
     */
    protected PortletPreferences m_preferences = null;

    /**
     * m_config - portlet configuration
     */
    private PortletConfig m_config = null;

    /**
     * m_request - delegate
     */
    private HttpServletRequest m_request = null;
    
    /**
     * m_mapParameters - all the parameters
     */
    private Map m_mapParameters = new HashMap();
    
    /**
     * m_mode - the current portlet mode
     */    
    private PortletMode m_mode = PortletMode.VIEW;

}
