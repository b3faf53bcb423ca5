package com.seldevia.web.formext.role;

/**
 * A method for getting all user roles has been introduced to the original roles
 * model adapter to provide even more functionality for using multiple roles.
 */
public interface IRoleModelAdaptorEx extends IRoleModelAdaptor
{
   /**
    * Get all application-defined roles for the user.  These are returned in
    * descending order of role importance.
    *
    * @param userName the user
    * @return an array of String containing the roles, or null if the user
    *         has no application-defined roles.
    */
   public String[] getUserRoles(String userName);
}
