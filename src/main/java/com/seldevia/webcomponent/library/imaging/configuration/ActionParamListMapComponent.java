package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ListValue;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.control.KeyValueTable;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;

import java.util.ArrayList;
import java.util.List;

/**   
 * <b>Title:</b> com.seldevia.webcomponent.library.imaging.configuration.ActionParamListMapComponent.java<br>
 * <b>Description:</b><br>
 * This class implements the list selection method component.
 * 
 *
 */
public class ActionParamListMapComponent extends SelectionMethodComponent 
{
	/** The list of key - value pairs to be shown */
	private List<ListValue> 	m_values;
	
	/** The id of the key value table. */
	public static final String CTRL_KEY_VALUE_TABLE    		 = "keyValueTable";	
	
	/** The message id of the key column header. */
	public static final String MSG_KEY_COLUMN_HEADER   		 = "MSG_KEY_COLUMN_HEADER";	
	
	/** The message id of the value column header. */
	public static final String MSG_VALUE_COLUMN_HEADER 		 = "MSG_VALUE_COLUMN_HEADER";	
	
	/**
	 * Constructor.
	 */
	public ActionParamListMapComponent()
	{
		super();
	}

	/**
	 * This function is called during the initialization of this component.
	 * 
	 * @param args
	 *            The arguments passed to this component.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		loadListValuesFromArgs();
	}
	
	/**
	 * Loads the list values from the parameters passed to this component.
	 */
	protected void loadListValuesFromArgs()
	{
		String mapName 			    = getInitArgs().get("mapName");
		String value   			    = getInitArgs().get("value");
		// Edit mode applies only when a non-empty value was passed in; only then is it preselected
		// in the table.
		boolean edit   			    = (value != null && value.length() > 0);
		// The config service is resolved per application name held in the session attribute "app".
		ITaskSpaceConfigService cs  = TaskSpaceConfigService.getInstance((String)SessionState.getAttribute("app"));
		ITaskSpaceSelectionMethodDefinition
		    methodDef               = null;
		
		try {
			methodDef = cs.getConfigurableActionDefinitionService().getSelectionMethodDefinitionByName(mapName);
		} catch (ConfigServiceException e) {
			Trace.error(e.getMessage(),e);
			// Both lookup failures are logged and rethrown unchecked, which aborts initialization.
			throw new WrapperRuntimeException(e.getMessage());
		} catch (TaskSpaceActionException e) {
			Trace.error(e.getMessage(),e);
			throw new WrapperRuntimeException(e.getMessage());
		}
		
		// The cast to the list selection method is safe only after the LIST type check; any other
		// mapping type gets an empty table instead of failing.
		if (  methodDef.getSelectionMethod() == ParamValueSelectionMethodType.LIST )
			m_values = ((IParameterValueListSelectionMethod)methodDef).getListValues();
		else
		{
			Trace.error("Incorrect mapping for this component. Expected a list mapping.", null);
			
			m_values = new ArrayList<ListValue>();
		}
		
		KeyValueTable kvTable;
			
		kvTable = (KeyValueTable)getControl(CTRL_KEY_VALUE_TABLE,KeyValueTable.class);
		
		kvTable.setValues(m_values);
		
		if ( edit )
			kvTable.setValue(value);
	}
	
	/**
	 * Commits the value changes in this component.
	 */
	public boolean onCommitChanges()
	{
		KeyValueTable kvTable;
		
		kvTable = (KeyValueTable)getControl(CTRL_KEY_VALUE_TABLE,KeyValueTable.class);
		
		String selectedValue = kvTable.getValue();
		
		// With nothing selected the commit returns false and sets no return values.
		if ( selectedValue != null && selectedValue.length() > 0 )
		{
			setReturnValue("paramName",getInitArgs().get("paramName"));
			setReturnValue("mapName",getInitArgs().get("mapName"));
			setReturnValue("value",selectedValue);
			
			return true;
		}
		
		return false;		
	}	
}
