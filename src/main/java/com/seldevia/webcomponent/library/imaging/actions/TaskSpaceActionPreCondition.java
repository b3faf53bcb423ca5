/*
 * Allows an action only when TaskSpaceUtil.isEnableEditApp approves the application name, which is
 * read from the calling component when it is a TaskSpaceListViewComponent.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceListViewComponent;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class TaskSpaceActionPreCondition implements IActionPrecondition
{          
    public String[] getRequiredParams()
    {
        return null;
    }

    public boolean queryExecute(String strActionName,	IConfigElement config, ArgumentList argList, Context context, Component component)
    { 
    		// For any other kind of component the name stays null, and isEnableEditApp receives
    		// that null.
    		String appName = null;
    		if (component instanceof TaskSpaceListViewComponent)
    			appName = ((TaskSpaceListViewComponent)component).getAppName(); 
    		
       return TaskSpaceUtil.isEnableEditApp(appName);
    }

}
