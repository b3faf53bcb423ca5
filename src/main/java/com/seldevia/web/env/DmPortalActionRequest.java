/*
 * Presents a portlet request as an HttpServletRequest. Attributes, locale, authentication, user
 * and server details pass through to the wrapped PortletRequest, and portlet properties serve as
 * headers. Parameters are not taken from the portlet request: they live in a local map filled only
 * through addParameter, and the inner Enumerator turns its key set into an Enumeration. The
 * session, servlet path and optional input stream are fixed at construction, and the request URI
 * is set afterward through setRequestURI. Many servlet-only members return null, zero, -1 or fixed
 * values.
 */
package com.seldevia.web.env;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.portlet.ActionRequest;
import javax.portlet.PortletRequest;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DmPortalActionRequest implements HttpServletRequest,
		DmActionRequest {

	/**
	 * Adapts an Iterator to Enumeration over the live collection, so adding a parameter while a
	 * getParameterNames enumeration is in use makes the next call throw
	 * ConcurrentModificationException. The Map constructor enumerates values, not keys.
	 */
	private final class Enumerator implements Enumeration {

		public boolean hasMoreElements()
		{
			return iterator.hasNext();
		}

		public Object nextElement()
			 throws NoSuchElementException
		{
			return iterator.next();
		}

		private Iterator iterator = null;

		public Enumerator(Collection collection) {
			this(collection.iterator());
		}

		public Enumerator(Iterator iterator) {
			this.iterator = null;
			this.iterator = iterator;
		}

		public Enumerator(Map map) {
			this(map.values().iterator());
		}
	}

	/**
	 * The stream given here is used only by getInputStream, and only when it is a
	 * ServletInputStream.
	 */
	public DmPortalActionRequest(PortletRequest portletrequest,
			HttpSession session, String servletPath, InputStream inputStream) {
		this(portletrequest, session, servletPath);
		m_inputStream = inputStream;
	}

	/**
	 * The parameter map starts empty and nothing is copied from the portlet request, so
	 * getParameter returns null until addParameter is called.
	 */
	public DmPortalActionRequest(PortletRequest portletrequest,
			HttpSession session, String servletPath) {
		m_strRequestURI = null;
		m_request = null;
		m_session = null;
		m_hash = null;
		m_strServletPath = null;
		m_inputStream = null;
		m_request = portletrequest;
		m_session = session;
		m_strServletPath = servletPath;
		m_hash = new HashMap();
	}

	public String getAuthType() {
		return m_request.getAuthType();
	}

	public Cookie[] getCookies() {
		return null;
	}

	public void setCookies(Cookie[] cookies) {
	}

	/**
	 * Date and int header lookups return 0 for every name instead of reading portlet properties.
	 */
	public long getDateHeader(String name) {
		return 0L;
	}

	public String getHeader(String name) {
		return m_request.getProperty(name);
	}

	public Enumeration getHeaders(String name) {
		return m_request.getProperties(name);
	}

	public Enumeration getHeaderNames() {
		return m_request.getPropertyNames();
	}

	public int getIntHeader(String name) {
		return 0;
	}

	/**
	 * Reports GET for every request, action or render alike.
	 */
	public String getMethod() {
		return "GET";
	}

	public String getPathInfo() {
		return null;
	}

	public String getPathTranslated() {
		return null;
	}

	public String getContextPath() {
		return m_request.getContextPath();
	}

	public String getQueryString() {
		return null;
	}

	public String getRemoteUser() {
		return m_request.getRemoteUser();
	}

	public boolean isUserInRole(String role) {
		return m_request.isUserInRole(role);
	}

	public Principal getUserPrincipal() {
		return m_request.getUserPrincipal();
	}

	public String getRequestedSessionId() {
		return m_request.getRequestedSessionId();
	}

	public String getRequestURI() {
		return m_strRequestURI;
	}

	public void setRequestURI(String requestURI) {
		m_strRequestURI = requestURI;
	}

	public StringBuffer getRequestURL() {
		return null;
	}

	/**
	 * The constructor's path wins. When it is null, the "__dmfServletPath" parameter is used, so
	 * building with null and calling addParameter("__dmfServletPath", "/app") yields "/app". A
	 * String[] stored under that key makes the cast throw ClassCastException.
	 */
	public String getServletPath() {
		String servletPath = m_strServletPath;
		if (servletPath == null)
			servletPath = (String) m_hash.get("__dmfServletPath");
		return servletPath;
	}

	/**
	 * The create flag is ignored; the session fixed at construction is returned, null included.
	 */
	public HttpSession getSession(boolean create) {
		return getSession();
	}

	public HttpSession getSession() {
		return m_session;
	}

	public boolean isRequestedSessionIdValid() {
		return m_request.isRequestedSessionIdValid();
	}

	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	public ServletRequest getRequest() {
		return null;
	}

	public Object getAttribute(String name) {
		return m_request.getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return m_request.getAttributeNames();
	}

	public String getCharacterEncoding() {
		return null;
	}

	public void setCharacterEncoding(String encoding)
			 throws UnsupportedEncodingException {
	}

	/**
	 * Only an ActionRequest carries a body; any other portlet request reports length 0 and a null
	 * content type.
	 */
	public int getContentLength() {
		if (m_request instanceof ActionRequest)
			return ((ActionRequest) m_request).getContentLength();
		else
			return 0;
	}

	public String getContentType() {
		if (m_request instanceof ActionRequest)
			return ((ActionRequest) m_request).getContentType();
		else
			return null;
	}

	/**
	 * Uses the constructor stream first, then the portlet input stream, each only if it is already
	 * a ServletInputStream. Any exception from the portlet call is swallowed, and null is returned
	 * when neither source fits.
	 */
	public ServletInputStream getInputStream()
			 throws IOException {
		ServletInputStream servletinputstream = null;
		if (m_inputStream != null && m_inputStream instanceof ServletInputStream)
			servletinputstream = (ServletInputStream) m_inputStream;
		else if (m_request instanceof ActionRequest)
		{
			try {
				if (((ActionRequest) m_request).getPortletInputStream() instanceof ServletInputStream)
					servletinputstream = (ServletInputStream) ((ActionRequest) m_request)
                            .getPortletInputStream();
			} catch (Exception e) {
			}
		}
		return servletinputstream;
	}

	/**
	 * Each addParameter replaces any earlier value for the name instead of appending to it.
	 */
	public void addParameter(String name, String value) {
		m_hash.put(name, value);
	}

	public void addParameter(String name, String values[]) {
		m_hash.put(name, values);
	}

	/**
	 * Entries are stored as given. A value that is neither a String nor a String[] stays in the
	 * map but reads back as null from getParameter and getParameterValues.
	 */
	public void addParameter(Map map) {
		m_hash.putAll(map);
	}

	/**
	 * For an array the first element is returned, so {"a", "b"} gives "a"; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getParameter(String name) {
		String value = null;
		Object storedValue = m_hash.get(name);
		if (storedValue instanceof String[])
			value = ((String[]) storedValue)[0];
		else if (storedValue instanceof String)
			value = (String) storedValue;
		return value;
	}

	/**
	 * Returns the backing map itself, so changes made through it alter the parameters; its values
	 * mix String and String[].
	 */
	public Map getParameterMap() {
		return m_hash;
	}

	public Enumeration getParameterNames() {
		return new Enumerator(m_hash.keySet());
	}

	/**
	 * A single String is wrapped in a new one-element array, while a stored array is returned as
	 * is, so a caller's changes to it show up in later calls.
	 */
	public String[] getParameterValues(String name) {
		String values[] = null;
		if (m_hash.get(name) instanceof String[])
			values = (String[]) m_hash.get(name);
		else if (m_hash.get(name) instanceof String) {
			values = new String[1];
			values[0] = (String) m_hash.get(name);
		}
		if (values != null)
			return values;
		else
			return null;
	}

	public String getProtocol() {
		return null;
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

	public BufferedReader getReader()
			 throws IOException {
		return null;
	}

	public String getRemoteAddr() {
		return null;
	}

	public String getRemoteHost() {
		return null;
	}

	public void setAttribute(String name, Object value) {
		m_request.setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		m_request.removeAttribute(name);
	}

	public Locale getLocale() {
		return m_request.getLocale();
	}

	public Enumeration getLocales() {
		return m_request.getLocales();
	}

	public boolean isSecure() {
		return m_request.isSecure();
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	public String getRealPath(String path) {
		return null;
	}

	/**
	 * Local and remote connection details are fixed values that do not depend on the portlet
	 * request.
	 */
	public String getLocalAddr()
	{
		return "0.0.0.0";
	}

	public String getLocalName()
	{
		return "";
	}

	public int getLocalPort()
	{
		return -1;
	}

	public int getRemotePort()
	{
		return -1;
	}

	private PortletRequest m_request;

	private HttpSession m_session;

	private HashMap m_hash;

	private String m_strServletPath;

	private String m_strRequestURI;

	protected static final String HTTP_SERVLET_REQUEST_PARAM_KEY = "javax.servlet.request";

	private InputStream m_inputStream;

}
