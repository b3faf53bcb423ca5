/*
 * Launches a component as LaunchComponent does, but first puts the calling component into
 * mapToServer under "__dmfCompleteListener" when it implements IActionCompleteListener; otherwise
 * the map is passed on unchanged.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.LaunchComponent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

public class TaskSpaceLaunchComponent extends LaunchComponent
{
	public boolean execute(String strActionName, IConfigElement config, ArgumentList argList, Context context, Component component, Map mapToServer)
	{
		 if (component instanceof IActionCompleteListener) 
			 mapToServer.put("__dmfCompleteListener", component);
		return super.execute(strActionName, config, argList, context, component, mapToServer);
	}
}
