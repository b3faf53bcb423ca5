package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 *  This interface allows custom filtering of documents based on criteria,
 *  and returns a single match to be processed in LaunchComponent.
 *  Custom implementations are configured in the launch component config
 *  element as a dynamicfilter class.
 */
public interface ILaunchComponentFilter
{
	/**
	 *  Match some object (usually in an ArgumentList) for one criterion.
	 *
	 *  @param strName the name of the criterion
	 *  @param strValue the value of the criterion
	 */
	public boolean match(String strName, String strValue);

	/**
	 *  Match some object (usually in an ArgumentList) for all criterion.
	 *  Note: the default is to call a match operation for each criterion,
	 *  but sometimes a higher level operation such as database query
	 *  is a better way to perform a match.
	 *
	 *  @param strAction the name of the config element
	 *  @param config the config element
	 *  @param arg an argument list containing the key information
	 *  @param context a Context object containing the provider etc.
	 *  @param component a Component containing the session if needed
	 *  @return an IConfigElement representing the selection if any
	 */
	public IConfigElement filter(String strAction, IConfigElement config, ArgumentList arg, Context context, Component component);

}
