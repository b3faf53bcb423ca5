/*
 * Sends debug, error and fatal messages to DfLogger after swapping curly braces for square
 * brackets, and lets a thread mute its own debug output by its name. Loading the class starts a
 * daemon thread that raises two loggers to DEBUG and reads the TraceProp bundle. Each key in the
 * bundle names a class and a public static boolean field, joined at the last dot, and each value
 * is written into that field by reflection. The get and set helpers use the same last-dot split,
 * so "com.x.Foo.BAR" means field BAR of class com.x.Foo.
 */
package com.seldevia.debug;

import com.seldevia.fc.common.DfLogger;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Level;

public class Trace {

  private static final String TRACE_PROPS = "com.seldevia.debug.TraceProp";
  private static boolean s_fIsInitialized;
  /**
   * Names of muted threads, used as both key and value. The map is created lazily and touched only
   * in synchronized static methods, so every access locks on Trace.class.
   */
  static private HashMap m_suspendedThreads;


  static {
    s_fIsInitialized = false;
    initTraceFlags();
  }

  /**
   * Log a debug message unless tracing is suspended for the current thread.
   * Curly braces in the message are replaced by square brackets.
   */
  public static void println(Object assoc, String message) {
    if ( !isSuspended() ) {
      // For example, "map{a}" is logged as "map[a]".
      message = message.replace('{', '[');
      message = message.replace('}', ']');
      DfLogger.debug(assoc, message, null, null);
    }
  }

  public static void error(Object assoc, String message, Throwable e) {
    // Error and fatal output ignores suspension; only println checks isSuspended.
    message = message.replace('{', '[');
    message = message.replace('}', ']');
    DfLogger.error(assoc, message, null, e);
  }

  public static void fatal(Object assoc, String message, Throwable e) {
    message = message.replace('{', '[');
    message = message.replace('}', ']');
    DfLogger.fatal(assoc, message, null, e);
  }

  public static void println(String message) {
    println(Trace.class, message);
  }

  private static void doInitTraceFlags() {
    try {

      DfLogger.getLogger("com.seldevia.debug").setLevel(Level.DEBUG);
      DfLogger.getLogger("com.seldevia.web").setLevel(Level.DEBUG);

      ResourceBundle resourceBundle = ResourceBundle.getBundle("com.seldevia.debug.TraceProp");
      for(Enumeration keys = resourceBundle.getKeys(); keys.hasMoreElements();) {
        String key = (String)keys.nextElement();
        String strValue = resourceBundle.getString(key);
        // Keys without a dot are skipped silently.
        int lastDot = key.lastIndexOf(".");
        if(lastDot != -1) {
          boolean flag = false;
          // Only "true", in any case, sets the flag; values such as "yes" or "1" give false.
          boolean fValue = strValue.equalsIgnoreCase("true");
          if(setTraceField(key.substring(0, lastDot), key.substring(lastDot + 1), fValue))
            Trace.println("Trace initialisation: " + key + " set to " + Boolean.valueOf(fValue).toString());
          else
            Trace.println("Trace initialisation: Unable to locate public static boolean trace field: " + key);
        }
      }

    } catch(MissingResourceException missingresourceexception) {
    }
  }

  public static java.util.Enumeration getTraceKeys() {
    ResourceBundle resourcebundle = null;

    // Unlike the loader thread, this method does not catch a missing bundle, so
    // MissingResourceException reaches the caller.
    resourcebundle = ResourceBundle.getBundle("com.seldevia.debug.TraceProp");

    return resourcebundle.getKeys();
  }

  public static boolean getTraceFieldValue(String fieldPath) {
    boolean value = false;

    int lastDot = fieldPath.lastIndexOf(".");
    // A path without a dot returns false and no reflection is attempted.
    if(lastDot != -1)
      value = getTraceFieldValue(fieldPath.substring(0, lastDot), fieldPath.substring(lastDot + 1));
    return value;
  }

  public static boolean getTraceFieldValue(String className, String fieldName) {
    boolean value = false;
    try {
      Class traceClass = Class.forName(className);
      Field field = traceClass.getField(fieldName);
      // A null target reads a static field; the caught lookup and access failures all give false.
      value = field.getBoolean(null);
    }
    catch(ClassNotFoundException ex) {
    }
    catch(NoSuchFieldException ex) {
    }
    catch(IllegalArgumentException ex) {
    }
    catch(IllegalAccessException ex) {
      return value;
    }
    catch(SecurityException ex) {
    }
    return value;
  }

  public static boolean setTraceField(String fieldPath, boolean value) {
    boolean isSet = false;
    int lastDot = fieldPath.lastIndexOf(".");
    if(lastDot != -1)
      isSet = setTraceField(fieldPath.substring(0, lastDot), fieldPath.substring(lastDot + 1), value);
    return isSet;
  }

  public static boolean setTraceField(String className, String fieldName, boolean value) {
    boolean isSet = false;
    try {
      Class traceClass = Class.forName(className);
      Field field = traceClass.getField(fieldName);
      field.setBoolean(null, value);
      isSet = true;
    }
    catch(ClassNotFoundException ex) {
    }
    catch(NoSuchFieldException ex) {
    }
    catch(IllegalAccessException illegalaccessexception) {
      // Other failures leave isSet false and are not reported.
      illegalaccessexception.printStackTrace();
    }
    return isSet;
  }

  public static void initTraceFlags() {
    if(!s_fIsInitialized) {
      // The flag is set before the thread starts, so later calls to initTraceFlags do nothing.
      s_fIsInitialized = true;
      // Flags load asynchronously, so code that runs right after class load may still see the
      // fields' default values.
      Thread thread = new Thread(new Runnable() {

        public void run() {
          Trace.doInitTraceFlags();
        }

      });
      // As a daemon, the loader does not keep the JVM alive.
      thread.setDaemon(true);
      thread.start();
    }
    return;
  }

  public static synchronized void suspendTracing() {
    if ( m_suspendedThreads == null ) {
      m_suspendedThreads = new HashMap(9);
    }
    String currentThreadName = Thread.currentThread().getName();
    // A repeated suspend stores a single entry, so one resumeTracing undoes any number of
    // suspends. Threads that share a name also share the muted state.
    m_suspendedThreads.put( currentThreadName, currentThreadName );
  }

  public static synchronized void resumeTracing() {
    if ( m_suspendedThreads == null ) {
      m_suspendedThreads = new HashMap(9);
    }
    String currentThreadName = Thread.currentThread().getName();
    m_suspendedThreads.remove( currentThreadName );
  }


  private static synchronized boolean isSuspended() {
    if ( m_suspendedThreads == null ) {
      m_suspendedThreads = new HashMap(9);
    }
    String currentThreadName = Thread.currentThread().getName();
    return( m_suspendedThreads.get(currentThreadName) != null );
  }

}
