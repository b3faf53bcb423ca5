// Stand-in for the repository client library: no object with the given id, path or qualification.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfObjectNotFoundException extends DfException
{
    public DfObjectNotFoundException()
    {
        super();
    }

    public DfObjectNotFoundException(String message)
    {
        super(message);
    }

    public DfObjectNotFoundException(String messageId, String message)
    {
        super(messageId, message);
    }

    public DfObjectNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
