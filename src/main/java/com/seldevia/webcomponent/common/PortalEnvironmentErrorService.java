/*
 * Sends form errors to the environment's message service rather than keeping them on the form.
 * Each overload looks up the message text, either from the form's own strings or from an NLS
 * resource class in the current locale. It fills in MessageFormat placeholders when arguments are
 * given and hands the text to the service. The Exception overloads only cast and delegate to the
 * Throwable ones, and the throwable never reaches the message. When no message service is
 * available, nothing is reported.
 */
package com.seldevia.webcomponent.common;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IMessageService;
import com.seldevia.web.form.Form;

import java.text.MessageFormat;

public class PortalEnvironmentErrorService
    extends ErrorMessageService
{

    protected void handleError(Form form, String messageId, Object args[], Exception exception)
    {
        // The cast picks the Throwable overload; without it, this method would call itself.
        handleError(form, messageId, args, ((Throwable) (exception)));
    }

    protected void handleError(Form form, String messageId, Object args[], Throwable throwable)
    {
        IMessageService messageService = EnvironmentService.getEnvironment().getMessageServiceContract();
        if(messageService != null)
        {
            String message = form.getString(messageId);
            // Formatting only when arguments exist leaves plain messages untouched, since
            // MessageFormat treats apostrophes and braces as syntax.
            if(args != null && args.length > 0)
                message = MessageFormat.format(message, args);
            messageService.handleError(message);
        }
    }

    protected void handleError(NlsResourceClass nlsClass, String messageId, Form form, Object args[], Exception exception)
    {
        handleError(nlsClass, messageId, form, args, ((Throwable) (exception)));
    }

    protected void handleError(NlsResourceClass nlsClass, String messageId, Form form, Object args[], Throwable throwable)
    {
        IMessageService messageService = EnvironmentService.getEnvironment().getMessageServiceContract();
        if(messageService != null)
        {
            // The text is resolved for the locale from LocaleService, not from the form.
            String message = nlsClass.getString(messageId, LocaleService.getLocale());
            if(args != null && args.length > 0)
                message = MessageFormat.format(message, args);
            messageService.handleError(message);
        }
    }
}
