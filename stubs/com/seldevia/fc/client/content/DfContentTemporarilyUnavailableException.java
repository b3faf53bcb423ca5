// Stand-in for the repository client library: content that cannot be read now.
package com.seldevia.fc.client.content;

import com.seldevia.fc.common.DfException;

public class DfContentTemporarilyUnavailableException extends DfException
{
    public DfContentTemporarilyUnavailableException()
    {
        super();
    }

    public DfContentTemporarilyUnavailableException(String message)
    {
        super(message);
    }

    public DfContentTemporarilyUnavailableException(String messageId, String message)
    {
        super(messageId, message);
    }

    public DfContentTemporarilyUnavailableException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
