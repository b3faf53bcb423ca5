/*
 * Picks the docbase for user-principal authentication only when Login lists exactly one docbase;
 * otherwise it returns null.
 */
package com.seldevia.web.formext.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SingleDocbasePerDocbrokerUserPrincipalAuthenticationScheme
		extends UserPrincipalAuthenticationScheme
{
	protected String getDocbase(HttpServletRequest request, HttpServletResponse response)
	{
		String strDocbase = null;
		String[] strDocbases = Login.getDocbaseList();
		// A null list, an empty list or two or more docbases all return null.
		if ((strDocbases != null) && (strDocbases.length == 1))
		{
			strDocbase = strDocbases[0];
		}
		return strDocbase;
	}
}
