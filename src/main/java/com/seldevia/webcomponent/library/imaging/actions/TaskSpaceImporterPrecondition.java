/*
 * Allows an importer action when the session's application has a dmc_ts_importer data object whose
 * name matches "object_name", ignoring case, and the application itself is that object's defining
 * app. For the TaskSpace application, the answer is then left to TaskSpaceUtil.isEnableEditApp,
 * and for any other defining app it is true. A ConfigServiceException is rethrown wrapped.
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

public class TaskSpaceImporterPrecondition implements IActionPrecondition
{

	public String[] getRequiredParams()
	{
		return null;
	}

	public boolean queryExecute(String strActionName, IConfigElement config, ArgumentList argList, Context context, Component component)
	{        
		boolean result = false;
		String saName = null;	
		TaskSpaceApplicationManager objAppManager = null;
		try
		{
			String app = (String) SessionState.getAttribute("app");
			String docbase = SessionManagerHttpBinding.getCurrentDocbase();
			String name = argList.get("object_name");
			objAppManager = TaskSpaceUtil.getApplicationManager(app, docbase);
			objAppManager.getParentAppsNames();
			ApplicationComponent appComp = null;
			List systemAssistors = objAppManager.getTSDataObjects("dmc_ts_importer");
			if (systemAssistors!=null) {
				Iterator iterator = systemAssistors.iterator();
				// appComp is reset to null after each item that does not match, so it is non-null
				// after the loop only when a break occurred. For example, names ["A","b"] with an
				// object_name of "B" stop at the second item.
				while(iterator.hasNext())
				{
					appComp = (ApplicationComponent)iterator.next();
					saName = appComp.getName();
					if (saName != null && saName.equalsIgnoreCase(name))
					{
						break;
					}
					else
					  appComp = null;
				}
			}
            if (appComp != null) {
               // An importer whose m_definingApp differs from the session app, for example "Other"
               // while app is "Mine", leaves the result false.
               String defined = appComp.getProperties().m_definingApp;
               if (app.equals(defined)) {
                  if(app.equals("TaskSpace"))
                     result =  TaskSpaceUtil.isEnableEditApp(app);
                  else
                     result = true;
               }
            }
         }catch (ConfigServiceException cex)
		{
			throw new WrapperRuntimeException("Failed to get dmc_ts_importer obj", cex);
		}		
       return result;
	}
}
