/*
 * Checked exception for report errors that may carry an error code next to its message.
 * getStackTraceAsString renders the trace into a String for display or logging.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.consumption;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ReportException extends Exception
{
    /**
     * Stays null unless the two-argument constructor is used.
     */
    private String m_errorCode = null;

    public ReportException() {}
    public ReportException(Throwable cause)
    {
        super(cause);
    }
    public ReportException(String errorCode, String message)
    {
        super(message);
        m_errorCode = errorCode;
    }
    public String getStackTraceAsString()
    {
        StringWriter  sw = new StringWriter();
        PrintWriter trace = new PrintWriter(sw);
        printStackTrace(trace);
        // Flushing before reading ensures all of the trace has reached the StringWriter.
        trace.flush();
        return sw.toString();
    }
    public String getErrorCode()
    {
        return m_errorCode;
    }
}
