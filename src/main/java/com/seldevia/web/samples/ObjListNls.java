/*
 * Message keys for the object list page, with each number naming one entry in the ObjListNlsProp
 * resource bundle.
 */
package com.seldevia.web.samples;

import com.seldevia.nls.NlsResourceClass;

public class ObjListNls extends NlsResourceClass
{
	/**
	 * Every key number is distinct, from 1 to 12.
	 */
	public static final int MSG_TITLE           = 1;
	public static final int MSG_HEADING         = 2;

	public static final int MSG_NAME            = 3;
	public static final int MSG_TYPE            = 4;
	public static final int MSG_TEMPLATE        = 5;

	public static final int MSG_EDIT            = 6;
	public static final int MSG_PROPSHEET       = 7;

	public static final int MSG_CREATE          = 8;
	public static final int MSG_CREATEWIZ       = 9;

	public static final int MSG_TIMINGON        = 10;
	public static final int MSG_TIMINGOFF       = 11;

	public static final int MSG_EXAMPLE         = 12;

	/**
	 * Returned by getBundleName so the base class knows which bundle to load.
	 */
	private static final String BUNDLE_NAME =
		"com.seldevia.web.samples.ObjListNlsProp";

	public String getBundleName()
	{
		return BUNDLE_NAME;
	}
}
