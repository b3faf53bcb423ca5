/*
 * Builds a new NLS bundle for the dashboard servlet messages on every call; nothing is cached
 * between calls.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.nls;

import com.seldevia.nls.NlsResourceBundle;

public abstract class DashboardResourceBundle
{
	public static NlsResourceBundle getResourceBundle()
	{
		return new NlsResourceBundle("com.seldevia.webcomponent.library.imaging.dashboard.nls.DashboardServletComponentNlsProp");
	}
}
