/*
 * The three kinds returned by IParameterValueListSelectionMethod.getListType.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

public enum ParameterValueListType {

	PLAIN,
	DQL,
	CONTEXT
	
}
