/*
 * Describes an input-based parameter value selection: it registers the kind INPUT with the parent
 * and carries an input type and a supplied value. Both fields stay null until their setters run,
 * and the setters store what they get without checks. clone delegates to the parent clone and
 * casts the result back to this class.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueInputSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamInputType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;

/**
 * A simple data construct for input selection methods.
 */
public class ParameterValueInputSelectionMethod extends TaskSpaceSelectionMethodDefinition implements IParameterValueInputSelectionMethod{	
	/**
	 * Which kind of input is expected; until setInputType is called, getInputType returns null.
	 */
	private ParamInputType m_inputType;
	/**
	 * The value entered for the parameter; each call to setSuppliedInputValue overwrites it, so
	 * only the latest value is kept.
	 */
	private String m_suppliedValue;
	
	protected ParameterValueInputSelectionMethod(){
		super(ParamValueSelectionMethodType.INPUT);
	}
	
	/* (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueInputSelectionMethod#getInputType()
	 */
	public ParamInputType getInputType(){
		return m_inputType;
	}
	
	/* (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueInputSelectionMethod#setInputType(com.seldevia.imaging.processmanager.configuration.data.action.service.ParamInputType)
	 */
	public void setInputType(ParamInputType type){
		m_inputType = type;
	}
	
	/* (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueInputSelectionMethod#getSuppliedInputValue()
	 */
	public String getSuppliedInputValue(){
		return m_suppliedValue;
	}
	
	/* (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueInputSelectionMethod#setSuppliedInputValue(java.lang.String)
	 */
	public void setSuppliedInputValue(String value){
		m_suppliedValue = value;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueInputSelectionMethod#clone()
	 */
	public ITaskSpaceSelectionMethodDefinition clone() throws CloneNotSupportedException
	{
		// The two fields are copied however the parent clone copies them; nothing extra is done
		// here.
		return (ParameterValueInputSelectionMethod)super.clone();
	}
}
