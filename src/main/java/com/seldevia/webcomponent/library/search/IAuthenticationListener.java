package com.seldevia.webcomponent.library.search;

/**
 * Implement this interface to listen to the authentication completion
 */
public interface IAuthenticationListener {

	/**
	 -----------------------------------------------------------------
	 The method fires when the authentication to the external source
	 or docbases are done.
	 
	* @param isAuthenticated	
	*        Indicates if user was authenticated or not. If a user cancels 
	*        an authentication screen it should be reported as not authenticated
	*        i.e. passed argument should be false.
	 -----------------------------------------------------------------
	 */
	public void onAuthenticationCompleted(boolean isAuthenticated);
}
