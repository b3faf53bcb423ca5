package com.seldevia.web.contentxfer_5_2_5.applet;

import java.util.Hashtable;

/**
 * Abstract Class: ExecutionMgr
 *
 * This class stores a list of all privileges found on the client's machine.
 * These privileges are used to execute the import, export, and view or edit
 * applets.
 *
 *
 */
public abstract class ExecutionMgr
{
   /**
    * The main execute method that is required for any execution manager. This
    * method will be called by all applets to perform their execution.
    *
    * @param tgt The target applet to perform the execute on.
    * @return the result of the execution
    * @throws java.lang.Exception
    */
   public abstract String execute(SecureApplet tgt) throws Exception;

   /**
    * This method is used to lookup a privilege.
    *
    * @param strPrivilege The privilege to lookup
    * @return the stored privilege object, or null if none is stored
    */
   public Object lookupPrivilege(String strPrivilege)
   {
      Object browserPrivilege=null;
      // The table stays null until something assigns it, and lookups then return null instead of
      // failing. Once it exists, a null name makes Hashtable throw NullPointerException.
      if (s_hashPrivileges!=null)
         browserPrivilege = s_hashPrivileges.get(strPrivilege);
      return browserPrivilege;
   }

   ////////////////////
   // Static Variables
   /**
    * The static Hashtable that stores privileges.
    */
   protected static Hashtable s_hashPrivileges = null;
}
