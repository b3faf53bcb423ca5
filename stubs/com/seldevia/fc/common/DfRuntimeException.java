// Stand-in for the repository client library: its unchecked exception.
package com.seldevia.fc.common;

public class DfRuntimeException extends RuntimeException
{
    public DfRuntimeException()
    {
        super();
    }

    public DfRuntimeException(String message)
    {
        super(message);
    }

    public DfRuntimeException(Throwable cause)
    {
        super(cause);
    }

    public DfRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
