package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueContextSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSelectionMapDefinition;

/**
 * <p>Contains the definition of a selection method (e.g. set of values to be displayed to
 * the user) associated to a task space action parameter.
 * </p>
 */
public class ParameterValueSelectionMapDefinition implements IParameterValueSelectionMapDefinition {

    /**
     * The constructor is protected, so instances come from this package or a subclass; every field
     * starts null or false until the setters run.
     */
    protected ParameterValueSelectionMapDefinition(){

    }

    private String m_actionParamMapDefinitionName;
    private String m_componentId;
    private String m_display;
    private String m_tooltip;
    /**
     * The three kind flags are set on their own and nothing here keeps them exclusive, so more
     * than one can be true at once.
     */
    private boolean m_isSearchMap;
    private boolean m_isListMap;
    private boolean m_isContextMap;
    /**
     * Each map object is stored apart from its kind flag; a flag can be true while the matching
     * map is still null.
     */
    private IParameterValueSearchSelectionMethod m_searchSelectionMethod;
    private IParameterValueListSelectionMethod m_listMap;
    private IParameterValueContextSelectionMethod m_contextMap;


    /**
	 * <p>Assigns a name to the parameter value selection map definition.
	 * </p>
	 * @param name	the parameter value selection map definition name.
	 */
	@Override
	public void setName(String name) {
        // No check is made on the name, so null or empty is kept as given.
        m_actionParamMapDefinitionName = name;
	}

	/**
	 * <p>Gets the name of the parameter value selection map definition.
	 * </p>
	 * @return The parameter value selection map definition name.
	 */
	@Override
	public String getName() {
        return m_actionParamMapDefinitionName;
	}

	/**
	 * <p>Assigns a component id (current APPLIES_TO attribute value, example:
	 * xforms:valueSelection) for the parameter value selection map definition.
	 * </p>
	 * @param componentId	The parameter value selection map definition component
	 * id.
	 */
	@Override
	public void setAssociatedComponentId(String componentId) {
        // The id is stored as given, with no check of its form.
        m_componentId = componentId;
	}

	/**
	 * <p>Get the component id (current APPLIES_TO attribute value example:
	 * xforms:valueSelection) for the parameter value selection map definition.
	 * </p>
	 * @return The parameter value selection map definition component id.
	 */
	@Override
	public String getAssociatedComponentId() {
        return m_componentId;
	}

	/**
	 * <p>Sets what should be displayed for the user if this parameter value selection
	 * method definition exists.
	 * </p>
	 * @param display Whatever the user is to see if this parameter value selection
	 * method is available (text string).
	 */
	@Override
	public void setDisplay(String display) {
        m_display = display;
	}

	/**
	 * <p>Gets what should be displayed for the user if this parameter value selection
	 * method definition exists.
	 * </p>
	 * @return Whatever the user is to see if this parameter value selection
	 * method is available (text string).
	 */
	@Override
	public String getDisplay() {
        return m_display;
	}

	/**
	 * <p>Sets the tool tip string associated to the parameter value selection method.
	 * </p>
	 * @param toolTip	the parameter value selection method tool tip string.
	 */
	@Override
	public void setTooltip(String toolTip) {
        m_tooltip = toolTip;
	}

	/**
	 * <p>Gets the tool tip string associated to the parameter value selection method.
	 * </p>
	 * @return The parameter value selection method tool tip string.
	 */
	@Override
	public String getTooltip() {
        return m_tooltip;
	}

	/**
	 * <p>Sets if this parameter value selection method is a search method.
	 * </p>
	 * @param isSearchMap	<code>True</code> if this parameter value selection
	 * method is a search method, <code>False</code> if not.
	 */
	@Override
	public void setIsSearchMap(boolean isSearchMap) {
        // This only records the flag; it neither sets nor clears the search map.
        m_isSearchMap = isSearchMap;
	}

	/**
	 * <p>Gets if this parameter value selection method is a search method.
	 * </p>
	 * @return <code>True</code> if this parameter value selection
	 * method is a search method, <code>False</code> if not.
	 */
	@Override
	public boolean isSearchMap() {
        return m_isSearchMap;
	}

	/**
	 * <p>Sets if this parameter value selection method is a list method. A list
	 * selection method merely provides a list of values of which to select one.
	 * </p>
	 * @param isListMap		<code>True</code> if this parameter value selection
	 * method is a list method, <code>False</code> if not.
	 */
	@Override
	public void setIsListMap(boolean isListMap) {
        // This only records the flag; the list map must be assigned on its own through setListMap.
        m_isListMap = isListMap;
	}

	/**
	 * <p>Gets if this parameter value selection method is a list method.
	 * </p>
	 * @return <code>True</code> if this parameter value
	 * selection method is a list method, <code>False</code> if not.
	 */
	@Override
	public boolean isListMap() {
        return m_isListMap;
	}

	/**
	 * <p>Sets if this parameter value selection method is a context method. A context
	 * selection method is for Documentum web form specific intrinsic.
	 * </p>
	 * @param isContextMap	<code>True</code> if this parameter value selection
	 * method is a context method, <code>False</code> if not.
	 */
	@Override
	public void setIsContextMap(boolean isContextMap) {
        // This only records the flag; the context map must be assigned on its own through
        // setContextMap.
        m_isContextMap = isContextMap;
	}

	/**
	 * <p>Gets if this parameter value selection method is a context method.
	 * </p>
	 * @return <code>True</code> if this parameter value selection method is a
	 * context method, <code>False</code> if not.
	 */
	@Override
	public boolean isContextMap() {
        return m_isContextMap;
	}

	/**
	 * <p>Assigns the search map.
	 * </p>
	 * @param searchSelectionMethod	The search map.
	 */
	@Override
	public void setSearchMap(IParameterValueSearchSelectionMethod searchSelectionMethod) {
        // The reference is kept as passed, so later changes to that object show through this
        // definition.
        m_searchSelectionMethod = searchSelectionMethod;
	}

	/**
	 * <p>Gets the search map.
	 * </p>
	 * @return The search map.
	 */
	@Override
	public IParameterValueSearchSelectionMethod getSearchMap() {
        return m_searchSelectionMethod;
	}

	/**
	 * <p>Assigns the list map.
	 * </p>
	 * @param listMap	The list map.
	 */
	@Override
	public void setListMap(IParameterValueListSelectionMethod listMap) {
        // The reference is kept as passed and is not checked against isListMap.
        m_listMap = listMap;
	}

	/**
	 * <p>Gets the list map.
	 * </p>
	 * @return The list map.
	 */
	@Override
	public IParameterValueListSelectionMethod getListMap() {
        return m_listMap;
	}

	/**
	 * <p>Assigns the context map.
	 * </p>
	 * @param contextMap The context map.
	 */
	@Override
	public void setContextMap(IParameterValueContextSelectionMethod contextMap) {
        // The reference is kept as passed and is not checked against isContextMap.
        m_contextMap = contextMap;
	}

	/**
	 * <p>Gets the context map.
	 * </p>
	 * @return The context map.
	 */
	@Override
	public IParameterValueContextSelectionMethod getContextMap() {
        return m_contextMap;
	}

}
