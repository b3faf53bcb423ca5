package com.seldevia.web.env;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Lifecycle contract of an environment: told when sessions and requests start and finish.
 */
public interface ILifecycle
{
    /**
     * Session calls receive the HTTP session concerned, request calls the request concerned.
     */
    public void onSessionStart(HttpSession session);

    public void onSessionFinish(HttpSession session);

    public void onRequestStart(HttpServletRequest request);

    public void onRequestFinish(HttpServletRequest request);
}
