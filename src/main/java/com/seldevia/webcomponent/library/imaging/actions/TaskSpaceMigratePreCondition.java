/*
 * Decides whether migration is offered by using ArchiveUtil to look for archives of the session's
 * application and of its parent applications. TaskSpace checks only its own archive. Any other
 * application also needs the dmc_taskspace_app type to exist and at least one parent application.
 * A DfException or ConfigServiceException is logged and gives false.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.DocAppManager;
import com.seldevia.imaging.processmanager.configuration.utils.ArchiveUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

// Allows migration only while no taskspace_app archive exists for the application or its parent applications
public class TaskSpaceMigratePreCondition implements IActionPrecondition {

	public boolean queryExecute(String strActionName, IConfigElement config, ArgumentList argList, Context context, Component component) 
	{
		IDfSession dfSession = component.getDfSession();
		String appName = (String) SessionState.getAttribute("app");
		HashMap parentAppNamesMap = new HashMap();
		try {
			// The TaskSpace name is compared ignoring case, and this branch skips the type check
			// and the parent lookup.
			if ("TaskSpace".equalsIgnoreCase(appName)) { 
				//if there is no taskspace_app directory, show it
				if (ArchiveUtil.findFromApplicationName(dfSession, "TaskSpace") == null) {
					return true;
				} else 
					return false;
			}
			// Without the dmc_taskspace_app type, no application other than TaskSpace is offered
			// migration.
			if (dfSession.getType("dmc_taskspace_app") == null)
				return false;
			if (ArchiveUtil.findFromApplicationName(dfSession, appName) == null) {
				// An empty parent list denies, so an application with no parents is never offered
				// migration, and the first parent that already has an archive also denies.
				List parentAppsNames = DocAppManager.getInstance().getParentAppsNames(dfSession, appName, parentAppNamesMap);
				if (parentAppsNames.isEmpty())
					return false;
				Iterator iterator = parentAppsNames.iterator();
				while (iterator.hasNext()) {
					String next = (String)iterator.next();
					if (ArchiveUtil.findFromApplicationName(dfSession, next) != null) {
						return false;
					}
				}			
				// Reached only when neither the application nor any of its parents has an archive.
				return true;
			} else
				return false;
		} catch (DfException e) {
			// Both logged failures fall through to the final return false.
			DfLogger.error(null, "Failed to get type.", null, e);
		} catch (ConfigServiceException e) {
			DfLogger.error(null, "Configuration service error.", null, e);
		}
		return false;
	}

	@Override
	public String[] getRequiredParams() {
		return null;
	}

}
