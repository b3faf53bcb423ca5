// Stand-in for the preset service library: the exception of the preset service (unchecked: many callers read
// package data without catching it, others catch it around calls that declare nothing).
package com.seldevia.services.preset;

public class PresetServiceException extends RuntimeException
{
    public PresetServiceException(String message)
    {
        super(message);
    }

    public PresetServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public PresetServiceException(Throwable cause)
    {
        super(cause);
    }
}
