package com.seldevia.web.formext.privilege;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.config.Context;

/**
 * An interface that abstract out the Privilege model of DocumentumWeb in a
 * fashion that you can plug in your own Privilege model if need be.
 */
public interface IPrivilegeModelAdaptor
{
    /**
     * Retrieves the parent privilege value.
     * @param strPrivilegeName the name of the privilege
     * @return the string representing the parent privilege, null if no parent exists
     */
    public String getParentPrivilege(String strPrivilegeName);

    /**
     * Retrieves the capability of the given user.
     * @param strUsername the name of the user who is to be tested
     * @return the capability of the given user, combining as many as it needs
     */
    public String getUserPrivilege(String strUsername);

    /**
     * Returns true if the user is assigned the give privilege.
     * @param strUsername name of the user
     * @param strPrivilegeName the name of the privilege string, e.g "createcabinet"
     * @param arg the argument list for this privilege, this can be null
     * @param context a context instance
     * @return true if the user has such privilege
     */
    public boolean isUserAssignedPrivilege(String strUsername, String strPrivilegeName,
            ArgumentList arg, Context context);

}
