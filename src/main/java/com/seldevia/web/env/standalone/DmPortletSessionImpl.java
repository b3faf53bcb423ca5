/*
 * Adapts an HttpSession to PortletSession by storing portlet-scope attributes in the servlet
 * session under a per-portlet prefixed key, and application-scope attributes under their plain
 * names. With portlet id "p1", setAttribute("color", v) stores under "javax.portlet.p.p1?color",
 * and getAttributeNames strips that prefix back off. A local invalidated flag, set by invalidate,
 * makes the attribute, creation-time and isNew methods throw IllegalStateException afterwards. The
 * id, access-time and interval calls go straight to the HttpSession.
 */
package com.seldevia.web.env.standalone;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

public class DmPortletSessionImpl implements PortletSession, Serializable {

    /**
     * Nothing is checked here. The portlet id becomes part of every portlet-scope key, so two
     * instances with the same id share attributes in the same HttpSession.
     */
    public DmPortletSessionImpl(HttpSession session, String strPortletId) {
        m_session = session;
        m_strPortletId = strPortletId;
    }

    public void setAttribute(String name, Object value) 
    throws IllegalArgumentException, IllegalStateException {
        if(name == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if (m_isInvalidated) {
            throw new IllegalStateException("Attribute cannot be set after session has been invalidated.");
        }
        m_session.setAttribute(PORTLET_SCOPE_NAMESPACE + m_strPortletId + 
                                    "?" + name, value);        
    }

    public void setAttribute(String name, Object value, int scope) 
    throws IllegalArgumentException, IllegalStateException {
        if(name == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if (m_isInvalidated) {
            throw new IllegalStateException("Attribute cannot be set after session has been invalidated.");
        }
        // Only APPLICATION_SCOPE writes the plain name; any other scope value, valid or not, falls
        // through to the portlet-scope overload.
        if (scope == PortletSession.APPLICATION_SCOPE) {
            m_session.setAttribute(name, value);
        } else {
            setAttribute(name, value);
        }            
    }

    public Object getAttribute(String name) 
    throws IllegalArgumentException, IllegalStateException {
        if(name == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if (m_isInvalidated) {
            throw new IllegalStateException("Attribute cannot be set after session has been invalidated.");
        }
        return m_session.getAttribute(PORTLET_SCOPE_NAMESPACE + 
                                        m_strPortletId + "?" + name);
    }

    public Object getAttribute(String name, int scope)
    throws IllegalArgumentException, IllegalStateException {
        if(name == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if (m_isInvalidated) {
            throw new IllegalStateException("Attribute cannot be set after session has been invalidated.");
        }
        if (scope == PortletSession.APPLICATION_SCOPE) {
            return m_session.getAttribute(name);
        } else {
            return getAttribute(name);
        }            
    }

    public Enumeration getAttributeNames(int scope) 
    throws IllegalStateException {
        if (m_isInvalidated) {
            throw new IllegalStateException("Attribute cannot be retrieved after session has been invalidated.");
        }
        if (scope == PortletSession.APPLICATION_SCOPE) {
            return m_session.getAttributeNames();
        } else {
            return getAttributeNames();
        }            
    }

    public Enumeration getAttributeNames() 
    throws IllegalStateException {
        if (m_isInvalidated) {
            throw new IllegalStateException();
        }
        Vector vector = new Vector();
        // Built the same way as the storage key, so only this portlet's entries match, and names
        // from other portlets or from application scope are skipped. A stored key
        // "javax.portlet.p.p1?color" is returned as "color".
        String strNameSpace = PORTLET_SCOPE_NAMESPACE + m_strPortletId + "?";
        Enumeration attributeNames = m_session.getAttributeNames();
        while(attributeNames.hasMoreElements()) {
            String name = (String)attributeNames.nextElement();
            if (name.startsWith(strNameSpace)) {
                vector.add(name.substring(strNameSpace.length()));
            }
        }
        // The Vector is filled eagerly, so the returned Enumeration does not reflect attributes
        // added or removed afterwards.
        return vector.elements();      
    }

    public long getCreationTime() 
    throws IllegalStateException {
        if (m_isInvalidated) {
            throw new IllegalStateException();
        }
        return m_session.getCreationTime();
    }

    /**
     * This getter and the next three do not check the invalidated flag and go straight to the
     * HttpSession.
     */
    public String getId() {
        return m_session.getId();
    }

    public long getLastAccessedTime() {
        return m_session.getLastAccessedTime();
    }

    public void setMaxInactiveInterval(int interval) {
        m_session.setMaxInactiveInterval(interval);
    }

    public int getMaxInactiveInterval() {
        return m_session.getMaxInactiveInterval();
    }

    public boolean isNew() 
    throws IllegalStateException {
        if (m_isInvalidated) {
            throw new IllegalStateException();
        }
        return m_session.isNew();
    }

    /**
     * Obtains the shared standalone PortletContext.
     *
     * @return the PortletContext for this portal application
     */
    public PortletContext getPortletContext() {
        return DmPortletContextImpl.getInstance();
    }

    public void invalidate() 
    throws IllegalStateException {
        if (m_isInvalidated) {
            throw new IllegalStateException();
        }
        // The HttpSession is invalidated before the flag is set, so if that call throws, the flag
        // stays false. A second call after a successful one throws IllegalStateException.
        m_session.invalidate();
        m_isInvalidated = true;
    }

    public void removeAttribute(String name) 
    throws IllegalArgumentException, IllegalStateException {
        if(name == null) {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        if (m_isInvalidated) {
            throw new IllegalStateException("Attribute cannot be removed after session has been invalidated.");
        }
        m_session.removeAttribute(PORTLET_SCOPE_NAMESPACE + m_strPortletId + "?" + name);
    }

    public void removeAttribute(String name, int scope) 
    throws IllegalArgumentException, IllegalStateException {
        if(name == null) {
            throw new IllegalArgumentException();
        }
        if (m_isInvalidated) {
            throw new IllegalStateException();
        }
        if (scope == PortletSession.APPLICATION_SCOPE) {
            m_session.removeAttribute(name);
        } else {
            removeAttribute(name);
        }        
    }

    /**
     * Transient, so it is left out when this object is serialized and is null in a deserialized
     * copy.
     */
    private transient HttpSession m_session;

    private String m_strPortletId = null;

    /**
     * Set only by invalidate and never reset, so invalidation is permanent for this wrapper.
     */
    private boolean m_isInvalidated = false;
    
 	/**
 	 * Prefix of every portlet-scope key; the full key is this prefix, the portlet id, a '?' and
 	 * the attribute name.
 	 */
 	private static final String PORTLET_SCOPE_NAMESPACE =
			"javax.portlet.p.";

}
