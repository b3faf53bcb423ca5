/*
 * Lets code written against the JSP PageContext API run outside a JSP container, on top of an
 * already-wrapped request, response, session and servlet context. Request and session attributes
 * go to the request and session. Page and application attributes live only in local tables, and
 * removals of those names are logged in two lists. A caller works through this object and then
 * calls deinit to copy the local values and replay the logged removals onto a real PageContext.
 * Output, include, forward, initialize and servlet-config access throw IllegalStateException.
 */
package com.seldevia.web.env;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

public class DmPageContext extends PageContext
{

	/**
	 * For portal requests: the request is cast to HttpServletRequest, so a DmActionRequest that is
	 * not one fails here with ClassCastException, and the response type must already be an
	 * HttpServletResponse for the assignment to compile.
	 */
	public DmPageContext(HttpSession session, DmActionRequest dmActionrequest, DmPortalActionResponse dmactionresponse, ServletContext servletcontext)
	{
		m_session = null;
		m_exception = null;
		m_hashAttributes = new Hashtable();
		m_hashAppAttributes = new Hashtable();
		m_vectAppRemoves = new Vector();
		m_vectPageRemoves = new Vector();
		m_req = null;
		m_res = null;
		m_context = null;
		m_session = session;
		m_req = (HttpServletRequest) dmActionrequest;
		m_res = dmactionresponse;
		m_context = servletcontext;
	}

	/**
	 * Builds the same state as the portal constructor, for HTTP wrapper types that need no cast.
	 */
	public DmPageContext(HttpSession session, DmHttpActionRequest dmhttpactionrequest, DmHttpActionResponse dmhttpactionresponse, ServletContext servletcontext)
	{
		m_session = null;
		m_exception = null;
		m_hashAttributes = new Hashtable();
		m_hashAppAttributes = new Hashtable();
		m_vectAppRemoves = new Vector();
		m_vectPageRemoves = new Vector();
		m_req = null;
		m_res = null;
		m_context = null;
		m_session = session;
		m_req = dmhttpactionrequest;
		m_res = dmhttpactionresponse;
		m_context = servletcontext;
	}

	public HttpSession getSession()
	{
		return m_session;
	}

	public Exception getException()
	{
		return m_exception;
	}

	public void setException(Exception exception)
	{
		m_exception = exception;
	}

	public void handlePageException(Exception exception)
	{
		m_exception = exception;
	}

	/**
	 * Records the throwable and does not handle it: an Error or other non-Exception is wrapped as
	 * the cause of a new Exception so getException keeps its type, and nothing is rethrown or
	 * forwarded.
	 */
	public void handlePageException(Throwable throwable)
	{
		if (throwable instanceof Exception)
			m_exception = (Exception)throwable;
		else
			m_exception = new Exception(throwable);
	}

	/**
	 * Clears the name from every scope in turn, skipping session scope when there is no session.
	 * Page and application removals are logged for deinit even when the name was never set here.
	 */
	public void removeAttribute(String name)
	{
		removeAttribute(name, PageContext.PAGE_SCOPE);
		removeAttribute(name, PageContext.REQUEST_SCOPE);
		if (m_session != null)
			removeAttribute(name, PageContext.SESSION_SCOPE);
		removeAttribute(name, PageContext.APPLICATION_SCOPE);
	}

	public void removeAttribute(String name, int scope)
	{
		switch (scope)
		{
		case PageContext.PAGE_SCOPE:
			m_hashAttributes.remove(name);
			// Logged so deinit also removes the name from the target, which may hold a value this
			// context never saw; the same name can be logged several times.
			m_vectPageRemoves.add(name);
			break;

		case PageContext.REQUEST_SCOPE:
			m_req.removeAttribute(name);
			break;

		case PageContext.SESSION_SCOPE:
			// Throws NullPointerException when the context was built with a null session; the same
			// holds for SESSION_SCOPE in every method here.
			m_session.removeAttribute(name);
			break;

		case PageContext.APPLICATION_SCOPE:
			m_hashAppAttributes.remove(name);
            m_vectAppRemoves.add(name);
			break;

		// Unknown scope values are ignored, as they are in setAttribute.
		default:
			break;
		}
	}

	public void include(String relativeUrlPath)
	{
		throw new IllegalStateException("Not supported");
	}

	public void include(String relativeUrlPath, boolean flush)
	 throws ServletException, IOException
	{
		throw new IllegalStateException("Not supported");
	}

	public void setAttribute(String name, Object value, int scope)
	{
		switch (scope)
		{
		case PageContext.PAGE_SCOPE:
			// Goes through setAttribute(name, value) so the page removal log is updated as well.
			setAttribute(name, value);
			break;

		case PageContext.REQUEST_SCOPE:
			m_req.setAttribute(name, value);
			break;

		case PageContext.SESSION_SCOPE:
			m_session.setAttribute(name, value);
			break;

		case PageContext.APPLICATION_SCOPE:
			// Hashtable rejects null, so a null value here or in page scope throws
			// NullPointerException instead of removing the attribute.
			m_hashAppAttributes.put(name, value);
			// Drops every logged occurrence of the name, so deinit will not undo this set.
			m_vectAppRemoves.removeAll(Collections.singleton(name));
			break;

		default:
			break;
		}
	}

	public void setAttribute(String name, Object value)
	{
		m_hashAttributes.put(name, value);
		m_vectPageRemoves.removeAll(Collections.singleton(name));
	}

	public ServletRequest getRequest()
	{
		return m_req;
	}

	/**
	 * Does nothing; local attributes and removal logs stay in place.
	 */
	public void release()
	{
	}

	public Object getPage()
	{
		return null;
	}

	public JspWriter getOut()
	{
		throw new IllegalStateException("Unsupported");
	}

	public void initialize(Servlet servlet, ServletRequest servletrequest, ServletResponse servletresponse, String errorPageURL, boolean needsSession, int bufferSize,
			boolean autoFlush)
	{
		throw new IllegalStateException("Unsupported");
	}

	public ServletConfig getServletConfig()
	{
		throw new IllegalStateException("Unsupported");
	}

	/**
	 * Returns 0 for every name, a value equal to none of the PageContext scope constants, which
	 * run from 1 to 4.
	 */
	public int getAttributesScope(String name)
	{
		return 0;
	}

	/**
	 * Reads only the local page table; findAttribute is the form that searches every scope.
	 */
	public Object getAttribute(String name)
	{
		return m_hashAttributes.get(name);
	}

	public Object getAttribute(String name, int scope)
	{
		Object value = null;
		switch (scope)
		{
		case PageContext.PAGE_SCOPE:
			value = getAttribute(name);
			break;

		case PageContext.REQUEST_SCOPE:
			value = m_req.getAttribute(name);
			break;

		case PageContext.SESSION_SCOPE:
			value = m_session.getAttribute(name);
			break;

		case PageContext.APPLICATION_SCOPE:
			// Application scope reads the local table, not the ServletContext passed to the
			// constructor.
			value = m_hashAppAttributes.get(name);
			break;

		default:
			break;
		}
		return value;
	}

	public void forward(String relativeUrlPath)
	{
		throw new IllegalStateException("Unsupported");
	}

	public ServletContext getServletContext()
	{
		return m_context;
	}

	/**
	 * The first non-null value wins, in the order page, request, session, application; a name set
	 * in both request and application scope yields the request value.
	 */
	public Object findAttribute(String name)
	{
		Object obj = null;
		Object value;
		if ((value = m_hashAttributes.get(name)) == null)
			if ((value = m_req.getAttribute(name)) == null)
				if ((value = m_session.getAttribute(name)) == null)
					value = m_hashAppAttributes.get(name);
		return value;
	}

	/**
	 * Page and application names come from the local Hashtable key enumerations; an unknown scope
	 * returns null.
	 */
	public Enumeration getAttributeNamesInScope(int scope)
	{
		Enumeration enumeration = null;
		switch (scope)
		{
		case PageContext.PAGE_SCOPE:
			enumeration = m_hashAttributes.keys();
			break;

		case PageContext.REQUEST_SCOPE:
			enumeration = m_req.getAttributeNames();
			break;

		case PageContext.SESSION_SCOPE:
			enumeration = m_session.getAttributeNames();
			break;

		case PageContext.APPLICATION_SCOPE:
			enumeration = m_hashAppAttributes.keys();
			break;

		default:
			break;
		}
		return enumeration;
	}

	public ServletResponse getResponse()
	{
		return m_res;
	}

	/**
	 * Copies local application and page attributes onto the given context, then applies the
	 * recorded removals. Setting a name again drops its recorded removal, so a page name "x" set,
	 * removed and set again is copied and stays on the target.
	 */
	public void deinit(PageContext pagecontext)
	{
		// Because removals run after both copy loops, a logged removal also clears a value the
		// target already held under that name.
		Enumeration appNames = getAttributeNamesInScope(PageContext.APPLICATION_SCOPE);
		while (appNames.hasMoreElements()) 
		{
			String name = (String)appNames.nextElement();
			Object value = getAttribute(name, PageContext.APPLICATION_SCOPE);
			if (value != null)
				pagecontext.setAttribute(name, value, PageContext.APPLICATION_SCOPE);
		}
		Enumeration pageNames = getAttributeNamesInScope(PageContext.PAGE_SCOPE);
		while (pageNames.hasMoreElements()) 
		{
			String name = (String)pageNames.nextElement();
			Object value = getAttribute(name, PageContext.PAGE_SCOPE);
			if (value != null)
				pagecontext.setAttribute(name, value, PageContext.PAGE_SCOPE);
		}
		for (Enumeration appRemoves = m_vectAppRemoves.elements(); appRemoves.hasMoreElements();)
			try
			{
				pagecontext.removeAttribute((String)appRemoves.nextElement(), PageContext.APPLICATION_SCOPE);
			}
			catch (NoSuchElementException ignored) { }
		
		for (Enumeration pageRemoves = m_vectPageRemoves.elements(); pageRemoves.hasMoreElements();)
			try
			{
				pagecontext.removeAttribute((String)pageRemoves.nextElement(), PageContext.PAGE_SCOPE);
			}
			catch (NoSuchElementException ignored) { }
		
	}
    /**
     * Returns the same shared instance on every call instead of creating one per context.
     */
    public ExpressionEvaluator getExpressionEvaluator()
    {
        return NullExpressionEvaluator.INSTANCE;
    }
    public VariableResolver getVariableResolver()
    {
        return NullVariableResolver.INSTANCE;
    }
	private HttpSession m_session;
	private Exception m_exception;
	/**
	 * Page-scope store; with m_hashAppAttributes it holds values that exist only in this object
	 * until deinit copies them.
	 */
	private Hashtable m_hashAttributes;
	private Hashtable m_hashAppAttributes;
	/**
	 * Removal logs read by deinit: removeAttribute appends a name and setAttribute deletes it.
	 */
	private Vector m_vectAppRemoves;
	private Vector m_vectPageRemoves;
	private HttpServletRequest m_req;
	private HttpServletResponse m_res;
	private ServletContext m_context;
}
