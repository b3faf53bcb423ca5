/*
 * Describes one action parameter: its name, description and label, the selection method
 * definitions looked up by map name, and a list of ParameterDependant entries. A clone typed as
 * this interface copies it.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterDependant;

import java.util.List;

public interface ITaskSpaceActionParameterDefinition extends Cloneable {

	String getParamName();
	void setParamName(String name);
	String getParamDesc();
	void setParamDesc(String desc);
	String getParamLabel();
	void setParamLabel(String label);
	boolean hasParamMapDefinitions();
	boolean doesMapNameExist(String mapName);
	List<String> getParameterMapDefintionNames();
	ITaskSpaceSelectionMethodDefinition getParameterSelectionMethodDefinition(String mapName);
	List<ITaskSpaceSelectionMethodDefinition> getParamMapDefinitions(); 
	void addParameterMapDefinition(ITaskSpaceSelectionMethodDefinition selectMapDef);
	void setParameterDependants(List<ParameterDependant> parameterDependants);
	List<ParameterDependant> getParameterDependants();
	boolean hasDependants();
	/**
	 * Covariant clone. Since this interface extends Cloneable, implementing classes can call
	 * Object.clone without it throwing CloneNotSupportedException.
	 */
	ITaskSpaceActionParameterDefinition clone() throws CloneNotSupportedException;
}
