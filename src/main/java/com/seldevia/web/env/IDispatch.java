package com.seldevia.web.env;

import javax.servlet.http.HttpServletRequest;

/**
 * Dispatch contract of an environment: how requests reach the components.
 */
public interface IDispatch
{
    /**
     * @return the request the framework processes in place of the given one
     */
    public HttpServletRequest getRequestWrapper(HttpServletRequest request);

    /**
     * @return true if component requests go through the component controller
     */
    public boolean useComponentController();
}
