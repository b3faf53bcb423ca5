package com.seldevia.web.form;

import javax.servlet.jsp.PageContext;

/**
 * Lets an application replace the default redirect behaviour.
 */
public interface IFormProcessorHook {
    /**
     * Implement this method to intercept the sendRedirect method and use your own mechanism to handle redircts.
     *
     * @param pageContext
     * @param target
     */
    void sendRedirect(PageContext pageContext, String target);
}
