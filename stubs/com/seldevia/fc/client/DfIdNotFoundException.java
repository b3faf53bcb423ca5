// Stand-in for the repository client library: no object with the given id.
package com.seldevia.fc.client;


public class DfIdNotFoundException extends DfObjectNotFoundException
{
    public DfIdNotFoundException()
    {
        super();
    }

    public DfIdNotFoundException(String message)
    {
        super(message);
    }

    public DfIdNotFoundException(String messageId, String message)
    {
        super(messageId, message);
    }

    public DfIdNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
