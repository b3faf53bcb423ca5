package com.seldevia.imaging.processmanager.configuration.data.action.service;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;

/**
 * Holds one parameter lookup: a raw lookup value and the selection method that resolves it.
 */
public interface ITaskSpaceActionParamLookup extends Cloneable {

	void setLookupValue(String value);
	String getLookupValue();
	
	void setSelectionMethod(ITaskSpaceSelectionMethodDefinition selectMethod);
	ITaskSpaceSelectionMethodDefinition getSelectionMethod();
	
	/**
	 * Return the evaluated value found using the Selection Mappings. 
	 *
	 * @return the parameter map value
	 */
	String getValue();
	/**
	 * Check this before using the value, since evaluation may leave it empty.
	 */
	boolean hasValue();
	/**
	 * Tells whether the value was already evaluated, so the lookup need not run again.
	 */
	boolean isValueCached();
	
	/**
	 * Informs component if evaluated value is required to be not NULL 
	 *
	 * @return true, if  value is required
	 */
	boolean isLookupRequired();
	
	/**
	 * Evaluates the value of the Action Parameter with the Selection Maps.
	 *
	 * @return the final parameter map value
	 * @throws TaskSpaceActionException 
	 */
	String lookupActionParamterValue() throws TaskSpaceActionException;
	/**
	 * Copies a lookup so a shared definition is not changed in place.
	 */
	ITaskSpaceActionParamLookup clone() throws CloneNotSupportedException;
}
