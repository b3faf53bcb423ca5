package com.seldevia.web.common;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

/**
 * Reports errors to the user. Components call setNonFatalError() with the id of a message in
 * their strings (or in an NLS resource class); the service looks the message up, inserts the
 * arguments and passes it to handleError(). By default the message is written to the trace
 * output and its exception is kept as the current error of the session, which the error message
 * component shows. A derived class, named in the <code>application.errormessageservice.class</code>
 * element of app.xml, shows the messages in the page instead.
 */
public class ErrorMessageService implements Serializable
{
    /**
     * Session key made from the class name, so it cannot clash with other attributes.
     */
    private static final String CURRENT_THROWABLE_KEY = ErrorMessageService.class.getName() + ".throwable";

    /** Request attribute under which the error page receives the exception. */
    private static final String JSP_EXCEPTION_ATTR = "javax.servlet.jsp.jspException";

    /**
     * One shared instance, created on the first getService() and kept from then on.
     */
    private static ErrorMessageService m_service = null;

    public ErrorMessageService()
    {
    }

    /**
     * Get access to the error message service.
     * @return ErrorMessageService
     */
    public static synchronized ErrorMessageService getService()
    {
        if (m_service != null)
            return m_service;

        // Without the element the base class is used; with it, the named class must be given.
        IConfigElement eltService = ConfigService.getConfigLookup().lookupElement(
            "application.errormessageservice", Context.getApplicationContext());
        if (eltService != null)
        {
            String strClass = eltService.getChildValue("class");
            // An element with an empty class is a configuration error at first use, not a fallback
            // to the base class.
            if ((strClass == null) || (strClass.length() == 0))
                throw new WrapperRuntimeException(
                    "application.errormessageservice.class not specified in app.xml");
            try
            {
                // The class needs a public no-argument constructor and must extend
                // ErrorMessageService, or the cast throws ClassCastException, which is not
                // wrapped. On any failure m_service stays null, so the next call tries again.
                m_service = (ErrorMessageService)Class.forName(strClass).newInstance();
            }
            catch (ClassNotFoundException e)
            {
                throw new WrapperRuntimeException(e);
            }
            catch (IllegalAccessException e)
            {
                throw new WrapperRuntimeException(e);
            }
            catch (InstantiationException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
        else
        {
            m_service = new ErrorMessageService();
        }
        return m_service;
    }

    /**
     * Reports an error whose message is taken from the strings of the form.
     * @param form Form
     * @param strMessageId String
     * @param exception the cause, may be null
     */
    public void setNonFatalError(Form form, String strMessageId, Throwable exception)
    {
        // Null arguments: the message is used without formatting.
        setNonFatalError(form, strMessageId, null, exception);
    }

    /**
     * Reports an error whose message is taken from the strings of the form, with arguments
     * inserted into it.
     * @param form Form
     * @param strMessageId String
     * @param aMsgArgs Object[], may be null
     * @param exception the cause, may be null
     */
    public void setNonFatalError(Form form, String strMessageId, Object[] aMsgArgs, Throwable exception)
    {
        // Stored before handleError() runs, so a derived class showing the error already finds it
        // through getThrowable().
        rememberThrowable(exception);
        handleError(form, strMessageId, aMsgArgs, exception);
    }

    /**
     * Reports an error whose message is taken from an NLS resource class, for the current locale.
     * @param nlsClass NlsResourceClass
     * @param strMessageId String
     * @param form the form the error belongs to, may be null
     * @param aMsgArgs Object[], may be null
     * @param exception the cause, may be null
     */
    public void setNonFatalError(NlsResourceClass nlsClass, String strMessageId, Form form, Object[] aMsgArgs, Throwable exception)
    {
        rememberThrowable(exception);
        handleError(nlsClass, strMessageId, form, aMsgArgs, exception);
    }

    /**
     * Shows the messages reported since the last call; the behaviour is defined by
     * handleShowNewMessages.
     * @param form Form
     */
    public void showNewMessages(Form form)
    {
        handleShowNewMessages(form);
    }

    /**
     * @return the current error: the exception passed to the error page for this request, else
     *         the last exception reported in this session; null if there is none
     */
    public Throwable getThrowable()
    {
        HttpServletRequest request = ThreadLocalCache.getHttpRequest();
        if (request != null)
        {
            // The exception passed to the error page in this request comes before the one kept in
            // the session.
            Throwable t = (Throwable)request.getAttribute(JSP_EXCEPTION_ATTR);
            if (t != null)
                return t;
        }
        return (Throwable)SessionState.getTransientAttribute(CURRENT_THROWABLE_KEY);
    }

    /**
     * @return the stack trace of the throwable as text, or null for a null throwable
     */
    public String getStackTrace(Throwable throwable)
    {
        if (throwable == null)
            return null;
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The PrintWriter is flushed before the text is read.
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Handles an error whose message id belongs to the strings of the form. By default the
     * message is written to the trace output.
     */
    protected void handleError(Form form, String strMessageId, Object[] aMsgArgs, Throwable exception)
    {
        // Without a form the message id itself is used as the text.
        String strMessage = (form != null) ? form.getString(strMessageId) : strMessageId;
        traceError(format(strMessage, aMsgArgs), exception);
    }

    /**
     * Handles an error whose message id belongs to an NLS resource class. By default the message
     * is written to the trace output.
     */
    protected void handleError(NlsResourceClass nlsClass, String strMessageId, Form form, Object[] aMsgArgs, Throwable exception)
    {
        // nlsClass must not be null; form is not used by this default.
        String strMessage = nlsClass.getString(strMessageId, LocaleService.getLocale());
        traceError(format(strMessage, aMsgArgs), exception);
    }

    /**
     * Shows the new messages on the form; by default there is nothing to show, as the messages
     * went to the trace output.
     */
    protected void handleShowNewMessages(Form form)
    {
    }

    private static String format(String strMessage, Object[] aMsgArgs)
    {
        // MessageFormat runs only when there are arguments, so a message without them keeps quotes
        // and braces as written. With arguments a single quote starts quoting, so "don't" must be
        // written "don''t".
        if (strMessage != null && aMsgArgs != null && aMsgArgs.length > 0)
            return MessageFormat.format(strMessage, aMsgArgs);
        return strMessage;
    }

    private static void traceError(String strMessage, Throwable exception)
    {
        Trace.error("Error reported: " + strMessage, exception);
    }

    private static void rememberThrowable(Throwable exception)
    {
        // A null exception keeps the earlier one; outside a session nothing is kept.
        if (exception != null && HttpSessionState.getHttpSession() != null)
            SessionState.setTransientAttribute(CURRENT_THROWABLE_KEY, exception);
    }
}
