// Stand-in for the preset service library: the exception of the preset service.
package com.seldevia.services.preset;

public class PresetServiceException extends Exception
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
