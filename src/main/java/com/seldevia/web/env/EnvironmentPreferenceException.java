/*
 * A checked exception: the constructors hand the message and cause unchanged to Exception, so
 * callers of preference operations must catch or declare it.
 */
package com.seldevia.web.env;

/**
 * Thrown when an environment cannot read or write a preference.
 */
public class EnvironmentPreferenceException extends Exception
{
    public EnvironmentPreferenceException()
    {
        super();
    }

    public EnvironmentPreferenceException(String strMessage)
    {
        super(strMessage);
    }

    public EnvironmentPreferenceException(String strMessage, Throwable cause)
    {
        super(strMessage, cause);
    }

    public EnvironmentPreferenceException(Throwable cause)
    {
        super(cause);
    }
}
