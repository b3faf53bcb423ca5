package com.seldevia.imaging.processmanager.configuration.data.action.service;

/**
 * Interface implemented by any parameter select map used.  Param select maps are used
 * to hold the rules as to how values for a particular Task Space Action Parameter are 
 * retrieved from the user at runtime and then mapped onto the Formal Target Parameter 
 * that are expected.  
 */
public interface ITaskSpaceSelectionMethodDefinition extends Cloneable {

	void setName(String name);
	String getName();
	void setAssociatedComponentId(String associatedComponentId);
	String getAssociatedComponentId();
	/**
	 * Tells whether a UI component is tied to this method, which some methods lack.
	 */
	boolean hasSelectionMethodComponent();
	void setLabel(String name);
	String getLabel();
	void setTooltip(String tooltip);
	String getTooltip();
	/**
	 * The type decides which sub-interface the object implements.
	 */
	ParamValueSelectionMethodType getSelectionMethod();
	/**
	 * Serialises this method definition to an XML string.
	 */
	String toXml();
	ITaskSpaceSelectionMethodDefinition clone() throws CloneNotSupportedException;
	
}
