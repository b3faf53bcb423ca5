package com.seldevia.web.env;

import com.seldevia.web.formext.session.ISessionHook;

import java.security.Principal;

/**
 * A Session Hook that uses environments to provide environment-specific values
 * at runtime.
 */
public class EnvironmentSessionHook implements ISessionHook
{
	/**
	 * @return the current environment's session username
	 */
	public String getUsername()
	{
		// With no session contract the username stays null; the trace still prints it, as 'null'.
		String value = null;
		ISession iSession = EnvironmentService.getEnvironment().getSessionContract();
		if (iSession != null)
			value = iSession.getUsername();
		if (Trace.HOOK)
			Trace.println("Environment Session Hook: getUsername = '" + value + "'");
		return value;
	}

	/**
	 * @return the current environment's session principal
	 */
	public Principal getPrincipal()
	{
		Principal value = null;
		ISession iSession = EnvironmentService.getEnvironment().getSessionContract();
		if (iSession != null)
			value = iSession.getUserPrincipal();
		if (Trace.HOOK)
		{
			// The principal's name is read only when one exists, so tracing a missing principal
			// prints 'null'.
			String output = null;
			if (value != null)
				output = value.getName();
			Trace.println("Environment Session Hook: getUserPrincipal = '" + output + "'");
		}
		return value;
	}

	/**
	 * @return the current environment's session docbase
	 */
	public String getDocbase()
	{
		String value = null;
		ISession iSession = EnvironmentService.getEnvironment().getSessionContract();
		if (iSession != null)
		{
			// A failed docbase lookup gives the same null result as having no session.
			try
			{
				value = iSession.getDocbaseName();
			}
			catch (EnvironmentPreferenceException epe)
			{
				// ignore, docbase stays null
			}
		}
		if (Trace.HOOK)
			Trace.println("Environment Session Hook: getDocbase = '" + value + "'");
		return value;
	}
}
