/*
 * Allows an action only for a selector data object that the current application itself defines.
 * queryExecute takes the application name from session state and the current docbase, then lists
 * the dmc_ts_selector data objects through the application manager. It picks the first one whose
 * name matches the object_name argument, ignoring case. Config service failures become
 * WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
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

import java.util.List;

public class TaskSpaceSelectorPrecondition implements IActionPrecondition
{
  /**
   * Returns null because no arguments are required.
   */
  public String[] getRequiredParams()
  {
    return null;
  }

  public boolean queryExecute(String actionName, IConfigElement configElement, ArgumentList args, Context context,
      Component component)
  {
    boolean returnValue = false;
    try
    {
      ApplicationComponent xml = null;
      String parentAppName = (String) (SessionState.getAttribute("app"));
      String docbase = SessionManagerHttpBinding.getCurrentDocbase();
      String selfName = args.get("object_name");
      @SuppressWarnings("unchecked")
      List<ApplicationComponent> list = TaskSpaceUtil.getApplicationManager(parentAppName, docbase)
          .getTSDataObjects("dmc_ts_selector");
      if (list != null)
      {
        String name = null;
        for (ApplicationComponent xmlObj : list)
        {
          name = xmlObj.getName();
          if (name != null && name.equalsIgnoreCase(selfName))
          {
            xml = xmlObj;
            break;
          }
        }
      }
      // No match, or a selector defined by another application, leaves the result false.
      if ((xml != null) && (parentAppName.equals(xml.getProperties().m_definingApp)))
      {
        // For the TaskSpace application itself the answer comes from
        // TaskSpaceUtil.isEnableEditApp; any other defining application is allowed outright.
        if (parentAppName.equals("TaskSpace"))
          returnValue = TaskSpaceUtil.isEnableEditApp(parentAppName);
        else
        {
          returnValue = true;
        }
      }
    } catch (ConfigServiceException e)
    {
      throw new WrapperRuntimeException("Failed to get dmc_ts_selector obj", e);
    }
    return returnValue;
  }
}
