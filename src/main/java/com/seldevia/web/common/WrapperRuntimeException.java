package com.seldevia.web.common;

/**
 * Unchecked exception that carries a message and/or the exception that caused it, so checked
 * exceptions can be passed up through methods that do not declare them.
 */
public class WrapperRuntimeException extends RuntimeException
{
    /**
     * @param message the description
     */
    public WrapperRuntimeException(String message)
    {
        super(message);
    }

    /**
     * @param exception the wrapped exception; its message becomes this exception's message
     */
    public WrapperRuntimeException(Throwable exception)
    {
        // A null exception gives a null message and no cause instead of failing.
        super(exception == null ? null : exception.getMessage(), exception);
    }

    /**
     * @param message the description
     * @param exception the wrapped exception
     */
    public WrapperRuntimeException(String message, Throwable exception)
    {
        super(message, exception);
    }

    /**
     * @return the wrapped exception, or null if there is none
     */
    public Throwable getException()
    {
        // Same as getCause(); null when built with a message only.
        return getCause();
    }
}
