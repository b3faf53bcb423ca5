package com.seldevia.web.env;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Listener (configured in app.xml) told when a request starts and finishes.
 */
public interface IRequestListener
{
    /**
     * Both calls receive the response as well, so a listener can act on it.
     */
    public void notifyRequestStart(HttpServletRequest request, HttpServletResponse response);

    public void notifyRequestFinish(HttpServletRequest request, HttpServletResponse response);
}
