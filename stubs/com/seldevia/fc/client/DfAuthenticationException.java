// Stand-in for the repository client library: the repository refused the credentials (wrong user or password).
package com.seldevia.fc.client;


public class DfAuthenticationException extends DfServiceException
{
    public DfAuthenticationException()
    {
        super();
    }

    public DfAuthenticationException(String message)
    {
        super(message);
    }

    public DfAuthenticationException(String messageId, String message)
    {
        super(messageId, message);
    }

    public DfAuthenticationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
