package com.seldevia.imaging.processmanager.configuration.data.action.service;

/**
 * Marks whether a named input must be present before the action runs.
 */
public interface ITaskSpaceRequiredInputParameterDefinition {
	
	/**
	 * Sets the param name.
	 *
	 * @param paramName the new param name
	 */
	void setParamName(String paramName);
	
	/**
	 * Gets the param name.
	 *
	 * @return the param name
	 */
	String getParamName();

	
	/**
	 * Sets the required for action execution.
	 *
	 * @param isRequired the new required for action execution
	 */
	void setRequiredForActionExecution(boolean isRequired);
	
	/**
	 * Checks if is required for action execution.
	 *
	 * @return true, if is required for action execution
	 */
	boolean isRequiredForActionExecution();
	

}
