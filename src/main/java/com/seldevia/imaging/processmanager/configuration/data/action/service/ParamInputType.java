/*
 * Kinds of input that IParameterValueInputSelectionMethod reads and sets.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

public enum ParamInputType {

	SUPPLIED,
	REQUEST,
	IGNORE
}
