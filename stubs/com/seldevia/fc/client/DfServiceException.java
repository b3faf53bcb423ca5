// Stand-in for the repository client library: a failure of the session/service layer.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfServiceException extends DfException
{
    public DfServiceException()
    {
        super();
    }

    public DfServiceException(String message)
    {
        super(message);
    }

    public DfServiceException(String messageId, String message)
    {
        super(messageId, message);
    }

    public DfServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
