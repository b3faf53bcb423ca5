/*
 * Describes a free-form parameter value selection: it registers the kind FREEFORM with the parent
 * and keeps a free-form type, which is FREEFORM unless another is given to the second constructor.
 * checkValue always reports false, and toXml writes only the free-form type inside a data element.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueFreeFormSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueFreeFormType;

public class ParameterValueFreeFormSelectionMethod extends TaskSpaceSelectionMethodDefinition implements IParameterValueFreeFormSelectionMethod{	
	private ParameterValueFreeFormType m_freeFormType;
	
	protected ParameterValueFreeFormSelectionMethod(){
		super(ParamValueSelectionMethodType.FREEFORM);
		m_freeFormType = ParameterValueFreeFormType.FREEFORM;
	}
	
	/**
	 * The type is stored as given; if it is null, toXml throws NullPointerException when it calls
	 * toString on it.
	 */
	protected ParameterValueFreeFormSelectionMethod(ParameterValueFreeFormType type){
		super(ParamValueSelectionMethodType.FREEFORM);
		m_freeFormType = type; 
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParamValueSelectionDefinition#checkValue()
	 */
	public boolean checkValue(){
		// No state is inspected; every call returns false.
		boolean bIsvalid = false;
		return bIsvalid;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueFreeFormSelectionMethod#getFreeFormType()
	 */
	public ParameterValueFreeFormType getFreeFormType(){
		return m_freeFormType;
	}
		
    /* (non-Javadoc)
     * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterFreeFormSelectionMethod#toXml()
     */
    public String toXml(){
        StringBuffer buff = new StringBuffer();
        buff.append("<data>");
        // The output is a single data element, for example a type element holding FREEFORM when
        // the default constructor was used.
        buff.append("<type>" + m_freeFormType.toString() + "</type>");
        buff.append("</data>");
        return buff.toString();
    }
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueFreeFormSelectionMethod#clone()
	 */
	public ITaskSpaceSelectionMethodDefinition clone() throws CloneNotSupportedException
	{
		// Any copying of fields is left to the parent clone; this override only casts the result
		// back to this class.
		return (ParameterValueFreeFormSelectionMethod)super.clone();
	}
}
