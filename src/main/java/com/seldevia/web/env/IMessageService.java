package com.seldevia.web.env;

/**
 * Message contract of an environment: how error messages are reported to the user.
 */
public interface IMessageService
{
    /**
     * Reports an error message through the environment.
     */
    public void handleError(String strError);
}
