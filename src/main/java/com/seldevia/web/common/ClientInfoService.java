/*
 * Hands out per-session ClientInfo and ClientSupport objects whose classes are fixed once, at
 * class load, from this class's resource bundle. When a key is missing or empty, the plain
 * ClientInfo and ClientSupport classes are used. Each getter looks in SessionState for a
 * TransientObjectWrapper and builds a fresh instance when none is usable. bindHttpRequest parses
 * the client details from a request until the info is marked initialized. toPlatform and toBrowser
 * turn a constant's name into the matching public static field of the info class.
 */
package com.seldevia.web.common;

import com.seldevia.web.failover.TransientObjectWrapper;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Wrapper used for all client information.
 */
public class ClientInfoService
{
  private static final String SERVICE_INSTANCE_KEY = ClientInfoService.class.getName() + ".SERVICE_INSTANCE_KEY";

  /**
   * Set once by the static block; the class must produce objects castable to ClientInfo or getInfo
   * fails with ClassCastException.
   */
  private static Class s_serviceImplClass;

  private static final String CLIENT_SUPPORT_INSTANCE_KEY = ClientInfoService.class.getName() + ".CLIENT_SUPPORT_INSTANCE_KEY";

  private static Class s_clientSupportImplClass;

  static
  {
    // load resource bundle
    ResourceBundle resourceBundle = ResourceBundle.getBundle(ClientInfoService.class.getName());

    // load service classes
    String strInfoClass = null;
    String strSupportClass = null;

    // Both keys are read in one try, so a missing "clientInfoClass" skips reading
    // "clientSupportClass" and both fall back to their defaults.
    try
    {
      strInfoClass = resourceBundle.getString("clientInfoClass");
      strSupportClass = resourceBundle.getString("clientSupportClass");
    }
    catch(MissingResourceException mre)
    {
    }

    // An empty class name is treated the same as a missing one.
    if (null != strInfoClass && strInfoClass.length() > 0)
    {
      try
      {
        s_serviceImplClass = Class.forName(strInfoClass);
      }
      catch (ClassNotFoundException cnfe)
      {
        // A class-name failure here aborts class initialization, so this class cannot be used at
        // all.
        throw new WrapperRuntimeException("Failed to locate client info service class", cnfe);
      }
    }
    else
    {
      // default is ClientInfo
      s_serviceImplClass = ClientInfo.class;
    }

    if (strSupportClass != null && strSupportClass.length() > 0)
    {
      try
      {
        s_clientSupportImplClass = Class.forName(strSupportClass);
      }
      catch(ClassNotFoundException cnfe)
      {
        throw new WrapperRuntimeException("Failed to locate client support service class", cnfe);
      }
    }
    else
    {
      // default is ClientSupport
      s_clientSupportImplClass = ClientSupport.class;
    }
  }

  /**
   * Parses only while uninitialized. ClientInfo.initialize returns without setting the flag when
   * the User-Agent is missing or empty, so the next bound request tries again.
   */
  public static void bindHttpRequest(HttpServletRequest servletRequest)
  {
    ClientInfo clientInfo = getInfo();
    if (!clientInfo.isInitialized())
      clientInfo.initialize(servletRequest);
  }

  /**
   * Does nothing; nothing is held per request.
   */
  public static void releaseHttpRequest(HttpServletRequest servletRequest)
  {
  }

  public static ClientInfo getInfo()
  {
    Object stored = SessionState.getAttribute(SERVICE_INSTANCE_KEY);
    ClientInfo ser = null;
    // A missing attribute, a non-wrapper value or a wrapper whose get returns null all lead to a
    // new instance that replaces the attribute.
    if ((stored instanceof TransientObjectWrapper))
    {
      ser = (ClientInfo)((TransientObjectWrapper)stored).get();
    }
    if (null == ser)
    {
      try
      {
        // Uses the configured class's no-arg constructor.
        ser = (ClientInfo)s_serviceImplClass.newInstance();
        SessionState.setAttribute(SERVICE_INSTANCE_KEY, new TransientObjectWrapper(ser));
      }
      catch (InstantiationException ie)
      {
        throw new WrapperRuntimeException("Failed to create client info service object, InstantiationException ", ie);
      }
      catch (IllegalAccessException ie)
      {
        throw new WrapperRuntimeException("Failed to create client info service object, IllegalAccessException ", ie);
      }
    }
    return ser;
  }

  /**
   * Same lookup-or-create steps as getInfo, under its own session key and class.
   */
  public static ClientSupport getClientSupport()
  {
    Object stored = SessionState.getAttribute(CLIENT_SUPPORT_INSTANCE_KEY);
    ClientSupport ser = null;
    if (stored instanceof TransientObjectWrapper)
    {
      ser = (ClientSupport)((TransientObjectWrapper)stored).get();
    }
    if (null == ser)
    {
      try
      {
        ser = (ClientSupport)s_clientSupportImplClass.newInstance();
        SessionState.setAttribute(CLIENT_SUPPORT_INSTANCE_KEY, new TransientObjectWrapper(ser));
      }
      catch (InstantiationException ie)
      {
        throw new WrapperRuntimeException("Failed to create client support service object, InstantiationException ", ie);
      }
      catch (IllegalAccessException ie)
      {
        throw new WrapperRuntimeException("Failed to create client support service object, IllegalAccessException ", ie);
      }
    }
    return ser;
  }

  /**
   * Example: "WIN" gives ClientInfo.WIN. An unknown name or a field of another type gives null.
   */
  public static ClientInfo.Platform toPlatform(String platform){
    Object o = getClientInfoFieldValue(platform);
    return o instanceof ClientInfo.Platform ? (ClientInfo.Platform) o : null;
  }
  
  public static ClientInfo.Browser toBrowser(String browser){
    Object o = getClientInfoFieldValue(browser);
    return o instanceof ClientInfo.Browser ? (ClientInfo.Browser) o : null;
  }

  /**
   * getField also finds inherited public fields, so a configured subclass still exposes
   * ClientInfo's constants. Lookup failures are swallowed and give null.
   */
  private static Object getClientInfoFieldValue(String fieldName) {
    Object fieldValue = null;
    try
    {
      fieldValue = s_serviceImplClass.getField(fieldName).get(null);
    }
    catch (IllegalArgumentException iae)
    {
    } catch (IllegalAccessException e) {
    } catch (NoSuchFieldException e) {
    }

    return fieldValue;
  }
}
