// Stand-in for the repository client library: a service could not be created.
package com.seldevia.fc.client;


public class DfServiceInstantiationException extends DfServiceException
{
    public DfServiceInstantiationException()
    {
        super();
    }

    public DfServiceInstantiationException(String message)
    {
        super(message);
    }

    public DfServiceInstantiationException(String messageId, String message)
    {
        super(messageId, message);
    }

    public DfServiceInstantiationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
