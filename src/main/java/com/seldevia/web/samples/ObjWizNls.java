package com.seldevia.web.samples;

import com.seldevia.nls.NlsResourceClass;

/**
 * This class defines constants for indexed messages in the NLS resource
 * bundle for this package.
 */
public class ObjWizNls extends NlsResourceClass
{
	//NLS Resource file Key Mappings for Strings in "ObjWiz"
	public static final int MSG_TITLE_NAME = 1;
	/**
	 * Each value is an index into the bundle named by getBundleName(). Two constants with the same
	 * value would resolve to the same message.
	 */
	public static final int MSG_TITLE_TYPE = 2;
	public static final int MSG_TITLE_TEMPLATE = 3;
	public static final int MSG_HEADING_NAME = 4;
	public static final int MSG_HEADING_TYPE = 5;
	public static final int MSG_HEADING_TEMPLATE = 6;	
	public static final int MSG_NAME = 7;
	public static final int MSG_TYPE = 8;
	public static final int MSG_TEMPLATE = 9;	
	public static final int MSG_PREV = 10;
	public static final int MSG_NEXT = 11;
	public static final int MSG_FINISH = 12;
	public static final int MSG_QUIT = 13;
	
	/**
	 * Returns the name of the bundle with the NLS resources.
	 */
	public String getBundleName()
	{
		// BUNDLE_NAME is static final, so every instance reports the same bundle.
		return BUNDLE_NAME;
	}

	/**
	 * Name of the bundle.
	 */
	private static final String BUNDLE_NAME = "com.seldevia.web.samples.ObjWizNlsProp";
}
