package com.seldevia.web.formext.role;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.config.Context;

/**
 * this interface defines the role model against which the web
 * objects will perform security evaluations
 */
public interface IRoleModelAdaptor {
	/**
	 * get the base role (most general role) for the specified user
	 * 
	 * @param strUserName user to get for
	 */ 
	public String getUserRole(String strUserName);

	/**
	 * get the parent role for the specified user and base role
	 * 
	 * @param strUserName user to get for
	 * @param strBaseRoleName base role to get for
	 */ 
	public String getParentRole(String strUserName, String strBaseRoleName);

	/**
	 * check if the specified role is assigned to the user
	 *
	 * @param strUserName user to check for
	 * @param strRoleName role to check for
	 * @param arg argument list
	 * @param context Context of the target
	 * @return whether the specified user is assigned the specified role
	 */
	public boolean isUserAssignedRole(String strUserName, String strRoleName, ArgumentList arg, Context context);

	/**
	 * clear all cached data
	 */
	public void refresh();
}
