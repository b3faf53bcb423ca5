/*
 * Servlet filter that forwards each request unchanged down the chain, but only while initialised:
 * init stores the configuration and destroy clears it.
 */
package com.seldevia.web.virtuallink;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public final class VirtualLinkFilter
    implements Filter
{
    private FilterConfig m_filterConfig;

    public VirtualLinkFilter()
    {
        m_filterConfig = null;
    }

    public void init(FilterConfig filterconfig)
        throws ServletException
    {
        m_filterConfig = filterconfig;
    }

    public void destroy()
    {
        m_filterConfig = null;
    }

    public void doFilter(ServletRequest servletrequest, ServletResponse servletresponse, FilterChain filterchain)
        throws IOException, ServletException
    {
        // Null before init or after destroy; the request then ends here, unseen by later filters
        // and the servlet.
        if(m_filterConfig == null)
            return;
        filterchain.doFilter(servletrequest, servletresponse);
    }

    public String toString()
    {
        // Before init or after destroy, no configuration is shown; otherwise the configuration's
        // own toString goes inside the parentheses.
        if(m_filterConfig == null)
            return "VirtualLinkFilter()";
        StringBuffer stringbuffer = new StringBuffer("VirtualLinkFilter(");
        stringbuffer.append(m_filterConfig);
        stringbuffer.append(")");
        return stringbuffer.toString();
    }
}
