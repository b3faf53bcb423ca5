package com.seldevia.web.formext.role;

import java.util.List;

/**
 * Role model adaptor that works on a supplied list of user roles.
 */
public interface IRoleModelAdaptorEx2 extends IRoleModelAdaptorEx
{
   
   /**
    * 
    * Indicates a list of user roles in a user session.
    * @param strUserName  - the user for which we are requesting roles
    * @param userRolesList - list of user roles
    * @return List of roles for the given user 
    */
    public List<String> getUserRoles(String strUserName, List<String> userRolesList);

    /**
     * Retrieve the parent role name
     */
    public String getParentRole(String strDocbase,String strUser, List<String> userRolesList);
}
