package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParam;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParamValue;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParams;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionDefinitionWriter;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Extension to <code>TaskSpaceActionStandardDefWriter</code> class that creates the full
 * task space action definition when a launch component interface using action is
 * desired.
 * </p>
 */
public class TaskSpaceActionLaunchComponentDefWriter extends TaskSpaceActionStandardDefWriter implements ITaskSpaceActionDefinitionWriter {

    /**
     * These three names feed the execution element rather than the params and param-values lists,
     * so both loops skip them.
     */
    protected static final String COMPONENT = "component";
    protected static final String CONTAINER = "container";
    protected static final String NAVIGATION = "navigation";


	/**
	 * <p>Creates a full task space action definition for the specified
	 * TaskSpaceAction object.
	 * </p>
	 * @param doc Dom document object utilized for publishing.
	 * @return Full task space action definition for the specified
	 * TaskSpaceAction object.
	 */
	@Override
	public Element createTaskSpaceActionDefinition(Document doc) throws TaskSpaceActionException {

		// m_action comes from the parent writer and must be set before publishing.
		if(m_action==null){
			throw new TaskSpaceActionException("TaskSpaceActionDefinitionCreator::createTaskSpaceActionDefinition() TaskSpaceAction object cannot be null.");
		}

		Element actionElement = doc.createElement("action");
		actionElement.setAttribute("id", m_action.getName());

		Element targetAction = doc.createElement("target-action");
		targetAction.appendChild(doc.createTextNode(m_action.getTargetAction()));
		actionElement.appendChild(targetAction);

		Element preconditionsElement = getPreconditions(m_action, doc);
		if(preconditionsElement!=null){
			actionElement.appendChild(preconditionsElement);
		}

		Element actionScope = doc.createElement("action-scope");
		actionScope.appendChild(doc.createTextNode(m_action.getFullActionScope()));
		actionElement.appendChild(actionScope);

		TaskSpaceActionParams actionParameters = m_action.getActionParams();
		if (actionParameters!=null && !actionParameters.isEmpty()) {

			List<String> requiredParamNames = actionParameters.getRequiredParamNames();
			List<String> mappedParamNames = actionParameters.getMappedParamNames();

			TaskSpaceActionParam tempParam;

			Element params = doc.createElement("params");
			for(String paramName : requiredParamNames){

				if (!(
                      (paramName.equals(COMPONENT)) ||
				      (paramName.equals(CONTAINER)) ||
				      (paramName.equals(NAVIGATION))
				     ))
				{
					// A context-mapped parameter is published under its mapped value, not under
					// its own name.
					tempParam = actionParameters.getActionParam(paramName);
					Element paramElem = doc.createElement("param");
					if(tempParam.isContextMapped()){
						paramElem.setAttribute("name", tempParam.getActionParamValue().getValue());
					}
					else{
						paramElem.setAttribute("name", tempParam.getParamName());
					}
					paramElem.setAttribute("required", Boolean.toString(tempParam.isParamRequired()));
					params.appendChild(paramElem);
				}
			}

			// The standard parameters are added after the configured ones, so they appear last in
			// the params element.
			addStandardParams( doc, params );

            actionElement.appendChild(params);

			Element paramValues = doc.createElement("param-values");
			for(String paramName : mappedParamNames){

				if (!(
                      (paramName.equals(COMPONENT)) ||
				      (paramName.equals(CONTAINER)) ||
				      (paramName.equals(NAVIGATION))
				     ))
				{
					// Every mapped name must resolve to a param that has a value object, or this
					// throws NullPointerException.
					tempParam = actionParameters.getActionParam(paramName);
					TaskSpaceActionParamValue actionParamValue = tempParam.getActionParamValue();

					Element paramValueElement = doc.createElement("param-value");
					paramValueElement.setAttribute("name", tempParam.getParamName());
					paramValueElement.setAttribute("map", actionParamValue.getMapName());
					paramValueElement.setAttribute("value", actionParamValue.getValue());
					paramValues.appendChild(paramValueElement);
				}
			}
			// The param-values element is appended even when it has no children.
			actionElement.appendChild(paramValues);
		}

		//the execution is always for the launch component call back class
		Element execution = getExecutionElement(doc);
		actionElement.appendChild(execution);

		return actionElement;
	}

	protected Element getExecutionElement( Document doc )
	throws TaskSpaceActionException
	{
		Element execution = doc.createElement("execution");

		// The execution class is fixed; only the component, container and navigation children
		// change.
		execution.setAttribute("class", "com.seldevia.web.formext.action.LaunchComponent");

		Element component = null;
		Element container = null;
		Element navigation = null;

		// Base class attributes, for most actions
		// the context param value will be the return
		// value for this action
		// Each lookup is made on its own, so a missing param leaves only its own value null.
		// If this is an interactive component, then the component param context value might
		// not exist.
		TaskSpaceActionParamValue componentParamContextValue = getParamValueOrNull( COMPONENT );
		TaskSpaceActionParamValue containerParamContextValue = getParamValueOrNull( CONTAINER );
		TaskSpaceActionParamValue navigationParamContextValue = getParamValueOrNull( NAVIGATION );


		boolean componentSet = false;
		boolean containerSet = false;

		if( (componentParamContextValue != null)
		  && ( componentParamContextValue.getValue() != null )
		  && ( componentParamContextValue.getValue().length() > 0 ) )
		{
			component = doc.createElement( COMPONENT );
			component.appendChild( doc.createTextNode( componentParamContextValue.getValue() ) );
			execution.appendChild(component);
			componentSet = true;
		}

		if( (containerParamContextValue != null)
		  && ( containerParamContextValue.getValue() != null )
		  && ( containerParamContextValue.getValue().length() > 0 ) )
		{
			container = doc.createElement( CONTAINER );
			container.appendChild( doc.createTextNode( containerParamContextValue.getValue() ) );
			execution.appendChild(container);
			containerSet = true;
		}

		if( (navigationParamContextValue != null)
		  && ( navigationParamContextValue.getValue() != null )
		  && ( navigationParamContextValue.getValue().length() > 0 ) )
		{
			navigation = doc.createElement( NAVIGATION );
			navigation.appendChild( doc.createTextNode( navigationParamContextValue.getValue() ) );
			execution.appendChild( navigation );
			// This local is never read; navigation alone does not meet the check below.
			boolean navigationSet = true;
		}

		// At least one of component or container must have a non-empty value; navigation by itself
		// is not enough.
		if( ( componentSet == false ) && ( containerSet == false ) )
		{
			throw new TaskSpaceActionException("TaskSpaceActions which use the LaunchComponent execution class require either a component or container id.");
		}

		return execution;
	}

	/**
	 * The value of the named param of the action, or null if the action has no such param.
	 */
	private TaskSpaceActionParamValue getParamValueOrNull( String paramName )
	{
		try
		{
			return m_action.getActionParam( paramName ).getActionParamValue();
		}
		catch( TaskSpaceActionException ctse )
		{
			return null;
		}
	}
}
