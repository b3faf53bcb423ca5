/*
 * Allows a dashboard action only when the session's application, in the current docbase, has a
 * dmc_dashboard data object whose name matches the "object_name" argument, ignoring case.
 * queryExecute gets the application manager from TaskSpaceUtil, scans the list of data objects it
 * returns, and stops at the first match. A ConfigServiceException is rethrown wrapped instead of
 * being turned into false.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;

public class TaskSpaceDashboardPrecondition implements IActionPrecondition
{
    // Message attributes
    private static String MSG_CANNOT_EDIT = "MSG_CANNOT_EDIT";

    // ////////////////////////////////////////////////////////////////////////
    // //////////// Methods from IActionPrecondition ////////
    // ////////////////////////////////////////////////////////////////////////
    public String[] getRequiredParams()
    {
        return null;
    }

    public boolean queryExecute(String strActionName, IConfigElement config,
                                ArgumentList argList, Context context,
                                Component component)
    {
        TaskSpaceApplicationManager objAppManager = null;
        boolean result = false;
        String dsName = null;

		try
		{
			// The application name comes from session state under "app", not from the action
			// arguments.
			String app = (String) SessionState.getAttribute("app");

			String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
			String name = argList.get("object_name");
						
			objAppManager = TaskSpaceUtil.getApplicationManager(app, docbaseName);
			// The return value is thrown away, and only the call is made before the dashboard
			// lookup.
			objAppManager.getParentAppsNames();
						
			ApplicationComponent sysComp = null;		
			List dashboards = objAppManager.getTSDataObjects("dmc_dashboard");
			
			// A null list leaves sysComp null, so the result is false.
			if (dashboards != null)
			{
				ApplicationComponent dash;
				Iterator iterator = dashboards.iterator();			
				
				while (iterator.hasNext())
				{
					dash = (ApplicationComponent) iterator.next();
					dsName = dash.getName();
					
					// A missing object_name never matches, because equalsIgnoreCase returns false
					// for null, and a dashboard with a null name is skipped. For example, "Sales"
					// matches an object_name of "SALES".
					if (dsName != null && dsName.equalsIgnoreCase(name))
					{
						sysComp = dash;
						break;
					}
				}
			}
			
		    if (sysComp != null) 
		       result = true;			
		}
		catch (ConfigServiceException cex)
		{
			// A configuration failure reaches the caller as a runtime exception, not as a denied
			// action.
			throw new WrapperRuntimeException("Failed to get dmc_dashboard obj", cex);
		}	
		
		return result;
    }
}
