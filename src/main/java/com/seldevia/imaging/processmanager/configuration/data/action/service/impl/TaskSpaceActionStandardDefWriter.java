/*
 * Builds a DOM 'action' element that describes a configured TaskSpace action, using the action set
 * through setTaskSpaceAction and the definition set through setTaskSpaceActionDefinition. Both
 * must be set before createTaskSpaceActionDefinition is called. That method appends children in a
 * fixed order: target-action, optional preconditions, invocation, action-scope, message, landing,
 * optional open, params, param-values and execution. Preconditions and invocation are copied from
 * the primary configuration element, found through ConfigService, whose id is the target action
 * and whose scope display string equals the action's display scope. The params and param-values
 * entries come from the action's required and mapped parameter names.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParam;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParamValue;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParams;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionDefinitionWriter;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class TaskSpaceActionStandardDefWriter implements ITaskSpaceActionDefinitionWriter{

	/**
	 * Action being written; createTaskSpaceActionDefinition rejects a null value before building
	 * anything.
	 */
	protected TaskSpaceAction m_action;
	/**
	 * Read only while the landing tab is written, to decide on and fill the open element.
	 */
	protected ITaskSpaceActionDefinition m_actionDef;
	protected boolean m_bHasPreconditions;

	
	public TaskSpaceActionStandardDefWriter(  ){

	}
	
	public void setTaskSpaceAction( TaskSpaceAction action ) {
		m_action = action;
	}
	
	public TaskSpaceAction getTaskSpaceAction() {
		return m_action;
	}

	public void setTaskSpaceActionDefinition( ITaskSpaceActionDefinition def ) {
		m_actionDef = def;
	}
	
	public ITaskSpaceActionDefinition getTaskSpaceActionDefinition() {
		return m_actionDef;
	}
	
	/**
	 * Creates the 'action' definition element for the configured TaskSpace action.
	 */
	public Element createTaskSpaceActionDefinition( Document doc ) throws TaskSpaceActionException {
		
		//
		// Create the 'action' Element
		//
		if ( m_action == null ) {
			// A null action is reported as a TaskSpaceActionException before any element is
			// created in the document.
			throw new TaskSpaceActionException("TaskSpaceActionDefinitionCreator::createTaskSpaceActionDefinition() TaskSpaceAction object cannot be null.");
		}
		
		Element element = doc.createElement("action");
		
		//
		// Set the 'id' attribute on the 'action' element
		//
		String actionId = m_action.getName();
		
		// The action name becomes the id attribute of the produced element.
		element.setAttribute("id", actionId);
		
		//
		// Add the 'target-action' element
		//
		Element targetElement = doc.createElement("target-action");
		Text text = doc.createTextNode(m_action.getTargetAction());
		targetElement.appendChild(text);
		element.appendChild(targetElement);
		
		// Add the 'preconditions' element
		Element preConditionElement = getPreconditions(m_action, doc);
		// getPreconditions returns null when no target action definition matches the display
		// scope, and in that case the element is left out.
		if(preConditionElement != null)
			element.appendChild(preConditionElement);
		

		// Add the 'invocation' element
		Element invocationElement = getInvocation(m_action, doc);
		// getInvocation always returns an element, which is empty when no target action definition
		// matches.
		if(invocationElement != null)
			element.appendChild(invocationElement);
		
		
		//
		// Add the 'action-scope' Element
		//
		Element actionScopeElement = doc.createElement("action-scope");
		text = doc.createTextNode( m_action.getFullActionScope() );
		actionScopeElement.appendChild(text);
		element.appendChild(actionScopeElement);
		

		//
		// Add the 'message' element
		//
		Element messageElement = doc.createElement("message");
		text = doc.createTextNode( m_action.getNlsMessageId());
		messageElement.appendChild(text);
		element.appendChild(messageElement);
		
		

		//
		// Add the landing tab and open item component and container
		//
		String landingTab = m_action.getActionLandingTab();
		
		Element landingElement = doc.createElement("landing");
		text = doc.createTextNode(landingTab);
		landingElement.appendChild(text);
		element.appendChild(landingElement);
		
		if ( m_actionDef.canLaunchOpenItem() ) {
			// An open element is added only when the definition allows launching an open item and
			// the landing tab equals "Opened Item" exactly, case included; for example, "opened
			// item" adds nothing.
			if (landingTab!=null && landingTab.equals("Opened Item"))
				element.appendChild(createOpenItemElement(doc, m_actionDef));
		}

		
		
		//
		// Add the 'params' element
		//
		element.appendChild( createParamsElement(doc) );
		
		//
		// Add the 'param-value' element
		//
		element.appendChild( createParamValuesElement(doc) );
		
		//
		// Add the 'execution' element
		//
		Element beanElement = doc.createElement("execution");

		// The inline flag is a string, and "true" in any casing selects the inline execution
		// class; every other value selects the standard one.
		if(m_action.isActionInline().equalsIgnoreCase("true"))
			beanElement.setAttribute("class", "com.seldevia.webcomponent.library.imaging.actions.ConfiguredActionExecutionInline");
		else
			beanElement.setAttribute("class", "com.seldevia.webcomponent.library.imaging.actions.ConfiguredActionExecution");
			
		element.appendChild(beanElement);
		
		return element;
	}
	

	/////////////////////////////////////////////////////////////////////////
	/// PRIVATE AND PROTECTED
	/////////////////////////////////////////////////////////////////////////
	
	protected Element createParamsElement(Document doc) throws TaskSpaceActionException {
		
		// Writes one param per required parameter name, then the three standard params; when there
		// are no params, or the params are empty, only the standard three are written. For
		// example, required names a and b give five children: a, b, _overrideValues,
		// _ignoreLandingTab and inline.
		Element paramsElement = doc.createElement("params");
		
		TaskSpaceActionParams actionParams = m_action.getActionParams();
		
		if ( actionParams == null || actionParams.isEmpty() ) {
			addStandardParams(doc, paramsElement);
			return paramsElement;
		}
		
		List<String> requiredParams = actionParams.getRequiredParamNames();
		TaskSpaceActionParam actionParam = null;
		Element paramElement = null;
		
		for( String paramName : requiredParams ) {
			actionParam = actionParams.getActionParam(paramName);
			
			paramElement = doc.createElement("param");
			paramElement.setAttribute("name", actionParam.getParamName());
			// The required attribute is taken from the parameter itself, not from its presence in
			// the required-name list.
			paramElement.setAttribute("required", Boolean.toString(actionParam.isParamRequired()));
			
			paramsElement.appendChild(paramElement);
		}
		addStandardParams(doc, paramsElement);
		return paramsElement;
	}
	
	/**
	 * Appends three params, each with required set to false; both paths of createParamsElement
	 * call this last, so these params always follow the action-specific ones.
	 */
	protected void addStandardParams(Document doc, Element paramsElement) {
		//Add the Override Values Internal Parameter
		Element paramElement = doc.createElement("param");
		paramElement.setAttribute("name", "_overrideValues");
		paramElement.setAttribute("required", "false");
		paramsElement.appendChild(paramElement);
		
		//Add the Ignore Landing Tab Internal Parameter
		paramElement = doc.createElement("param");
		paramElement.setAttribute("name", "_ignoreLandingTab");
		paramElement.setAttribute("required", "false");
		paramsElement.appendChild(paramElement);
		
		//Add the Launch Inline Param
		paramElement = doc.createElement("param");
		paramElement.setAttribute("name", "inline");
		paramElement.setAttribute("required", "false");
		paramsElement.appendChild(paramElement);
	}
	
	
	/**
	 * Writes one param-value per mapped parameter name, with its map name and value. When there
	 * are no params, the empty param-values element is still returned and appended.
	 */
	protected Element createParamValuesElement(Document doc) throws TaskSpaceActionException {
		
		Element paramValuesElement = doc.createElement("param-values");
		
		TaskSpaceActionParams actionParams = m_action.getActionParams();
		
		if ( actionParams == null || actionParams.isEmpty() )
			return paramValuesElement;
		
		List<String> mappedParams = actionParams.getMappedParamNames();
		TaskSpaceActionParam actionParam = null;
		Element paramValueElement = null;
		
		TaskSpaceActionParamValue paramValue = null;
		
		for( String paramName : mappedParams ) {
			actionParam = actionParams.getActionParam(paramName);
			paramValue = actionParam.getActionParamValue();
			
			paramValueElement = doc.createElement("param-value");
			paramValueElement.setAttribute("name", actionParam.getParamName());
			paramValueElement.setAttribute("map", paramValue.getMapName());
			paramValueElement.setAttribute("value", paramValue.getValue());
			
			paramValuesElement.appendChild(paramValueElement);
		}
		
		return paramValuesElement;
	}

	/**
	 * Lists only the parameters that need user input, each marked as required true; an element is
	 * created for every name but appended only in that case.
	 */
	protected Element createRequiredInputElement(Document doc, TaskSpaceActionParams actionParams) throws TaskSpaceActionException {

		Element requiredInputsElement = doc.createElement("required-inputs");		
				
		TaskSpaceActionParam actionParam = null;
		Element requiredInputElement = null;
		
		
		for( String paramName : actionParams.getParamNames() ) {
			requiredInputElement = doc.createElement("required-input");

			actionParam = actionParams.getActionParam(paramName);
			
			if ( actionParam.isUserInputRequired() ) {
				requiredInputElement.setAttribute("name", actionParam.getParamName());
				requiredInputElement.setAttribute("required", "true");
				requiredInputsElement.appendChild(requiredInputElement);
			}
			
			
		}
		return requiredInputsElement;
	}	

	
	/**
	 * Takes the first primary config element whose id is the target action and whose scope, turned
	 * into an ActionScope display string, equals the action's display scope. If one matches, it
	 * returns a preconditions element holding one ConfiguredActionPrecondition whose
	 * sub-preconditions copy each child of the match's preconditions, with its class attribute and
	 * full subtree.
	 */
	protected Element getPreconditions(TaskSpaceAction action, Document doc){
		Element preconditions=null;
			boolean bActionFound = false;
			IConfigElement actionElement=null;
			
			//get target action id
			String targetAction = action.getTargetAction();

			//are there any actions that match this name
			Collection actionsMatching = Arrays.asList(ConfigService.getPrimaryElements("action[id="+targetAction +"]"));
			for(Iterator it = actionsMatching.iterator();it.hasNext();){
				actionElement = (IConfigElement)it.next();
				
				String targetActionScope = ConfigService.getPrimaryElementScopeEx(actionElement);
				ActionScope actionScope = new ActionScope(targetActionScope);
				
				if(action.getActionDisplayScope().equals(actionScope.getScopesDisplayString())){
					bActionFound = true;
					break;
				}
			}			
			
			// The flag is needed because, after a loop that finds no match, actionElement holds
			// the last element examined rather than null.
			if(!bActionFound || actionElement==null) //No action definition matches the display scope
				return preconditions;
				
			IConfigElement preConditionElem = actionElement.getChildElement("preconditions");
			
			preconditions = doc.createElement("preconditions");
			
			Element preCondition = doc.createElement("precondition");
			preCondition.setAttribute("class", "com.seldevia.webcomponent.library.imaging.actions.ConfiguredActionPrecondition");
			
			Element subPreConditions = doc.createElement("sub-preconditions");
			// If the matched definition has no preconditions child, the precondition is still
			// written, with an empty sub-preconditions element.
			if(preConditionElem != null){
				Iterator iterator = preConditionElem.getChildElements();
				
				while (iterator.hasNext()) {
					IConfigElement preConditionChild = (IConfigElement) iterator.next();
					
					Element sPreCondition = doc.createElement("precondition");
					//Get the class for this precondition
					sPreCondition.setAttribute("class", preConditionChild.getAttributeValue("class"));
					
					//Recursively get the elements to the end of the branch
					this.getChildElements(preConditionChild, sPreCondition, doc);
					
					subPreConditions.appendChild(sPreCondition);
				}
			}
			
			preCondition.appendChild(subPreConditions);
			preconditions.appendChild(preCondition);
			
			return preconditions;
	}
	
	/**
	 * Matches the target action definition the same way as getPreconditions. It returns an
	 * invocation element, which holds a modalpopup only when the match has one, with windowsize
	 * and refreshparentwindow text copied from the configuration.
	 */
	protected Element getInvocation(TaskSpaceAction action, Document doc){
		Element invocationElem = doc.createElement("invocation");	
		
		boolean bActionFound = false;
		IConfigElement actionElement=null;
		
		// Get target action id
		String targetAction = action.getTargetAction();

		//are there any actions that match this name
		Collection actionsMatching = Arrays.asList(ConfigService.getPrimaryElements("action[id="+targetAction +"]"));
		for(Iterator it = actionsMatching.iterator();it.hasNext();){
			actionElement = (IConfigElement)it.next();
			
			String targetActionScope = ConfigService.getPrimaryElementScopeEx(actionElement);
			ActionScope actionScope = new ActionScope(targetActionScope);
			
			if(action.getActionDisplayScope().equals(actionScope.getScopesDisplayString())){
				bActionFound = true;
				break;
			}
		}
		
		// As in getPreconditions, actionElement is not null after a failed search, so the flag
		// alone tells whether a match was found.
		if(!bActionFound || actionElement == null) //No action definition matches the display scope
			return invocationElem;
			
		IConfigElement invocationConfigElem = actionElement.getChildElement("invocation");
		if(invocationConfigElem!=null){
			IConfigElement modalPopup = invocationConfigElem.getChildElement("modalpopup");
			if(modalPopup!=null){
				Element mPopUpElem = doc.createElement("modalpopup");
				
				Element windowSizeElem = doc.createElement("windowsize"); 
				Text t = doc.createTextNode(modalPopup.getChildValue("windowsize"));
				windowSizeElem.appendChild(t);
				mPopUpElem.appendChild(windowSizeElem);
				
				Element refreshParentWinElem = doc.createElement("refreshparentwindow");
				t = doc.createTextNode(modalPopup.getChildValue("refreshparentwindow"));
				refreshParentWinElem.appendChild(t);
				mPopUpElem.appendChild(refreshParentWinElem);					
				
				invocationElem.appendChild(mPopUpElem);
			}
		}
	
		return invocationElem;
	}
	
	/**
	 * Writes the component and container elements only when the respective id is non-null and
	 * non-empty; when both are missing, an open element with no children is still returned.
	 */
	protected Element createOpenItemElement(Document doc, ITaskSpaceActionDefinition actionDef) {
		
		Element element = doc.createElement("open");
		
		//
		// create the component and container elements
		//
		String component = actionDef.getOpenItemComponentId();
		String container = actionDef.getOpenItemContainerId();
		
		if ( component != null && component.length() > 0 ) {
			Element compElement = doc.createElement("component");
			Text text = doc.createTextNode(component);
			compElement.appendChild(text);
			element.appendChild(compElement);
		}

		if ( container != null && container.length() > 0 ) {
			Element contElement = doc.createElement("container");
			Text text = doc.createTextNode(container);
			contElement.appendChild(text);
			element.appendChild(contElement);
		}
		
		return element;
	}
    /**
     * Copies a configuration subtree into the DOM depth-first. Each child becomes an element with
     * the same name and all its attributes, gets its value as text when the value is non-empty,
     * and then receives its own children. The recursion ends at nodes that have no children.
     */
    private void getChildElements(IConfigElement node, Element parent, Document doc){
    	Iterator iChildren = node.getChildElements();
    	
    	while(iChildren.hasNext()){
    		IConfigElement configElem = (IConfigElement)iChildren.next();
    		
    		Element element = doc.createElement(configElem.getName());
    		
        	Iterator iAttNames = configElem.getAttributeNames();
        	
        	while(iAttNames.hasNext()){
        		String name = (String)iAttNames.next();
        		element.setAttribute(name, configElem.getAttributeValue(name));
        	}
        	
        	String val = configElem.getValue();        	
        	if(val != null && val.length() > 0){
        		Text text = doc.createTextNode(val);
        		element.appendChild(text);
        	}
        	
        	parent.appendChild(element);

        	//Go deeper if there are more children
        	getChildElements(configElem, element, doc);    		
    		
    	}    	
    }
}
