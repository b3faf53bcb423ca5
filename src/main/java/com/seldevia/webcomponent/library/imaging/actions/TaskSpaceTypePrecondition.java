/*
 * Allows an action only for an object type that the current application itself defines, drawing
 * the types from the archive mechanism. queryExecute opens a session on the current docbase and
 * asks ArchiveFactory for the mechanism tied to that session. It lists the application's types
 * with getObjectTypesEx, then matches the objectname argument against the type names, ignoring
 * case. The first match wins, and the session is released in the finally block on every path.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.DfAuthenticationException;
import com.seldevia.fc.client.DfIdentityException;
import com.seldevia.fc.client.DfPrincipalException;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;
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

public class TaskSpaceTypePrecondition implements IActionPrecondition
{
  public String[] getRequiredParams()
  {
    return null;
  }

  public boolean queryExecute(String actionName, IConfigElement configElement, ArgumentList args, Context context,
      Component component)
  {
    boolean returnValue = false;
    IDfSession session = null;
    try
    {
      TypeInfo retval = null;
      String parentAppName = (String) (SessionState.getAttribute("app"));
      String docbase = SessionManagerHttpBinding.getCurrentDocbase();
      // The argument key is objectname, without the underscore used by the selector check.
      String selfName = args.get("objectname");
      // This session is obtained here rather than from the component, and it is handed back in the
      // finally block.
      session = SessionManagerHttpBinding.getSessionManager().getSession(docbase);
      TaskSpaceUtil.getApplicationManager(parentAppName, docbase);
      List list = ArchiveFactory.getArchiveMechanism(session).getObjectTypesEx(session, parentAppName);
      if (list != null)
      {
        String name = null;
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
          TypeInfo xmlTemp = (TypeInfo) iterator.next();
          name = xmlTemp.getName();
          if (name != null && name.equalsIgnoreCase(selfName))
          {
            retval = xmlTemp;
            break;
          }
        }
      }
      // No matching type, or a type defined by another application, leaves the result false. For
      // the TaskSpace application the answer comes from TaskSpaceUtil.isEnableEditApp, and any
      // other defining application is allowed.
      if ((retval != null) && (parentAppName.equals(retval.getProperties().m_definingApp)))
      {
        if (parentAppName.equals("TaskSpace"))
          returnValue = TaskSpaceUtil.isEnableEditApp(parentAppName);
        else
        {
          returnValue = true;
        }
      }
    } catch (ConfigServiceException e)
    {
      throw new WrapperRuntimeException("Failed to get type obj", e);
    } catch (DfPrincipalException e2)
    {
      throw new WrapperRuntimeException("Failed to get session", e2);
    } catch (DfIdentityException e3)
    {
      throw new WrapperRuntimeException("Failed to get session", e3);
    } catch (DfAuthenticationException e4)
    {
      throw new WrapperRuntimeException("Failed to get session", e4);
    } catch (DfServiceException e5)
    {
      throw new WrapperRuntimeException("Failed to get session", e5);
    } finally
    {
      SessionManagerHttpBinding.getSessionManager().release(session);
    }
    return returnValue;
  }
}
