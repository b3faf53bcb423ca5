/*
 * Adds a boolean value check and a ParameterValueFreeFormType kind to the base selection method.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

public interface IParameterValueFreeFormSelectionMethod extends
		ITaskSpaceSelectionMethodDefinition {

	boolean checkValue();
	ParameterValueFreeFormType getFreeFormType();
	
}
