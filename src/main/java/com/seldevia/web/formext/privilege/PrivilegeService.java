package com.seldevia.web.formext.privilege;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Vector;

/**
 * This class provides the privilege for a user regarding scope defined in a alias value
 * Privileges are not configurable. And only depends on the users roles.
 */
public class PrivilegeService {

	/**
	 * Created lazily on first use by getPrivilegeModel; stays null until then.
	 */
	private static IPrivilegeModelAdaptor s_iPrivilegeModel = null;// the instance of privilege
	/**
	 * True only while the model constructor runs, so callers see the service as unavailable during
	 * that window.
	 */
	private static boolean s_fIsInitilizing = false;

	/**
	 * Returns the parent privilege of this privilege.
	 * 
	 * @return  the parent privilege or null if this privilege has no parent.
	 */
	public static String getParentPrivilege(String privilegeName) {
		String strParentPrivilege = null;
		// While the model is being built or no session is bound, null is returned instead of
		// blocking.
		if (isInitialized() && SessionManagerHttpBinding.isConnected())
			strParentPrivilege = getPrivilegeModel().getParentPrivilege(privilegeName);
		return strParentPrivilege;
	}

	/**
	 * Returns the privilege of this user.
	 * 
	 * @param username The user whose privilege must be returned. If null or empty, 
	 *                 the privilege of the current user is returned.
	 * @return  user privilege or null if the service is not available.
	 */
	public static String getUserPrivilege(String username) {
		String strUserPrivilege = null;
		if (isInitialized() && SessionManagerHttpBinding.isConnected()) {
			// A null or empty name falls back to the user bound to the current HTTP session.
			if (username==null || username.length()<1)
				username = getUsername();
			strUserPrivilege = getPrivilegeModel().getUserPrivilege(username);
		}
		return strUserPrivilege;
	}

	/**
	 * Check wether the user is assigned to the privilege identified by privilegeName.
	 * The user is assigned to the privilegeName if his privilege level contains every flag of
	 * that privilege or, from sysadmin up, is equal to or higher than its level.
	 * 
	 * @param username The user to be checked. If null or empty, the current user is checked.
	 * @param privilegeName  Name of privilege to be checked. If null, false is returned.
	 * @param arguments Arguments to be used as we see fit.
	 * @param context Context of parsed element. 
	 * @return true if the user has the privilege.
	 */
	public static boolean isUserAssignedPrivilege(String username, String privilegeName, ArgumentList arguments, Context context) {
		boolean fIsUserAssignedPriviledge = false;
		// Returns false, not an error, when the model is being built or no session is connected.
		if (isInitialized() && SessionManagerHttpBinding.isConnected()) {
			if (username==null || username.length()==0)
				username = getUsername();
			fIsUserAssignedPriviledge = getPrivilegeModel().isUserAssignedPrivilege(username, privilegeName, arguments, context);
		}
		return fIsUserAssignedPriviledge;
	}

	/**
	 * Synchronized so only one UserPrivilegeModel (and one cache-clearing thread) is ever created.
	 */
	private synchronized static IPrivilegeModelAdaptor getPrivilegeModel() {
		if (s_iPrivilegeModel == null){
			s_fIsInitilizing = true;
			s_iPrivilegeModel = new UserPrivilegeModel();
			s_fIsInitilizing = false;
		}
		return s_iPrivilegeModel;
	}

	private static String getUsername() {
		return SessionManagerHttpBinding.getUsername();
	}

	/**
	 * Synchronized on the class, so it waits for a running getPrivilegeModel to finish before
	 * reading the flag.
	 */
	private synchronized static boolean isInitialized() {
		return !s_fIsInitilizing;
	}

	
	/**
	 * Devuelve los strings de privilegios necesarios para un scope determinado 
	 * según modelo de roles
	 */
	public static String [] getAliasScopeValues(String scope){
		
		Vector vecPrivileges = new Vector();
		
		// Each branch lists the privileges that also satisfy the scope, ending with sysadmin and
		// superuser; an unknown scope or "superuser" yields an empty array. A null scope throws
		// NullPointerException.
		if (scope.equalsIgnoreCase("createtype")) {
			vecPrivileges.add("createcabinetandtype");
			vecPrivileges.add("creategroupandtype");
			vecPrivileges.add("creategroupandcabinetandtype");
			vecPrivileges.add("sysadmin");
			vecPrivileges.add("superuser");
			
		}else if (scope.equalsIgnoreCase("createcabinet")){
			vecPrivileges.add("createcabinetandtype");
			vecPrivileges.add("creategroupandcabinet");
			vecPrivileges.add("creategroupandcabinetandtype");
			vecPrivileges.add("sysadmin");
			vecPrivileges.add("superuser");
			
		}else if (scope.equalsIgnoreCase("createcabinetandtype")){
			vecPrivileges.add("creategroupandcabinetandtype");
			vecPrivileges.add("sysadmin");
			vecPrivileges.add("superuser");
		
		}else if (scope.equalsIgnoreCase("creategroup")){
			vecPrivileges.add("creategroupandtype");
			vecPrivileges.add("creategroupandcabinet");
			vecPrivileges.add("creategroupandcabinetandtype");
			vecPrivileges.add("sysadmin");
			vecPrivileges.add("superuser");
			
		}else if (scope.equalsIgnoreCase("creategroupandtype")){
			vecPrivileges.add("creategroupandcabinetandtype");
			vecPrivileges.add("sysadmin");
			vecPrivileges.add("superuser");
			
		}else if (scope.equalsIgnoreCase("creategroupandcabinet")){
			vecPrivileges.add("creategroupandcabinetandtype");
			vecPrivileges.add("sysadmin");
			vecPrivileges.add("superuser");
			
		}else if (scope.equalsIgnoreCase("creategroupandcabinetandtype")){
			vecPrivileges.add("sysadmin");
			vecPrivileges.add("superuser");
		}else if (scope.equalsIgnoreCase("sysadmin")){
			vecPrivileges.add("superuser");
		}
		

		// Copied into a String array because callers expect a typed array, not the raw Vector.
		String[] sValuesVector= new String[vecPrivileges.size()];
		for ( int i=0; i< vecPrivileges.size(); i++) {
			sValuesVector[i] = (String) vecPrivileges.get(i);
		}
		
		return sValuesVector;
	

	}	
}
