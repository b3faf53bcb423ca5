package com.seldevia.web.env;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;

/**
 * Exposes a portlet context as a ServletContext. Attributes, init parameters, resources and
 * logging pass through to the portlet context; dispatchers, servlet lookups, the context name and
 * foreign contexts are always null.
 */
public class DmServletContext implements ServletContext
{

	public DmServletContext(PortletContext portletcontext)
	{
		m_context = null;
		m_context = portletcontext;
	}

	public String getServletContextName()
	{
		return null;
	}

	public String getInitParameter(String s)
	{
		return m_context.getInitParameter(s);
	}

	public Enumeration getInitParameterNames()
	{
		return m_context.getInitParameterNames();
	}

	public RequestDispatcher getNamedDispatcher(String s)
	{
		return null;
	}

	public Set getResourcePaths(String s)
	{
		return m_context.getResourcePaths(s);
	}

	public Object getAttribute(String s)
	{
		return m_context.getAttribute(s);
	}

	public Enumeration getAttributeNames()
	{
		return m_context.getAttributeNames();
	}

	public ServletContext getContext(String s)
	{
		return null;
	}

	public int getMajorVersion()
	{
		return m_context.getMajorVersion();
	}

	public String getMimeType(String s)
	{
		return m_context.getMimeType(s);
	}

	public int getMinorVersion()
	{
		return m_context.getMinorVersion();
	}

	public String getRealPath(String s)
	{
		return m_context.getRealPath(s);
	}

	public RequestDispatcher getRequestDispatcher(String s)
	{
		return null;
	}

	public URL getResource(String s)
	 throws MalformedURLException
	{
		return m_context.getResource(s);
	}

	public InputStream getResourceAsStream(String s)
	{
		return m_context.getResourceAsStream(s);
	}

	public String getServerInfo()
	{
		return m_context.getServerInfo();
	}

	public Servlet getServlet(String s)
	{
		return null;
	}

	public Enumeration getServletNames()
	{
		return null;
	}

	public Enumeration getServlets()
	{
		return null;
	}

	/**
	 * The servlet overload takes the exception first; the portlet log takes the message first, so
	 * the arguments are swapped.
	 */
	public void log(Exception exception, String s)
	{
		m_context.log(s, exception);
	}

	public void log(String s)
	{
		m_context.log(s);
	}

	public void log(String s, Throwable throwable)
	{
		m_context.log(s, throwable);
	}

	public void removeAttribute(String s)
	{
		m_context.removeAttribute(s);
	}

	public void setAttribute(String s, Object obj)
	{
		m_context.setAttribute(s, obj);
	}

	private PortletContext m_context;
}
