// Stand-in for the repository client library: its checked exception (message id, error code, chained next exception).
package com.seldevia.fc.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DfException extends Exception implements IDfException
{
    private String m_message;
    private String m_messageId = "";
    private int m_errorCode;
    private IDfException m_next;

    public DfException()
    {
        super();
    }

    public DfException(String message)
    {
        super(message);
        m_message = message;
    }

    public DfException(Throwable cause)
    {
        super(cause == null ? null : cause.getMessage(), cause);
        m_message = cause == null ? null : cause.getMessage();
    }

    public DfException(String message, Throwable cause)
    {
        super(message, cause);
        m_message = message;
    }

    public DfException(int errorCode, String message)
    {
        this(message);
        m_errorCode = errorCode;
    }

    /**
     * An exception with a message id (e.g. DM_API_E_EXIST) and its text.
     */
    public DfException(String messageId, String message)
    {
        this(message);
        m_messageId = messageId == null ? "" : messageId;
    }

    public String getMessage()
    {
        return m_message;
    }

    public void setMessage(String message)
    {
        m_message = message;
    }

    public String getMessageId()
    {
        return m_messageId;
    }

    public void setMessageId(String messageId)
    {
        m_messageId = messageId == null ? "" : messageId;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public IDfException getNextException()
    {
        return m_next;
    }

    public void setNextException(IDfException next)
    {
        m_next = next;
    }

    public String getStackTraceAsString()
    {
        StringWriter sw = new StringWriter();
        printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public String toString()
    {
        String description = getClass().getName();
        if (m_messageId.length() > 0)
            description += " [" + m_messageId + "]";
        return m_message != null ? description + ": " + m_message : description;
    }
}
