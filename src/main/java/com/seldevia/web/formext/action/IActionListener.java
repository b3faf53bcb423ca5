/*
 * Listener pair with matching signatures, taking an action name, argument list, context and form
 * for the pre-action and post-action calls.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;

public interface IActionListener
{

    public abstract void onPreAction(String strAction, ArgumentList args, Context context, Form form);

    public abstract void onPostAction(String strAction, ArgumentList args, Context context, Form form);
}
