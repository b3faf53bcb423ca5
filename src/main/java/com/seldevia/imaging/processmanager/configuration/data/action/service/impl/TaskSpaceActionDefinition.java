package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueDependant;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParameterDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceRequiredInputParameterDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.web.common.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Contains the logical definition of a task space action.
 * </p>
 */
public class TaskSpaceActionDefinition implements ITaskSpaceActionDefinition {
	
	    /**
	     * The parameter lists are kept by reference, not copied. The dependency map is built
	     * inside the constructor, so a null actionParameters list throws NullPointerException
	     * here.
	     */
	    protected TaskSpaceActionDefinition(String name, String label, String callbackMethod,
				       ActionScope actionScope,
				       List<ITaskSpaceActionParameterDefinition> actionParameters,
				       List<ITaskSpaceRequiredInputParameterDefinition> requiredInputParameters)
	{
	    m_defintionName = name;
	    m_defintionLabel = label;
	    m_actionCallbackMethod = callbackMethod;
	    m_actionScope = actionScope;
	    m_actionParameters = actionParameters;
	    m_requiredInputParameters = requiredInputParameters;

	    //initialize the instance dependancy map
	    loadDependancyMap();
	}


	private String m_defintionName;
	private String m_defintionLabel;
	private String m_actionCallbackMethod;
	private List<ITaskSpaceActionParameterDefinition> m_actionParameters;
	private List<ITaskSpaceRequiredInputParameterDefinition> m_requiredInputParameters;
	private ActionScope m_actionScope;
	private TaskSpaceActionWriter m_actionWriter;
	private List<String> m_actionReturnValues;
	private boolean  m_canLaunchOpenItem;
	private String   m_containerId;
	private String   m_componentId;
	/**
	 * This is rebuilt only by loadDependancyMap, so replacing the parameter list later leaves it
	 * stale.
	 */
	private ActionDependancyMap m_paramDependancyMap;

	/**
	 * <p>Gets the task space action definition name.
	 * </p>
	 * @return The task space action definition name.
	 */
	@Override
	public String getName() {
	    return m_defintionName;
	}

	/**
	 * <p>Gets the task space action definition label. This is the friendly name,
	 * short for "display label" displayed to an end user.
	 * </p>
	 * @return The task space action definition label.
	 */
	@Override
	public String getLabel() {
	    return m_defintionLabel;
	}


	/**
	 * <p>Gets the task space action definition scope. An action definition scope
	 * defines where and at what scope level this action definition can be applied.
	 * An action definition can be applied to a specific level (i.e. worktype,
	 * worktype queue, worktype queue stage). It also defines the scope that can
	 * act as additional filter contexts (e.g. case folder scope for an action, case
	 * worktypes are limited to foldering specific case folders).
	 * </p>
	 * @return An object encapsulating the action scope.
	 */
	@Override
	public ActionScope getActionScope() {
	    return m_actionScope;
	}

	/**
	 * <p>Sets the task space action definition scope. An action definition scope
	 * defines where and at what scope level this action definition can be applied.
	 * An action definition can be applied to a specific level (i.e. worktype,
	 * worktype queue, worktype queue stage). It also defines the scope that can
	 * act as additional filter contexts (e.g. case folder scope for an action, case
	 * worktypes are limited to foldering specific case folders).
	 * </p>
	 * @param actionScope    A valid action scope structure object.
	 */
	@Override
	public void setActionScope(ActionScope actionScope) {
	    m_actionScope = actionScope;
	}


	/**
	 * <p>Gets the composite scope string for this action. This is a convenience method
	 * used during action definition creation.
	 * </p>
	 * @return The composite scope string for this action definition.
	 */
	@Override
	public String getPrimaryScopes() {
	    // This throws NullPointerException if the scope was never set or was set to null.
	    return m_actionScope.getPrimaryScopesString();
	}

	/**
	 * <p>Gets the callback method name.
	 * </p>
	 * @return The callback method name.
	 */
	@Override
	public String getCallbackMethod() {
	    return m_actionCallbackMethod;
	}


	/**
	 * <p>Checks if this task space action definition has any configured action parameters.
	 * </p>
	 * @return <code>True</code> if this task space action definition has one or more
	 * parameters, <code>False</code> if not.
	 */
	@Override
	public boolean hasConfiguredActionParameters() {
	    // A null list and an empty list both count as having no parameters.
	    if ((m_actionParameters!=null)&&(!m_actionParameters.isEmpty())) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * <p>Checks if this task space action definition has any required input params.
	 * </p>
	 * @return <code>True</code> if this task space action definition has one or more
	 * params, <code>False</code> if not.
	 */
	@Override
	public boolean hasRequiredInputParameters() {
	    if ((m_requiredInputParameters!=null)&&(!m_requiredInputParameters.isEmpty())) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * <p>Gets the list of action parameter definitions.
	 * </p>
	 * @return The list of action parameter definitions.
	 */
	@Override
	public List<ITaskSpaceActionParameterDefinition> getConfiguredActionParameters() {
	    return m_actionParameters;
	}

	/**
	 * <p>Sets the list of action parameter definitions.
	 * </p>
	 * @param actionParameterDefinitions    The list of action parameter definitions to be associated
	 * to this task space action definition.
	 */
	@Override
	public void setConfiguredActionParameters(List<ITaskSpaceActionParameterDefinition> actionParameterDefinitions) {
	    m_actionParameters = actionParameterDefinitions;
	}


	/**
	 * <p>Gets a specific action parameter definition.
	 * </p>
	 * @param paramName    The name of the action parameter definition.
	 * @return The action parameter definition or <code>null</code> if no action
	 * parameter definitions with specified paramName exist.
	 */
	@Override
	public ITaskSpaceActionParameterDefinition getConfiguredActionParameter(String paramName) {
	    // This guard also covers a null list, which the loop below would fail on.
	    if (hasConfiguredActionParameters()== false) {
            return null;
        }
	    ITaskSpaceActionParameterDefinition conParamDef = null;
	    for (ITaskSpaceActionParameterDefinition conParamDefs : this.m_actionParameters) {
	        // The first match wins when names repeat. A parameter whose getParamName returns null
	        // throws NullPointerException here.
	        if (conParamDefs.getParamName().equals(paramName)) {
                conParamDef = conParamDefs;
                break;
            }
	    }
	    return conParamDef;
	}

	/**
	 * <p>Adds a configured action parameter definition.
	 * </p>
	 * @param actionParameterDefinition    A valid task space action parameter definition.
	 */
	public void addConfiguredActionParameter(ITaskSpaceActionParameterDefinition actionParameterDefinition) {
	    // Unlike addRequiredInputParameter, this does not create the list when it is null, and it
	    // does not refresh the dependency map.
	    m_actionParameters.add(actionParameterDefinition);
	}

	/**
	 * Verifies a specific action parameter definition exists.
	 * @param paramName    The name of the action parameter definition.
	 * @return <code>True</code> if the action parameter definition exists, <code>False</code>
	 * if not.
	 */
	@Override
	public boolean doesConfiguredActionParameterExist(String paramName) {
	    if (hasConfiguredActionParameters()== false) {
            return false;
        }
	    for (ITaskSpaceActionParameterDefinition conParamDef: this.m_actionParameters) {
	        if (conParamDef.getParamName().equals(paramName)) {
                return true;
            }
	    }
	    return false;
	}

	/**
	 * <p>Gets the parameter dependancy map. This holds parameter dependancies; for
	 * example the folder selection method for the Classify Preview Pages action
	 * parameter is dependant upon the value selected in the worktype selection method
	 * action parameter. Given the value of a specific action parameter name the
	 * <code>ActionDependancyMap</code> will provide the action parameter definitions
	 * dependant on that action parameter.
	 * </p>
	 * @return The action dependancy map.
	 */
	@Override
	public ActionDependancyMap getParameterDependancyMap() {
	    return m_paramDependancyMap;
	}


	/**
	 * <p>Gets the list of required input parameters. These are params that must be added
	 * to the action definition, and be present in the caller of the action.
	 * </p>
	 * @return List of action required input params.
	 */
	@Override
	public List<ITaskSpaceRequiredInputParameterDefinition> getRequiredInputParameters() {
	    return this.m_requiredInputParameters;
	}


	/**
	 * Adds a required input parameter.
	 * @param requiredInputParameter    A valid required input parameter definition.
	 */
	@Override
	public void addRequiredInputParameter(ITaskSpaceRequiredInputParameterDefinition requiredInputParameter) {
	    // The list is created lazily, so a definition built with a null list can still gain
	    // inputs.
	    if (m_requiredInputParameters==null){
	        m_requiredInputParameters = new ArrayList<ITaskSpaceRequiredInputParameterDefinition>();
	    }
	    m_requiredInputParameters.add(requiredInputParameter);
	}

	/**
	 * <p>Sets the action definition writer. The writer creates the writeable
	 * task space action definition used by the Process Manager.
	 * </p>
	 * @param writer    A writeable implementation of an action definition.
	 */
	@Override
	public void setActionDefinitionWriter(TaskSpaceActionWriter writer) {
	    m_actionWriter = writer;
	}

	/**
	 * <p>Gets the action definition writer. The writer creates the writeable
	 * task space action definition used by the Process Manager.
	 * </p>
	 * @return The action definition writer.
	 */
	@Override
	public TaskSpaceActionWriter getActionDefinitionWriter() {
	    return m_actionWriter;
	}

	@Override
    public void setActionReturnValues(List<String> actionReturnValues) {
		m_actionReturnValues = actionReturnValues;
	}

	@Override
    public List<String> getActionReturnValues() {
		return m_actionReturnValues;
	}

	/**
	 * <p>Checks if the return value of this task space action definition
	 * is an object suitable for a LaunchComponent interface.
	 * (e.g. ObjectId, Path, JSON string)
	 * </p>
	 * @return <code>True</code> if the return type of the action definition
	 * is suitable for a LaunchComponent object, <code>False</code> if not.
	 */
	@Override
    public boolean canLaunchOpenItem() {
	    return m_canLaunchOpenItem;
	}

	/**
	 * Sets if retrun values from this action can launch an open item component.
	 * @param canLaunch	<code>True</code> if return values of this action definition
	 * can be used for an open item launch component.
	 */
	@Override
    public void setCanLaunchOpenItem(boolean canLaunch) {
	    m_canLaunchOpenItem = canLaunch;
	}

	/**
	 * Gets the container id used for the open item launch.
	 * @return The open item container id.
	 */
	@Override
    public String getOpenItemContainerId() {
		return m_containerId;
	}

	/**
	 * Sets the container id used for the open item launch.
	 * @param containerId The open item container id.
	 */
	@Override
    public void setOpenItemContainerId(String containerId) {

		// Assign the dual action param name, if the component
		// is missing or empty, then the container should be
		// treated as a component by the caller of this action,
		// if there is a component then as expected treat as
		// regular container.
		if( m_componentId == null
		 || ( m_componentId.length() == 0 )   )
		{
			m_componentId = containerId;
		}
		else
		{
			m_containerId = containerId;
		}
	}
	/**
	 * Gets the component id used for the open item launch.
	 * @return The open item component id.
	 */
	@Override
    public String getOpenItemComponentId() {
		return m_componentId;
	}

	/**
	 * Sets the component id used for the open item launch.
	 * @param componentId The open item component id.
	 */
	@Override
    public void setOpenItemComponentId(String componentId) {
		m_componentId = componentId;
	}


	//parameter dependancy processing

	private void loadDependancyMap() {
	    // A fresh map replaces the old one, so calling this again, as clone does, drops stale
	    // links.
	    m_paramDependancyMap = new ActionDependancyMap();
	    for(ITaskSpaceActionParameterDefinition paramDef:m_actionParameters){
	        if(paramDef.hasDependants()){
	            String parentParamName = paramDef.getParamName();
	            List<ParameterDependant> dependantParams = paramDef.getParameterDependants();
	            for(ParameterDependant param:dependantParams){
	                String dependantParamKey = param.getParameterName();
	                ITaskSpaceActionParameterDefinition dependantParamDef = this.getConfiguredActionParameter(dependantParamKey);
	                // A dependant naming an unknown parameter is logged and skipped, but it stays
	                // in the list handed to addDependancy below.
	                if(dependantParamDef==null){
	                    Trace.error(this, "Failed to load parameter: "+dependantParamKey+". The parameter was not found in the action definition: "+m_defintionName+".",null);
	                    continue;
	                }

	                String selectionMethodKey = param.getSelectionMethodName();
	                ITaskSpaceSelectionMethodDefinition selectionMethodDef = dependantParamDef.getParameterSelectionMethodDefinition(selectionMethodKey);
	                // This is only logged, without continue; a null value then fails the
	                // instanceof test and logs a second error.
	                if(selectionMethodDef==null){
	                    Trace.error(this, "Failed to load selection method: "+selectionMethodKey+". The selection method definition was not found.",null);
	                }
	                if(selectionMethodDef instanceof IParameterValueDependant){
	                    IParameterValueDependant dependant = (IParameterValueDependant)selectionMethodDef;
	                    // This marks the shared selection method object itself, so every holder of
	                    // it sees the flag.
	                    dependant.setIsDependant(true);
	                    param.setDepenadant(dependant);
	                } else {
	                    Trace.error(this, "Failed to load selection method: "+selectionMethodKey+" as a parameter dependant since it does not implement IParameterValueDependant.",null);
	                }
	            }
	            m_paramDependancyMap.addDependancy(paramDef.getParamName(), dependantParams);
	        }
	    }
	}

	//cloneable

    @Override
	public ITaskSpaceActionDefinition clone() throws
         CloneNotSupportedException {
      // The shallow copy still shares the required inputs, return values and dependency map until
      // these are replaced below.
      TaskSpaceActionDefinition actionDef = (TaskSpaceActionDefinition)super.clone();
      // A new list of cloned parameters, so the dependency links built next point at the clone's
      // own objects.
      actionDef.m_actionParameters = new ArrayList<ITaskSpaceActionParameterDefinition>();
      ITaskSpaceActionParameterDefinition actionParam = null;
      for(ITaskSpaceActionParameterDefinition param:m_actionParameters){
          actionParam = param.clone();
          actionDef.m_actionParameters.add(actionParam);
      }
      // The scope and the writer are cloned without null checks, so a definition lacking either
      // throws NullPointerException here.
      actionDef.setActionScope(m_actionScope.clone());
      actionDef.setActionDefinitionWriter(m_actionWriter.clone());
      // The return-value list stays shared between the original and the clone.
      actionDef.setActionReturnValues(m_actionReturnValues);

      // The map has to be rebuilt; the one copied by super.clone points at the original's
      // parameters.
      actionDef.loadDependancyMap();

      return actionDef;
   }

}
