package com.seldevia.web.env;

import javax.servlet.ServletContext;

/**
 * Listener (configured in app.xml) told when the web application starts and stops.
 */
public interface IApplicationListener
{
    /**
     * Called with the servlet context of the starting application; notifyApplicationFinish gets it
     * when the application stops.
     */
    public void notifyApplicationStart(ServletContext context);

    public void notifyApplicationFinish(ServletContext context);
}
