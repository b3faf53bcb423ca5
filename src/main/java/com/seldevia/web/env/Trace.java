package com.seldevia.web.env;

/**
 * Trace events for the Environment package.
 */
public class Trace extends com.seldevia.web.common.Trace
{

	/**
	 * Causes the used environment to be displayed.
	 */
	public static boolean	HOOK				= false;

	/**
	 * Causes environment info to be displayed.
	 */
	public static boolean	ENVIRONMENT			= false;
	
	/**
	 * Causes Portlets dispatching information to be displayed.
	 */
	public static boolean	PORTLETDISPATCHER	= false;

	/**
	 * Traces information about the Plumtree environment.
	 */
	public static boolean	PLUMTREE			= false;

	/**
	 * Traces information about the Java Script Virtualization servlet.
	 */
	public static boolean	VIRTUALJS			= false;
	
	/**
	 * Traces information about the html page processor.
	 */
	public static boolean	HTML_PAGE_PROCESSOR	= false;
	
	/**
	 * Traces the use of the documentum WDK API classes.
	 */
	public static boolean	WDK_API_TRACE			= false;

}
