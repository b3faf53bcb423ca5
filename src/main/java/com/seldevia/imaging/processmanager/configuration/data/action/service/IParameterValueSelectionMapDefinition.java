package com.seldevia.imaging.processmanager.configuration.data.action.service;

/**
 * Interface implemented by any parameter select map used.  Param select maps are used
 * to hold the rules as to how values for a particular Task Space Action Parameter are 
 * retrieved from the user at runtime and then mapped onto the Formal Target Parameter 
 * that are expected.  
 */
public interface IParameterValueSelectionMapDefinition {

	/**
	 * The boolean flags say which of the three maps applies, and each flag should agree with the
	 * map that is set.
	 */
	void setName(String name);
	String getName();
	void setAssociatedComponentId(String associatedComponentId);
	String getAssociatedComponentId();
	void setDisplay(String display);
	String getDisplay();
	void setTooltip(String tooltip);
	String getTooltip();
	/**
	 * Callers should read the search map only when this flag is set, and likewise for the list and
	 * context flags.
	 */
	void setIsSearchMap(boolean isSearchMap);
	boolean isSearchMap();
	void setIsListMap(boolean isListMap);
	boolean isListMap();
	void setIsContextMap(boolean isContextMap);
	boolean isContextMap();
	/**
	 * Each setter stores one kind of map; the flags above mark which one is in use.
	 */
	void setSearchMap(IParameterValueSearchSelectionMethod searchMap);
	IParameterValueSearchSelectionMethod getSearchMap();
	void setListMap(IParameterValueListSelectionMethod listMap);
	IParameterValueListSelectionMethod getListMap();
	void setContextMap(IParameterValueContextSelectionMethod contextMap);
	IParameterValueContextSelectionMethod getContextMap();
	
}
