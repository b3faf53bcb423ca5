/*
 * Allows a new work queue action only when its arguments carry a non-empty categoryPath.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class NewWorkQueuePrecondition  implements IActionPrecondition
{
    private static final String[] s_requiredParams = {"categoryPath"};

	public String[] getRequiredParams()
	{
	    // Returns a copy so callers cannot change the shared static array.
	    return (String[]) s_requiredParams.clone();
	}

	public boolean queryExecute(String actionName, IConfigElement iconfigelement, ArgumentList argumentlist,
         Context context, Component component)
	{
		String categoryPath = argumentlist.get((String) s_requiredParams[0]);
		// Both a missing and an empty categoryPath disable the action.
		if((categoryPath == null) || (categoryPath.length() == 0))
		    return false;
        else
            return true;
	}
}
