// Stand-in for the message archive service library: the exception of the message archive service.
package com.seldevia.services.message;

import com.seldevia.fc.common.DfException;

public class MessageArchiveException extends DfException
{
    public MessageArchiveException(String message)
    {
        super(message);
    }

    public MessageArchiveException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
