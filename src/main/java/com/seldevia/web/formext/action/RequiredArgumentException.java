/*
 * An unchecked exception for a missing or null required action argument; extending
 * IllegalArgumentException lets handlers for that type catch it too.
 */
package com.seldevia.web.formext.action;

/**
 * This exception indicates that the required action execution argument is either null or not presented at all.
 *
 */
public class RequiredArgumentException extends IllegalArgumentException
{
    /**
     * Default constructor.
     */
    public RequiredArgumentException()
    {
        // Leaves the detail message null.
        super();
    }

    /**
     * Constructor. Provides message about exception.
     *
     * @param message the message which describes the exception.
     */
    public RequiredArgumentException(String message)
    {
        // getMessage returns this text.
        super(message);
    }
}
