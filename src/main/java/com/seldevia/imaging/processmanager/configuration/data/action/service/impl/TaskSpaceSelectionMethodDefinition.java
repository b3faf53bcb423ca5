/*
 * Describes one parameter map: a selection method type fixed at construction, plus a name, a
 * label, a tooltip and an optional associated component id. Setting the component id also
 * recomputes the flag read by hasSelectionMethodComponent, so the flag always reflects the last id
 * that was set.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;

/**
 * A TaskSpaceSelectionMethodDefinition is an action parameter map.
 * Each map contains the information required for the user to select a value for
 * a parameter used by the action.
 */
public class TaskSpaceSelectionMethodDefinition implements ITaskSpaceSelectionMethodDefinition {

	private String m_selectionMethodName;
	
	private String m_componentId;
	
	/**
	 * True only when the last id passed to setAssociatedComponentId was non-null and non-empty;
	 * false before any call.
	 */
	private boolean m_selectMethodComoponent;
	
	private String m_label;
	
	private String m_tooltip;
	
	private ParamValueSelectionMethodType m_type;
	
	protected TaskSpaceSelectionMethodDefinition(ParamValueSelectionMethodType type) {
		m_type = type;
	}
	
	public void setName(String selectionMethodName) {
		m_selectionMethodName = selectionMethodName;
	}
	
	public String getName() {
		return m_selectionMethodName;
	}

	public void setAssociatedComponentId(String componentId) {
		m_componentId = componentId;
		this.checkValidComponentId();
	}
	
	public String getAssociatedComponentId() {
		return m_componentId;
	}
	
	public boolean hasSelectionMethodComponent() {
		return m_selectMethodComoponent;
	}
	
	public void setLabel(String label) {
		m_label = label;
	}
	
	public String getLabel() {
		return m_label;
	}
	
	public void setTooltip(String toolTip) {
		m_tooltip = toolTip;
	}
	
	public String getTooltip() {
		return m_tooltip;
	}
	
	public ParamValueSelectionMethodType getSelectionMethod() {
		return m_type;
	}

	private void checkValidComponentId() {
		if ( m_componentId == null || m_componentId.length() == 0 )
			m_selectMethodComoponent = false;
		else
			m_selectMethodComoponent = true;
		
	}
	
	public String toXml() {
		StringBuffer sb = new StringBuffer();
		
		return sb.toString();
	}
	
	/**
	 * The copy shares every field value, including the component flag, so the flag needs no
	 * recomputation after cloning.
	 */
	public ITaskSpaceSelectionMethodDefinition clone() throws CloneNotSupportedException {
		ITaskSpaceSelectionMethodDefinition paramMap = (TaskSpaceSelectionMethodDefinition)super.clone();
		return paramMap;
	}
}
