/*
 * Holds the definition of one action parameter: its name, label and description, an ordered list
 * of selection-method definitions (parameter maps) with a parallel list of their names, a list of
 * dependants, and a lookup object that supplies the value. addParameterMapDefinition keeps the map
 * list and the name list in step, so name checks read the name list while retrieval scans the map
 * list. lookupValue asks the lookup object for a value, either by an actual lookup or from the
 * lookup's stored value. It keeps the result in a field that is returned again while the lookup
 * reports its value as cached. clone gives the copy its own lists of cloned maps and dependants
 * and a cloned lookup.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParamLookup;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParameterDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;

import java.util.ArrayList;
import java.util.List;

public class TaskSpaceActionParameterDefinition implements ITaskSpaceActionParameterDefinition {

	private List<ParameterDependant> m_dependants;
	private ITaskSpaceActionParamLookup m_paramLookup;
	/**
	 * Entry i of this list and of m_paramMapNames describe the same map; only
	 * addParameterMapDefinition and clone append to them.
	 */
	private List<ITaskSpaceSelectionMethodDefinition> m_paramMaps;
	/**
	 * Names as read from each map when it was added; doesMapNameExist consults only this list.
	 */
	private List<String> m_paramMapNames;
	private String m_paramName;
	private String m_paramLabel;
	private String m_paramDesc;
	
	/**
	 * Result of the last lookupValue call; returned unchanged while the lookup object reports its
	 * value as cached.
	 */
	private String m_lookupValue;
	
	/**
	 * Starts with empty map, name and dependant lists, so the has-checks return false and the add
	 * method can append at once; the lookup object stays null until setActionParamLookup is
	 * called.
	 */
	protected TaskSpaceActionParameterDefinition(String paramName, String paramLabel, String paramDesc) {
		m_paramName = paramName;
		m_paramLabel = paramLabel;
		m_paramDesc = paramDesc;
		m_paramMaps = new ArrayList<ITaskSpaceSelectionMethodDefinition>();
		m_paramMapNames = new ArrayList<String>();
		m_dependants = new ArrayList<ParameterDependant>();
	}
	
	/**
	 * Gets the name of the action parameter
	 */
	public String getParamName() {
		return m_paramName;
	}
	
	/**
	 * Sets the name of the action parameter.
	 */
	public void setParamName(String name) {
		m_paramName = name;
	}

	/**
	 * Gets the description of the action parameter.
	 */
	public String getParamDesc() {
		return m_paramDesc;
	}

	/**
	 * Sets the description of the action parameter.
	 */
	public void setParamDesc(String desc) {
		m_paramDesc = desc;
	}

	
	/**
	 * Gets the label of the action parameter.
	 */
	public String getParamLabel() {
		return m_paramLabel;
	}
	
	/**
	 * Sets the label of the action parameter.
	 */
	public void setParamLabel(String label) {
		m_paramLabel = label;
	}
	
	public boolean hasParamMapDefinitions() {
		if ( m_paramMaps != null && !m_paramMaps.isEmpty() )
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the internal list itself, so adding to it directly leaves m_paramMapNames without
	 * the matching name.
	 */
	public List<ITaskSpaceSelectionMethodDefinition> getParamMapDefinitions() {
		return m_paramMaps;
	}
	
	public boolean doesMapNameExist(String mapName) {	
		return m_paramMapNames.contains(mapName);
	}
	
	public List<String> getParameterMapDefintionNames() {
		return m_paramMapNames;
	}
	
	/**
	 * Returns null when the name is absent from the name list, without scanning; otherwise returns
	 * the first map whose getName equals mapName. For example, with maps named A and B, asking for
	 * B passes the name check and the loop stops at the second entry.
	 */
	public ITaskSpaceSelectionMethodDefinition getParameterSelectionMethodDefinition(String mapName) {
		ITaskSpaceSelectionMethodDefinition paramMapDef = null;
		
		if ( !doesMapNameExist(mapName) )
			return null;
		
		for( ITaskSpaceSelectionMethodDefinition paramMap : m_paramMaps ) {
			if ( paramMap.getName().equals(mapName) ) {
				paramMapDef = paramMap;
				break;
			}
		}
		
		return paramMapDef;
	}
	
	/**
	 * The name is copied into m_paramMapNames at this moment, so renaming the map later does not
	 * change what doesMapNameExist finds.
	 */
	public void addParameterMapDefinition(ITaskSpaceSelectionMethodDefinition mapDef) {
		if ( m_paramMaps == null )
			m_paramMaps = new ArrayList<ITaskSpaceSelectionMethodDefinition>();
		m_paramMaps.add(mapDef);
		m_paramMapNames.add(mapDef.getName());
	}
	
	/**
	 * Sets the selection method dependants of this parameter
	 * @param dependants
	 */
	public void setParameterDependants(List<ParameterDependant> dependants) {
		m_dependants = dependants;
	}
	
	/**
	 * Gets the selection method dependants of this parameter
	 */
	public List<ParameterDependant> getParameterDependants() {
		return m_dependants;
	}
	
	/**
	 * Sets the action parameter value.
	 */
	public void setActionParamLookupValue(String value) {
		// Delegates to the lookup object, so setActionParamLookup must have been called first.
		m_paramLookup.setLookupValue(value);
	}
	
	
	/**
	 * Gets the action parameter value.
	 */
	public String getActionParamLookupValue() {
		return m_paramLookup.getLookupValue();
	}
	
	/**
	 * Sets the action parameter lookup object.
	 * 
	 * @param lookup
	 */
	public void setActionParamLookup(ITaskSpaceActionParamLookup lookup) {
		m_paramLookup = lookup;
	}
	
	/**
	 * Gets the action parameter lookup object.
	 */
	public ITaskSpaceActionParamLookup getActionParamLookup() {
		return m_paramLookup;
	}
	
	/**
	 * Gets the parameter value using the lookup object.
	 */
	public String lookupValue() throws TaskSpaceActionException {
		// When the lookup reports a cached value, the value kept from an earlier call is returned
		// without consulting the lookup again.
		if ( m_paramLookup.isValueCached() )
			return m_lookupValue;
		// Otherwise the lookup object either performs the lookup or hands back its stored value,
		// and the result is kept for later cached calls.
		if ( m_paramLookup.isLookupRequired() ) {
			m_lookupValue = m_paramLookup.lookupActionParamterValue();
		} else {
			m_lookupValue = m_paramLookup.getLookupValue();
		}
		return m_lookupValue;
	}
	
	public boolean hasDependants() {
		if ( m_dependants != null && !m_dependants.isEmpty() )
			return true;
		else
			return false;
	}
	
	/**
	 * super.clone copies fields shallowly, which would leave the copy sharing lists and the lookup
	 * with this object; each of these is replaced below.
	 */
	public ITaskSpaceActionParameterDefinition clone() throws CloneNotSupportedException {
		TaskSpaceActionParameterDefinition actionParam = (TaskSpaceActionParameterDefinition)super.clone();
		
		if ( m_paramLookup != null )
			actionParam.setActionParamLookup(m_paramLookup.clone());
		
		ITaskSpaceSelectionMethodDefinition paramMapClone = null;
		
		actionParam.m_paramMaps = new ArrayList<ITaskSpaceSelectionMethodDefinition>();
		// Names are taken from the cloned maps, so the copy's two lists stay paired entry by
		// entry.
		actionParam.m_paramMapNames = new ArrayList<String>();
		
		for( ITaskSpaceSelectionMethodDefinition paramMap : m_paramMaps ) {
			paramMapClone = paramMap.clone();
			actionParam.m_paramMaps.add(paramMapClone);
			actionParam.m_paramMapNames.add(paramMapClone.getName());
		}
		
		ParameterDependant clonedDependant = null;
		
		// Each dependant is cloned individually, so the copy never shares a dependant object with
		// this definition.
		actionParam.m_dependants = new ArrayList<ParameterDependant>();
		for( ParameterDependant dependant : m_dependants ) {
			clonedDependant = dependant.clone();
			actionParam.m_dependants.add(clonedDependant);
		}
		
		return actionParam;
		
		
	}
}
