/*
 * Defines on/off trace switches for the form package on top of the common Trace class, whose
 * println and error methods the package calls. Every flag starts false, so tracing stays off until
 * code sets one.
 */
package com.seldevia.web.form;

/**
 * Trace flags for the webform framework.
 */

public class Trace extends com.seldevia.web.common.Trace
{
   
    /**
     * The flags are public, static and non-final, so they can be switched at run time. Callers
     * test a flag, such as if (Trace.FORMPROCESSOR), before building a message.
     */
    public static boolean CONTROL                    = false;
    public static boolean CONTROLTAG                 = false;

   public static boolean FORM                         = false;
   public static boolean FORMHISTORY                  = false;
   public static boolean FORMINFOCOMMENTS             = false;
   public static boolean FORMPROCESSOR                = false;
   public static boolean FORMPROCESSORACTIONS         = false;
   public static boolean FORMREQUEST                  = false;
   public static boolean FORMRESPONSE                 = false;
   public static boolean FORMTAG                      = false;
   public static boolean FORMINCLUDETAG               = false;
   public static boolean VALIDATOR                    = false;
   public static boolean DATABOUND                    = false;
   public static boolean OPTIMIZE                     = false;
   public static boolean CONTAINMENT                  = false;
   
   /**
    * These are flags for individual operation kinds; the timeout and server-busy operations log
    * under FORMPROCESSOR instead.
    */
   public static boolean HISTORYRELEASEDOPERATION     = false;
   public static boolean INCLUDEOPERATION             = false;
   public static boolean JUMPOPERATION                = false;
   public static boolean NESTOPERATION                = false;
   public static boolean PAGEJUMPOPERATION            = false;
   public static boolean RECALLOPERATION              = false;
   public static boolean REDIRECTOPERATION            = false;
   public static boolean RETURNOPERATION              = false;
   public static boolean TIMEOUTOPERATION             = false;
   
   public static boolean REQUEST                      = false;
}
