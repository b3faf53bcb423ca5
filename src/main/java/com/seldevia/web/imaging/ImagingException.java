package com.seldevia.web.imaging;

/**
 * Failure while processing an imaging request.
 */
public class ImagingException extends Exception
{
    /**
     * Wraps the cause of the failure.
     */
    public ImagingException(Throwable cause)
    {
        // This constructor leaves the error code null.
        super(cause);
    }

    /**
     * @param errorCode the code of the error, or an empty string
     * @param message the description of the error
     */
    public ImagingException(String errorCode, String message)
    {
        super(message);
        m_errorCode = errorCode;
    }

    /**
     * @return the code of the error; null when the exception wraps a cause
     */
    public String getErrorCode()
    {
        return m_errorCode;
    }

    private String m_errorCode = null;
}
