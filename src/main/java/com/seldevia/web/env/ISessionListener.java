package com.seldevia.web.env;

import javax.servlet.http.HttpSession;

/**
 * Listener (configured in app.xml) told when an HTTP session starts and finishes.
 */
public interface ISessionListener
{
    /**
     * Called with the HTTP session that starts or finishes.
     */
    public void notifySessionStart(HttpSession session);

    public void notifySessionFinish(HttpSession session);
}
