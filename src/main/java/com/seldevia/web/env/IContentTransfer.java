package com.seldevia.web.env;

/**
 * Content transfer contract of an environment.
 */
public interface IContentTransfer
{
    /**
     * @return the content transfer mechanism to use, e.g. "applet" or "http"
     */
    public String getContentTransferMechanism();
}
