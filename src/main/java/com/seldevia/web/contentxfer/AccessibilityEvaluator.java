package com.seldevia.web.contentxfer;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * Evaluator to determine if accessibility is turned on.
 *
 * @see com.seldevia.web.formext.action.ILaunchComponentEvaluator
 */
public class AccessibilityEvaluator implements ILaunchComponentEvaluator
{

	/**
	 * Criterion name for this evaluator.
	 */
	public static String CRITERION = "isaccessibilityon";

	/**
	 * Evaluator always called if accessibility is on or not.
	 */
	public AccessibilityEvaluator()
	{
	}

	/**
	 * Determine if accessibility is turning on by the client or
	 * forced on by the application. The string value which is of no particular importance is returned when accessibility is on.
	 *
	 * @param criterionName identifies the criterion
	 * @param criterionDef a description of the criterion
	 * @param service a launching component interface describing the component's behavior
	 * @param argumentList arguments required to launch the component
	 * @param context the runtime context
	 * @param component the component to be displayed
	 * @return "true" if accessibility is on
	 */
	public String evaluate(String criterionName, String criterionDef,
			IConfigElement service, ArgumentList argumentList,
			Context context, Component component)
	{
		String result = "false";
		// set result to the actual evaluation result (a.k.a true)
		if (criterionName != null)
		{
			// The name match ignores case, and any other criterion leaves the result at "false".
			if (CRITERION.equalsIgnoreCase(criterionName))
				if (AccessibilityService.isAllAccessibilitiesEnabled())
					result = String.valueOf(true);
		}
		// Never null, so callers can compare the string directly.
		return result;
	}	
	
}
