package com.seldevia.web.env;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The servlet response of a form action processed before the page is rendered.
 */
public class DmHttpActionResponse extends HttpServletResponseWrapper
{
    public DmHttpActionResponse(HttpServletResponse response)
    {
        // No method is overridden; every call reaches the wrapped response unchanged.
        super(response);
    }
}
