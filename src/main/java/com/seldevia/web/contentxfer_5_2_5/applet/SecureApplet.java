/*
 * Runs a privileged operation in the browser and reports its outcome back to the server page. init
 * reads the control's parameters into fields, then calls initPermissions and initService; a
 * runtime failure of initService is held and surfaces in execute as if the operation had failed.
 * execute hands the applet to an ExecutionMgr chosen by class name, which calls executeImpl, and
 * routes the result or the failure message to postServerEvent. That method navigates the applet's
 * own frame to the action URL with the control handler named in the query.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.applet.util.SendToResultSink;
import com.seldevia.web.contentxfer_5_2_5.common.Base64;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferConstants;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;
import com.seldevia.web.contentxfer_5_2_5.common.URLEncoder;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base class of the privileged content transfer applets.
 *
 * <p>
 * The applet is set up by <code>init</code>: it reads the parameters rendered by the
 * secure applet control (<code>executionMgrClassName</code>, <code>locale</code>,
 * <code>successHandler</code>, <code>successHandlerArg</code>, <code>errorHandler</code>,
 * <code>errorHandlerArg</code>, <code>action</code>, <code>handler</code>,
 * <code>requestId</code>, <code>autoExecute</code>, <code>encodeResult</code>), collects
 * the privileges the subclass needs (<code>initPermissions</code>) and lets the subclass
 * read its own parameters (<code>initService</code>).
 * </p>
 * <p>
 * <code>execute</code> runs the operation (<code>executeImpl</code>) through the execution
 * manager of the client's VM, which first obtains the privileges. On success the success
 * handler of the control is called with the result as its argument; on failure the error
 * handler is called with the error message. With <code>autoExecute</code> (the default)
 * the operation runs when the applet starts.
 * </p>
 */
public abstract class SecureApplet extends Applet
{
   /**
    * Reads the parameters common to the secure applets, then those of the subclass.
    */
   public void init()
   {
      NLSContentXfer.setAppletMode(true);
      // The applet stays bound to NLSContentXfer only for the span of init (and, below, of
      // execute); each finally block unbinds it even when a step throws.
      NLSContentXfer.bindApplet(this);
      try
      {
         String strLocale = getParameter("locale");
         // An absent or empty locale leaves the client-side locale as it was.
         if (strLocale != null && strLocale.length() > 0)
            NLSContentXfer.setClientSideLocale(NLSContentXfer.createLocale(strLocale));

         m_strExecutionMgrClassName = getParameter("executionMgrClassName");
         // Without an explicit class name the manager is picked by the IS_MS_JVM flag.
         if (m_strExecutionMgrClassName == null || m_strExecutionMgrClassName.length() == 0)
         {
            m_strExecutionMgrClassName = ContentXferMgr.IS_MS_JVM
               ? IContentXferConstants.MICROSOFT_EXECUTION_MANAGER
               : IContentXferConstants.PLUGIN_EXECUTION_MANAGER;
         }

         m_strSuccessHandler = getParameter("successHandler");
         m_strSuccessHandlerArg = getParameter("successHandlerArg");
         m_strErrorHandler = getParameter("errorHandler");
         m_strErrorHandlerArg = getParameter("errorHandlerArg");
         m_strRequestId = getParameter("requestId");
         m_strControlHandler = getParameter("handler");
         m_strActionUrl = getParameter("action");

         String strAutoExecute = getParameter("autoExecute");
         // Boolean.valueOf is true only for "true" in any letter case, so "yes" sets false; an
         // absent or empty value keeps the default true.
         if (strAutoExecute != null && strAutoExecute.length() > 0)
            m_bAutoExecute = Boolean.valueOf(strAutoExecute).booleanValue();

         String strEncodeResult = getParameter("encodeResult");
         // Same parsing as autoExecute, but the default kept for an absent value is false.
         if (strEncodeResult != null && strEncodeResult.length() > 0)
            m_bEncodeResult = Boolean.valueOf(strEncodeResult).booleanValue();

         // Privileges are collected before initService; a failure here propagates out of init,
         // unlike a RuntimeException from initService.
         initPermissions();

         try
         {
            initService();
         }
         catch (RuntimeException e)
         {
            // reported when the operation is executed
            m_initException = e;
         }
      }
      finally
      {
         NLSContentXfer.unbindApplet(this);
      }
   }

   /**
    * Runs the operation when the applet starts, unless <code>autoExecute</code> is false
    * (the page then calls <code>execute</code>).
    */
   public void start()
   {
      if (m_bAutoExecute)
         execute();
   }

   /**
    * Runs the operation through the execution manager and calls the success or the error
    * handler of the control.
    *
    * @return the result of the operation, or null if it failed
    */
   public String execute()
   {
      String strResult = null;
      // Starting from the held init failure skips the execution manager entirely, so executeImpl
      // never runs after initService failed.
      Throwable error = m_initException;

      NLSContentXfer.bindApplet(this);
      try
      {
         if (error == null)
         {
            try
            {
               // Any Throwable, including a failure to create the manager, becomes the error
               // reported below.
               ExecutionMgr executionMgr = ExecutionMgrFactory.getInstance(m_strExecutionMgrClassName);
               strResult = executionMgr.execute(this);
            }
            catch (Throwable t)
            {
               error = t;
            }
         }

         if (error == null)
         {
            // With no success handler the result is only returned to the caller and nothing is
            // posted to the server.
            if (m_strSuccessHandler != null && m_strSuccessHandler.length() > 0)
            {
               String strValue = strResult;
               // Only the posted value is encoded; the caller still gets the raw result.
               if (m_bEncodeResult && strValue != null)
                  strValue = Base64.encode(strValue);
               postServerEvent(m_strSuccessHandler, m_strSuccessHandlerArg, strValue);
            }
         }
         else
         {
            error.printStackTrace();
            strResult = null;
            if (m_strErrorHandler != null && m_strErrorHandler.length() > 0)
               postServerEvent(m_strErrorHandler, m_strErrorHandlerArg, getFailureMessage(error));
         }
      }
      finally
      {
         // Also runs when postServerEvent throws its IllegalStateException, which then propagates
         // out of execute.
         NLSContentXfer.unbindApplet(this);
      }
      return strResult;
   }

   /**
    * Performs the operation of the applet; called by the execution manager once the
    * privileges are granted.
    *
    * @return the result handed to the success handler
    */
   protected abstract String executeImpl() throws Exception;

   /**
    * Names the privileges the applet needs, by <code>addPrivilege</code>. None by default.
    */
   protected void initPermissions()
   {
   }

   /**
    * Reads the parameters specific to the applet.
    */
   protected abstract void initService();

   /**
    * Adds a privilege (one of the <code>IAppletPrivileges</code> names) that the execution
    * manager obtains before running the operation.
    */
   protected void addPrivilege(String strPrivilege)
   {
      // Duplicates are skipped, so each privilege appears once, in the order of its first
      // addition.
      if (!m_vecRequiredPrivileges.contains(strPrivilege))
         m_vecRequiredPrivileges.addElement(strPrivilege);
   }

   /**
    * @return the names of the privileges the operation needs
    */
   public Vector getRequiredPrivileges()
   {
      // The field itself is returned, so changes by the caller are seen by this applet.
      return m_vecRequiredPrivileges;
   }

   /**
    * Sets the message reported to the error handler when the operation fails.
    */
   protected void setErrorMessage(String strErrorMessage)
   {
      // The text becomes the prefix of the failure reason in getFailureMessage; it counts only if
      // set before the failure is reported.
      m_strErrorMessage = strErrorMessage;
   }

   /**
    * Splits a parameter value into its parts.
    *
    * @param strParameters the value, e.g. "a,b,c"
    * @param strDelimiters the delimiter characters, e.g. ","
    * @return the non-empty parts, in order
    */
   protected Vector splitParameters(String strParameters, String strDelimiters)
   {
      Vector vecParameters = new Vector();
      if (strParameters != null)
      {
         // StringTokenizer skips runs of delimiters, so "a,,b" with "," gives "a" and "b"; a value
         // made only of delimiters gives an empty vector.
         StringTokenizer tokenizer = new StringTokenizer(strParameters, strDelimiters);
         while (tokenizer.hasMoreTokens())
            vecParameters.addElement(tokenizer.nextToken());
      }
      return vecParameters;
   }

   /**
    * Tests whether files can be written into a directory; a directory that does not exist
    * yet is created.
    */
   protected boolean canWriteDir(String strDir)
   {
      File dir = new File(strDir);
      // The result of mkdirs is not checked; the isDirectory test below decides, and a path naming
      // an existing file yields false.
      if (!dir.exists())
         dir.mkdirs();
      return dir.isDirectory() && dir.canWrite();
   }

   /**
    * Resolves the references to Java system properties in a path, written as
    * <code>${name}</code> (e.g. <code>${user.home}/Checkout</code>). A reference to an
    * unknown property is left as it is.
    *
    * @return the resolved path; null for null
    */
   protected String resolvePathVariables(String strPath)
   {
      if (strPath == null)
         return null;

      StringBuffer buffer = new StringBuffer();
      int nPos = 0;
      int nStart;
      // Example: "${user.home}/Checkout" with user.home set to "/home/u" finds the reference at 0
      // and its brace at 11, appends "" then "/home/u", resumes at 12 and appends "/Checkout",
      // giving "/home/u/Checkout".
      while ((nStart = strPath.indexOf("${", nPos)) != -1)
      {
         int nEnd = strPath.indexOf('}', nStart + 2);
         // An unterminated "${" ends the scan; the text from nPos on is then copied unchanged, so
         // "a${b" stays "a${b".
         if (nEnd == -1)
            break;
         String strValue = System.getProperty(strPath.substring(nStart + 2, nEnd));
         buffer.append(strPath.substring(nPos, nStart));
         // An unknown property keeps its reference text, so "${nope}/x" stays "${nope}/x".
         buffer.append(strValue != null ? strValue : strPath.substring(nStart, nEnd + 1));
         // Scanning resumes in the input after the brace, so a property value that itself contains
         // "${" is not resolved again.
         nPos = nEnd + 1;
      }
      buffer.append(strPath.substring(nPos));
      return buffer.toString();
   }

   /**
    * Makes sure that a server URL the applet is told to talk to points to the host the
    * applet was loaded from, so that the privileged applet cannot be used to send local
    * content elsewhere.
    *
    * @param strUrl an absolute URL
    * @return the URL
    * @exception IllegalArgumentException if the URL names another host
    */
   protected String verifyHostName(String strUrl)
   {
      String strHost;
      try
      {
         strHost = new URL(strUrl).getHost();
      }
      catch (MalformedURLException e)
      {
         throw new IllegalArgumentException(strUrl);
      }
      String strCodeBaseHost = getCodeBase().getHost();
      // Host names are compared without case; a different scheme or port on the same host passes.
      if (!strHost.equalsIgnoreCase(strCodeBaseHost))
         throw new IllegalArgumentException("The applet may only connect to " + strCodeBaseHost + ", not to " + strHost);
      return strUrl;
   }

   /**
    * @return the client platform: "windows", "macx" (Mac OS X), "mac9" (older Mac OS) or "unix"
    */
   protected String getCurrentPlatform()
   {
      // Checked in this order, so a client flagged both IS_MAC_OSX_CLIENT and IS_MAC_CLIENT
      // reports "macx".
      if (ContentXferMgr.IS_WINDOWS_CLIENT)
         return "windows";
      if (ContentXferMgr.IS_MAC_OSX_CLIENT)
         return "macx";
      if (ContentXferMgr.IS_MAC_CLIENT)
         return "mac9";
      return "unix";
   }

   /**
    * Sends data to the result sink servlet, which keeps it in the session under the name of
    * the applet control (<code>RSLT_KEY</code>), where the control picks it up.
    */
   protected void sendDataToSink(Object data) throws IOException, ClassNotFoundException
   {
      SendToResultSink sink = new SendToResultSink(this);
      sink.setData(data);
      sink.setCompression(true);
      sink.sendDataToSink();
   }

   /**
    * @return the message for the error handler: the message set by the subclass followed by
    *         the reason of the failure
    */
   private String getFailureMessage(Throwable error)
   {
      // Example: new IOException() has no message, so the reason is its toString
      // "java.io.IOException"; with an error message of "Checkout failed" the result is "Checkout
      // failed java.io.IOException".
      String strReason = error.getMessage();
      if (strReason == null || strReason.length() == 0)
         strReason = error.toString();
      if (m_strErrorMessage == null || m_strErrorMessage.length() == 0)
         return strReason;
      return m_strErrorMessage + " " + strReason;
   }

   /**
    * Calls an event handler of the control on the server by loading the form URL with the
    * handler in the page.
    */
   private void postServerEvent(String strMethod, String strParameterName, String strParameterValue)
   {
      // Checked before any URL work, so a page that omits these parameters fails on the first
      // handler call, success or error.
      if (m_strRequestId == null || m_strControlHandler == null || m_strActionUrl == null)
         throw new IllegalStateException("The requestId, handler and action parameters are needed to call " + strMethod);

      String strActionUrl = m_strActionUrl;
      try
      {
         // A relative action is made host-absolute and resolved against the code base, e.g.
         // "app/page" becomes "/app/page" on the code base host.
         if (!strActionUrl.startsWith("http:") && !strActionUrl.startsWith("https:"))
         {
            if (strActionUrl.charAt(0) != '/')
               strActionUrl = "/" + strActionUrl;
            strActionUrl = new URL(getCodeBase(), strActionUrl).toExternalForm();
         }
         // Absolute actions are host-checked too; a resolved relative one always shares the code
         // base host.
         strActionUrl = verifyHostName(strActionUrl);
      }
      catch (MalformedURLException e)
      {
         throw new IllegalStateException(e.getMessage());
      }

      int i = strActionUrl.indexOf('?');
      if (i != -1)
         strActionUrl = strActionUrl.substring(0, i);

      StringBuffer buffer = new StringBuffer(strActionUrl);
      String strSessionId = getParameter(IContentXferConstants.PARAM_SESSION_ID);
      // The session id goes in as a path parameter before the "?", the URL-rewriting form servlet
      // containers read.
      if (strSessionId != null && strSessionId.length() > 0)
         buffer.append(";jsessionid=").append(strSessionId);
      buffer.append("?__dmfRequestId=").append(URLEncoder.encode(m_strRequestId));
      buffer.append("&__dmfHandler=").append(URLEncoder.encode(m_strControlHandler));
      buffer.append("&__dmfAction=").append(URLEncoder.encode(strMethod));
      buffer.append("&__dmfHandlerArgs=");
      // Name and value are joined and encoded as one argument; with no name or a null value the
      // argument is left empty.
      if (strParameterName != null && strParameterName.length() > 0 && strParameterValue != null)
         buffer.append(URLEncoder.encode(strParameterName + "=" + strParameterValue));
      // The current time makes every event URL distinct, even for repeated calls with the same
      // handler and argument.
      buffer.append("&Reload=").append(System.currentTimeMillis());

      try
      {
         // "_self" loads the URL into the frame that holds the applet, so the server's response
         // replaces the current page.
         getAppletContext().showDocument(new URL(buffer.toString()), "_self");
      }
      catch (MalformedURLException e)
      {
         throw new IllegalStateException(e.getMessage());
      }
   }

   /**
    * Filled by addPrivilege during initPermissions and handed out by getRequiredPrivileges.
    */
   private Vector m_vecRequiredPrivileges = new Vector();

   private String m_strErrorMessage = null;

   private String m_strExecutionMgrClassName = null;

   private String m_strSuccessHandler = null;
   private String m_strSuccessHandlerArg = null;
   private String m_strErrorHandler = null;
   private String m_strErrorHandlerArg = null;

   private String m_strRequestId = null;
   private String m_strControlHandler = null;
   private String m_strActionUrl = null;

   /**
    * Default when the autoExecute parameter is absent or empty: start runs the operation.
    */
   private boolean m_bAutoExecute = true;
   /**
    * Default when encodeResult is absent or empty: the result is posted as it is.
    */
   private boolean m_bEncodeResult = false;

   /** A failure of initService, reported when the operation is executed. */
   private RuntimeException m_initException = null;
}
