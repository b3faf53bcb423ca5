/*
 * Creates a new TaskSpaceActionParamLookup on each call, sets the given value and then the
 * selection method definition on it, and returns it through the ITaskSpaceActionParamLookup
 * interface.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParamLookup;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;

public class TaskSpaceParamLookupFactory {

	public static ITaskSpaceActionParamLookup createParamLookup(String value, ITaskSpaceSelectionMethodDefinition selectMethodDef) {
		ITaskSpaceActionParamLookup paramLookup = null;
		
		paramLookup = new TaskSpaceActionParamLookup();
		paramLookup.setLookupValue(value);
		paramLookup.setSelectionMethod(selectMethodDef);
		return paramLookup;

	}
	
}
