/*
 * Keeps an action's parameters as an ordered list of names plus a name-to-parameter map, and
 * answers queries over them. addActionParam and deleteActionParam update both structures together,
 * so the list fixes iteration order and the map gives lookup; the query methods walk the list and
 * read the map, expecting each listed name to have a map entry. allParamsHaveValues also reads the
 * current tab context through TaskSpaceUtil to check context-mapped parameters.
 */
package com.seldevia.imaging.processmanager.configuration.data.action;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSpaceActionParams implements Serializable
{
	/**
	 * Stored and returned only; no other method here reads it.
	 */
	private boolean m_designerCanConfigureArguments;
	private List<String> m_paramNames = null;
	private Map<String, TaskSpaceActionParam> m_params = null;

	public TaskSpaceActionParams()
	{
		m_paramNames = new ArrayList<String>();
		m_params = new HashMap<String, TaskSpaceActionParam>();
	}

	public List<String> getParamNames()
	{
		return m_paramNames;
	}

	/**
	 * A repeated name replaces the map entry but keeps its original list position, so the list
	 * holds no duplicates.
	 */
	public void addActionParam(TaskSpaceActionParam taskSpaceActionParam)
	{
		if (!m_paramNames.contains(taskSpaceActionParam.getParamName()))
		{
			m_paramNames.add(taskSpaceActionParam.getParamName());
		}

		m_params.put(taskSpaceActionParam.getParamName(), taskSpaceActionParam);
	}

	/**
	 * An unknown name is logged through Trace and raises TaskSpaceActionException rather than
	 * returning null.
	 */
	public TaskSpaceActionParam getActionParam(String paramName) throws TaskSpaceActionException
	{
		TaskSpaceActionParam returnParam = null;

		returnParam = m_params.get(paramName);

		if (returnParam == null)
		{
			String message = String.format(PARAM_NOT_FOUND_ERR, paramName);
			Trace.error(message, null);
			throw new TaskSpaceActionException(message);
		}

		return returnParam;
	}

	/**
	 * Removes from both the map and the list so they stay in step; an unknown name is logged and
	 * raises TaskSpaceActionException.
	 */
	public void deleteActionParam(String deleteName) throws TaskSpaceActionException
	{
		if (m_params.containsKey(deleteName))
		{
			m_params.remove(deleteName);
			m_paramNames.remove(deleteName);
		}
		else
		{
			String message = String.format(PARAM_NOT_FOUND_ERR, deleteName);
			Trace.error(message, null);
			throw new TaskSpaceActionException(message);
		}
	}

	public boolean isEmpty()
	{
		return m_paramNames.isEmpty();
	}

	public String toXmlForActionDefintion() throws TaskSpaceActionException
	{
		StringBuffer toXml = new StringBuffer(1024);

		toXml.append("<params>");

		TaskSpaceActionParam param = null;
		for (String parmName : getParamNames())
		{
			param = getActionParam(parmName);
			toXml.append(param.toXmlForActionDefintion());
		}

		toXml.append("</params>");
		return toXml.toString();
	}

	public boolean isDesignerCanConfigureArguments()
	{
		return m_designerCanConfigureArguments;
	}

	public void setDesignerCanConfigureArguments(boolean canConfigure)
	{
		m_designerCanConfigureArguments = canConfigure;
	}

	/**
	 * Includes context-mapped parameters even when their required flag is false.
	 */
	public List<String> getRequiredParamNames()
	{
		TaskSpaceActionParam param = null;

		List<String> requiredParamNames = new ArrayList<String>();

		for (String paramName : this.m_paramNames)
		{
			param = m_params.get(paramName);
			if (param.isParamRequired() || param.isContextMapped())
			{
				requiredParamNames.add(paramName);
			}
		}

		return requiredParamNames;
	}

	/**
	 * Lists parameters whose value is set and not marked ignored, in insertion order.
	 */
	public List<String> getMappedParamNames()
	{
		List<String> mappedParamNames = new ArrayList<String>();

		for (String paramName : this.m_paramNames)
		{
			if (m_params.get(paramName).hasValue())
			{
				mappedParamNames.add(paramName);
			}
		}

		return mappedParamNames;
	}

	/**
	 * returns true if all parameters have a valid value in one way or another
	 * 
	 * @return true if all parameters have a value
	 */
	public boolean allParamsHaveValues()
	{
		// Context-mapped parameters take their values from the current tab context.
		ArgumentList contextValues = TaskSpaceUtil.getTaskSpaceTabContext().getContextValues();
		
		TaskSpaceActionParam param = null;

		// A required parameter without a value fails at once; otherwise a context-mapped parameter
		// fails when the context has no non-empty entry for its map name. If the tab context
		// returns null values, context-mapped parameters are not checked at all. Example: a
		// parameter mapped to parentFolderId passes only when the context holds a non-empty
		// currentObjectId.
		for (String paramName : this.m_paramNames)
		{
			param = m_params.get(paramName);
			if (param.isParamRequired() && !param.hasValue())
			{
				return false;
			}
			else if (param.isContextMapped() && contextValues != null)
			{
				String mappedName = param.getContextMapName();
				// parentFolderId is not looked up under its own name; its value is read from the
				// currentObjectId entry.
				if ("parentFolderId".equals(mappedName))
				{
					mappedName = "currentObjectId";
				}
				String mappedValue = contextValues.get(mappedName);
				if ((mappedValue == null) || (mappedValue.length() == 0))
				{
					return false;
				}
			}
		}

		return true;
	}

	public List<String> getConfigurableParamNames()
	{
		List<String> configParamNames = new ArrayList<String>();

		TaskSpaceActionParam param = null;

		for (String paramName : this.m_paramNames)
		{
			param = m_params.get(paramName);
			if (param.isConfigurable())
			{
				configParamNames.add(param.getParamName());
			}
		}
		return configParamNames;

	}

	/**
	 * Example: a parameter docId that has a value and is context-mapped to currentObjectId yields
	 * the entry docId to currentObjectId; parameters without a value or without a context mapping
	 * are left out.
	 */
	public Map<String, String> getConfigurableActionParamMap()
	{
		Map<String, String> configParams = new HashMap<String, String>();

		TaskSpaceActionParam currentParam = null;
		for (String paramName : this.m_paramNames)
		{
			currentParam = m_params.get(paramName);

			if (currentParam.hasValue() && currentParam.isContextMapped())
			{
				configParams.put(currentParam.getParamName(), currentParam.getContextMapName());
			}
		}

		return configParams;
	}
	
	/**
	 * Stops at the first parameter flagged as a current-object parameter; an empty collection
	 * gives false.
	 */
	public boolean hasCurrentObjectActionParamValue(){
		boolean hasCurrentObjectParam = false;
		
		for (String paramName : this.m_paramNames)
		{
			if(m_params.get(paramName).isCurrentObjectParam()){
				hasCurrentObjectParam = true;
				break;
			}
		}
		
		return hasCurrentObjectParam;
	}

	private static final String PARAM_NOT_FOUND_ERR = "Parameter: %s was not found in the parameter collection";
}
