/*
 * Marks a context selection method; it adds nothing to the base contract.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

public interface IParameterValueContextSelectionMethod extends
		ITaskSpaceSelectionMethodDefinition {

}
