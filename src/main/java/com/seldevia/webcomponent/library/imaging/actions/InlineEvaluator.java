package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * The "inline" argument of the action's caller, "null" where it gives none: "false" asks for the object as an open
 * item of TaskSpace (OpenItemRedirectActionExecution: its client event openItem), as TaskSpace's folder view does.
 */
public class InlineEvaluator implements ILaunchComponentEvaluator
{
    public String evaluate(String strName, String strAction, IConfigElement config, ArgumentList args, Context context,
                           Component component)
    {
        // String.valueOf turns a missing argument into the text "null", so this never returns
        // null.
        return String.valueOf(args.get("inline"));
    }
}
