// Stand-in for the repository client library: the connection broker does not know the repository.
package com.seldevia.fc.client;


public class DfDocbrokerException extends DfServiceException
{
    public DfDocbrokerException()
    {
        super();
    }

    public DfDocbrokerException(String message)
    {
        super(message);
    }

    public DfDocbrokerException(String messageId, String message)
    {
        super(messageId, message);
    }

    public DfDocbrokerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
