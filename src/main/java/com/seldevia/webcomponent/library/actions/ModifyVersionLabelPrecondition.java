/*
 * Allows version-label changes unless the lockOwner argument names someone other than the current
 * user.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class ModifyVersionLabelPrecondition
    implements IActionPrecondition
{

    public ModifyVersionLabelPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return null;
    }

    public boolean queryExecute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component)
    {
        boolean hasVersionPrivileges = true;
        String lockOwner = arguments.get("lockOwner");
        // A null or empty lock owner leaves the action allowed.
        if(lockOwner != null && lockOwner.length() > 0)
        {
            // Case-sensitive comparison with the user name from SessionManagerHttpBinding: an
            // owner equal to that name keeps the action allowed, and any other name denies it.
            String currentUserName = SessionManagerHttpBinding.getUsername();
            if(!lockOwner.equals(currentUserName))
                hasVersionPrivileges = false;
        }
        return hasVersionPrivileges;
    }
}
