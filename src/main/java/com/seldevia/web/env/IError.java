package com.seldevia.web.env;

import java.io.Writer;

/**
 * Error contract of an environment: how errors are shown.
 */
public interface IError
{
    /**
     * @return the URL of the error page, or null to render errors with onError
     */
    public String getErrorUrl();

    /**
     * Writes an error into the page.
     */
    public void onError(Throwable e, Writer writer);
}
