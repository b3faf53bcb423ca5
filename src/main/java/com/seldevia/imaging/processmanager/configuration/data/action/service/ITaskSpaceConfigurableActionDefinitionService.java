/*
 * Loads action definitions from application components and answers queries on three catalogues:
 * default configured actions keyed by id and scope, plain actions keyed by name, and selection
 * methods keyed by name. Each catalogue has a boolean query on whether it is loaded. The service
 * also resolves parameter values, builds an action's XML Element and passes calling arguments on
 * to a target action.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.RequiredArgumentException;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ITaskSpaceConfigurableActionDefinitionService  {

	/**
	 * Its four ApplicationComponent arguments differ only by position, so callers must pass them
	 * in the order the implementation expects.
	 */
	void loadConfiguredActionDefinitions( ApplicationComponent applicationComponent,
	        ApplicationComponent applicationComponent1,
	        ApplicationComponent applicationComponent2,
	        ApplicationComponent applicationComponent3) throws TaskSpaceActionException;
	boolean areDefaultConfiguredActionsLoaded();
	boolean areSelectionMethodDefintionsLoaded();
	boolean arePlainActionDefinitionsLoaded();
	boolean hasDefaultConfiguredActionDefintions(); 
	boolean doesDefaultConfiguredActionExists(String actionId);
	/**
	 * A configured action is addressed by an id and a scope string together, and
	 * getDefaultConfiguredAction takes the same pair.
	 */
	boolean doesConfiguredActionDefinitionWithScopeExist(String actionId, String actionScope) throws TaskSpaceActionException;
	List<String> getDefaultConfiguredActionDefintionsScopes(String actionId) throws TaskSpaceActionException;
	ITaskSpaceActionDefinition getDefaultConfiguredAction(
	        String actionId,
	        String actionScope) throws TaskSpaceActionException;

	List<String> getAllDefaultConfiguredActionsIds();
	List<String> getAllPlainActionsIds();
	List<ITaskSpacePlainActionDefinition> getAllPlainActions();
	ITaskSpacePlainActionDefinition getPlainActionDefinition(String name);
	String getConfiguredActionNlsLabelKeyFromId(String actionId);

	
	boolean hasSelectionMethodDefinitions();
	boolean doesSelectionMethodExist(String selectionMethodName);
	ITaskSpaceSelectionMethodDefinition getSelectionMethodDefinitionByName(String selectionMethodName) throws TaskSpaceActionException;
	List<ITaskSpaceSelectionMethodDefinition> getAllSelectionMethodDefinitions();

	String getParamLookupValue( String actionId,
	        String paramName) throws TaskSpaceActionException;

	/**
	 * Builds the action's Element inside the caller's Document, with the same parameter and
	 * exception pattern as ITaskSpaceActionDefinitionWriter.createTaskSpaceActionDefinition.
	 */
	Element getWDKActionDefinition( Document xmldoc,
	        TaskSpaceAction theTSA) throws TaskSpaceActionException;
	
	/**
	 * Declares RequiredArgumentException as well as TaskSpaceActionException, so callers can
	 * handle a missing required argument apart from other action errors.
	 */
	void setSuppliedArgumentsForTargetAction(IConfigElement targetActionArgs, ArgumentList callingArgs) throws RequiredArgumentException, TaskSpaceActionException;
	/**
	 * Resolves one value through a selection method definition from the calling arguments. The
	 * parameter is named both by its action parameter name and by its definition name.
	 */
	String lookupMappedParamValue(ArgumentList callingArgsList,ITaskSpaceSelectionMethodDefinition selectionMapDef, 
			String tsaParamName, String paramDefName) throws RequiredArgumentException;
	
	void setTabContextValuesInArguments(ArgumentList callingArgsList);
}
