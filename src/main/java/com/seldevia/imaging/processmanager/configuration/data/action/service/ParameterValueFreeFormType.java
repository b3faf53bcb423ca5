/*
 * The three kinds returned by IParameterValueFreeFormSelectionMethod.getFreeFormType.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

public enum ParameterValueFreeFormType {

	FREEFORM,
	ALIAS,
	APP_PARAM
	
}
