/*
 * Collects the outcome of a portlet action: a new portlet mode, a window state, render parameters,
 * or a redirect URL. Redirects and state changes exclude each other. Any change to the mode,
 * window state or render parameters sets m_stateChanged, after which sendRedirect throws. A
 * successful redirect blocks later render parameter calls. Render parameters are kept as String
 * arrays keyed by name.
 */
package com.seldevia.web.env.standalone;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletResponse;

public final class DmActionResponseImpl
        extends DmRenderResponseImpl
        implements ActionResponse {

    /**
     * Maps each name to a String[]; the single-value setter wraps its value in a one-element array
     * so every entry has the same shape.
     */
    private final Map m_renderParams = new HashMap();

    private javax.portlet.PortletMode m_mode;

    private WindowState m_state;

    /**
     * Set by sendRedirect, read by isRedirected, and checked by the render parameter setters.
     */
    private boolean m_redirectCalled;

    private boolean m_stateChanged;

    private String m_redirectString;

    public DmActionResponseImpl(HttpServletResponse httpServletResponse,
                                String strNamespace, String strId) {
        super(httpServletResponse, strNamespace, strId);
    }

    /**
     * Stores the mode without validation; the only other effect is marking the state as changed.
     */
    public void setPortletMode(PortletMode portletMode)
            throws PortletModeException,
            IllegalStateException {
        m_stateChanged = true;
        m_mode = portletMode;
    }

    public javax.portlet.PortletMode getPortletMode() {
        return m_mode;
    }

    public boolean isRedirected() {
        return m_redirectCalled;
    }

    public void setRenderParameter(String key, String value)
            throws IllegalArgumentException,
            IllegalStateException {

        if (null == key) {
            throw new IllegalArgumentException("Key cannot be null");
        }
        if (m_redirectCalled) {
            throw new IllegalStateException("Render parameters cannot be set " +
                    "after redirection");
        }
        String values[] = new String[1];
        values[0] = value;
        m_renderParams.put(key, values);
        m_stateChanged = true;
    }

    public void setRenderParameter(String key, String[] val)
            throws IllegalArgumentException,
            IllegalStateException {

        if (null == key || !(key instanceof String)) {
            throw new IllegalArgumentException(
                    "Key cannot be null and must be a String");
        }
        if (m_redirectCalled) {
            throw new IllegalStateException("Render parameters cannot be set " +
                    "after redirection");
        }
        m_stateChanged = true;
        // The array is stored as given, including a null value.
        m_renderParams.put(key, val);

    }

    public void setRenderParameters(Map map)
            throws IllegalArgumentException,
            IllegalStateException {

        if (null == map) {
            throw new IllegalArgumentException("Parameters cannot be null");
        }
        if (m_redirectCalled) {
            throw new IllegalStateException("Portlet State cannot be set " +
                    "after redirection");
        }

        // Every entry is checked before anything is stored, so a bad map leaves the existing
        // parameters untouched.
        try {
            Set keySet = map.keySet();

            if (keySet.contains(null)) {
                throw new IllegalArgumentException("keys cannot be null");
            }

            for (Iterator iter = map.entrySet().iterator();
                    iter.hasNext();) {
                Map.Entry e = (Map.Entry) iter.next();

                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Key must not be " +
                            "null and must be of type java.lang.String.");
                }
                if (!(e.getValue() instanceof String[])) {
                    throw new IllegalArgumentException("Value must not be " +
                            "null and must be of type java.lang.String[].");
                }
            }
        } catch (Exception e) {
            // Any failure inside the check ends as an IllegalArgumentException with no message.
            // This includes the specific IllegalArgumentExceptions above and exceptions from map
            // types that reject a null lookup.
            throw new IllegalArgumentException();
        }
        // Merges into the existing parameters; keys that are not in the given map keep their
        // earlier values.
        m_renderParams.putAll(map);
        m_stateChanged = true;
    }

    public Map getRenderParameters() {
        // Returns the live field, not a copy.
        return m_renderParams;
    }

    public void setWindowState(WindowState windowState)
            throws WindowStateException,
            IllegalStateException {
        m_stateChanged = true;
        m_state = windowState;
    }

    public WindowState getWindowState() {
        return m_state;
    }

    public void sendRedirect(String url)
            throws IllegalArgumentException,
            IllegalStateException,
            IOException {

        if (null == url) {
            throw new IllegalArgumentException();
        }
        if (!url.startsWith("/") && url.indexOf("://") == -1) {
            throw new IllegalArgumentException("Url must be full url or " +
                    "start with /");
        }
        // A redirect is allowed only before any state change; the URL is kept for
        // getRedirectString.
        if (m_stateChanged) {
            throw new IllegalStateException();
        } else {
            m_redirectCalled = true;
            m_redirectString = url;
            return;
        }
    }

    public String getRedirectString() {
        return m_redirectString;
    }

}
