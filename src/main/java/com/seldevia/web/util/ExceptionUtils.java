package com.seldevia.web.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;

/**
 * Helpers for exceptions and their chains of causes.
 */
public class ExceptionUtils
{
    /**
     * @return the innermost cause of the throwable; the throwable itself if it has no cause
     */
    public static Throwable getTailCause(Throwable t)
    {
        Throwable tail = t;
        Throwable cause = getCause(tail);
        // The identity check stops at an exception that reports itself as its own cause.
        while (cause != null && cause != tail)
        {
            tail = cause;
            cause = getCause(tail);
        }
        return tail;
    }

    /**
     * @return true if the message of the throwable or of any of its causes contains the text
     */
    public static boolean anyCauseMessageContains(Throwable t, String text)
    {
        Throwable current = t;
        while (current != null)
        {
            String message = current.getMessage();
            if (message != null && message.indexOf(text) != -1)
            {
                return true;
            }
            Throwable cause = getCause(current);
            // An exception that is its own cause ends the walk instead of being examined forever.
            current = (cause == current) ? null : cause;
        }
        return false;
    }

    /**
     * @return the stack trace of the throwable, with those of its causes, as text
     */
    public static String getFullStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        Throwable current = t;
        while (current != null)
        {
            // The first trace has no prefix. A later trace belongs to a root cause that
            // printStackTrace did not reach through getCause().
            if (current != t)
            {
                pw.print("Caused by: ");
            }
            current.printStackTrace(pw);
            Throwable cause = getCause(current);
            // printStackTrace already prints the causes linked through getCause()
            current = (cause == current || cause == current.getCause()) ? null : cause;
        }
        pw.flush();
        return sw.toString();
    }

    /**
     * The servlet and JSP exceptions keep their cause as the root cause.
     */
    private static Throwable getCause(Throwable t)
    {
        Throwable cause = t.getCause();
        // The standard cause wins; the servlet or JSP root cause is read only when getCause() is
        // null.
        if (cause == null && t instanceof ServletException)
        {
            cause = ((ServletException)t).getRootCause();
        }
        else if (cause == null && t instanceof JspException)
        {
            cause = ((JspException)t).getRootCause();
        }
        return cause;
    }
}
