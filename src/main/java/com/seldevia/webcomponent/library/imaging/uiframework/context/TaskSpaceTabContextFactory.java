/*
 * Builds a tab context chosen by a flag; both kinds copy app, repository, user and role from the
 * arguments, and open-item contexts also resolve the object's id and type.
 */
package com.seldevia.webcomponent.library.imaging.uiframework.context;

import com.seldevia.web.common.ArgumentList;

/**
 * Utility class for instantiating the correct TaskSpaceTabContext
 */

public class TaskSpaceTabContextFactory
{

	public static ITaskSpaceTabContext getTaskSpaceTabContext(boolean bOpenItemType, ArgumentList argValues)
	{
		ITaskSpaceTabContext newTabContext;
		// An open-item context keeps STANDARD_TAB as its type unless the object is a document,
		// folder, form, task or process, or a subtype of one.
		if (bOpenItemType)
			newTabContext = new OpenItemTabContext(argValues);
		else
			newTabContext = new TaskSpaceTabContext(argValues);
		return newTabContext;
	};

}
