/*
 * Describes one configurable action: its name, label, scopes and callback, and the configured
 * action parameters and required input parameters it carries. It also holds the return values it
 * lists, whether it can launch an open item into a given container and component, and a parameter
 * dependency map. A TaskSpaceActionWriter can be attached to it, and clone yields a copy typed as
 * this interface.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ActionDependancyMap;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.TaskSpaceActionWriter;

import java.util.List;

public interface ITaskSpaceActionDefinition extends Cloneable {

	String getName(); 
	String getLabel();
	String getPrimaryScopes(); 
	ActionScope getActionScope(); 
	void setActionScope(ActionScope actionScope);
	String getCallbackMethod();
	boolean hasConfiguredActionParameters();
	boolean hasRequiredInputParameters();
	
	List<ITaskSpaceActionParameterDefinition> getConfiguredActionParameters();
	void setConfiguredActionParameters(List<ITaskSpaceActionParameterDefinition> actionParams);
	/**
	 * Pairs with doesConfiguredActionParameterExist, which tests a name without returning the
	 * parameter.
	 */
	ITaskSpaceActionParameterDefinition getConfiguredActionParameter(String paramName);
	void addConfiguredActionParameter(ITaskSpaceActionParameterDefinition aParam);
	
	List<ITaskSpaceRequiredInputParameterDefinition> getRequiredInputParameters();
	void addRequiredInputParameter(ITaskSpaceRequiredInputParameterDefinition reqParam);
    
	
	void setActionDefinitionWriter(TaskSpaceActionWriter actionWriter);
    TaskSpaceActionWriter getActionDefinitionWriter();
    
    void setActionReturnValues(List<String> returnValues);
	List<String> getActionReturnValues();
    
    boolean canLaunchOpenItem();
    String getOpenItemContainerId();
    String getOpenItemComponentId();
    void setCanLaunchOpenItem(boolean canLaunch);
    void setOpenItemContainerId(String containerId);
    void setOpenItemComponentId(String componentId);
    boolean doesConfiguredActionParameterExist(String tsParamName);
    
    ActionDependancyMap getParameterDependancyMap();
    
    /**
     * Covariant clone, so callers need no cast. Because the interface extends Cloneable,
     * implementing classes can call Object.clone without it throwing CloneNotSupportedException.
     */
    ITaskSpaceActionDefinition clone() throws CloneNotSupportedException;
    
}
