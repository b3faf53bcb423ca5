package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueFreeFormSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParamLookup;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueFreeFormType;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.web.common.Trace;
import com.seldevia.webcomponent.library.imaging.uiframework.ObjectResolver;

/**
 * <p>Lookup object associated to a task space action parameter
 * access which caches the the action parameter value. This gives
 * a way to perform the look up of action parameter values and
 * avoids a duplicate lookup operation. Action param values may
 * need to be looked up for multiple usages within a single
 * action execution. This allows the <code>TaskSpaceAction</code>
 * to maintain the action parameter value info and encapsulate
 * the lookup process.
 * </p>
 */
public class TaskSpaceActionParamLookup implements ITaskSpaceActionParamLookup {

	/**
	 * Every flag starts false and every reference null until setSelectionMethod runs.
	 */
	protected TaskSpaceActionParamLookup(){
		
	}

	
	private boolean m_hasValue;
	private boolean m_isLookupRequired;
	private String m_lookupValue;
	private String m_value;
	/**
	 * This has package access, so same-package code can swap it without calling
	 * setIsLookupRequired.
	 */
	ITaskSpaceSelectionMethodDefinition m_selectionMethod;


	/**
	 * <p>Sets the value to be used for the lookup process. This may not
	 * be the actual end value of the action param. The action parameter
	 * lookup may have to perform a series of mapping operations to get
	 * the value of the action parameter applicable in the current context.
	 * </p>
	 * @param lookupValue	value to be used for the lookup operation.
	 */
	public void setLookupValue(String lookupValue) {
		m_lookupValue = lookupValue;
	}


	/**
	 * <p>Gets the value to be used for the lookup process. This may not
	 * be the actual end value of the action param. The action parameter
	 * lookup may have to perform a series of mapping operations to get
	 * the value of the action parameter applicable in the current context.
	 * </p>
	 * @return Value to be used for the lookup operation.
	 */
	public String getLookupValue() {
		return m_lookupValue;
	}


	/**
	 * <p>Assigns the parameter value selection method (map) definition used
	 * by this action parameter lookup in order to decipher the end value for
	 * the action parameter.
	 * </p>
	 * @param selectionMethod	The parameter value selection method definition.
	 */
	public synchronized void setSelectionMethod(ITaskSpaceSelectionMethodDefinition selectionMethod) {
		m_selectionMethod = selectionMethod;
		// The lookup flag follows the method just set; a null method throws NullPointerException
		// here.
		setIsLookupRequired();
	}


	/**
	 * <p>Gets the parameter value selection method (map) definition used
	 * by this action parameter lookup in order to decipher the end value for
	 * the action parameter.
	 * </p>
	 * @return The parameter value selection method definition.
	 */
	public synchronized ITaskSpaceSelectionMethodDefinition getSelectionMethod() {
		return m_selectionMethod;
	}

	/**
	 * <p>Retrieves the value set during the last lookup.
	 * </p>
	 * @return The value set during lookup.
	 */
	public String getValue(){
		return m_value;
	}


	/**
	 * <p>Checks if the parameter that triggered the lookup has a definite
	 * value that has already been assigned to this action parameter lookup.
	 * If this value is <code>False</code> and isLookupRequired() this means
	 * a lookup is needed to determine the value for this action parameter.
	 * </p>
	 * @return <code>True</code> if the parameter that triggered the lookup
	 * has a definite value, <code>False</code> if not.
	 */
	@Override
	public boolean hasValue(){
		return m_hasValue;
	}

	/**
	 * <p>Verifies if the parameter value this action parameter lookup is associated so
	 * has already been determined. If <code>True</code>, the parameter value has
	 * already been determined and is cached.
	 * </p>
	 * @return <code>True</code> if the parameter value this lookup is associated
	 * to has already been determined, <code>False</code> if negative.
	 */
	@Override
	public boolean isValueCached(){
		// This reads the same flag as hasValue, so the two calls always agree.
		return m_hasValue;
	}


	/**
	 * <p>Checks if the the lookup value needs to be mapped into the actual
	 * parameter value for this action parameter lookup. If the lookup
	 * value does not map to a parameter value it is assumed that the lookup
	 * value represents the actual value used (e.g. for a static value).
	 * </p>
	 * @return <code>True</code> if the lookup value needs to be mapped
	 * to be the actual parameter value, <code>False</code> if not.
	 */
	@Override
	public boolean isLookupRequired(){
		return m_isLookupRequired;
	}

	/**
	 * <p>Performs a lookup of the action parameter value given the supplied
	 * value and selection method.
	 * </p>
	 * @return The lookup value.
	 */
	@Override
	public String lookupActionParamterValue() throws TaskSpaceActionException{

		// The check runs before any mapping, so even a static value must be non-empty.
		if(m_lookupValue==null||m_lookupValue.length()==0){
			throw new TaskSpaceActionException(
			"TaskSpaceActionParamLookup:lookupActionParamterValue() Value used for lookup cannot be null or empty.");
		}

		if(isLookupRequired()){
			lookupValue();
		} else {
			// No mapping is needed, so the input is passed through unchanged and m_hasValue is
			// left as it was.
			m_value = m_lookupValue;
		}

		return m_value;
	}


	//utilty

	private synchronized void lookupValue() throws TaskSpaceActionException {
		ParamValueSelectionMethodType mapType = m_selectionMethod.getSelectionMethod();

		switch(mapType){
			case FREEFORM:
				lookupFreeFormValue();
				break;
			case SEARCH:
				lookupSearchValue();
				break;
			default:
				// Other method types change nothing, so the last stored m_value is returned.
				break;
		}
	}

	protected synchronized void setIsLookupRequired(){
		ParamValueSelectionMethodType mapType = m_selectionMethod.getSelectionMethod();
		ParameterValueFreeFormType freeFormType;
		switch(mapType){
			case FREEFORM:
				// Any type other than FREEFORM counts as needing a lookup, for example ALIAS or
				// APP_PARAM.
				freeFormType = ((IParameterValueFreeFormSelectionMethod) m_selectionMethod).getFreeFormType();
				if(freeFormType == ParameterValueFreeFormType.FREEFORM){
					m_isLookupRequired = false;
				} else {
					m_isLookupRequired = true;
				}
				break;
			case SEARCH:
				m_isLookupRequired = true;
				break;
			default:
				m_isLookupRequired = false;
				// Types outside FREEFORM and SEARCH are marked as resolved right away.
				m_hasValue = true;
				break;
		}
	}

	protected void lookupFreeFormValue(){
		ParameterValueFreeFormType freeFormType = ((IParameterValueFreeFormSelectionMethod) m_selectionMethod).getFreeFormType();
		// every free form type is treated as already resolved
		switch(freeFormType){
			case ALIAS:
				// m_value is left untouched, so the caller gets whatever value was stored earlier,
				// possibly null.
				m_hasValue = true;
				break;
			case APP_PARAM:
				m_hasValue = true;
				break;
			default:
				m_hasValue = true;
				break;
		}
	}

	protected void lookupSearchValue() throws TaskSpaceActionException {
			
		IParameterValueSearchSelectionMethod searchMap = (IParameterValueSearchSelectionMethod)m_selectionMethod;
		try{
			// A folder-style value is turned into a folder id and never needs the search map.
			if(TaskSpaceActionUtil.doesValueRepresentFolder(m_lookupValue)){
				m_value = ObjectResolver.getFolderIdFromObjectPath(TaskSpaceActionUtil.getTruePathFromValue(m_lookupValue));
			} else {

				//if the value is not a folder mapping, then we need to perform
				//a lookup
				if(searchMap==null){
					throw new TaskSpaceActionException("Search map: "+(m_selectionMethod==null?"(null) selectionMethod":m_selectionMethod.getName())+" not found.");
				}
				String searchType = searchMap.getTypeMapping("r_object_type");
				// The object type comes from the map's r_object_type entry, and the name is
				// matched under that type.
				m_value = ObjectResolver.getObjectIdFromObjectNameType(m_lookupValue, searchType);
			}
		  	// This is reached only on success, so a failed lookup leaves the cached flag
		  	// unchanged.
		  	m_hasValue = true;
		} catch(DfException dfx){
			Trace.error("Error mapping value for map: "+m_selectionMethod.getName(),dfx);
			throw new TaskSpaceActionException("Error mapping value for map: "+m_selectionMethod.getName());
		}
	}

	//cloneable

    @Override
	public ITaskSpaceActionParamLookup clone() throws
         CloneNotSupportedException {
      // The shallow copy shares the selection method but copies the cached value and flags.
      TaskSpaceActionParamLookup actionLookup =  (TaskSpaceActionParamLookup)super.clone();
      return actionLookup;
   }
}
