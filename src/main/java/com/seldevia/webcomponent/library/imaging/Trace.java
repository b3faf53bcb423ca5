/*
 * Adds two static trace flags, both off by default, to the inherited tracing.
 */
package com.seldevia.webcomponent.library.imaging;

public class Trace extends com.seldevia.web.common.Trace
{

	public static boolean APPCONTEXT = false;
	public static boolean MESSAGING = false;
}
