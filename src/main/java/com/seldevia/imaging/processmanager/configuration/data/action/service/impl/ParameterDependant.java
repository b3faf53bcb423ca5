package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueDependant;

/**
 * Dependant class holding.
 *  
 */
public class ParameterDependant implements Cloneable{
	/**
	 * Key, parameter name and selection method name are fixed at construction. Only the dependant
	 * object can be replaced later.
	 */
	private final String m_key;
	private final String m_parameterName;
	private final String m_selectionMethodName;
	private IParameterValueDependant m_dependant;
	
	/**
	 * 
	 * @param key
	 * 		The lookup key for the given dependant.
	 * @param dependantParameterName
	 * 		The name of the parameter which is associated to the object dependant.
	 * @param selectionMethodName
	 * 		The Object class name of the selection method which implements 
	 * 		IParameterValueDependant .
	 */
	public ParameterDependant(String key,String dependantParameterName,String selectionMethodName){
		m_key = key;
		m_parameterName = dependantParameterName;
		m_selectionMethodName = selectionMethodName;
	}
	
	/**
	 * Get the associated lookup key for the dependant.
	 */
	public String getKey(){
		return m_key;
	}	
	
	/**
	 * Get the associated parameter name for the dependant.
	 */
	public String getParameterName(){
		return m_parameterName;
	}
	
	/**
	 * Get the name of the selection method associated to the parameter.
	 */
	public String getSelectionMethodName(){
		return m_selectionMethodName;
	}
	
	/**
	 * The dependant is not set by the constructor, so getDepenadant returns null until this is
	 * called.
	 */
	public void setDepenadant(IParameterValueDependant dependant){
		m_dependant = dependant;	
	}
	
	public IParameterValueDependant getDepenadant(){
		return m_dependant;
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterDependant#clone()
	 */
	public ParameterDependant clone() throws CloneNotSupportedException
	{
		ParameterDependant pd =(ParameterDependant)super.clone();
		pd.setDepenadant((IParameterValueDependant)m_dependant.clone());
		
		
		return pd ;
	}
	
}
