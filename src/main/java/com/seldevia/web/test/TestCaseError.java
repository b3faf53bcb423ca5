/*
 * Wraps a throwable as an Error so that, when a cause is given, the localized message, string
 * form, stack trace and printed trace all report the cause instead of this wrapper, while
 * getMessage puts any own message in front. Without a cause every override falls back to plain
 * Error behavior. An error path can be attached after construction and read back unchanged.
 */
package com.seldevia.web.test;

import com.seldevia.web.util.ExceptionUtils;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Use this error type under test enviroment. When it wraps an original error, it reports the original error's message and stack.
 */
public class TestCaseError extends Error
{

    private String m_errorPath = null;
    /**
     * Set only by the constructors that take a cause; every override tests it to choose between
     * this wrapper's data and the cause's.
     */
    private Throwable m_originalCause = null;
    
    public TestCaseError(String msg)
    {
        super(msg);
    }

    public TestCaseError(Throwable cause)
    {
        super(cause);
        m_originalCause = cause;
    }
    
    public TestCaseError(String message, Throwable cause)
    {
        super(message, cause);
        m_originalCause = cause;
    }
    
    public String getErrorPath()
    {
        return m_errorPath;
    }
    
    public void setErrorPath(String path)
    {
        m_errorPath = path;
    }

    public String getLocalizedMessage()
    {
        String msg = null;
        if (m_originalCause == null)
        {
            msg = super.getLocalizedMessage();
        }
        else
        {
            msg = getOriginalMessage(true);
        }
        return msg;
    }

    /**
     * Joins own and cause messages with " : ", e.g. own "save failed" and cause "timeout" give
     * "save failed : timeout"; with neither, the result is an empty string, never null. The
     * cause-only constructor gives Throwable an own message equal to the cause's toString, so that
     * text comes first.
     */
    public String getMessage()
    {
        String msg = super.getMessage();
        StringBuffer sb = new StringBuffer(1024);
        
        if (msg == null || msg.length() == 0)
        {
            if (m_originalCause != null)
            {
                sb.append(getOriginalMessage(false));
            }
        }
        else
        {
            sb.append(msg);
            if (m_originalCause != null)
            {
                sb.append(" : ").append(getOriginalMessage(false));
            }
        }

        return sb.toString();
    }
    
    public void printStackTrace()
    {
        if (m_originalCause == null)
        {
            super.printStackTrace();
        }
        else
        {
            printStackTrace(System.err);
        }
    }
    
    public void printStackTrace(PrintStream s)
    {
        if (m_originalCause == null)
        {
            super.printStackTrace(s);
        }
        else
        {
            // Only the cause's full trace is printed; this wrapper's own frames never appear.
            String stackTrace = ExceptionUtils.getFullStackTrace(m_originalCause);
            s.print(stackTrace);
        }
    }
    
    public void printStackTrace(PrintWriter writer)
    {
        if (m_originalCause == null)
        {
            super.printStackTrace(writer);
        }
        else
        {
            String stackTrace = ExceptionUtils.getFullStackTrace(m_originalCause);
            writer.print(stackTrace);
        }
    }
    
    public String toString()
    {
        return (m_originalCause == null ? super.toString() : m_originalCause.toString());
    }
    
    public StackTraceElement[] getStackTrace()
    {
        return (m_originalCause == null ? super.getStackTrace() : m_originalCause.getStackTrace());
    }
    
    /**
     * Called only when m_originalCause is non-null; falls back to the cause's class name when its
     * message is null or empty.
     */
    private String getOriginalMessage(boolean isLocalizedMsg)
    {
        String msg = isLocalizedMsg ? m_originalCause.getLocalizedMessage() : m_originalCause.getMessage();
        if (msg == null || msg.length() == 0)
        {
            msg = m_originalCause.getClass().getName();
        }
        return msg;
    }
}
