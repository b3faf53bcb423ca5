package com.seldevia.webcomponent.library.imaging.uiframework.context;

/**
 * Enumeration of various TabContext types
 */

public enum TabContextType
{
	/**
	 * The OPEN_ITEM values are set by OpenItemTabContext.setType, and STANDARD_TAB is the default.
	 */
	OPEN_ITEM_DOCUMENT,
	OPEN_ITEM_FOLDER,
	OPEN_ITEM_FORM,
	OPEN_ITEM_TASK,
	OPEN_ITEM_START_PROC,
	STANDARD_TAB;
}
