/*
 * Answers "true" when the argument name is "multiobjs", ignoring case, and the first
 * ActionMultiselect the component contains has more than one selected item; otherwise it answers
 * "false". Any multiselect controls after the first are never examined.
 */
package com.seldevia.webcomponent.library.properties;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionMultiselect;

import java.util.Iterator;

public class LaunchMultiObjectPropertiesEvaluator implements ILaunchComponentEvaluator
{
	public String evaluate(String argumentName, String argumentValue, IConfigElement cfgElem, ArgumentList state, Context context, Component component)
	{
	String sTRUE = "true";
	String sFALSE = "false";

	String bResult = sFALSE;
	if ((argumentName != null) && argumentName.equalsIgnoreCase("multiobjs"))

	{
	    for (Iterator it = component.getContainedControls(); it.hasNext();)
	    {
	        Control ctl = (Control)it.next();
	        if (ctl instanceof ActionMultiselect)
	        {
	            if (((ActionMultiselect) ctl).getSelectedMultiselectItemSize() > 1)
	            {
	                return sTRUE;
	            }
	            // Only the first multiselect control is evaluated
	            break;
	        }
	    }
	}
	return bResult;
	}

	/**
	 * This class has no members and only a private constructor, so it can be instantiated only
	 * from code within the enclosing evaluator class.
	 */
	public static final class Friend
	{
		private Friend()
		{

		}
	}

}
