/*
 * Adds to the base selection method a settable ParamInputType and a settable supplied input
 * string, each with its getter.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

public interface IParameterValueInputSelectionMethod extends ITaskSpaceSelectionMethodDefinition {

	void setInputType(ParamInputType inputType);
	ParamInputType getInputType();
	void setSuppliedInputValue(String suppliedInputValue);
	String getSuppliedInputValue();
}
