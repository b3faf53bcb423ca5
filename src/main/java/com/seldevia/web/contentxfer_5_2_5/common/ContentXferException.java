package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class is the exception that is thrown by the ContentXfer API. Instances of this
 * class represent fatal errors that require the transfer to be aborted.
 */
public class ContentXferException extends RuntimeException
{
    /**
     * Creates a new ContentXferException object with no explanation string.
     */
    public ContentXferException()
    {
        // empty 
    }

    /**
     * Creates a new ContentXferException object with the underlying root
     * cause and an empty message.
     *
     * @param rootCause The root cause of this error.
     */
    public ContentXferException(Throwable rootCause)
    {
        // A root cause alone gives an empty message rather than null, so getMessage() never
        // returns null on this path.
        this("", rootCause);
    }

    /**
     * Creates a new ContentXferException object with an explanation and
     * no root cause.
     *
     * @param strMessage Explanation as to why the exception occurred.
     */
    public ContentXferException(String strMessage)
    {
        this(strMessage, null);
    }

    /**
     * Creates a new ContentXferException object with an explanation and
     * the underlying root cause.
     *
     * @param strMessage Explanation as to why the exception occurred.
     * @param rootCause The root cause of this error, may be null.
     */
    public ContentXferException(String strMessage, Throwable rootCause)
    {
        // The root cause is kept in a field rather than passed to the superclass, so getCause()
        // does not return it; only the printStackTrace overrides show it.
        super(strMessage);
        m_rootCause = rootCause;
    }

    /**
      * Override the printStackTrace method to also print the root cause, if any.
      *
      */
    public void printStackTrace()
    {
        // The root cause is printed as a second, separate trace after this exception's own trace.
        super.printStackTrace();
        if (m_rootCause != null)
            m_rootCause.printStackTrace();
    }
    
    /**
     * Renders a throwable's trace into a string so it can be printed to either a PrintStream or a
     * PrintWriter.
     */
    private String getStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.close();
        return sw.toString();   
    }

    public void printStackTrace(PrintStream s)
    {
        // Both print overloads must stay in step with the no-argument one, or traces routed to
        // logs would lose the root cause.
        super.printStackTrace(s);
        if (m_rootCause != null)
            s.print(getStackTrace(m_rootCause));
    }
    
    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
        if (m_rootCause != null)
            s.print(getStackTrace(m_rootCause));
    }

 
	private Throwable m_rootCause;
}
