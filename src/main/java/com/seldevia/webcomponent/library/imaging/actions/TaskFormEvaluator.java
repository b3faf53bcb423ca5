/*
 * Returns the launch choice for a task form straight from the "hasForm" argument, or the string
 * "false" when that argument is absent or empty.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class TaskFormEvaluator implements ILaunchComponentEvaluator
{
	public String evaluate(String strActionName, 
			 String strCompId,
			 IConfigElement config,
			 ArgumentList argList,
			 Context context,
			 Component component)
	{
		String hasForm = "false";
		String val = argList.get( "hasForm");
		
		// Null and empty both fall back, so "" yields "false", while any other value, such as
		// "yes", passes through unchanged.
		if ( val != null && val.length() > 0)
		{
			hasForm = val;
		}
		return hasForm;
	}
}
