/*
 * A JSP tag that opens a web form and writes the head of its page. Each doStartTag creates the
 * form processor whose class the static block looked up in a resource bundle, then asks it to open
 * the form using the tag's form class, NLS class and validation flag. The answer is kept for
 * doEndTag, which skips the rest of the page when it was false. When the form is processed, the
 * tag writes test-recording scripts and trace comments. Unless the request is an included one, it
 * also writes the virtual root, the stylesheets and scripts from WebformIncludes, and the playback
 * and inspection scripts. The form and the form request are read from request-scope attributes
 * after openForm returns.
 */
package com.seldevia.web.form;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.BodyControlTagSupport;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * This tag is the start tag of the webform tag package library.
 * Each form must have it as the start tag.
 * 
 * There are two optional attributes  -- "formclass" and
 * "nlsclass", which designates the form java class and NLS java class.
 * The values of them must contain the full package path.
 * 
 */
public class WebformTag extends BodyControlTagSupport implements IParams
{
// --------------------- CLASS VARIABLES ----------------------------------

   private String m_strFormclass = null;

   /**
    * Set by both setNlsclass and setNlsbundle; whichever of them runs last wins.
    */
   private String m_strNlsclass = null;

   /**
    * Passed to openForm as is; setValidation with null leaves it unchanged.
    */
   private Boolean m_bValidation = Boolean.TRUE;

   // Cached Form object for getForm(). See below.
   private Form m_form = null;

   /**
    * Holds the result of openForm and is read by doEndTag to choose between EVAL_PAGE and
    * SKIP_PAGE.
    */
   private boolean m_bProcessJsp = true;

   /**
    * Names the bundle whose formProcessorClass key holds the FormProcessor implementation.
    */
   private final static String FORMPROCESSOR_PROP = "com.seldevia.web.form.FormProcessorProp";

   private static Class s_clFormProcessor;
   /**
    * The class is resolved once per class load, using the locale current at that moment. If the
    * class is missing, class initialization fails with a WrapperRuntimeException.
    */
   static
   {
      try
      {
         s_clFormProcessor = Class.forName(ResourceBundle.getBundle(FORMPROCESSOR_PROP,
               LocaleService.getLocale()).getString("formProcessorClass"));
      }
      catch (ClassNotFoundException Ec)
      {
         throw new WrapperRuntimeException("Failed to initialize form processor class", Ec);
      }
   }

// ---------------- ACCESSOR METHODS DEFINITION ---------------------------

   /**
    * Sets formclass attribute (must be a fully qualified Java class name in
    * the class path). For example, "iidsearch.Query".
    * 
    * @param p_strFormClass Name of the IForm implementation
    */
   public void setFormclass(String p_strFormClass)
   {
      m_strFormclass = p_strFormClass;
   }

   /**
    * Sets nlsclass attribute (must be a fully qualified Java class name in the
    * class path).
    * 
    * @param p_strNlsClass Name of the NLS class
    */
   public void setNlsclass(String p_strNlsClass)
   {
      m_strNlsclass = p_strNlsClass;
   }

   /**
    * Sets nlsbundle attribute (must be a fully qualified Java class name in the
    * class path). Identical to nlsclass.
    * 
    * @param p_strNlsBundle Name of the NLS class
    */
   public void setNlsbundle(String p_strNlsBundle)
   {
      m_strNlsclass = p_strNlsBundle;
   }

   /**
    * Sets validation attribute (value may be "true" or "false". This is a
    * design time flag accessible from an underlying Form class (i.e. the
    * IForm. No functionality is built
    * in the software base.).
    * 
    * @param p_strValidation "true" or "false"
    */
   public void setValidation(String p_strValidation) throws JspTagException
   {
      // Only "true" or "false", in any letter case, are accepted; any other non-null value raises
      // JspTagException.
      if (p_strValidation != null)
      {
         if (p_strValidation.equalsIgnoreCase("true"))
            m_bValidation = Boolean.TRUE;
         else if (p_strValidation.equalsIgnoreCase("false"))
            m_bValidation = Boolean.FALSE;
         else
            throw new JspTagException("There is a typo in attribute -- Validation");
      }
   }

// ----------------------- PUBLIC METHODS DEFINITION -------------------------

   /**
    * Called by JSP Compiler to indicate the start of the tag. The doStartTag()
    * method looks up the correct form implementation and asks it to open.
    * 
    * @throws JspTagException If a fatal error occurs.
    * @return EVAL_BODY_INCLUDE.
    */
   @Override
   public int doStartTag() throws JspTagException
   {
      if (Trace.FORMTAG)
         Trace.println("Begin WebformTag.doStartTag");

      // Clears the cached form because one tag instance can serve more than one use; getForm
      // reloads it from request scope.
      m_form = null;

      try
      {
         // A new processor instance is created on every start tag. openForm decides whether this
         // form and the rest of the page are rendered.
         m_bProcessJsp = ((FormProcessor) s_clFormProcessor.newInstance()).openForm(pageContext, m_strFormclass,
               m_strNlsclass, m_bValidation);

         if (m_bProcessJsp)
         {
            JspWriter out = pageContext.getOut();

            // The form request is read from request scope only after openForm has run.
            FormRequest request = (FormRequest) pageContext.getAttribute("__dmfFormRequest",
                  PageContext.REQUEST_SCOPE);

            // Recording scripts and trace comments are written even for forms in the included
            // session state.
            renderTestCaseRecordingJS(request, out);

            //
            // Generate HTML trace comments for the form, if specified.
            //
            renderFormTrace(request, out);

            // In the included session state the paths, styles, scripts and test hooks are all
            // omitted.
            if (request.getSessionState() != FormRequest.INCLUDED_STATE)
            {
               // The playback script precedes the script includes, so its window.onerror handler
               // is already installed when the included scripts run.
               renderTestCasePlaybackJS(out);
               HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
               String contextPath = req.getContextPath();

               //
               // Output the application path, which is used to decide where
               // to load scripts from.
               //
               StringBuffer pathBuf = new StringBuffer(128);
               // For example, a context path of /app yields var g_virtualRoot = "/app"; inside an
               // inline script.
               pathBuf.append("<script type=\"text/javascript\">var g_virtualRoot = \"").append(contextPath).append(
                     "\";</script>\n");
               out.println(pathBuf.toString());

               //
               // Emit stylesheet includes.
               //
               out.println(WebformIncludes.renderStyleSheetIncludes(pageContext));

               //
               // Emit script includes.
               //
               out.println(WebformIncludes.renderScriptIncludes(pageContext));

               //
               // Renders globals flagging testing mode.
               //
               renderTestingFlagJS(out);
               // The emitted code calls registerClientEventHandler and getTopLevelWnd, which this
               // class does not define, so these calls stay after the script includes.
               renderTestCasePlaybackHandlerRegistrationJS(out);
               renderInspectionModeJS(out);
            }

            if (Trace.FORMPROCESSOR)
               Trace.println("--------");
         }
         else
         {
            // When the form is not processed, an active recorder is still told of the tag start,
            // with false instead of the true passed on the processed path.
            if (TestStepRecorder.isRecording())
            {
               FormRequest request = (FormRequest) pageContext.getAttribute("__dmfFormRequest",
                     PageContext.REQUEST_SCOPE);
               TestStepRecorder.getInstance().onWebformTagStart(pageContext, request, false);
            }
         }
      }
      catch (WrapperRuntimeException Ex)
      {
         // Runtime wrappers pass through unchanged. Checked exceptions from writing output or from
         // instantiating the processor are wrapped in TagException.
         throw Ex;
      }
      catch (IOException Ex)
      {
         throw new TagException(Ex);
      }
      catch (IllegalAccessException Ex)
      {
         throw new TagException(Ex);
      }
      catch (InstantiationException Ex)
      {
         throw new TagException(Ex);
      }

      if (Trace.FORMTAG)
         Trace.println("End WebformTag.doStartTag");

      // The body is included whenever no exception is thrown; whether the rest of the page is
      // skipped is decided only in doEndTag.
      return EVAL_BODY_INCLUDE;
   }

   /**
    * Each info entry becomes one HTML comment line, with a blank line before and after the group;
    * a null list writes nothing. The buffer is reset for each entry rather than reallocated.
    */
   private void renderFormTrace(FormRequest request, JspWriter out) throws IOException
   {
      if (Trace.FORMINFOCOMMENTS)
      {
         List infos = request.getForm().getInfo();

         if (infos != null)
         {
            out.println();
            Iterator iter = infos.iterator();
            StringBuffer buf = new StringBuffer(256);

            while (iter.hasNext())
            {
               buf.setLength(0);
               buf.append("<!-- ").append(iter.next()).append(" -->");

               out.println(buf.toString());
            }

            out.println();
         }
      }
   }

   /**
    * Defines the recording functions once per request, guarded by a request-scope attribute, but
    * notifies the recorder on every form tag in that request.
    */
   private void renderTestCaseRecordingJS(FormRequest request, JspWriter out) throws IOException
   {
      if (TestStepRecorder.isRecording())
      {
         //  Render the test recording script only once per request.
         Boolean doRender = (Boolean) pageContext.getAttribute("initTestCaseRecording",
               javax.servlet.jsp.PageContext.REQUEST_SCOPE);

         TestStepRecorder stepRecorder = TestStepRecorder.getInstance();

         if (doRender == null)
         {
            pageContext.setAttribute("initTestCaseRecording", Boolean.TRUE, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
            // For example, a form with id f1 gets
            // /testcasedriver?action=storeClientEvent&componentId=f1, which is then passed through
            // Form.makeUrl.
            String clientEventUrl = "/testcasedriver" + "?action=" + "storeClientEvent"
                  + "&componentId=" + request.getForm().getId();
            clientEventUrl = Form.makeUrl(pageContext.getRequest(), clientEventUrl);
            // The start and stop URLs each call generateInvoker separately, and both values are
            // fixed into the page when it is rendered.
            String startRecordingTransactionUrl = "/testcasedriver" + "?action="
                  + "startRecordingTransaction" + "&invoker="
                  + stepRecorder.getTransactionManager().generateInvoker();
            startRecordingTransactionUrl = Form.makeUrl(pageContext.getRequest(), startRecordingTransactionUrl);
            String stopRecordingTransactionUrl = "/testcasedriver" + "?action="
                  + "stopRecordingTransaction" + "&invoker="
                  + stepRecorder.getTransactionManager().generateInvoker();
            stopRecordingTransactionUrl = Form.makeUrl(pageContext.getRequest(), stopRecordingTransactionUrl);
            StringBuffer buff = new StringBuffer(128);
            buff.append("<script type=\"text/javascript\">\n");
            // 
            // recordClientEvent
            //
            buff.append("function recordClientEvent(testId, eventName, eventArgs)");
            buff.append("{");
            buff.append("   var compUrl = '").append(clientEventUrl).append("';");
            buff.append("   var url = compUrl + '&testId=' + escape(testId)");
            buff.append(" + '&eventName=' + escape(eventName)");
            buff.append(" + '&eventArgs=' + escape(eventArgs);");
            buff.append("   postAJAXEvent(url, false);");
            buff.append("}");
            //
            // startRecordingTransaction
            //
            buff.append("function startRecordingTransaction(name)");
            buff.append("{");
            // Resetting the flag here means the matching stopRecordingTransaction posts its
            // request, unless isSafeCallInvoked reports true by the time it runs.
            buff.append("   resetIsSafeCallInvoked();");
            buff.append("   var compUrl = '").append(startRecordingTransactionUrl).append("';");
            buff.append("   var url = compUrl + '&name=' + name;");
            buff.append("   postAJAXEvent(url, false);");
            buff.append("}");
            //
            // stopRecordingTransaction
            //
            buff.append("function stopRecordingTransaction(name)");
            buff.append("{");
            buff.append("   if (!isSafeCallInvoked())");
            buff.append("   {");
            buff.append("      var compUrl = '").append(stopRecordingTransactionUrl).append("';");
            buff.append("      var url = compUrl + '&name=' + name;");
            buff.append("      postAJAXEvent(url, false);");
            buff.append("   };");
            buff.append("}");
            //
            // resumeTestEvents
            //
            buff.append("function resumeTestEvents()");
            buff.append("{");
            buff.append("   resetIsSafeCallInvoked();");
            // Closes the pauseRecording transaction opened by suspendTestEvents, then records a
            // deferEvents client event with null test id and arguments.
            buff.append("   stopRecordingTransaction('pauseRecording');");
            buff.append("   recordClientEvent(null, 'deferEvents', null);");
            buff.append("}");
            //
            // suspendTestEvents
            //
            buff.append("function suspendTestEvents()");
            buff.append("{");
            buff.append("   startRecordingTransaction('pauseRecording');");
            buff.append("}");
            //
            // clientSideTestHook
            //
            buff.append("function clientSideTestHook()");
            buff.append("{");
            buff.append("}");
            buff.append("</script>");
            out.println(buff.toString());

         }
         // Called with true here, on every recording form tag, whether or not the functions above
         // were written in this call.
         stepRecorder.onWebformTagStart(pageContext, request, true);
      }

   }

   //---------------------------------------------------------------------
   // Render javascript for 
   // 1) test error handling for code during the init phase
   // 2) test case playback handling in general
   //---------------------------------------------------------------------
   private void renderTestCasePlaybackJS(JspWriter out) throws IOException
   {

      // The failure handlers, the alert override and the suspend and resume functions are written
      // only while a test case is being played back.
      if (TestCaseDriver.inService())
      {
         ServletRequest servletRequest = pageContext.getRequest();
         String javascriptErrorUrl = Form.makeUrl(servletRequest, "/testcasedriver?action="
               + "createJavascriptErrorAction");
         String clientSideFailureUrl = Form.makeUrl(servletRequest, "/testcasedriver?action="
               + "createClientSideFailureAction");
         StringBuffer buff = new StringBuffer();
         buff.append("<script type=\"text/javascript\">\n");

         //
         // client side error handling
         //

         // error strings
         buff.append("var errorStrings = '';\n");

         // error handler
         buff.append("function wdkTestAutomationJavascriptErrorHandler(description,page,line)\n");
         buff.append("{\n");
         // Both entry points share _clientSideFailureHandler. The last argument marks a JavaScript
         // error: it is true here and false in the client-side failure handler.
         buff.append("_clientSideFailureHandler('").append(javascriptErrorUrl).append("',description,page,line,true);");
         buff.append("}\n");

         buff.append("function wdkTestAutomationClientSideFailureHandler(description,page,line)\n");
         buff.append("{\n");
         buff.append("_clientSideFailureHandler('").append(clientSideFailureUrl).append(
               "',description,page,line,false);");
         buff.append("}\n");

         // The two variants differ only for JavaScript errors. In this variant every failure sends
         // the top window to the failure URL with the accumulated errors. In the other variant,
         // JavaScript errors are traced, window.noJavascriptError is cleared and the errors are
         // posted by AJAX while the page stays.
         if (!TestCaseProcessor.getInstance().abortRunOnJavascriptError())
         {
            //
            // client side failure handler
            // on client side failures: log errors, but don't abort test
            //
            // _clientSideFailureHandler
            buff.append("function _clientSideFailureHandler(url,description,page,line)\n");
            buff.append("{\n");
            buff.append("var errorString = ");
            buff.append("\"Line \" + line + \" of \" + page + \" resulted in '\" + description + \"'\";\n");
            buff.append("errorString = escape(errorString);\n");
            buff.append("errorStrings += errorString + '::' ;\n");
            buff.append("getTopLevelWndForApplication().getTopLevelWnd().location = url");
            buff.append(" + '&' + '").append("clientSideFailure").append("=' + errorStrings;\n");
            buff.append("if (window.isModalPopup())");
            buff.append("{");
            buff.append("   fireClientEvent('closeAllModalDialogs');");
            buff.append("}");
            buff.append("return true;\n");
            buff.append("}\n");

         }
         else
         {
            //
            // client side failure handler
            // on client side failures: log errors, abort test
            //
            buff.append("function _clientSideFailureHandler(url,description,page,line,isJavascriptError)\n");
            buff.append("{\n");
            buff.append("var errorString = ");
            buff.append("\"Line \" + line + \" of \" + page + \" resulted in '\" + description + \"'\";\n");
            buff.append("errorString = escape(errorString);\n");
            buff.append("errorStrings += errorString + '::' ;\n");

            buff.append("if(isJavascriptError)");
            buff.append("{");
            buff.append("Trace_println(errorStrings);\n");
            buff.append("window.noJavascriptError = false;\n");
            buff.append("postAJAXEvent('").append(javascriptErrorUrl).append("'");
            // Here errorStrings is escaped a second time, on top of the per-entry escape; the
            // navigating branches append it without that second escape.
            buff.append(" + '&").append("clientSideFailure").append("=' + escape(errorStrings), false);\n");

            buff.append("return true;\n");
            buff.append("}");
            buff.append("else");
            buff.append("{");

            buff.append("getTopLevelWndForApplication().getTopLevelWnd().location = url");
            buff.append(" + '&' + '").append("clientSideFailure").append("=' + errorStrings;\n");
            buff.append("if (window.isModalPopup())");
            buff.append("{");
            buff.append("   fireClientEvent('closeAllModalDialogs');");
            buff.append("}");
            buff.append("return true;\n");
            buff.append("}");
            buff.append("}\n");
         }

         // Installs the JavaScript error entry point for the whole window, so uncaught script
         // errors reach the test driver.
         buff.append("window.onerror = wdkTestAutomationJavascriptErrorHandler;\n");

         //
         // trace using alerts
         //
         String alertUrl = Form.makeUrl(servletRequest, "/testcasedriver?action="
               + "traceClientMessage");
         // Replaces the browser's alert for this page: the message is escaped and posted to the
         // traceClientMessage action instead of opening a dialog.
         buff.append("function alert(message)\n");
         buff.append("{\n");
         buff.append("   var compUrl = '").append(alertUrl).append("';");
         buff.append("   var url = compUrl + '&message=' + escape(message);");
         buff.append("   postAJAXEvent(url, false);");
         buff.append("}\n");

         //
         // test Automation suspend/resume handlers
         //
         String pausePlaybackUrl = Form.makeUrl(servletRequest, "/testcasedriver?action="
               + "pausePlayback");

         // suspend
         buff.append("function suspendTestEvents()");
         buff.append("{");
         // Suspend and resume post the same pausePlayback action, with pause=true or pause=false
         // respectively.
         buff.append("   var compUrl = '").append(pausePlaybackUrl).append("';");
         buff.append("   var url = compUrl + '&pause=true';");
         buff.append("   postAJAXEvent(url, false);");
         buff.append("}");

         // resume
         buff.append("function resumeTestEvents()\n");
         buff.append("{\n");
         buff.append("   var compUrl = '").append(pausePlaybackUrl).append("';");
         buff.append("   var url = compUrl + '&pause=false';");
         buff.append("   postAJAXEvent(url, false);");
         // Deferred client events on the top window are cleared before they run, so they run once
         // even if running them triggers another resume.
         buff.append("   if (getTopLevelWnd().deferredClientEvents)\n");
         buff.append("   {\n");
         buff.append("      var deferredClientEvents = getTopLevelWnd().deferredClientEvents;\n");
         buff.append("      getTopLevelWnd().deferredClientEvents = null;\n");
         buff.append("      deferredClientEvents();\n");
         buff.append("   }\n");
         buff.append("}\n");

         buff.append("</script>\n");
         out.println(buff.toString());
      }
   }

   /**
    * Playback takes precedence over recording, so at most one of the two flags is set on the top
    * window.
    */
   private void renderTestingFlagJS(JspWriter out) throws IOException
   {
      if (TestCaseDriver.inService())
      {
         StringBuffer buff = new StringBuffer();
         buff.append("<script type=\"text/javascript\">\n");
         buff.append("getTopLevelWnd().isTestCasePlayingBack = true;");
         buff.append("</script>\n");
         out.println(buff.toString());
      }
      else if (TestStepRecorder.isRecording())
      {
         StringBuffer buff = new StringBuffer();
         buff.append("<script type=\"text/javascript\">\n");
         buff.append("getTopLevelWnd().isTestCaseRecording = true;");
         buff.append("</script>\n");
         out.println(buff.toString());
      }
   }

   private void renderTestCasePlaybackHandlerRegistrationJS(JspWriter out) throws IOException
   {
      if (TestCaseDriver.inService())
      {
         StringBuffer buff = new StringBuffer();
         buff.append("<script type=\"text/javascript\">\n");
         //
         // test case event handlers
         //
         // onEvalStepClientEvents
         buff.append("registerClientEventHandler(null, \"onEvalStepClientEvents\", evalStepClientEvents);");
         // The registered handler evaluates whatever script text the onEvalStepClientEvents event
         // delivers.
         buff.append("function evalStepClientEvents(eventScripts)\n");
         buff.append("{");
         buff.append("   eval(eventScripts);");
         buff.append("}");
         // closeAllModalDialogs
         buff.append("registerClientEventHandler(null, \"closeAllModalDialogs\", onCloseAllModalDialogs);");
         // Inside a modal popup, this ends modal mode in the opener using the opener's first form
         // name, hands back a closeAllModalDialogs event through returnValue, and closes the
         // window. Outside a popup it does nothing.
         buff.append("function onCloseAllModalDialogs()\n");
         buff.append("{");
         buff.append("   if (window.isModalPopup())");
         buff.append("   {");
         buff.append("      var clientEvents = '{[{\"EVENT\":\"closeAllModalDialogs\",\"ARGS\":[]}]}';");
         buff.append("      var parentWindow = window.getWindowOpener();");
         buff.append("      if (parentWindow != null)");
         buff.append("      {");
         buff.append("         parentWindow.endModalPopupMode(null, parentWindow.document.forms[0].name);");
         buff.append("      }");
         buff.append("      getTopLevelWnd().returnValue = clientEvents;");
         buff.append("      window.close();");
         buff.append("   }");
         buff.append("}");

         buff.append("</script>\n");
         out.println(buff.toString());
      }
   }

   private void renderInspectionModeJS(JspWriter out) throws IOException
   {
      // Inspection mode loads inspection.js; otherwise, while recording, the top window's
      // inspector is set to false. Outside both modes nothing is written.
      if (TestStepRecorder.isInspectionModeEnabled())
      {
         out.println("<script src=\""
               + Form.makeUrl(pageContext.getRequest(), "/wdk/include/inspection.js")
               + "\" type=\"text/javascript\"></script>");
      }
      else if (TestStepRecorder.isRecording())
      {
         out.println("<script type=\"text/javascript\">\n");
         out.println("getTopLevelWnd().inspector = false");
         out.println("</script>\n");
      }
   }

   /**
    * Called by JSP Compiler to indicate the end of tag.
    * 
    * @throws JspTagException If a fatal error occurs.
    * @return Returns EVAL_PAGE or SKIP_PAGE; the latter causes the JSP
    * container to stop processing.
    */
   @Override
   public int doEndTag() throws JspTagException
   {
      // SKIP_PAGE results when openForm declined the form, which stops the rest of the JSP from
      // being evaluated.
      return m_bProcessJsp ? Tag.EVAL_PAGE : Tag.SKIP_PAGE;
   }

   /**
    * Reads the form from request scope on the first call after each doStartTag and caches it. A
    * null result is not cached, so later calls look it up again.
    */
   public Form getForm()
   {
      // Use cached value if available.
      if (m_form == null)
         m_form = (Form) pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
      return m_form;
   }
}
