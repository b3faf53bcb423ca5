/*
 * Action list tag that builds an ActionButtonList control and names ActionButtonTag as its action
 * tag class.
 */
package com.seldevia.web.formext.control.action;

public class ActionButtonListTag
	extends ActionListTag
{
	//
	// ActionListTag methods
	//

	/**
	 * @return Class
	 */
	protected Class getControlClass()
	{
		return ActionButtonList.class;
	}

	/**
	 * @return Class
	 */
	protected Class getActionTagClass()
	{
		return ActionButtonTag.class;
	}
}
