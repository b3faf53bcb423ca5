// Stand-in for the repository client library (operations): an error of a node, with the error code the operation reports.
package com.seldevia.operations.impl;

import com.seldevia.fc.common.DfException;

public class DfOperationException extends DfException
{
    private final int m_errorCode;
    private final Throwable m_reason;

    public DfOperationException(int errorCode, String message)
    {
        this(errorCode, message, null);
    }

    public DfOperationException(int errorCode, String message, Throwable reason)
    {
        super(message);
        m_errorCode = errorCode;
        m_reason = reason;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    /** The exception that caused this one, or null. */
    public Throwable getReason()
    {
        return m_reason;
    }
}
