/*
 * Presents a PortletContext as a ServletContext. Init parameters, resources, attributes, MIME
 * types, real paths, server info, version numbers and logging pass straight through to the portlet
 * context. Dispatcher lookups, servlet lookups, foreign-context lookup and the context name return
 * null.
 */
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

	public String getInitParameter(String name)
	{
		return m_context.getInitParameter(name);
	}

	public Enumeration getInitParameterNames()
	{
		return m_context.getInitParameterNames();
	}

	public RequestDispatcher getNamedDispatcher(String name)
	{
		return null;
	}

	public Set getResourcePaths(String path)
	{
		return m_context.getResourcePaths(path);
	}

	public Object getAttribute(String name)
	{
		return m_context.getAttribute(name);
	}

	public Enumeration getAttributeNames()
	{
		return m_context.getAttributeNames();
	}

	public ServletContext getContext(String uripath)
	{
		return null;
	}

	/**
	 * These come from PortletContext, so they report the portlet API version rather than a servlet
	 * specification version.
	 */
	public int getMajorVersion()
	{
		return m_context.getMajorVersion();
	}

	public String getMimeType(String file)
	{
		return m_context.getMimeType(file);
	}

	public int getMinorVersion()
	{
		return m_context.getMinorVersion();
	}

	public String getRealPath(String path)
	{
		return m_context.getRealPath(path);
	}

	public RequestDispatcher getRequestDispatcher(String path)
	{
		return null;
	}

	public URL getResource(String path)
	 throws MalformedURLException
	{
		return m_context.getResource(path);
	}

	public InputStream getResourceAsStream(String path)
	{
		return m_context.getResourceAsStream(path);
	}

	public String getServerInfo()
	{
		return m_context.getServerInfo();
	}

	public Servlet getServlet(String name)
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
	 * The servlet-style argument order is swapped into the portlet log(String, Throwable) call.
	 */
	public void log(Exception exception, String msg)
	{
		m_context.log(msg, exception);
	}

	public void log(String msg)
	{
		m_context.log(msg);
	}

	public void log(String msg, Throwable throwable)
	{
		m_context.log(msg, throwable);
	}

	public void removeAttribute(String name)
	{
		m_context.removeAttribute(name);
	}

	public void setAttribute(String name, Object value)
	{
		m_context.setAttribute(name, value);
	}

	private PortletContext m_context;
}
