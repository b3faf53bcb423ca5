/*
 * A read-only view of a plain action: its name, description and optional callback method.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

public interface ITaskSpacePlainActionDefinition {

	String getName();
	String getDescription();
	boolean hasCallbackMethod();
	String getCallbackMethod();

}
