package com.seldevia.web.contentxfer.control;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

/**
 * This class represents a secure applet.
 */
public class SecureApplet extends DmApplet
{
   // to be used to create default value for registryLocationUNIX
    private static final String EXPORT_APPLET_REGISTRY_LOCATION_UNIX
        = "application.contentxfer.client.registrylocationunix";

   /**
    * Constructor
    */
   public SecureApplet()
   {
      super();

      // The registry location is read from configuration at construction, so each new applet
      // starts with the configured default, which a later setter can replace.
      IConfigLookup configlookup = ConfigService.getConfigLookup();
      Context context = new Context();

      // initialize registry location from configuration
      setRegistryLocationUNIX(configlookup.lookupString(
          EXPORT_APPLET_REGISTRY_LOCATION_UNIX, context));
   }

   public String getLocale()
   {
      return m_strLocale;
   }

   public void setLocale(String strLocale)
   {
      m_strLocale = strLocale;
   }

   /**
    * gets the execution manager class name string
    * @return string
    */
   public String getExecutionMgrClassName()
   {
      return m_strExecutionMgrClassName;
   }

   /**
    * sets the execution manager class name string
    * @param strExecutionMgrClassName
    */
   public void setExecutionMgrClassName(String strExecutionMgrClassName)
   {
      m_strExecutionMgrClassName = strExecutionMgrClassName;
   }

   /**
    * gets the name of the success handler.
    * @return Handler name.
    */
   public String getSuccessHandler()
   {
      return m_strSuccessHandler;
   }

   /**
    * Sets the name of the success handler.
    * @param strSuccessHandler
    */
   public void setSuccessHandler(String strSuccessHandler)
   {
      m_strSuccessHandler = strSuccessHandler;
   }

   /**
    * gets the success handler arg.
    * @return arg
    */
   public String getSuccessHandlerArg()
   {
      return m_strSuccessHandlerArg;
   }

   /**
    * sets the success handler arg.
    * @param strSuccessHandlerArg
    */
   public void setSuccessHandlerArg(String strSuccessHandlerArg)
   {
      m_strSuccessHandlerArg = strSuccessHandlerArg;
   }

   /**
    * get the name of the error handler.
    * @return name of the error handler
    */
   public String getErrorHandler()
   {
      return m_strErrorHandler;
   }

   /**
    * set the name of the error handler.
    * @param strErrorHandler
    */
   public void setErrorHandler(String strErrorHandler)
   {
      m_strErrorHandler = strErrorHandler;
   }

   /**
    * get the error handler arg.
    * @return error handler arg
    */
   public String getErrorHandlerArg()
   {
      return m_strErrorHandlerArg;
   }

   /**
    * sets the error handler arg.
    * @param strErrorHandlerArg
    */
   public void setErrorHandlerArg(String strErrorHandlerArg)
   {
       m_strErrorHandlerArg = strErrorHandlerArg;
   }

   /**
    * Indicates whether the applet automatically executes server operations.
    * @return Whether the applet automatically executes server operations.
    */
   public String getAutoExecute()
   {
      return m_strAutoExecute;
   }

   /**
    * Sets whether the applet automatically executes server operations.
    * @param strAutoExecute Whether the applet automatically executes server operations.
    */
   public void setAutoExecute(String strAutoExecute)
   {
       m_strAutoExecute = strAutoExecute;
   }

   /**
    * Sets whether the applet result should be encoded using Base64.
    * @param encode true if the applet result should be encoded.
    */
   public void setEncodeResult(boolean encode)
   {
      m_bEncodeResult = encode;
   }

   /**
    * This flag is only stored here; nothing in this class encodes the result.
    */
   public boolean isEncodeResult()
   {
      return m_bEncodeResult;
   }

   /**
    * This method returns the result that was stored in the session state
    * for this applet, or null if there was none.
    * @return the result object.
    */
   public Object getResult()
   {

      // Holds only what the last updateStateFromRequest took from the session.
      return m_result;
   }

   public String getRegistryLocationUNIX()
   {
      return m_strRegistryLocationUNIX;
   }

   public void setRegistryLocationUNIX(String strRegistryLocationUNIX)
   {
      m_strRegistryLocationUNIX = strRegistryLocationUNIX;
   }

   /**
    * Updates state from request. Picks up the result stored in the session state
    * under this element's name and removes it from the session.
    */
   protected void updateStateFromRequest()
   {
      super.updateStateFromRequest();

      //  Determine if the result was set.
      String attrib = getElementName();

      // The result is stored in the session under this element's name and is consumed once:
      // removing it means a later request sees null unless a new result is stored.
      Object ao = SessionState.getAttribute(attrib);

      if (ao != null)
        SessionState.removeAttribute(attrib);
      // Assigned even when null, so a result from an earlier request does not linger on the
      // control.
      m_result = ao;
   }

   /**
    * holds the properties for the Secure applet
    */
   private String m_strLocale = null;

   private String m_strExecutionMgrClassName = null;

   private String m_strSuccessHandler = null;

   private String m_strSuccessHandlerArg = null;

   private String m_strErrorHandler = null;

   private String m_strErrorHandlerArg = null;

   private String m_strAutoExecute = null;

   private String m_strRegistryLocationUNIX;

   // indicate if the applet result should be encoded using Base64
   private boolean m_bEncodeResult = false;

   // the result taken from the session state; null if none was set
   private Object m_result = null;

}
