package com.seldevia.web.virtuallink;

/**
 * Class used to easily configure the trace logging.
 */
public class Trace extends com.seldevia.debug.Trace
{
	
	/**General virtual link messages*/
	public static boolean VIRTUALLINK=false;
	
	/**Flags virtual link request specific messages such as the docbase path requested*/
	public static boolean VIRTUALLINKREQUEST=false;
	
	/**Flags the debug messages for the content query and return of the file stream */
	public static boolean VIRTUALLINKCONTENT=false;
	
	/**Flags messages to aid debug fuzzy matching logic*/
	public static boolean VIRTUALLINKMATCHING=false;
	
}
