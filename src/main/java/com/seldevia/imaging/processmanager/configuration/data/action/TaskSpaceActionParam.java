/*
 * Describes one action parameter: its name, label, required and configurable flags, and an
 * optional configured value. Assigning a value through setActionParamValue runs
 * checkIfParamRequired, which reads the value's selection method and may mark the parameter as
 * context-mapped and required, mark it as not required, or tell the value to be ignored. hasValue
 * and the context-map fields that TaskSpaceActionParams reads therefore depend on a value having
 * been set.
 */
package com.seldevia.imaging.processmanager.configuration.data.action;

import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueListType;
import com.seldevia.web.util.SafeHTMLString;

public class TaskSpaceActionParam
{
	private String m_paramName = null;
	private boolean m_paramRequired;
	private boolean m_contextMapped;
	private boolean m_inputRequired = false;
	private boolean m_canIgnore = false;
	private boolean m_isConfigurable = false;
	private String m_label = null;
	private String m_contextMapName;
	private boolean m_isCurrentObjectParam = false;

	/**
	 * Null until setActionParamValue is called; toXmlForActionDefintion then omits the param-value
	 * child.
	 */
	private TaskSpaceActionParamValue m_actionParamValue = null;

	public TaskSpaceActionParam(String paramName, boolean required, boolean isConfigurable,
			String label)
	{
		m_paramName = paramName;
		m_paramRequired = required;
		m_isConfigurable = isConfigurable;
		m_label = label;
	}

	public String getParamName()
	{
		return m_paramName;
	}

	public void setParamName(String code)
	{
		m_paramName = code;
	}

	public boolean isParamRequired()
	{
		return m_paramRequired;
	}

	public void setParamRequired(boolean paramRequired)
	{
		m_paramRequired = paramRequired;
	}

	public TaskSpaceActionParamValue getActionParamValue()
	{
		return m_actionParamValue;
	}

	/**
	 * Each assignment reruns checkIfParamRequired, so the required flag given to the constructor
	 * can be overwritten here.
	 */
	public void setActionParamValue(TaskSpaceActionParamValue actionParamValue)
	{
		m_actionParamValue = actionParamValue;
		checkIfParamRequired();
	}
	
	/**
	 * False when no value is set or when the value was marked to be ignored, as happens for a
	 * parameter context-mapped onto its own name.
	 */
	public boolean hasValue(){
		boolean hasValue = false;
		
		if (m_actionParamValue != null && !m_actionParamValue.isIgnoreConfiguredValue()){
			hasValue = true;
		}
		
		return hasValue;
	}

	public boolean isContextMapped()
	{
		return m_contextMapped;
	}

	public String getContextMapName()
	{
		return m_contextMapName;
	}

	/**
	 * Example: a parameter docId whose value uses a CONTEXT list with value currentObjectId
	 * becomes context-mapped and required and is flagged as a current-object parameter; with value
	 * docId it is mapped onto itself and its value is ignored. A non-context list or a SEARCH
	 * method clears the required flag, and any other selection method leaves the flags as they
	 * were.
	 */
	protected void checkIfParamRequired()
	{
		ITaskSpaceSelectionMethodDefinition method = m_actionParamValue.getMapDefinition();
		
		
		if (method.getSelectionMethod() == ParamValueSelectionMethodType.LIST)
		{
			if (((IParameterValueListSelectionMethod) method).getListType() == ParameterValueListType.CONTEXT)
			{
				m_contextMapName = m_actionParamValue.getValue();
				// Only a mapping to a name other than the parameter's own counts as a real context
				// mapping.
				if (!this.getParamName().equals(m_contextMapName)) 
				{
					m_contextMapped = true;
					m_paramRequired = true;
					m_actionParamValue.setIgnoreConfiguredValue(false);
					m_isCurrentObjectParam = isCurrentObjectParamValue(m_contextMapName);
				}
				else
				{
					// a parameter mapped onto itself has no configured value to use
					m_actionParamValue.setIgnoreConfiguredValue(true);
				}
			}
			else
			{
				if (m_actionParamValue != null)
				{
					if (m_actionParamValue != null)
					{
						m_paramRequired = false;
					}
				}
			}
		}
		else if (method.getSelectionMethod() == ParamValueSelectionMethodType.SEARCH)
		{
			if (m_actionParamValue != null)
			{
				m_paramRequired = false;
			}
		}
	}

	/**
	 * Attribute values are quoted with single quotes and XML-escaped.
	 */
	public String toXmlForActionDefintion()
	{
		// The required attribute reflects whatever checkIfParamRequired last set, not necessarily
		// the constructor argument.
		StringBuffer toXml = new StringBuffer();

		toXml.append("<param name='" + SafeHTMLString.escapeAttribute(getParamName()) + "' required='"
				+ Boolean.toString(isParamRequired()) + "'" + " configurable='"
				+ Boolean.toString(isConfigurable()) + "' label='" + SafeHTMLString.escapeAttribute(getLabel()) + "'>");

		if (m_actionParamValue != null)
		{
			toXml.append(m_actionParamValue.toXml());
		}

		toXml.append("</param>");

		return toXml.toString();
	}

	public boolean isUserInputRequired()
	{
		return m_inputRequired;
	}

	public boolean isCanIgnore()
	{
		return m_canIgnore;
	}

	public boolean isConfigurable()
	{
		return m_isConfigurable;
	}

	public String getLabel()
	{
		return m_label;
	}

	public boolean isCurrentObjectParam()
	{
		return m_isCurrentObjectParam;
	}

	/**
	 * Only these two context names count; TaskSpaceActionParams.allParamsHaveValues reads
	 * parentFolderId from the currentObjectId entry.
	 */
	private boolean isCurrentObjectParamValue(String paramValue){
		boolean isCurrentObjectParam = false;
		
		if ("currentObjectId".equals(paramValue) || 
						"parentFolderId".equals(paramValue)){
			isCurrentObjectParam = true; 
		}
		
		return isCurrentObjectParam;
	}
}
