/*
 * Records a parameter name and whether that parameter is required for action execution, through
 * plain setters and getters; the name is null and the flag is false until they are set.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceRequiredInputParameterDefinition;

public class TaskSpaceRequiredInputParameterDefinition implements ITaskSpaceRequiredInputParameterDefinition {

	private String m_name;
	private boolean m_required;
	
	public void setParamName(String name) {
		m_name = name;
	}

	public String getParamName() {
		return m_name;
	}

	public void setRequiredForActionExecution(boolean value) {
		m_required = value;
	}
	
	public boolean isRequiredForActionExecution() {
		return m_required;
	}
}
