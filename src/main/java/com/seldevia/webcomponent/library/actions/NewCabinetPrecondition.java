/*
 * Enables a new-cabinet action when the current user's privilege value, read through
 * UserCacheUtil, has bit 2, 8 or 16 set.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.UserCacheUtil;

public class NewCabinetPrecondition
    implements IActionPrecondition
{

    public NewCabinetPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[0]);
    }

    public boolean queryExecute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component)
    {
        // No arguments are read; only the component's session is used.
        return hasCreateCabinetPrivilege(component.getDfSession());
    }

    private boolean hasCreateCabinetPrivilege(IDfSession session)
    {
        boolean hasCreateCabinetPrivilege = false;
        try
        {
            int userPrivilege = UserCacheUtil.getCurrentUserPrivilege(session);
            // Bitwise test: 8 passes, 18 passes through bits 2 and 16, and 4 fails all three. The
            // literals match the values of the PRIV_ constants.
            hasCreateCabinetPrivilege = (userPrivilege & 2) != 0 || (userPrivilege & 8) != 0 || (userPrivilege & 16) != 0;
        }
        catch(DfException dfException)
        {
            // A failed privilege lookup is rethrown unchecked rather than returning false.
            throw new WrapperRuntimeException("Failed to get user privileges", dfException);
        }
        return hasCreateCabinetPrivilege;
    }

    private static final int PRIV_CREATECABINET = 2;
    public static final int PRIV_SYSADMIN = 8;
    public static final int PRIV_SUPERUSER = 16;
}
