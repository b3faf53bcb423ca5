/*
 * A list selection method whose list type is fixed to CONTEXT and which otherwise behaves like its
 * parent; clone goes through the parent clone, so the copy gets its own list of cloned values.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueListType;

/**
 * A simple data construct for list selection methods.
 */
public class ParameterValueContextSelectionMethod extends ParameterValueListSelectionMethod{
	
	protected ParameterValueContextSelectionMethod(){
		super(ParameterValueListType.CONTEXT);
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueContextSelectionMethod#clone()
	 */
	public ITaskSpaceSelectionMethodDefinition clone() throws CloneNotSupportedException
	{
		return (ParameterValueContextSelectionMethod)super.clone();
	}
}
