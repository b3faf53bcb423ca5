package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.Version;

/**
 * Utility class for retrieving information related to the connected Docbase.
 */
public final class ServerUtil
{

   /**
    * Retrieves information related to the connected Docbase.
    * @param major the major version of the Docbase.
    * @param minor the minor version of the Docbase.
    * @return <code>true</code> if the docbase server version is greater than or
    *         equal to the value of parameters <code>major</code> and
    *         <code>minor</code>. Otherwise, return <code>false</code>.
    */
   public static boolean compareDocbaseVersion(int major, int minor)
   {
      String dbVersionString = getServerVersionString();
      Version dbVersion = new Version(major, minor);
      // The comparison is made from the required version toward the server string, so a result of
      // 0 or less means the server is at least major.minor.
      int result = dbVersion.compareTo(dbVersionString);

      // Equal versions count as a match here, unlike the String overload.
      return (result > 0 ? false : true);

   }

   /**
    * Retrieves information related to the connected Docbase.
    * @param version String representation of the minimum version number
    * @return <code>true</code> if the docbase server version is greater
    *         and <code>false</code> otherwise.
    */
   public static boolean compareDocbaseVersion(String version)
   {
      String dbVersionString = getServerVersionString();
      Version dbVersion = new Version(version);
      int result = dbVersion.compareTo(dbVersionString);

      // Only a strictly newer server returns true; an equal version returns false.
      return (result < 0 ? true : false);
   }

   private static String getServerVersionString()
   {
      IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();
      IDfSession session = null;
      String serverVersionString;

      try
      {
         // Opens a session just to read the version, and it is released even when the read fails.
         session = sm.getSession(SessionManagerHttpBinding.getCurrentDocbase());
         serverVersionString = session.getServerVersion();
      }
      catch (DfException ex)
      {
         throw new WrapperRuntimeException("Failed to get docbase version", ex);
      }
      finally
      {
         if(session != null){
            sm.release(session);
         }
      }

      return serverVersionString;

   }

}
