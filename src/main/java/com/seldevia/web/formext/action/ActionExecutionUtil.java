/*
 * Stores an exception under the key "exception" in an action's completion map. When a message key
 * is given, the original exception is wrapped in a WrapperRuntimeException carrying the localized
 * message; otherwise it is stored as is, even null. The overloads differ only in where the text
 * comes from: the form's strings with or without arguments, or an NLS resource class read in the
 * LocaleService locale.
 */
package com.seldevia.web.formext.action;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;

import java.text.MessageFormat;
import java.util.Map;

/**
 * A utility a listener can use to stash an exception in the completion context based on
 * information contained in the action handler's execute arguments.
 */
public class ActionExecutionUtil
{


    public static void setCompletionError(Map complete, Form fPage, String strMsgKey, Exception ex)
    {
        if(strMsgKey != null)
        {
            String strMsg = fPage.getString(strMsgKey);
            ex = new WrapperRuntimeException(strMsg, ex);
        }
        complete.put("exception", ex);
    }

    public static void setCompletionError(Map complete, Form fPage, String strMsgKey, Object argList[], Exception ex)
    {
        if(strMsgKey != null)
        {
            String strMsg = fPage.getString(strMsgKey, argList);
            ex = new WrapperRuntimeException(strMsg, ex);
        }
        complete.put("exception", ex);
    }


    public static void setCompletionError(Map complete, NlsResourceClass nls, String strMsgKey, Form fPage, Object argList[], Exception ex)
    {
        if(strMsgKey != null)
        {
            String strMsg = nls.getString(strMsgKey, LocaleService.getLocale());
            // Formatting is skipped without arguments, so braces and quotes stay literal; with
            // arguments, MessageFormat's quoting rules apply to single quotes.
            if(argList != null && argList.length > 0)
                strMsg = MessageFormat.format(strMsg, argList);
            ex = new WrapperRuntimeException(strMsg, ex);
        }
        complete.put("exception", ex);
    }
}
