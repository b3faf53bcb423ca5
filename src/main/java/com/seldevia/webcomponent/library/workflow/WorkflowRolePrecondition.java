/*
 * Action precondition that hands the role check to RolePrecondition and returns its result
 * unchanged. Only when the check fails and the setError argument is exactly "true" does it record
 * the non-fatal MSG_USER_HAS_NO_PRIVILEDGE error, taken from its own resource bundle, against the
 * component.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.action.RolePrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;

// Checks the user's role; if requested, reports a non-fatal error when the check fails
public class WorkflowRolePrecondition implements IActionPrecondition
{
    /**
     * Resource bundle that holds the no-privilege message.
     */
    private static final String NLS_BUNDLE =
        "com.seldevia.webcomponent.library.workflow.WorkflowRolePreconditionNlsProp";

    public String[] getRequiredParams()
    {
        // No parameters are required, so the framework needs to supply none.
        return new String[0];
    }

    public boolean queryExecute(String preconditionName, IConfigElement config,
                                ArgumentList args, Context context, Component component)
    {
        // A new RolePrecondition is created on each call, and every argument is passed through
        // unchanged.
        boolean result = new RolePrecondition().queryExecute(preconditionName, 
                                                             config, 
                                                             args, 
                                                             context, 
                                                             component);
        String setError = args.get("setError");
        // A null setError leaves the error unset; the comparison is case-sensitive, so "TRUE" also
        // skips it.
        if (!result && "true".equals(setError))
        {
            WebComponentErrorService.getService().setNonFatalError(
                NlsResourceClass.getResource(NLS_BUNDLE), 
                                             "MSG_USER_HAS_NO_PRIVILEDGE",
                                             component,
                                             null,
                                             null);    
        }
        return result;      
    }
}
