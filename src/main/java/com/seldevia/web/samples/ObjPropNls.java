/*
 * Message keys for the object property page, each number naming one entry in the ObjPropNlsProp
 * bundle.
 */
package com.seldevia.web.samples;

import com.seldevia.nls.NlsResourceClass;

public class ObjPropNls extends NlsResourceClass
{
	/**
	 * Every key number is distinct, from 1 to 10.
	 */
	public static final int MSG_TITLE           = 1;
	public static final int MSG_HEADING         = 2;
	public static final int MSG_HEADING_PROPSHEET = 3;
	public static final int MSG_NAME            = 4;
	public static final int MSG_TYPE            = 5;
	public static final int MSG_TEMPLATE        = 6;
	public static final int MSG_SAVE            = 7;
	public static final int MSG_DELETE          = 8;
	public static final int MSG_CANCEL          = 9;
	public static final int MSG_HELP            = 10;

	/**
	 * Returned by getBundleName so the base class loads this bundle.
	 */
	private static final String BUNDLE_NAME =
		"com.seldevia.web.samples.ObjPropNlsProp";

	public String getBundleName()
	{
		return BUNDLE_NAME;
	}
}
