// Stand-in for the content-transfer framework: failure to exchange requests with the client runtime.
package com.seldevia.ucf.common.transport;

import com.seldevia.ucf.common.UCFException;

public class TransportException extends UCFException
{
    public TransportException(String message)
    {
        super(message);
    }

    public TransportException(String errorCode, String message)
    {
        super(errorCode, message);
    }

    public TransportException(Throwable cause)
    {
        super(cause);
    }
}
