// Stand-in for the process-reporting client library: unchecked error of the reporting server, with its message code.
package com.emc.documentum.bpm.common.exceptions;

public class BamRuntimeException extends RuntimeException
{
    private final String m_messageCode;

    public BamRuntimeException(String messageCode, String message)
    {
        super(message);
        m_messageCode = messageCode;
    }

    public BamRuntimeException(String messageCode, String message, Throwable cause)
    {
        super(message, cause);
        m_messageCode = messageCode;
    }

    public String getMessageCode()
    {
        return m_messageCode;
    }
}
