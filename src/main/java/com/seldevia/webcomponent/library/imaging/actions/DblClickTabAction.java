/*
 * Launches the configured component for a double-clicked tab unless that tab belongs to another
 * application. It gets the current app's manager from the session's "app" attribute and the
 * current docbase, then finds the tab whose name matches the "object_name" argument. If that tab
 * is inherited or defined elsewhere, it sets a non-fatal MSG_CANNOT_EDIT error on the top form
 * instead of launching. Otherwise it hands over to LaunchComponent.execute.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.LaunchComponent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DblClickTabAction extends LaunchComponent implements IActionExecution {
	/**
	 * Resource key passed to the error service when editing is refused.
	 */
	private static String MSG_CANNOT_EDIT = "MSG_CANNOT_EDIT";
	public String[] getRequiredParams() {
	    return new String[0];
	}
	
	/**
     * Launches the component unless the named tab is inherited or defined by another application.
     * @see IActionExecution#execute(String, IConfigElement, ArgumentList, Context, Component, Map)
     */
    public boolean execute(String                       actionName,
                           IConfigElement               config,
                           ArgumentList                 params,
                           Context                      context,
                           Component                    component,
                           Map                          arguments)
    {
		String appName = (String) SessionState.getAttribute("app");
		TaskSpaceTab taskSpaceTab = null;
		try {
			TaskSpaceApplicationManager appMgr = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
			List parentAppNames = appMgr.getParentAppsNames();
			List taskSpaceTabs = appMgr.getTabs();
			if (taskSpaceTabs != null) {
				// The first match wins because of the break, and names are compared
				// case-insensitively, so an object_name of "Inbox" matches a tab named "inbox".
				for (Iterator iter = taskSpaceTabs.iterator(); iter.hasNext();) {
					TaskSpaceTab tempTab = (TaskSpaceTab) iter.next();
					String tempTabName = tempTab.getName();
					if (params.get("object_name")
							.equalsIgnoreCase(tempTabName)) {
						taskSpaceTab = tempTab;
						break;
					}
				}
			}
			if (taskSpaceTab != null) {
				// Any one of three conditions blocks the launch: the inherited flag, the base
				// defining-app literal, or a parent app as the defining app. The list lookup uses
				// exact case, unlike the other two string comparisons.
				if (taskSpaceTab.isInherited()
						|| taskSpaceTab.getProperties().m_definingApp.equalsIgnoreCase("TaskSpace")
						|| parentAppNames
								.contains(taskSpaceTab.getProperties().m_definingApp)) {
					// A fresh Exception with no message is what the error service receives along
					// with the key.
					Exception ex = new Exception();
					WebComponentErrorService.getService().setNonFatalError(component.getTopForm(), MSG_CANNOT_EDIT, ex);
		            // Returning false reports that the action did not execute.
		            return false;
				} else {
					return super.execute(actionName, config, params, context, component, arguments);
				}
			}
		} catch (ConfigServiceException csex) {
			// A configuration failure is only printed, and control falls through to the launch
			// below, so it never blocks the double-click.
			csex.printStackTrace();
		}
        // Also reached when the tab list is null or no tab name matches.
        return super.execute(actionName, config, params, context, component, arguments);
	}
	
    public String getCurrentDocbase()
    {
        return SessionManagerHttpBinding.getCurrentDocbase();
    }

}
