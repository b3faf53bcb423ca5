package com.seldevia.web.env;

/**
 * Rewrites the content of a JavaScript file served through VirtualJS for a page prefix.
 */
public interface IJavaScriptHandler
{
    /**
     * @param strScript the script text
     * @param strPrefix the prefix to apply, may be null
     * @return the rewritten script
     */
    public String handle(String strScript, String strPrefix);
}
