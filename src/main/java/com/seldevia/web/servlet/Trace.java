package com.seldevia.web.servlet;

/**
 * Trace flags for servlet controls.
 */
public class Trace extends com.seldevia.debug.Trace {

   /**
    * Trace features related to response compression.
    */
   public static boolean RESPONSE_COMPRESSION;

   /**
    * Trace features related to application of caching headers.
    */
   public static boolean RESPONSE_HEADER_CONTROL;
   
   /**
    * Traces the activated format resolver.
    */
   public static boolean FORMAT_RESOLVER;
   
}
