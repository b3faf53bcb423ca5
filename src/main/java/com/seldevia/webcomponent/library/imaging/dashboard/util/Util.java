/*
 * Reads the current application name from session state and the current docbase from the HTTP
 * session binding, then combines the two to fetch the application manager. It also treats blank
 * request parameters as absent. Every method is static and reads per-request session data, so
 * results depend on the session of the calling thread.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.util;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import javax.servlet.http.HttpServletRequest;

public final class Util
{
   public static TaskSpaceApplicationManager
   getApplicationManager()
   throws ConfigServiceException
   {
      // Both names come from the current session, so this works only after the session holds an
      // "app" attribute and a current docbase.
      return TaskSpaceUtil.getApplicationManager(getApplicationName(), getDocBase());
   }

   /**
    * @return current application name
    */
   public static String getApplicationName()
   {
      // Returns null when the attribute is unset; a non-String value throws ClassCastException.
      return (String)SessionState.getAttribute("app");
   }


   /**
    * @return current docbase
    */
   public static String getDocBase()
   {
      return SessionManagerHttpBinding.getCurrentDocbase();
   }


   public static String getReqParam(HttpServletRequest req, String name)
   {
      String val = req.getParameter(name);

      // A value of only spaces, for example "   ", is returned as null, the same as a missing
      // parameter.
      if (isEmptyString(val))
      {
         return null;
      }
      return val;
   }

   public static boolean isEmptyString(String value)
   {
      // trim() strips every leading and trailing character at or below a space, so tabs and
      // newlines alone also count as empty.
      if ((value == null) || (value.trim().equals("")))
      {
         return true;
      }
      return false;
   }

}
