package com.seldevia.imaging.processmanager.configuration.data.action.service;

/**
 * Enumeration of all the possible ways an Action Parameter may get it's value from
 * the User.
 *
 */
public enum ParamValueSelectionMethodType {
	/**
	 * Each type matches a selection method sub-interface; CUSTOM has none here.
	 */
	SEARCH,
	LIST,
	FREEFORM,
	INPUT,
	CUSTOM
}
