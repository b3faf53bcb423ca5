/*
 * Holds a TaskSpaceAction and an ITaskSpaceActionDefinition through paired setters and getters. It
 * builds an Element in a Document the caller supplies, reporting failure as
 * TaskSpaceActionException.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ITaskSpaceActionDefinitionWriter {

	void setTaskSpaceAction(TaskSpaceAction taskSpaceAction);
	TaskSpaceAction getTaskSpaceAction();
	void setTaskSpaceActionDefinition (ITaskSpaceActionDefinition actionDefinition);
	ITaskSpaceActionDefinition getTaskSpaceActionDefinition ();
	Element createTaskSpaceActionDefinition (Document doc) throws TaskSpaceActionException;
	
}
