// Stand-in for the repository client library: no identity (credentials) set for the repository.
package com.seldevia.fc.client;


public class DfIdentityException extends DfServiceException
{
    public DfIdentityException()
    {
        super();
    }

    public DfIdentityException(String message)
    {
        super(message);
    }

    public DfIdentityException(String messageId, String message)
    {
        super(messageId, message);
    }

    public DfIdentityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
