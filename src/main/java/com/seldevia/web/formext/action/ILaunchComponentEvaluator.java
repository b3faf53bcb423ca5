package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 *  This interface allows custom evaluation of documents based on criteria,
 *  and returns a value to be compared with the criterion value in LaunchComponentFilter.
 *  Custom implementations are configured in the launch component config
 *  element as the evaluatorclass attribute of a criterion.
 */
public interface ILaunchComponentEvaluator
{
	/**
	 *  Evaluate some object (usually passed in the ArgumentList)
	 *  for one criterion.
	 *
	 *  @param strName the name of the criterion
	 *  @param strAction the name of the config element
	 *  @param config the config element
	 *  @param arg an argument list containing the key information
	 *  @param context a Context object containing the provider etc.
	 *  @param component a Component containing the session if needed
	 *  @return a string representing the value of the criterion evaluation
	 */
	public String evaluate(String strName, String strAction, IConfigElement config, ArgumentList arg, Context context, Component component);
}
