// Stand-in for the content-transfer framework: its general (checked) error, with an error code.
package com.seldevia.ucf.common;

public class UCFException extends Exception
{
    private final String m_errorCode;

    public UCFException(String message)
    {
        super(message);
        m_errorCode = null;
    }

    public UCFException(String errorCode, String message)
    {
        super(message);
        m_errorCode = errorCode;
    }

    public UCFException(Throwable cause)
    {
        super(cause);
        m_errorCode = null;
    }

    public UCFException(String message, Throwable cause)
    {
        super(message, cause);
        m_errorCode = null;
    }

    public String getErrorCode()
    {
        return m_errorCode;
    }
}
