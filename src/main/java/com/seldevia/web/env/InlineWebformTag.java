/*
 * JSP body tag that renders an inline webform; nested instances share a Stack kept as a request
 * attribute. The first tag pushed onto an empty stack reads the enclosing URI and installs a
 * JspFactory wrapper as the default factory. That wrapper forces unbuffered page contexts on
 * servlet containers newer than 2.2 and substitutes the environment's error URL. doFinally pops
 * the stack and restores the original factory when the tag that installed it finishes. Buffered
 * body content is written to the enclosing writer at the end tag, and static helpers let error
 * handling clear or inspect the stacked bodies.
 */
package com.seldevia.web.env;

import com.seldevia.web.common.URLEncoderCache;

import java.io.IOException;
import java.util.Stack;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TryCatchFinally;

public class InlineWebformTag extends BodyControlTagSupport implements TryCatchFinally
{

    public InlineWebformTag()
    {
        m_strEnclosingURI = null;
        m_jspInitFactory = null;
        m_jspCurrentFactory = null;
        m_fDoneFinally = false;
    }

    /**
     * getTopTag returns elementAt(0), the first tag pushed, so hasTags and getTopEnclosingURI
     * refer to the outermost tag.
     */
    public static boolean hasTags(ServletRequest req)
    {
        return getTopTag(req) != null;
    }

    public static boolean isFormIncluding(ServletRequest req)
    {
        return true;
    }

    public static String getTopEnclosingURI(ServletRequest req)
    {
        String strEncURI = null;
        InlineWebformTag tag = getTopTag(req);
        if(tag != null)
            strEncURI = tag.m_strEnclosingURI;
        return strEncURI;
    }

    /**
     * Handles the exception itself only when no error URL is configured and at most one tag is on
     * the stack. It then clears the outermost body, so no partial output is written, and passes
     * the throwable to the environment's onError with the enclosing writer. Otherwise, including
     * for any environment that is not an IError, the throwable is rethrown.
     */
    public static void doCatch(Throwable throwable, PageContext pc)
        throws Throwable
    {
        boolean fNoErrorUrl = false;
        AbstractEnvironment env = EnvironmentService.getEnvironment();
        if(env != null && (env instanceof IError))
            fNoErrorUrl = ((IError)env).getErrorUrl() == null;
        Stack inlineStack = (Stack)pc.getRequest().getAttribute("com.seldevia.web.form.InlineWebformTag$inlinestack");
        if((inlineStack == null || inlineStack.size() <= 1) && fNoErrorUrl)
        {
            if(inlineStack != null)
            {
                InlineWebformTag tag = (InlineWebformTag)inlineStack.elementAt(0);
                BodyContent body = tag.getBodyContent();
                if(body != null)
                    body.clearBody();
                if(env != null && (env instanceof IError))
                    ((IError)env).onError(throwable, tag.getPreviousOut());
            }
        } else
        {
            throw throwable;
        }
    }

    /**
     * Pops the innermost tag and restores the JSP factory if that tag installed it. The flag set
     * here stops the instance doFinally from popping a second time for the same tag.
     */
    public static void doFinally(PageContext pc)
    {
        Stack inlineStack = (Stack)pc.getRequest().getAttribute("com.seldevia.web.form.InlineWebformTag$inlinestack");
        if(inlineStack != null)
        {
            InlineWebformTag tag = (InlineWebformTag)inlineStack.pop();
            tag.m_fDoneFinally = true;
            tag.restoreJspFactory();
        }
    }

    /**
     * Resets the per-use fields so a reused instance starts clean. Only a tag starting on an empty
     * stack reads enclosinguri through the request wrapper, so included query values count, and
     * swaps the default JspFactory; nested tags just push. Returning 2
     * (BodyTag.EVAL_BODY_BUFFERED) buffers the body.
     */
    public int doStartTag()
        throws JspException
    {
        m_fDoneFinally = false;
        m_strEnclosingURI = null;
        m_jspInitFactory = null;
        m_jspCurrentFactory = null;
        HttpServletRequest httpServletRequest = (HttpServletRequest)pageContext.getRequest();
        Stack inlineStack = (Stack)pageContext.getRequest().getAttribute("com.seldevia.web.form.InlineWebformTag$inlinestack");
        if(inlineStack == null)
        {
            inlineStack = new Stack();
            httpServletRequest.setAttribute("com.seldevia.web.form.InlineWebformTag$inlinestack", inlineStack);
        }
        if(inlineStack.size() == 0)
        {
            IncludedHttpServletRequestWrapper wrap = new IncludedHttpServletRequestWrapper(httpServletRequest);
            m_strEnclosingURI = wrap.getParameter("enclosinguri");
            // The previous default is kept for restoreJspFactory, and the new wrapper captures
            // that same default as its delegate when constructed.
            m_jspInitFactory = JspFactory.getDefaultFactory();
            m_jspCurrentFactory = new JspFactoryWrapper();
            JspFactory.setDefaultFactory(m_jspCurrentFactory);
        }
        inlineStack.push(this);
        super.doStartTag();
        return 2;
    }

    /**
     * Copies the buffered body to the enclosing writer. Returning 6 (Tag.EVAL_PAGE) lets the rest
     * of the page run, and an IOException becomes a JspException.
     */
    public int doEndTag()
        throws JspException
    {
        try
        {
            if(getBodyContent() != null)
                getBodyContent().writeOut(getPreviousOut());
        }
        catch(IOException e)
        {
            throw new JspException(e);
        }
        super.doEndTag();
        return 6;
    }

    public void doCatch(Throwable throwable)
        throws Throwable
    {
        doCatch(throwable, pageContext);
    }

    public void doFinally()
    {
        if(!m_fDoneFinally)
        {
            m_fDoneFinally = true;
            doFinally(pageContext);
        }
    }

    /**
     * On a 2.2 container, where JspFactoryWrapper keeps the requested buffer size, the page's
     * output buffer is cleared as well. Every stacked body is then emptied, from innermost to
     * outermost.
     */
    public static void clearBodies(PageContext pc)
        throws IOException
    {
        ServletContext servletContext = pc.getServletContext();
        if(servletContext.getMajorVersion() == 2 && servletContext.getMinorVersion() == 2)
            pc.getOut().clearBuffer();
        Stack inlineStack = (Stack)pc.getRequest().getAttribute("com.seldevia.web.form.InlineWebformTag$inlinestack");
        if(inlineStack != null)
        {
            for(int iTagNo = inlineStack.size() - 1; iTagNo >= 0; iTagNo--)
            {
                InlineWebformTag tag = (InlineWebformTag)inlineStack.elementAt(iTagNo);
                tag.clearBody();
            }

        }
    }

    private void clearBody()
        throws IOException
    {
        if(getBodyContent() != null)
            getBodyContent().clearBody();
    }

    /**
     * Reads through the request wrapper so an included query string can supply the target URL.
     */
    public static String getInlineWebformTargetURL(ServletRequest req)
    {
        IncludedHttpServletRequestWrapper wrap = new IncludedHttpServletRequestWrapper((HttpServletRequest)req);
        return wrap.getParameter("inlinewebformurl");
    }

    /**
     * Only when no inline tag is active is the URL turned into a request for inlinewebform.jsp
     * carrying the encoded target and the current request URI; inside an active tag the URL is
     * returned unchanged. For example, /a.jsp called from /b.jsp gives
     * /wdk/inlinewebform.jsp?inlinewebformurl= followed by the encoded /a.jsp and
     * &enclosinguri=/b.jsp.
     */
    public static String makeInlineWebformIncludeURL(ServletRequest req, String strUrl)
    {
        if(!hasTags(req))
        {
            IncludedHttpServletRequestWrapper wrap = new IncludedHttpServletRequestWrapper((HttpServletRequest)req);
            strUrl = "/wdk/inlinewebform.jsp?inlinewebformurl=" + URLEncoderCache.getEncodedString(strUrl) + "&enclosinguri=" + wrap.getRequestURI();
        }
        return strUrl;
    }

    /**
     * Restores only if this tag installed the wrapper and it is still the default. If another
     * factory has replaced it, nothing changes and this tag's fields are kept.
     */
    private void restoreJspFactory()
    {
        if(m_jspInitFactory == null || m_jspCurrentFactory == null || JspFactory.getDefaultFactory() != m_jspCurrentFactory)
        {
            return;
        } else
        {
            JspFactory.setDefaultFactory(m_jspInitFactory);
            m_jspInitFactory = null;
            m_jspCurrentFactory = null;
            return;
        }
    }

    private static InlineWebformTag getTopTag(ServletRequest req)
    {
        InlineWebformTag topTag = null;
        Stack inlineStack = (Stack)req.getAttribute("com.seldevia.web.form.InlineWebformTag$inlinestack");
        if(inlineStack != null && inlineStack.size() > 0)
            topTag = (InlineWebformTag)inlineStack.elementAt(0);
        return topTag;
    }
    private String m_strEnclosingURI;
    private JspFactory m_jspInitFactory;
    private JspFactory m_jspCurrentFactory;
    private boolean m_fDoneFinally;
    private static final String s_strInlineStackAttrName = "com.seldevia.web.form.InlineWebformTag$inlinestack";

    /**
     * Delegates every call to the factory that was the default when the wrapper was built.
     */
    private static class JspFactoryWrapper extends JspFactory
    {

        public PageContext getPageContext(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL, boolean needsSession, int bufferSize, boolean autoflush)
        {
            ServletConfig servletconfig = servlet.getServletConfig();
            ServletContext servletContext = servletconfig.getServletContext();
            // A buffer size of 0 forces unbuffered page output on containers above 2.2; 2.2
            // containers keep the requested size.
            if(servletContext.getMajorVersion() > 2 || servletContext.getMajorVersion() == 2 && servletContext.getMinorVersion() > 2)
                bufferSize = 0;
            AbstractEnvironment env = EnvironmentService.getEnvironment();
            // An IError environment's error URL replaces the page's own, even when it is null.
            if(env != null && (env instanceof IError))
                errorPageURL = ((IError)env).getErrorUrl();
            return m_jspFactory.getPageContext(servlet, request, response, errorPageURL, needsSession, bufferSize, autoflush);
        }

        public void releasePageContext(PageContext pagecontext)
        {
            m_jspFactory.releasePageContext(pagecontext);
        }

        public JspEngineInfo getEngineInfo()
        {
            return m_jspFactory.getEngineInfo();
        }

        private JspFactory m_jspFactory;

        JspFactoryWrapper()
        {
            m_jspFactory = null;
            m_jspFactory = JspFactory.getDefaultFactory();
        }
    }

}
