package com.seldevia.web.env;

import java.io.IOException;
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

/**
 * Page context that keeps page and application scopes in local tables and routes request and
 * session scope to the wrapped objects. Scope numbers follow PageContext: 1 page, 2 request, 3
 * session, 4 application; any other number is ignored or yields null.
 */
public class DmPageContext extends PageContext
{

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
		// The cast throws ClassCastException unless the action request also implements
		// HttpServletRequest.
		m_req = (HttpServletRequest) dmActionrequest;
		m_res = dmactionresponse;
		m_context = servletcontext;
	}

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
	 * A Throwable that is not an Exception is wrapped, so getException never loses the cause.
	 */
	public void handlePageException(Throwable throwable)
	{
		if (throwable instanceof Exception)
			m_exception = (Exception)throwable;
		else
			m_exception = new Exception(throwable);
	}

	public void removeAttribute(String s)
	{
		removeAttribute(s, 1);
		removeAttribute(s, 2);
		if (m_session != null)
			removeAttribute(s, 3);
		removeAttribute(s, 4);
	}

	/**
	 * Page and application removals are also recorded so deinit can replay them on the real page
	 * context; request and session removals act at once and need no replay.
	 */
	public void removeAttribute(String s, int scope)
	{
		switch (scope)
		{
		case 1:
			m_hashAttributes.remove(s);
			m_vectPageRemoves.add(s);
			break;

		case 2:
			m_req.removeAttribute(s);
			break;

		case 3:
			// Throws NullPointerException when the context was built with a null session; the same
			// holds for scope 3 in every method here.
			m_session.removeAttribute(s);
			break;

		case 4:
			// Hashtable.remove throws NullPointerException on a null name, before the name is
			// recorded.
			m_hashAppAttributes.remove(s);
            m_vectAppRemoves.add(s);
			break;

		default:
			break;
		}
	}

	public void include(String s)
	{
		throw new IllegalStateException("Not supported");
	}

	public void include(String s, boolean flag)
	 throws ServletException, IOException
	{
		throw new IllegalStateException("Not supported");
	}

	public void setAttribute(String s, Object obj, int scope)
	{
		switch (scope)
		{
		case 1:
			setAttribute(s, obj);
			break;

		case 2:
			m_req.setAttribute(s, obj);
			break;

		case 3:
			m_session.setAttribute(s, obj);
			break;

		case 4:
			// Hashtable.put rejects null names and null values, so a null object cannot be stored
			// in page or application scope.
			m_hashAppAttributes.put(s, obj);
			break;

		default:
			break;
		}
	}

	public void setAttribute(String s, Object obj)
	{
		m_hashAttributes.put(s, obj);
	}

	public ServletRequest getRequest()
	{
		return m_req;
	}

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

	public void initialize(Servlet servlet, ServletRequest servletrequest, ServletResponse servletresponse, String s, boolean flag, int i,
			boolean flag1)
	{
		throw new IllegalStateException("Unsupported");
	}

	public ServletConfig getServletConfig()
	{
		throw new IllegalStateException("Unsupported");
	}

	/**
	 * Always reports 0, not the scope holding the name, even when findAttribute would find it.
	 */
	public int getAttributesScope(String s)
	{
		return 0;
	}

	public Object getAttribute(String s)
	{
		return m_hashAttributes.get(s);
	}

	public Object getAttribute(String s, int i)
	{
		Object obj = null;
		switch (i)
		{
		case 1:
			obj = getAttribute(s);
			break;

		case 2:
			obj = m_req.getAttribute(s);
			break;

		case 3:
			obj = m_session.getAttribute(s);
			break;

		case 4:
			obj = m_hashAppAttributes.get(s);
			break;

		default:
			break;
		}
		return obj;
	}

	public void forward(String s)
	{
		throw new IllegalStateException("Unsupported");
	}

	public ServletContext getServletContext()
	{
		return m_context;
	}

	/**
	 * Searches page, request, session, then application, and returns the first non-null hit; a
	 * null session throws once the first two lookups miss.
	 */
	public Object findAttribute(String s)
	{
		Object obj = null;
		Object obj1;
		if ((obj1 = m_hashAttributes.get(s)) == null)
			if ((obj1 = m_req.getAttribute(s)) == null)
				if ((obj1 = m_session.getAttribute(s)) == null)
					obj1 = m_hashAppAttributes.get(s);
		return obj1;
	}

	/**
	 * Returns null for an unknown scope, so callers that iterate must pass 1 to 4.
	 */
	public Enumeration getAttributeNamesInScope(int i)
	{
		Enumeration enumeration = null;
		switch (i)
		{
		case 1:
			enumeration = m_hashAttributes.keys();
			break;

		case 2:
			enumeration = m_req.getAttributeNames();
			break;

		case 3:
			enumeration = m_session.getAttributeNames();
			break;

		case 4:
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
	 * recorded removals. Copies come first, so a name set, removed and set again is copied and
	 * then removed; for example, a page name "x" set, removed and set again ends up absent on the
	 * target.
	 */
	public void deinit(PageContext pagecontext)
	{
		Enumeration enumeration = getAttributeNamesInScope(4);
		while (enumeration.hasMoreElements()) 
		{
			String s = (String)enumeration.nextElement();
			// Values never come back null from the Hashtable, so this check only skips names
			// removed while iterating.
			Object obj = getAttribute(s, 4);
			if (obj != null)
				pagecontext.setAttribute(s, obj, 4);
		}
		Enumeration enumeration1 = getAttributeNamesInScope(1);
		while (enumeration1.hasMoreElements()) 
		{
			String s1 = (String)enumeration1.nextElement();
			Object obj1 = getAttribute(s1, 1);
			if (obj1 != null)
				pagecontext.setAttribute(s1, obj1, 1);
		}
		for (Enumeration enumeration2 = m_vectAppRemoves.elements(); enumeration2.hasMoreElements();)
			try
			{
				pagecontext.removeAttribute((String)enumeration2.nextElement(), 4);
			}
			catch (NoSuchElementException ignored) { }
		
		for (Enumeration enumeration3 = m_vectPageRemoves.elements(); enumeration3.hasMoreElements();)
			try
			{
				pagecontext.removeAttribute((String)enumeration3.nextElement(), 1);
			}
			catch (NoSuchElementException ignored) { }
		
	}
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
	private Hashtable m_hashAttributes;
	private Hashtable m_hashAppAttributes;
	private Vector m_vectAppRemoves;
	private Vector m_vectPageRemoves;
	private HttpServletRequest m_req;
	private HttpServletResponse m_res;
	private ServletContext m_context;
}
