/*
 * Holds the configured value of one action parameter together with the selection method that
 * produced it. The map name written to XML is taken from the selection method's name at
 * construction, and for an input-type selection method a non-null value is passed to
 * TaskSpaceActionUtil at that moment as well. TaskSpaceActionParam reads the selection method to
 * derive its own flags and switches the ignore flag here.
 */
package com.seldevia.imaging.processmanager.configuration.data.action;

import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueContextSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;

public class TaskSpaceActionParamValue
{
	private String m_value;
	private String m_paramName;
	private String m_mapName;
	/**
	 * Starts false; TaskSpaceActionParam.checkIfParamRequired sets it true for a parameter
	 * context-mapped onto its own name.
	 */
	private boolean m_ignoreConfiguredValue;
	private ITaskSpaceSelectionMethodDefinition m_selectionMethod;

	/**
	 * selectionMethod must be non-null, since its name is read immediately.
	 */
	public TaskSpaceActionParamValue(String value, String paramName, ITaskSpaceSelectionMethodDefinition selectionMethod)
	{
		m_value = value;
		m_paramName = paramName;
		m_mapName = selectionMethod.getName();
		
		m_selectionMethod = selectionMethod;
		m_ignoreConfiguredValue = false;
		
		if (TaskSpaceActionUtil.isSelectionMethodInputMethod(m_selectionMethod)){
			if (m_value != null){
				TaskSpaceActionUtil.setParamInputSelectionMethodValues(m_selectionMethod, m_value);
			}
		}
	}

	public String getValue()
	{
		return m_value;
	}
	

	public String getParamName()
	{
		return m_paramName;
	}

	public String getMapName()
	{
		return m_mapName;
	}

	public ITaskSpaceSelectionMethodDefinition getMapDefinition()
	{
		return m_selectionMethod;
	}

	public boolean isIgnoreConfiguredValue()
	{
		return m_ignoreConfiguredValue;
	}

	public void setIgnoreConfiguredValue(boolean ignoreConfiguredValue)
	{
		m_ignoreConfiguredValue = ignoreConfiguredValue;
	}

	public String toXml()
	{
		StringBuffer toXml = new StringBuffer();

		toXml.append("<param-value>");
		toXml.append("<value>" + m_value + "</value>");
		toXml.append("<map>" + m_mapName + "</map>");
		toXml.append("</param-value>");

		return toXml.toString();
	}

	/**
	 * For a context selection method the stored value is turned into its list label and then into
	 * a localized resource; any other method shows the raw value.
	 */
	public String getConfiguredActionDisplayValue()
	{
		String displayValue = "";
		
		if (m_selectionMethod instanceof ParameterValueContextSelectionMethod)
		{
			displayValue = TaskSpaceActionUtil.getNlsResource(((IParameterValueListSelectionMethod) m_selectionMethod).getLabelFromValue(m_value));
		}
		else
		{
			displayValue = m_value;
		}
		
		return displayValue;
	}
}
