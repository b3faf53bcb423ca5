/*
 * Adapts a PortletSession to the HttpSession interface so servlet-style code can keep session data
 * in a portal. Every attribute call, the legacy value methods included, goes to PortletSession
 * application scope, which the portlets of the same application share. The wrapped session is
 * transient, so once this object is serialized and restored it is null. Each method then returns a
 * neutral result (0, null, false or an empty array) or does nothing.
 */
package com.seldevia.web.env;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.portlet.PortletSession;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Implements the javax.servlet.http.HttpSession interface for use in portal
 * environments where the session is maintained by the Portlet's PortletSession
 */
public class DmHttpSession implements HttpSession, Serializable
{
   private transient PortletSession m_portletSession = null;
   
   /**
    * A null portletSession is accepted and gives the same neutral behaviour as after
    * deserialization.
    */
   public DmHttpSession(PortletSession portletSession)
   {
      m_portletSession = portletSession;
   }
   
   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getCreationTime()
    */
   public long getCreationTime()
   {
      // Returns 0 when no session is wrapped.
      return (m_portletSession != null)?m_portletSession.getCreationTime():0L;
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getId()
    */
   public String getId()
   {
      return (m_portletSession != null)?m_portletSession.getId():null;
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getLastAccessedTime()
    */
   public long getLastAccessedTime()
   {
      return (m_portletSession != null)?m_portletSession.getLastAccessedTime():0L;
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getServletContext()
    */
   public ServletContext getServletContext()
   {
      // Always null, so callers cannot reach a servlet context through this session.
      return null;
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#setMaxInactiveInterval(int)
    */
   public void setMaxInactiveInterval(int seconds)
   {
      if(m_portletSession != null)
         m_portletSession.setMaxInactiveInterval(seconds);
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getMaxInactiveInterval()
    */
   public int getMaxInactiveInterval()
   {
      // Returns 0 when no session is wrapped.
      return (m_portletSession != null)?m_portletSession.getMaxInactiveInterval():0;
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getSessionContext()
    */
   public HttpSessionContext getSessionContext()
   {
      return null;
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getAttribute(java.lang.String)
    */
   public Object getAttribute(String name)
   {
      // Reads application scope only, so attributes a portlet keeps in its own portlet scope are
      // not visible here.
      return (m_portletSession != null)?m_portletSession.getAttribute(name, PortletSession.APPLICATION_SCOPE):null;
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getValue(java.lang.String)
    */
   public Object getValue(String name)
   {
      return getAttribute(name);
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getAttributeNames()
    */
   public Enumeration getAttributeNames()
   {
      // Can return null, unlike getValueNames, which turns that case into an empty array.
      return (m_portletSession != null)?m_portletSession.getAttributeNames(PortletSession.APPLICATION_SCOPE):null;
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#getValueNames()
    */
   public String[] getValueNames()
   {
      // Copies the names into an array, giving an empty array when there is no session or no
      // attribute.
      Enumeration names = getAttributeNames();
      ArrayList namesList = new ArrayList();
      if(names != null)
      {
         while(names.hasMoreElements())
            namesList.add(names.nextElement());
      }
      String stringArray[] = new String[namesList.size()];
      namesList.toArray(stringArray);
      return stringArray;
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#setAttribute(java.lang.String, java.lang.Object)
    */
   public void setAttribute(String name, Object value)
   {
      // Without a wrapped session the value is dropped and nothing is stored.
      if(m_portletSession != null)
         m_portletSession.setAttribute(name, value, PortletSession.APPLICATION_SCOPE);
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#putValue(java.lang.String, java.lang.Object)
    */
   public void putValue(String name, Object value)
   {
      setAttribute(name, value);
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#removeAttribute(java.lang.String)
    */
   public void removeAttribute(String name)
   {
      // Removes from application scope only, matching where setAttribute stores values; with no
      // wrapped session it does nothing.
      if(m_portletSession != null)
         m_portletSession.removeAttribute(name, PortletSession.APPLICATION_SCOPE);
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#removeValue(java.lang.String)
    */
   public void removeValue(String name)
   {
      removeAttribute(name);
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#invalidate()
    */
   public void invalidate()
   {
      // Does nothing when no session is wrapped.
      if(m_portletSession != null)
         m_portletSession.invalidate();
   }

   /* (non-Javadoc)
    * @see javax.servlet.http.HttpSession#isNew()
    */
   public boolean isNew()
   {
      // Reports false when no session is wrapped.
      if(m_portletSession != null)
         return m_portletSession.isNew();
      return false;
   }
}
