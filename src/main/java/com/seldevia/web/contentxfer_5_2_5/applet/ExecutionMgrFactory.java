package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

/**
 *
 * Class: ExecutionMgrFactory
 *
 * This class stores a single instance of the ExecutionMgr.  This way, only one
 * ExecutionMgr is ever instantiated and used to stored the client's privileges.
 *
 */
public class ExecutionMgrFactory
{

   /**
    * This method returns an instance of the ExecutionMgr.  This method will only
    * instantiate one ExecutionMgr and return the same instance for all future
    * requests.
    *
    * @param strClassName The classname used to instantiate the ExecutionMgr
    * @return  The instance of the ExecutionMgr
     */
   public static ExecutionMgr getInstance(String strClassName)
   {
      // This is checked before the cache, so a null name throws even when an instance already
      // exists.
      if (strClassName == null)
      {
         throw new IllegalArgumentException(
         s_lookup.getString("MSG_EXCEPTION_CLASSNAME_MANDATORY"));
      }
      // Only the first successful call's class name counts, and later names are ignored. Load
      // failures are swallowed and leave the field null, so null is returned and the next call
      // tries again. A class that is not an ExecutionMgr throws ClassCastException.
      if (s_executionMgr == null)
      {
         try {
            Class executionClass = Class.forName(strClassName);
            s_executionMgr = (ExecutionMgr) executionClass.newInstance();
         }catch (ClassNotFoundException e) {
         }catch (InstantiationException  e) {
         }catch (IllegalAccessException  e) {
         }
      }
      return s_executionMgr;
   }

   ////////////////////
   // Static Variables
   private static ExecutionMgr s_executionMgr  = null;
   private static NLSContentXfer s_lookup = new NLSContentXfer();

}
