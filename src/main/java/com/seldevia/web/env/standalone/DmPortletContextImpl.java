package com.seldevia.web.env.standalone;

import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequestDispatcher;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

/**
 * Process-wide portlet context that delegates to the servlet context given on first setup.
 */
public final class DmPortletContextImpl
        implements PortletContext, IStandaloneConstants, Serializable {

    private static DmPortletContextImpl s_instance = null;

    /**
     * Transient, so a deserialized copy has no servlet context and its delegating methods would
     * throw NullPointerException.
     */
    private transient ServletContext m_servletContext = null;

    //////////////////////////////////////////////////////////////////////////
    // static method
    //////////////////////////////////////////////////////////////////////////

    /**
     * Sets the ServletContext instance to be used as the basis
     * for the PortletContext
     *
     * @param   servletContext ServletContext to be used as basis for
     *          PortletContext
     */
    public static final synchronized void setServletContext(
            ServletContext servletContext) {
        // Only the first call takes effect; later calls with another servlet context are ignored.
        if (s_instance == null) {
            s_instance = new DmPortletContextImpl(servletContext);
        }
    }

    /**
     * Returns null until setServletContext has been called.
     */
    public static PortletContext getInstance() {

        return s_instance;
    }


    //////////////////////////////////////////////////////////////////////////
    // constructors
    //////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     *
     * @param servletContext ServletContext instance to be used as a basis
     *          for this PortletContext
     */
    private DmPortletContextImpl(ServletContext servletContext) {
        m_servletContext = servletContext;
    }


    //////////////////////////////////////////////////////////////////////////
    // instance methods
    //////////////////////////////////////////////////////////////////////////

    /**
     * Set an attribute that can be retrieved by the PortletContext, PortletSession, or PortletRequest.
     *
     * The following restrictions exist on attribute setting
     * <ul>
     * <li>The attribute name cannot be null
     * <li>setting an attribute to null is equivalent to
     *     calling removeAttribute (String name)
     * </ul>
     *
     * @param   name Attribute name
     * @param   attribute Attribute to set
     *
     * @exception IllegalArgumentException Thrown to indicate that an
     *            illegal user argument has been specified.
     */
    public void setAttribute(String name, Object attribute)
            throws IllegalArgumentException {
        if (name == null) {
            throw new IllegalArgumentException(
                    "Attribute name cannot be null");
        }
        // Synchronizes on the servlet context itself, so all writers through this class are
        // serialized; reads are not locked.
        synchronized (m_servletContext) {
            m_servletContext.setAttribute(name, attribute);
        }
    }

    /**
     * Get the attribute by given attribute name.
     *
     * @param   name Attribute name
     *
     * @return      Attribute value
     *
     * @exception IllegalArgumentException Thrown to indicate that an
     *            illegal user argument has been specified.
     */
    public Object getAttribute(String name)
            throws IllegalArgumentException {
        if (name == null) {
            throw new IllegalArgumentException(
                    "Attribute name cannot be null");
        }
        return m_servletContext.getAttribute(name);
    }

    /**
     * Get an enumeration of the attribute names.
     *
     * @return      Enumeration of attribute names
     */
    public Enumeration getAttributeNames() {
        return m_servletContext.getAttributeNames();
    }

    /**
     * returns the value of the specified init parameter name.
     *
     * @return      Init parameter
     *
     * @exception IllegalArgumentException Thrown to indicate that an
     *            illegal user argument has been specified.
     */
    public String getInitParameter(String name)
            throws IllegalArgumentException {
        if (name == null) {
            throw new IllegalArgumentException(
                    "Parameter name cannot be null");
        }
        return m_servletContext.getInitParameter(name);
    }

    /**
     * Returns the names of all initialization parameters of the
     * portlet.
     *
     * @return      Enumeration of init parameter names
     */
    public Enumeration getInitParameterNames() {
        return m_servletContext.getInitParameterNames();
    }

    /**
     * Get the major version of the portlet specification supported by the portlet container.
     *
     * @return 1
     */
    public int getMajorVersion() {
        // Reports portlet specification 1.0 together with getMinorVersion.
        return 1;
    }

    /**
     * Get the mime type of the given file.
     *
     * @param   file File name
     *
     * @return      Mime type
     */
    public String getMimeType(String file) {
        return m_servletContext.getMimeType(file);
    }

    /**
     * Get the minor version of the portlet specification supported by the portlet container.
     *
     * @return 0
     */
    public int getMinorVersion() {
        return 0;
    }

    /**
     * This method returns a PortletRequestDispatcher object that acts as a wrapper for the named servlet.
     *
     * @param   name Name given to a servlet in the portlet deployment descriptor
     *
     * @return PortletRequestDispatcher for the named servlet
     */
    public PortletRequestDispatcher getNamedDispatcher(String name) {
        // Returns null when the servlet context knows no servlet by that name.
        DmPortletRequestDispatcherImpl wrapper = null;
        RequestDispatcher dispatcher = null;

        dispatcher = m_servletContext.getNamedDispatcher(name);
        if (dispatcher != null) {
            wrapper = new DmPortletRequestDispatcherImpl(dispatcher,
                    true,
                    name);
        }
        return wrapper;
    }

    /**
     * Gets the portlet context  name.
     *
     * @return      Portlet context name
     */
    public String getPortletContextName() {
        return m_servletContext.getServletContextName();
    }

    /**
     * Get a real path corresponding to the given path.
     *
     * @param   path Path which needs to be mapped to a real path
     *
     * @return String specifying real path.
     */
    public String getRealPath(String path) {
        return m_servletContext.getRealPath(path);
    }

    /**
     * Returns a PortletRequestDispatcher instance that acts as a wrapper for the resource at the given path.
     *
     * @param   path Path of the resource
     *
     * @return PortletRequestDispatcherImpl instance
     */
    public PortletRequestDispatcher getRequestDispatcher(String path) {
        DmPortletRequestDispatcherImpl wrapper = null;
        RequestDispatcher dispatcher = null;

        // Returns null when the servlet context cannot resolve the path.
        dispatcher = m_servletContext.getRequestDispatcher(path);

        if (dispatcher != null) {
            wrapper = new DmPortletRequestDispatcherImpl(dispatcher,
                    false,
                    path);
        }
        return wrapper;
    }

    /**
     * Gets the resource located at the named path.
     *
     * @param   path Path to the resource
     *
     * @return URL to string
     *
     * @exception java.net.MalformedURLException
     *            Thrown to indicate that a malformed URL has occurred.
     */
    public URL getResource(String path)
            throws MalformedURLException {
        // Null or relative paths fail here before reaching the servlet context.
        if (null == path || !path.startsWith("/")) {
            throw new MalformedURLException("Path must start with a '/'");
        }
        return m_servletContext.getResource(path);
    }


    /**
     * Gets the resource located at the named path.
     *
     * @param   path Path to the resource
     *
     * @return Input stream to resource
     */
    public InputStream getResourceAsStream(String path) {
        // Unlike getResource, the path is passed on unchecked.
        return m_servletContext.getResourceAsStream(path);
    }

    /**
     * Returns a directory-like listing of all the paths to resources within the web application whose longest sub-path matches the supplied path argument.
     *
     * @param   path Path for the resources
     *
     * @return Set of all paths matching path
     */
    public Set getResourcePaths(String path) {
        return m_servletContext.getResourcePaths(path);
    }

    /**
     * Gets the name and version of the portlet container.
     *
     * @return Portlet container name and version
     */
    public String getServerInfo() {
        // A fixed string; it does not come from the servlet container.
        return "WDK Portlet Container/1.0";
    }


    /**
     * Write to a log file of the portlet container.
     *
     * @param   msg Message to be written
     */
    public void log(String msg) {
        m_servletContext.log(msg);
    }

    /**
     * Write to a log file of the portlet container.
     *
     * @param   msg Message to be written
     * @param   t An exception
     */
    public void log(String msg, Throwable t) {
        m_servletContext.log(msg, t);
    }

    /**
     * Remove an attribute from the PortletContext.
     *
     * @param   name Name of the attribute to remove
     *
     * @exception IllegalArgumentException Thrown to indicate that an
     *            illegal user argument has been specified.
     */
    public void removeAttribute(String name)
            throws IllegalArgumentException {
        if (name == null) {
            throw new IllegalArgumentException(
                    "Attribute name cannot be null");
        }
        m_servletContext.removeAttribute(name);
    }

}
