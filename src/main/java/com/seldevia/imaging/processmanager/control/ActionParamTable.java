/*
 * Holds the parameter values of one configured action as a form control and turns posted
 * selections into parameter values. Setting the action definition builds an ArgumentList with one
 * empty entry per configured parameter name. Each request then reads the posted field
 * "text_<name>" into that list. Every non-empty entry is parsed back into a
 * TaskSpaceActionParamValue on the params object supplied through setActionParams. The definition
 * must be set before a request is processed; until then nothing is read or stored.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParamValue;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParams;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParameterDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueListType;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionParamTable extends Control
{
    private String m_style = null;
    private String m_cssClass = null;
    private String m_keyColumnId = null;
    private String m_infoColumnId = null;
    private String m_valueColumnId = null;
    /**
     * Posted text per parameter name. It stays null until setConfiguredActionDefinition runs, and
     * while it is null request handling does nothing.
     */
    private ArgumentList m_argValues = null;
    /**
     * Receives the parsed values, so it must be set before a request with a non-empty value is
     * handled, since each value is stored on its entry here.
     */
    private TaskSpaceActionParams m_actionParams = null;
	
    private ITaskSpaceActionDefinition m_actionDefinition;
    
    public String getStyle()
    {
        return m_style;
    }

    public void setStyle(String style)
    {
        m_style = style;
    }

    public String getCssClass()
    {
        return m_cssClass;
    }

    public void setCssClass(String cssClass)
    {
        m_cssClass = cssClass;
    }

    public String getKeyColumnId()
    {
        return m_keyColumnId;
    }

    public void setKeyColumnId(String keyColumnId)
    {
        m_keyColumnId = keyColumnId;
    }

    public String getInfoColumnId()
    {
        return m_infoColumnId;
    }

    public void setInfoColumnId(String infoColumnId)
    {
        m_infoColumnId = infoColumnId;
    }

    public String getValueColumnId()
    {
        return m_valueColumnId;
    }

    public void setValueColumnId(String valueColumnId)
    {
        m_valueColumnId = valueColumnId;
    }
    
    @Override
    public void updateStateFromRequest()
    {
        List nameList = null;
        
        if (m_argValues != null)
        {
            nameList = getNames();
        }

        if ((nameList != null) && (nameList.size() > 0))
        {
            String key = "";
            String name = "";

            for (Iterator it = nameList.iterator(); it.hasNext();)
            {
                key = (String) it.next();
                name = "text_" + key;
                // Each parameter's input was rendered under "text_" plus the parameter name, so
                // the form control is found by that name and its rendered element name is the
                // request parameter to read.
                Control ctrl = this.getForm().getControl(name);
                m_argValues.replace(key, getRequestParameter(ctrl.getNonRenderElementName()));
            }
        }
       
        
        // Runs after the loop so the parsing sees the values just posted. A
        // TaskSpaceActionException is logged and rethrown unchecked, which aborts the request.
        try
        {
			this.setNonVisibleParamValues();
		} 
		catch (TaskSpaceActionException e)
		{
			Trace.error(e.getMessage(),e);
			throw new WrapperRuntimeException(e.getMessage());
		}
    }
    
    private List<String> getNames()
    {
    	// Copies the names into a new list, in the ArgumentList's iteration order.
    	List<String> keys = new java.util.ArrayList<String>();
        // Fetch all the key names set on the ArgList object
        for (Iterator iter = this.m_argValues.nameIterator(); iter.hasNext();)
        {
        	keys.add((String) iter.next());
        }
        
        return keys;
    }

	public void setConfiguredActionDefinition(ITaskSpaceActionDefinition definition) 
		throws TaskSpaceActionException
	{
		// A null definition is rejected before any state changes, leaving the previous definition
		// and values in place.
		if(definition == null)
			throw new TaskSpaceActionException("TaskSpaceActionDefinition cannot be null.");
		m_actionDefinition = definition;
		// Rebuilding the arguments here drops any values read from earlier requests.
		setupArgs();
	}
	
	public ITaskSpaceActionDefinition getConfiguredActionDefinition()
	{
		return m_actionDefinition;
	}

	public TaskSpaceActionParams getActionParams() {
		return this.m_actionParams;
	}

	public void setActionParams(TaskSpaceActionParams params) {
		this.m_actionParams = params;
	}
	
    private void setupArgs()
    {
        // Starts from an empty list so parameters of a previously set definition don't remain.
        // Every configured parameter gets an empty value, which setNonVisibleParamValues skips.
        m_argValues = new ArgumentList();
        
        List<ITaskSpaceActionParameterDefinition> params = m_actionDefinition.getConfiguredActionParameters();
        
        String requestKey = "";
        
        for(ITaskSpaceActionParameterDefinition param : params)
        {
        	requestKey = param.getParamName();
            m_argValues.add(requestKey, "");
        }
    }
    
    // m_argValues stores key/value pairs representing the parameter name
    // and the "text" representation displayed in the table.
    // We need to use this to set the "actual" values on the parameter within the param Object
    // The TaskSpaceActionParamValue object holds the "actual" value. 
    private void setNonVisibleParamValues()
    	throws TaskSpaceActionException
    {
    	String currKey = "";
    	String currValue = "";
    	String[] splitValue = null;
    	
    	if (this.m_argValues == null)
    		return;
    	
    	List<String> keys = this.getNames();
    	
    	for(String key : keys)
    	{
    		currKey = key;
    		currValue = this.m_argValues.get(currKey);
    		
    		// Empty entries are skipped, so the param value for a parameter that wasn't set stays
    		// as it was.
    		if(currValue != null && currValue.length() > 0)
    		{
    			// this splits the value string to retrieve the "actual" value and 
    			// the mapping name (for dependent lists)
    			splitValue = currValue.split("~");
    			
    			// Only strings shaped like the tag's drop-down options, "value=<v>~mapName=<m>",
    			// split into two parts. For "value=Approved~mapName=statusList" this gives
    			// printValue "Approved" and mapName "statusList". Text without a '~', as typed
    			// into a textbox, splits into one part and sets nothing here.
    			if(splitValue.length == 2)
    			{
	    			// at this point splitValue[0] will look like value=<some_string> and
	    			// splitValue[1] will look like mapName=<some_string>
	    			
	    			 String printValue = splitValue[0].substring("value=".length(),splitValue[0].length());
	    			 String mapName = splitValue[1].substring("mapName=".length(), splitValue[1].length());
	    			
	    			// we want to set the TaskSpaceActionParam's TaskSpaceActionParamValue with the actual param value taken from the selection method
	    			ITaskSpaceSelectionMethodDefinition methodDef = this.m_actionDefinition.getConfiguredActionParameter(currKey).getParameterSelectionMethodDefinition(mapName);
	    			
	    			// A map name that matches no selection method of this parameter stops the
	    			// request instead of being skipped.
	    			if(methodDef == null)
	    				throw new WrapperRuntimeException("Selection method: " + mapName + " not found.");
	    				
	    			// when creating the value we need to check for plain map and if so display an nls resource value
	    			// not the resource key
	    			if(methodDef.getSelectionMethod() == ParamValueSelectionMethodType.LIST &&
	    				((IParameterValueListSelectionMethod)methodDef).getListType() == ParameterValueListType.PLAIN)
	    				printValue = TaskSpaceActionUtil.getNlsResource(printValue);
	    					
	    			// For plain lists printValue now holds the localized text, which is what the
	    			// tag compares with the stored display value to preselect an option.
	    			this.m_actionParams.getActionParam(currKey).setActionParamValue(new TaskSpaceActionParamValue(printValue,currKey,methodDef));
    			}
    		}
    	}
    }

}
