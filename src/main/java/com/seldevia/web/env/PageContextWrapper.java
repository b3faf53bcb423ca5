/*
 * Wraps a container PageContext and forwards nearly every call to it, changing three behaviours.
 * initialize chooses the error page URL, falling back to the environment's error contract when the
 * page names none. include flushes the output after the included page unless it is writing into a
 * BodyContent. handlePageException stores the error page URL and the exception as request
 * attributes instead of passing them to the wrapped context.
 */
package com.seldevia.web.env;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

public class PageContextWrapper extends PageContext
{

    /**
     * The wrapped context receives every delegated call; the error URL fields are filled in
     * initialize.
     */
    public PageContextWrapper(PageContext pagecontext)
    {
        m_strErrorPageURL = null;
        m_pageContext = pagecontext;
    }

    public void initialize(Servlet servlet, ServletRequest servletrequest,
            ServletResponse servletresponse, String errorPageUrl,
            boolean needsSession, int bufferSize, boolean autoFlush)
            throws IOException, IllegalStateException, IllegalArgumentException
    {
        IError errorContract = EnvironmentService.getEnvironment().getErrorContract();

	// The contract URL is read only while the cached value is null, so a wrapper initialized more
	// than once keeps the first non-null URL it got.
	if(errorContract != null && m_strErrorPageURL==null)
		m_strErrorPageURL = errorContract.getErrorUrl();
	
	// A URL passed by the page takes priority over the contract URL; either one may be null.
	String strErrorPageUrl = null;
	if(errorPageUrl != null)
		strErrorPageUrl = errorPageUrl;
	else
		strErrorPageUrl = m_strErrorPageURL;

        // Kept for handlePageException, which runs after initialize.
        m_strPageErrorPageURL = strErrorPageUrl;
        m_pageContext.initialize(servlet, servletrequest, servletresponse, strErrorPageUrl,
                needsSession, bufferSize, autoFlush);

    }

    public void release()
    {
        // Null-checked so release does nothing when no context was wrapped.
        if (m_pageContext != null)
            m_pageContext.release();
    }

    public HttpSession getSession()
    {
        return m_pageContext.getSession();
    }

    public Object getPage()
    {
        return m_pageContext.getPage();
    }

    public ServletRequest getRequest()
    {
        return m_pageContext.getRequest();
    }

    public ServletResponse getResponse()
    {
        return m_pageContext.getResponse();
    }

    public Exception getException()
    {
        return m_pageContext.getException();
    }

    public ServletConfig getServletConfig()
    {
        return m_pageContext.getServletConfig();
    }

    public ServletContext getServletContext()
    {
        return m_pageContext.getServletContext();
    }

    public void forward(String subPage) throws ServletException, IOException
    {
        m_pageContext.forward(subPage);
    }

    public void include(String subPage) throws ServletException, IOException
    {
        m_pageContext.include(subPage);
        // Flushed so the included output is written out before the including page continues;
        // doFlush skips tag body buffers.
        doFlush(m_pageContext);
    }

    public void include(String subPage, boolean isFlush) throws ServletException, IOException
    {
        m_pageContext.include(subPage, isFlush);
        // Flushed only when the caller asked for it, matching the flag passed to the wrapped
        // include.
        if (isFlush)
            doFlush(m_pageContext);
    }

    private void doFlush(PageContext pagecontext) throws IOException
    {
        JspWriter out = pagecontext.getOut();
        // Inside a tag body the writer is a BodyContent, which buffers output for the tag, so it
        // is left unflushed.
        if (!(out instanceof BodyContent))
            out.flush();
    }

    public void handlePageException(Exception exception) throws ServletException,
            IOException
    {
        // Widened to Throwable so both overloads share one implementation.
        handlePageException((Throwable)exception);
    }

    public void handlePageException(Throwable throwable) throws ServletException,
            IOException
    {
        // The error page is not invoked from here; only the URL, when one is known, and the
        // throwable are stored as request attributes.
        if (m_strPageErrorPageURL != null)
            m_pageContext.setAttribute("com.seldevia.web.env.error_page_url", m_strPageErrorPageURL, PageContext.REQUEST_SCOPE);
        m_pageContext.setAttribute("com.seldevia.web.env.throwable",
                throwable, PageContext.REQUEST_SCOPE);
    }

    public BodyContent pushBody()
    {
        return m_pageContext.pushBody();
    }

    public JspWriter popBody()
    {
        return m_pageContext.popBody();
    }

    public void setAttribute(String name, Object value)
    {
        m_pageContext.setAttribute(name, value);
    }

    public void setAttribute(String name, Object value, int scope)
    {
        m_pageContext.setAttribute(name, value, scope);
    }

    public Object getAttribute(String name)
    {
        return m_pageContext.getAttribute(name);
    }

    public Object getAttribute(String name, int scope)
    {
        return m_pageContext.getAttribute(name, scope);
    }

    public Object findAttribute(String name)
    {
        return m_pageContext.findAttribute(name);
    }

    public void removeAttribute(String name)
    {
        m_pageContext.removeAttribute(name);
    }

    public void removeAttribute(String name, int scope)
    {
        m_pageContext.removeAttribute(name, scope);
    }

    public int getAttributesScope(String name)
    {
        return m_pageContext.getAttributesScope(name);
    }

    public Enumeration getAttributeNamesInScope(int scope)
    {
        return m_pageContext.getAttributeNamesInScope(scope);
    }

    public JspWriter getOut()
    {
        return m_pageContext.getOut();
    }

    public ExpressionEvaluator getExpressionEvaluator() {
        return m_pageContext.getExpressionEvaluator();
    }

    public VariableResolver getVariableResolver() {
        return m_pageContext.getVariableResolver();
    }

    private String m_strErrorPageURL;
    private String m_strPageErrorPageURL;
    private PageContext m_pageContext;
}
