/*
 * Renders the HTML form wrapper around a server-side Form object that the request carries under
 * the "__dmfForm" attribute, and replays saved post targets for later requests. doStartTag copies
 * tag attributes onto that Form, may emit a keep-fresh script, then writes the opening form
 * element with its hidden control fields. doEndTag writes the closing hidden fields, the closing
 * tag and an init script, fires notifications, and clears the per-request form attributes. Only
 * the outermost form, the one whose getForm() is null, writes markup; nested tags only pass their
 * id, name and enctype on. State is shared through request-scope flags and through session-scope
 * attributes holding a serial number and a post-target table, which addPostTargetURL fills and
 * handleSubmittedRequest reads back.
 */
package com.seldevia.web.form;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.HotKeysService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.env.NotificationManager;
import com.seldevia.web.env.PortalEnvironment;
import com.seldevia.web.form.control.ActiveXAutoActivate;
import com.seldevia.web.formext.component.Cache;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.ucf.LaunchRuntimeAppletTag;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Body tag that drives one form's rendering across doStartTag and doEndTag, with the body included
 * between them; the Form it works on always comes from the request, never from a field.
 */
public class FormTag extends BodyTagSupport implements IParams
{

    /**
     * Client-side function called first inside the generated init function, with the form element
     * name and the names of the two scroll-offset hidden fields.
     */
    private static final String CLIENTFUNCTION_SETFORM = "setServerForm";

    public static final String NOTIFYFINISH = "com.seldevia.web.form.FormTag.NotifyFinish";

    /**
     * Copied onto the form on every doStartTag, nested tags included, so the innermost tag to
     * start has the last word.
     */
    private boolean m_autoFocusNeeded = false;

    /**
     * Becomes true only through setKeepfresh and is reset only by release, so it can never be
     * switched back off by an attribute value.
     */
    private boolean m_bKeepFresh = false;

    /**
     * Replacement refresh URL for the keep-fresh script; while null, renderKeepFreshJS builds a
     * default redirect URL instead.
     */
    private String m_onKeepFresh = null;

    /**
     * Request-scope key that limits the keep-fresh script to one emission per request, even when
     * several form tags render in that request.
     */
    private static final String FORMTAG_CHECKED_FRESHNESS = "__dmfFormTagCheckFreshness";

    /**
     * Request-scope key set to true when the outermost form starts and to false after it finishes;
     * isFormRendering reads it.
     */
    private static final String FORM_IS_RENDERING = "__formtagIsRendered";

    /**
     * Session attribute key for a Hashtable that maps post target URLs, plain and suffixed with
     * ":" plus a request id, to tables of saved post parameters.
     */
    public static final String POSTACTION_LOOKUP = "__dmfPostTargetLookup";

    /**
     * Key, inside each saved parameter table, of a nested table of request attributes to restore;
     * it is skipped when the query string is built.
     */
    private static final String POSTCONTEXT_LOOKUP = "__dmfPostContextLookup";

    /**
     * Key of the saved action path, relative to the context path; it becomes the base of the
     * rebuilt URL and is itself skipped as a parameter.
     */
    private static final String POSTACTION_LOOKUP_URL = "__dmfPostAction";

    /**
     * Sentinel title: the accessibility script does not copy a page title equal to this value onto
     * the top-level window.
     */
    public static final String BROWSER_TREE_TITLE = "browserTreeTitle";

    /**
     * Prefix of the per-client timestamp cookie name passed to the keep-fresh script; for client
     * id "c7" the name is "cookieTSc7".
     */
    private static final String COOKIE_TIMESTAMP = "cookieTS";

    /**
     * Clears keepfresh, onkeepfresh and enctype for reuse of the tag instance; name and
     * autofocusneeded keep the values they were last given.
     */
    public void release()
    {
        super.release();
        m_bKeepFresh = false;
        m_onKeepFresh = null;
        m_strEnctype = null;
    }

    /**
     * Set the name for the Form tag currently being rendered
     */
    public void setName(String strName)
    {
        // Applied to the Form in doStartTag only when it is non-null, so a null name leaves the
        // form's own name untouched.
        m_strName = strName;
    }

    /**
     * Returns the name for the Form tag currently being rendered
     */
    protected String getName()
    {
        return m_strName;
    }

    /**
     * The tag's enctype reaches the form only while the form has none, so a value already set on
     * the form wins over this attribute.
     */
    public void setEnctype( String encode ){
        m_strEnctype = encode;
    }

    public String getEnctype(){
        return m_strEnctype;
    }

    /**
     * Only the exact lowercase string "true" turns keep-fresh on; "TRUE", "yes" or null are
     * ignored, and no value turns it off again.
     */
    public void setKeepfresh( String value )
    {
        if ( "true".equals(value) )
        {
            m_bKeepFresh = true;
        }
    }

    /**
     * Used verbatim as the refresh URL inside a single-quoted JavaScript string in
     * renderKeepFreshJS.
     */
    public void setOnkeepfresh( String value )
    {
        m_onKeepFresh = value;
    }

    /**
     * Stored here and pushed to the form at the next doStartTag.
     */
    public void setAutofocusneeded( boolean bool )
    {
        m_autoFocusNeeded = bool;
    }

    /**
     * Element name set through the name attribute; null means the form keeps the name it already
     * has.
     */
    private String m_strName = null;

    /**
     * Enctype from the tag attribute; it is copied to the form in both doStartTag and doEndTag but
     * only while the form has none.
     */
    private String m_strEnctype = null;

    /**
     * Performs the initial actions of rendering the opening &lt;form&gt; tag.
     * 
     * @exception JspTagException
     */
    public int doStartTag() throws JspTagException
    {
        if (Trace.OPTIMIZE)
            Trace.println("...FormTag.doStartTag()");

        try
        {
            // The request attribute must already hold a Form when the tag starts, otherwise the
            // calls below fail on null.
            Form form = this.getForm();
            // A Form with no parent Form is the outermost one; only it marks rendering as started
            // and sends the start notifications, so each event fires once per page.
            if ( null == form.getForm() ) 
            {
                setFormIsRendering( this.pageContext, true );
            
                NotificationManager.getInstance().notifyFormRenderStart(form);
                if (TestStepRecorder.isRecording())
                    TestStepRecorder.getInstance().onFormRenderStart(form);  // notify the test step recorder (if enabled)
            } 
            
            // Id and name are pushed on every tag, outer or nested, so whichever tag starts last
            // decides the form's id and name.
            if (getId() != null)
            {
                form.setId(getId());
            }
            if (m_strName != null)
            {
                form.setName(m_strName);
            }

            // Written unconditionally, so a tag without the attribute resets the form's value to
            // false.
            form.setAutofocusneeded( m_autoFocusNeeded );
            // Copies the enctype only into a form that has none; renderFormEncodingInitJS later
            // clears the form's enctype after emitting it.
            if( null != getEnctype() &&
                null == form.getEnctype() ) {
                form.setEnctype( getEnctype() );
            }
            
            // check the freshness on the top form
            renderKeepFreshJS( form );

            // return controls only if this is the main Form tag
            if( null == form.getForm() ) 
            {
                // The whole opening markup is built in one buffer and printed in one call, so a
                // failure while building writes nothing partial.
                StringBuffer action = new StringBuffer(512);
                // Declares g_bWindowInitialised as false before the form exists; the generated
                // init function sets it to true, so scripts can tell whether initialisation has
                // run.
                action.append( "<script type=\"text/javascript\">" )
                        .append( "var g_bWindowInitialised=false;")
                        .append( "</script>\n");
                action.append("<form ");
                // Name and id both use the element name because the end-of-form scripts find the
                // form with document.forms[elementName].
                action.append("name='").append(form.getElementName()).append("'");
                action.append(" id='").append(form.getElementName()).append("'");
    
                // The form's getId(null) value goes into the class attribute, not the id
                // attribute.
                String strId = form.getId(null);
                if (strId != null)
                {
                    action.append(" class='").append(strId).
                    append("'");
                }

                // the form action URL may be pre-processed by the environment
                String url = getFormActionURL();

                // With a null URL the action attribute is left out and the browser posts back to
                // the page's own URL.
                if (url != null)
                {
                    action.append(" action='").
                    append(url).
                    append("'");
                }

                // Always posts, so the hidden fields below travel in the request body.
                action.append(" method='post'>\n");

                /*
                 * Special fields rendered by FormTag:
                 *   __dmfFormId    name of form's component
                 *   __dmfAction    name of button clicked
                 *   __dmfHandler   "main method" of the form's component
                 *   __dmfControl   name of control that raised the event
                 */
                action.append("<input type='hidden' name='")
                        .append(form.encodeElementName("__dmfFormId")).append("' value='")
                        .append(form.getElementName()).append("'>");
                // Rendered with no value; the rules noted above describe what each field carries
                // when the form is submitted.
                action.append("<input type='hidden' name='").append(form.encodeElementName("__dmfAction")).
                        append("'>");
                action.append("<input type='hidden' name='").append(form.encodeElementName("__dmfHandler")).
                        append("'>");
                action.append("<input type='hidden' name='").append(form.encodeElementName("__dmfHandlerArgs")).
                        append("'>");
                action.append("<input type='hidden' name='").append(form.encodeElementName("__dmfControl")).
                        append("'>");

                // Modal-popup fields are likewise rendered empty, except __dmfFromModalPopup
                // below, which carries the server's current popup mode.
                action.append("<input type='hidden' name='").append(form.encodeElementName("__dmfUseModalPopup")).
                        append("'>");
                action.append("<input type='hidden' name='")
                        .append(form.encodeElementName("__dmfModalPopupWindowSize")).append("'>");
                action.append("<input type='hidden' name='")
                        .append(form.encodeElementName("__dmfRefreshParentWindow")).append("'>");

                // for determining if this form is in ModalPopup mode or not.
                action.append("<input type='hidden' name='")
                        .append(form.encodeElementName("__dmfFromModalPopup")).append("' value='")
                        .append(getForm().getFormRequest().isInModalPopupMode()).append("'>");

                // The target window name is attribute-escaped because it comes from the form
                // request rather than from this code.
                action.append("<input type='hidden' name='")
                        .append(form.encodeElementName("__dmfTargetWindowName"))
                        .append("' value='").append(SafeHTMLString.escapeAttribute(getForm().getFormRequest().getTargetWindowName()))
                        .append("'>");

                // for determining if modalpopup is enabled in the browser
                action.append("<input type='hidden' name='")
                        .append(form.encodeElementName("__dmfModalPopupEnabled")).append("' value='")
                        .append(ModalPopupService.isModalPopupAllowed()).append("'>");

                // for determining the depth of nested forms
                action.append("<input type='hidden' name='")
                        .append(form.encodeElementName("__dmfDepth")).
                        append("' value='").
                        append(NestOperation.getNestDepth(getForm())).append("'>");

                // for cache recover
                String activeCacheId = Cache.getCacheId(
                        (HttpServletRequest)pageContext.getRequest());
                // The activeid field appears only when the request has an active cache id.
                if (activeCacheId != null)
                {
                    action.append("<input type='hidden' name='activeid' value='"+activeCacheId+"'>");
                }
                // Records the servlet path of the current request so a later post can tell which
                // servlet rendered the page.
                action.append("<input type='hidden' name='__dmfServletPath' value='" + ((HttpServletRequest)pageContext.getRequest()).getServletPath() + "'>");
                // Called for its side effect of registering the post target in the session table;
                // its return value, the relative action path or an empty string, only appears
                // inside an HTML comment.
                action.append("\n<!-- action=").append(addPostTargetURL()).append("-->\n");

                this.pageContext.getOut().print(action.toString());

                // Portal environments can add header markup; the buffer is cleared and reused, and
                // it is printed only if the decoration appended something.
                if (EnvironmentService.getEnvironment() instanceof PortalEnvironment)
                {
                    action.setLength(0);
                    ((PortalEnvironment)EnvironmentService.getEnvironment()).renderHeaderDecoration(form,
                                                                                                    action);
                    if (action.length() > 0)
                        this.pageContext.getOut().print(action.toString());
                }
            }
        }
        catch (IOException e)
        {
            // IOExceptions from the JSP writer are rethrown wrapped in TagException.
            throw new TagException(e);
        }

        if (Trace.FORMTAG)
        {
            Trace.println("after FormTag.doStartTag");
        }

        // Body content is written straight to the page writer, not buffered, so nested tags print
        // in place between the opening and closing markup.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Performs the final actions of rendering the closing &lt;form&gt; tag.
     * 
     * @exception JspTagException
     */
    public synchronized int doEndTag() throws JspTagException
    {
        // Both locals are taken before resetFormRequest removes the request attributes, so the
        // later steps still reach the same Form.
        Form form = this.getForm();
        FormRequest request = form.getFormRequest();
        try
        {
            // Everything for the closing part is gathered here and printed after notifyFinish and
            // resetFormRequest; for nested tags it stays empty apart from portal or other appends.
            StringBuffer jsBuffer = new StringBuffer(1024);
            // A second chance to copy the enctype, covering an enctype set during the body; the
            // same only-if-absent rule applies.
            if( null != getEnctype() &&
                null == form.getEnctype() ) {
                form.setEnctype( getEnctype() );
            }


            // Only the outermost form writes the closing fields, the closing tag and the scripts.
            if( null == form.getForm() )
            {
                // Footer decoration is appended first, so it sits inside the form ahead of the
                // hidden fields.
                if (EnvironmentService.getEnvironment() instanceof PortalEnvironment)
                    ((PortalEnvironment)EnvironmentService.getEnvironment()).renderFooterDecoration(form,
                                                                                                    jsBuffer);

                // add a hidden field containing the unique ID of all requests made of the server
                jsBuffer.append("<input type='hidden' name='").append(
                        form.encodeElementName("__dmfRequestId")).append("' value='").append(
                        request.getRequestId()).append("'>");

                // if tracing for Request IDs is on, add each request's details as a hidden field
                if (Trace.REQUEST)
                    jsBuffer.append(request.getRequestLog());

                // support persistence of scroll positions
                this.renderScrollPositionHiddenField( jsBuffer, form );

                // add a hidden input field containing the class name of the
		        // main form object
		        jsBuffer.append("<input type='hidden' name='")
		                .append(form.encodeElementName("__dmfFormclass")).append("' value='")
		                .append(form.getClass().getName()).append("'>");


		        // The NLS class field is written only when the form has an NLS class string.
		        if( null != form.getNlsClassString() ){
                        
		            // include the name of the NLS class it there is one
		            jsBuffer.append("<input type='hidden' name='")
		                    .append(form.encodeElementName("__dmfNlsclass")).append("' value='")
		                    .append(form.getNlsClassString()).append("'>");
		        }
            
                // generate fields to store docbase session
                this.renderDocbaseSessionHiddenField( jsBuffer );
               
               // set the serial number for each web tier client Id
                this.renderSerialNumberHiddenField( jsBuffer, form );
               
               // create a var to store the client Id
                this.renderClientIdHiddenField( jsBuffer, form );

                // for QA use : identify the preferred transport recorder
                this.renderRecordingHiddenField( jsBuffer, form );

                // Everything before this closing tag is submitted with the form; everything after
                // it is plain script outside the form.
                jsBuffer.append("</form>\n");

                // Runs right after the closing tag, so the __dmfClientId hidden field already
                // exists when the script fills it.
                this.renderClientIdJS( jsBuffer, form );
                // Must run before the init function is built, because it registers the autofocus
                // client event on the form ahead of FormClientEvents.renderJavaScript.
                this.renderAutoFocusJS( jsBuffer, form );

                // Emitted only with all accessibility options on: copies a non-empty page title,
                // unless it equals the sentinel, to the top-level window, and otherwise sets a
                // localized default title.
                if( AccessibilityService.isAllAccessibilitiesEnabled() )
                {
                    NlsResourceClass c;
                    // A new bundle is created for each render that takes this branch; the default
                    // title is looked up for the current locale.
                    c = new NlsResourceBundle( "com.seldevia.web.form.FormNlsProp" );
                    jsBuffer.append("<script>");
                    jsBuffer.append("if (window.document.title && window.document.title.length > 0){");
                    jsBuffer.append("if (window.document.title != '").append(BROWSER_TREE_TITLE).append("'){");
                    jsBuffer.append("getTopLevelWnd().document.title=window.document.title;}}");
                    jsBuffer.append("else {getTopLevelWnd().document.title='");
                    final String defaultTitle = c.getString("MSG_DEFAULT_WINDOW_TITLE",
                                                            LocaleService.getLocale());
                    jsBuffer.append(defaultTitle).append("';}</script>");
                }

                /*
                 * Render JavaScript function for initializing the form.
                 * Add JavaScript elements for managing scrolling offsets,
                 * becoming modal, default button on enter, short cut keys,
                 * helpful tool tips and playback of recorded test data, plus a
                 * handler for key presses for the form
                 */

                String initFormFuncName = form.getElementName() + "_initForm()";

                // The function name includes its parentheses, so the same string serves both as
                // the declaration and as the setTimeout expression; element name "f1" gives
                // "function f1_initForm(){" and later setTimeout('f1_initForm()', 10).
                jsBuffer.append("<script type=\"text/javascript\">\n")
                        .append("function ").append(initFormFuncName).append("{\n");
                 // The first statement of the init function registers the form with the client and
                 // names the hidden fields that hold the scroll offsets.
                 jsBuffer.append(CLIENTFUNCTION_SETFORM).append("('").append(
                         form.getElementName()).append("','").append(
                         form.encodeElementName("__dmfHiddenX")).append("','").append(
                         form.encodeElementName("__dmfHiddenY")).append("');\n");

                // The helpers below each append statements inside the init function body, and they
                // run in this order on the client.
                this.renderSetScrollPositionInitJS( form, jsBuffer );

                this.renderSetModalInitJS( form, jsBuffer );

                this.renderDefaultOnEnterInitJS( form, jsBuffer );

                this.renderHotKeyInitJS( form, jsBuffer );

                this.renderMultiActionControlInitJS( jsBuffer );

                this.renderFormEncodingInitJS( form, jsBuffer );

                // Set after the core setup but before the test hook, client events and playback,
                // so those later statements already see the window as initialised.
                jsBuffer.append("g_bWindowInitialised=true;\n");
                // The context path is passed so the client test hook can build its URLs; portal
                // environments skip this step.
                this.renderTestHookInitJS(jsBuffer, ((HttpServletRequest)pageContext.getRequest()).getContextPath());

                // Appends the form's queued client events, which include the autofocus event if
                // renderAutoFocusJS registered one.
                FormClientEvents.renderJavaScript(request, jsBuffer);
                jsBuffer.append('\n');
                
                // Test playback script comes last inside the init function.
                this.renderTestCasePlaybackInitJS( form, jsBuffer );

                // Closes the init function; it is only defined here and called later by
                // renderInitFormInvocationJS.
                jsBuffer.append("}</script>");

                // Forms that ignore modal mode get an empty global ignoreModal function.
                if( form.getIgnoreModal() )
                {
                    jsBuffer.append("<script type=\"text/javascript\">")
                            .append("function ignoreModal(){}")
                            .append("</script>\n");
                }

                // Emits the script that calls the init function, with the timing chosen by browser
                // and by UCF and accessibility settings.
                this.renderInitFormInvocationJS( form, jsBuffer, initFormFuncName );

                // Containment tracing prints the control tree of the outermost form, one tab
                // deeper per nesting level.
                if (Trace.CONTAINMENT)
                {
                	Trace.println("Control containment structure");
            		Trace.println("Form ["+form.getElementName()+"]");
            		this.traceContainment("", form);
                }

                // Pre-submit script is added before disposable controls are released, since both
                // may still need those controls.
                FormClientEvents.renderPreSubmitJavaScript(request, jsBuffer);
                form.releaseDisposableControls();
            }

            // The render-end event fires for every form tag, nested ones included, unlike the
            // start and finish notifications.
            FormProcessor.fireOnRenderEndEvent(form);

            // Request attributes are cleared before the buffer is printed, so a later form tag in
            // the same request finds none of them.
            if( null == form.getForm() )
            {
                FormProcessor.notifyFinish( this.pageContext );

                this.resetFormRequest();
            }

            // Every tag prints and flushes; for nested tags this is usually just a flush.
            JspWriter out = this.pageContext.getOut();
             out.print(jsBuffer);
             // flush the output stream after each form
            out.flush();

            // Finish notifications and the rendering flag are handled after the output has gone
            // out, and only for the outermost form.
            if( null == form.getForm() )
            {
                if (TestStepRecorder.isRecording())
                    TestStepRecorder.getInstance().onFormRenderFinish(form);  // notify the test step recorder (if enabled)
           
                NotificationManager.getInstance().notifyFormRenderFinish(form);
           
                setFormIsRendering( this.pageContext, false );
            }
        }
        catch (IOException e)
        {
            throw new TagException(e);
        }finally {
            // Runs even when printing throws, so the outermost form's resources are cleaned up on
            // both paths.
            if( null == form.getForm() )
            {
                form.cleanupResources();
            }
        }

        if (Trace.FORMTAG)
        {
            Trace.println("after FormTag.doEndTag");
        }
        if (Trace.OPTIMIZE)
            Trace.println("...FormTag.doEndTag()");
        // Lets the rest of the page continue to render.
        return EVAL_PAGE;
    }

    private void renderInitFormInvocationJS( Form form, StringBuffer jsBuffer, String initFormFuncName )
        throws JspTagException
    {
        // Stays null unless UCF is required; it then holds the applet control's element name, or
        // null if the applet tag gave no control.
        String ucfInvokerName = null;
        // Whether UCF is required is decided per form by the transfer manager; if so, the applet
        // is rendered into the buffer first.
        UcfTransportManager xferMgr = UcfTransportManager.getManager ();
        boolean ucfRequired = xferMgr.isUcfRequired (form);
        if (ucfRequired)
        {
            ucfInvokerName = this.renderUcfInvoker (jsBuffer, form, xferMgr);
        }

        ClientInfo info = ClientInfoService.getInfo ();

        // Copy of the flag that the later branches test together with the accessibility setting.
        boolean isUcfRequired = ucfRequired;

        // with accessibility on, wait for the UCF applet to become active before initializing the form
        if (isUcfRequired && AccessibilityService.isAllAccessibilitiesEnabled ())
        {
            // Polls every 50 ms for the applet element and its isActive(); the count starts at 1
            // and grows per retry, so after about ten retries, roughly 500 ms, the init function
            // is scheduled whether or not the applet became active.
            jsBuffer.append ("<script type='text/javascript'>")
                .append ("var checkMethodInvocationCount = 1; ")
                .append ("function initFormOnUCFAppletLoad() { ")
                .append ("if (checkMethodInvocationCount > 10").append (" || (document && document['").append (
                        ucfInvokerName).append ("'] && document['").append (ucfInvokerName).append (
                        "'].isActive())) {").append ("setTimeout('").append (initFormFuncName).append ("',50); }").append (
                        "else { ").append ("checkMethodInvocationCount++; ").append (
                        "setTimeout(initFormOnUCFAppletLoad, 50); }").append ("}").append (
                        "</script>\n");
        }

        // Internet Explorer on Windows outside a portlet waits for document.readyState to become
        // 'complete' through onreadystatechange, which this script assigns, replacing any earlier
        // handler.
        if (info.isBrowser (ClientInfo.MSIE) && info.isPlatform (ClientInfo.WIN)
                && !PortalEnvironment.isPortletRequest (pageContext.getRequest ()))
        {
            jsBuffer.append ("<script type='text/javascript'>")
                .append ("document.onreadystatechange = onReadyStateHandler;")
                .append ("function onReadyStateHandler() { if (document.readyState=='complete'){");
            // The ready-state handler either starts the UCF polling or calls the init function
            // directly.
            if (isUcfRequired && AccessibilityService.isAllAccessibilitiesEnabled ())
            {
                jsBuffer.append ("initFormOnUCFAppletLoad()");
            }
            else
            {
                jsBuffer.append (initFormFuncName);
            }

            jsBuffer.append ("; } } </script>");
        }
        else
        {
            // Other clients start right after the script is parsed: either the UCF polling or the
            // init function after a 10 ms timeout.
            jsBuffer.append ("<script>");

            if (isUcfRequired && AccessibilityService.isAllAccessibilitiesEnabled ())
            {
                jsBuffer.append ("initFormOnUCFAppletLoad()");
            }
            else
            {
                // small delay before initializing the form
                jsBuffer.append ("setTimeout('").append (initFormFuncName).append ("', 10)");
            }
            jsBuffer.append ("; </script>");
        }
    }

    /**
     * Writes the saved offsets, attribute-escaped, into the fields whose names were passed to
     * setServerForm in the init function.
     */
    private void renderScrollPositionHiddenField( StringBuffer jsBuffer, Form form )
    {
        jsBuffer.append("<input type='hidden' name='")
                .append(form.encodeElementName("__dmfHiddenX")).append("' value='")
                .append(SafeHTMLString.escapeAttribute(form.getXOffset())).append("'>");
        jsBuffer.append("<input type='hidden' name='")
            .append(form.encodeElementName("__dmfHiddenY")).append("' value='")
            .append(SafeHTMLString.escapeAttribute(form.getYOffset())).append("'>");
    }

    /**
     * Calls the multiselect unload handler only if the page defines it, so pages without that
     * control raise no script error.
     */
    private void renderMultiActionControlInitJS( StringBuffer jsBuffer )
    {
        /*
         * For the multiselect control. This control provides a popup window: the window
         * MUST be closed when the parent window closes or the user refreshes the page.
         */
        jsBuffer.append("\nif (typeof(window.setOnActionMultiselectWindowUnloadHandler) != 'undefined' && window.setOnActionMultiselectWindowUnloadHandler != null)")
                .append("{ setOnActionMultiselectWindowUnloadHandler(); }\n ");
    }

    /**
     * Test hook creation is limited to non-portal environments.
     */
    private void renderTestHookInitJS( StringBuffer jsBuffer, String contextPath )
    {
        // JSP/HTML controls
        if (!EnvironmentService.getEnvironment().isPortalEnvironment())
        {
            jsBuffer.append("createTestHook('").append(contextPath).append("');");
        }
    }

    /**
     * Active only when Enter should press a default button and the form is not itself the default
     * control; the top form's onsubmit is set to return false so Enter does not submit the form
     * natively.
     */
    private void renderDefaultOnEnterInitJS( Form form, StringBuffer jsBuffer )
    {
        // put script onto this page to handle key events for default on Enter key
        if( form.isDefaultOnEnter() &&
            ( ! form.isDefaultControl() ) ) {
            jsBuffer.append("function _swallowevt(){return false;} document.forms[\"")
                    .append(form.getTopForm().getElementName()).append("\"].onsubmit=_swallowevt;");

            jsBuffer.append("function pressDefaultButton()\n").append("{\n");

            jsBuffer.append("}\n");
            // This is here for backwards compatibility
            jsBuffer.append("/* @deprecated g_event. No Longer require seperate handler for NS 6+ */\n")
                    .append("var g_event;");
            // Key handler that takes the event argument or falls back to window.event, keeps it in
            // g_event, and calls pressDefaultButton on key code 13 (Enter).
            jsBuffer.append("function handleKeyPress(evt){")
                    .append("var evt = ( !evt ) ? window.event : evt;")
                    .append("if (typeof evt != 'undefined') {\n")
                    .append("g_event = evt; /* Assigned for backward compatibility */\n")
                    .append("if (evt.keyCode == 13) { pressDefaultButton(); }\n")
                    .append("}")
                    .append("}");
        }
    }

    /**
     * Sets both the encoding and the enctype properties of the form element, then clears the
     * form's enctype so the outer top form does not append the same value a second time.
     */
    private void renderFormEncodingInitJS( Form form, StringBuffer jsBuffer )
    {
        // reset encoding type if needed
        String encType = form.getEnctype();
        if( encType != null &&
            encType.length() > 0 ) {

            jsBuffer.append("\nvar frm = document.forms[\"")
                    .append(form.getElementName()).append("\"];\n").append("if (frm) {")
                    .append("frm.encoding=\"").append(encType).append("\";")
                    .append("frm.enctype=\"").append(encType).append("\";").append("}");

            // reset so it just gets processed once.
            // we have to reset because if not, the topForm will append the same
            // value as it is sitting inside the _innerwdkform.
            form.setEnctype( null );
        }
    }

    /**
     * Non-modal forms call endModal explicitly, so a page reached again through browser history is
     * not left in modal mode; each call is guarded in case the function is not loaded.
     */
    private void renderSetModalInitJS( Form form, StringBuffer jsBuffer )
    {
        if( form.isModal() ) {
            jsBuffer.append("if (typeof beginModal != 'undefined') beginModal();\n");
        }
        else {
            // need to make sure that page is not left in Modal mode after
            // an unexpected back button navigation
            jsBuffer.append("if (typeof endModal != 'undefined') endModal();\n");
        }
    }

    /**
     * Missing or empty offsets become "0", and both values pass through toScriptNumber so only a
     * numeric literal reaches the generated call.
     */
    private void renderSetScrollPositionInitJS( Form form, StringBuffer jsBuffer )
    {
         String xOffset = form.getXOffset();
        if( xOffset == null ||
            xOffset.length() <= 0 ) {
            xOffset = "0";
        }
        String yOffset = form.getYOffset();
        if( yOffset == null ||
            yOffset.length() <= 0 ) {
            yOffset = "0";
        }
        jsBuffer.append("if (typeof setScrollPosition != 'undefined') setScrollPosition(")
                .append(toScriptNumber(xOffset)).append(", ").append(toScriptNumber(yOffset)).append(");\n");
    }

    /**
     * Trims and parses the offset as a double: " 7 " gives "7", "12.0" gives "12", "3.5" gives
     * "3.5", while "abc", "NaN" and "1e400" (infinite) give "0". Integral values past the long
     * range print as Long.MAX_VALUE or MIN_VALUE, because the cast saturates.
     */
    private static String toScriptNumber( String offset )
    {
        try
        {
            double value = Double.parseDouble(offset.trim());
            if( !Double.isNaN(value) && !Double.isInfinite(value) ) {
                return (value == Math.rint(value)) ? String.valueOf((long)value) : String.valueOf(value);
            }
        }
        catch( NumberFormatException e )
        {
            if( Trace.FORMTAG ) Trace.println( "Invalid scrolling offset : " + e );
        }
        return "0";
    }

    /**
     * Rendered empty; renderClientIdJS fills it from getBrowserId() once the form exists.
     */
    private void renderClientIdHiddenField(StringBuffer jsBuffer, Form form)
    {
        // add a hidden field for storing the browser Id
        jsBuffer.append ("<input type='hidden' name='")
                .append (form.encodeElementName ("__dmfClientId"))
                .append ("' value=''>");
    }

    /**
     * Emits the keep-fresh script directly to the page writer during doStartTag, ahead of the
     * opening form markup; it is skipped when keepfresh is off, when it was already done in this
     * request, or while test cases are in service.
     */
    private void renderKeepFreshJS(Form form) throws IOException
    {
        // for keepfresh processing.
        if ( (m_bKeepFresh == false) ||
             (getFreshnessCheckedFlag() == true) ||
             (TestCaseProcessor.inService() == true) )
        {
            // nothing to do.
            return;
        }

        // only do one check per rendering.
        setFreshnessCheckedFlag(true);

        // Uses the top form so every nested form shares one client id; it falls back to the form
        // itself when there is no top form.
        Form theTopFormInstance = form.getTopForm( );
        if ( theTopFormInstance == null )
            theTopFormInstance = form; // fallback

        // use the topmost form ID. this signifies the client Id.
        String clientId = theTopFormInstance.getFormRequest().getRequestId().getClientId();

        // The checked flag was already set above, so an empty client id still prevents any further
        // attempt later in the same request.
        if ( (clientId != null) && (clientId.length() > 0) )
        {
            // The redirect URL for the current state is stored per client in the session, e.g.
            // under "__dmfRenderUrlc7" for client id "c7", and is overwritten on every check.
            String renderUrl = null;
            // store the render URL in a session attribute that is unique to this client id;
            // it is refreshed on each render that checks the freshness of the page.
            renderUrl = FormProcessor.getFormRedirectUrl( theTopFormInstance, theTopFormInstance.getFormRequest(), theTopFormInstance.getFormResponse(), true );
            pageContext.setAttribute( "__dmfRenderUrl"+clientId, renderUrl, PageContext.SESSION_SCOPE );

            HttpServletRequest iRequest = (HttpServletRequest)pageContext.getRequest();

            // re-direct URL can be set by the user - if developer wants it different.
            String refreshUrl;
            // Default target: with context "/app" and client "c7" it is
            // "/app/wdk/redirect.jsp?__dmfFreshClient=c7&Reload=<millis>"; the Reload value
            // differs on each render.
            if ( m_onKeepFresh == null )
            {
                // if not set, use the default location.
                refreshUrl = iRequest.getContextPath()
                +"/wdk/redirect.jsp"
                +"?"
                +"__dmfFreshClient"+"="+clientId + "&Reload=" + System.currentTimeMillis( );
            }
            else
            {
                // A custom URL is used exactly as given, with no client id or reload parameter
                // added.
                refreshUrl = m_onKeepFresh;
            }

            // Server time of this render, compared on the client through the timestamp cookie.
            String nowMilliSecs = System.currentTimeMillis()+"";
            // Cookie names are made per client by suffixing the client id, e.g. "cookieTSc7",
            // "__dmfFreshClientc7" and "__dmfFreshFormc7".
            String timeStampCookie = COOKIE_TIMESTAMP + clientId;

            String formUniqueIdStr = theTopFormInstance.getFormUniqueId( );
            String freshnessCookie = "__dmfFreshClient" + clientId;
            String freshnessCookieForForm = "__dmfFreshForm" + clientId;

            // Loads keepFresh.js and then defines performKeepFresh, which passes the cookie names,
            // timestamp, form id and refresh URL to syncKeepFresh.
            StringBuffer jsBuffer = new StringBuffer(512);
            jsBuffer.append("<script type=\"text/javascript\" src='")
                    .append(Form.makeUrl( iRequest, "/wdk/include/keepFresh.js" ))
                    .append("'></script>\n");
            jsBuffer.append("<script type=\"text/javascript\">\n");

            // create the script that retries the sync every second until it has been executed.
            jsBuffer.append( "function performKeepFresh()" );
            jsBuffer.append("{");
            jsBuffer.append( "   var timeStampCookie = '" + timeStampCookie + "';" );
            jsBuffer.append( "   var freshnessCookie = '" + freshnessCookie + "';" );
            jsBuffer.append( "   var freshnessFormCookie = '" + freshnessCookieForForm + "';" );
            jsBuffer.append( "   var scriptTimeStamp = " + nowMilliSecs + ";" );
            jsBuffer.append( "   var currentForm = '" + formUniqueIdStr + "';" );
            jsBuffer.append( "   var refreshURL = '" + refreshUrl + "';" );


            jsBuffer.append( "   var executed = syncKeepFresh(timeStampCookie, freshnessCookie, freshnessFormCookie, scriptTimeStamp, currentForm, refreshURL);" );
            // When syncKeepFresh returns false, the same function is scheduled again after 1000
            // ms, so it keeps trying once a second until it reports execution.
            jsBuffer.append( "   if (executed == false)" );
            jsBuffer.append( "   {" );
            jsBuffer.append( "      setTimeout('performKeepFresh()', 1000);" );
            jsBuffer.append( "   }" );

            jsBuffer.append("}");
            // Called once straight away; the retries above handle later attempts.
            jsBuffer.append( "performKeepFresh()" );

            jsBuffer.append("</script>\n");
            // Printed straight to the writer, not to a shared buffer, which places it before the
            // form markup printed by doStartTag.
            pageContext.getOut( ).print( jsBuffer.toString( ) );
        }
    }

    /**
     * Only while test cases are in service, and only when the processor returns script for this
     * form; the script runs at the end of the init function.
     */
    private void renderTestCasePlaybackInitJS( Form form, StringBuffer jsBuffer )
    {
        if( TestCaseProcessor.inService() ) {
            String clientEventJS = TestCaseProcessor.getInstance().getClientEventJavaScript( form );

            if( clientEventJS != null ) {
                jsBuffer.append( clientEventJS );
                jsBuffer.append( '\n' );
            }
        }
    }

    /**
     * These field names are written as plain strings, not through encodeElementName, and all start
     * empty.
     */
    private void renderDocbaseSessionHiddenField( StringBuffer sBuffer )
    {
        sBuffer.append("<input type='hidden' name='").append("__dmfInitDocbase").
                append("' value=''>");
        sBuffer.append("<input type='hidden' name='").
                append("__dmfInitDocbaseUser").append("' value=''>");
        sBuffer.append("<input type='hidden' name='").
                append("__dmfInitDocbasePassword").append("' value=''>");
        sBuffer.append("<input type='hidden' name='").
                append("__dmfInitDocbaseDomain").append("' value=''>");
        sBuffer.append("<input type='hidden' name='").append("__dmfInitLocale").
                append("' value=''>");
    }

    /**
     * Hot-key setup runs only when the service enables it; while recording, the form's test id is
     * passed to the client first.
     */
    private void renderHotKeyInitJS( Form form, StringBuffer jsBuffer )
    {
        if( HotKeysService.getInstance().isHotKeysEnabled() ) {
            if( TestStepRecorder.isRecording() ) {
                jsBuffer.append("setHotKeyTestId('" + form.getTestId() + "');\n");
            }
            // add script for keyboard event handling
            jsBuffer.append("registerKeyboardEvents(window);\n");
            jsBuffer.append("initializeKeysLookup();\n");
            jsBuffer.append("loadHotKeysRegistryToTopLevel();\n");
        }
    }

    /**
     * Present only while the test step recorder is recording; the invoker value comes from its
     * transaction manager.
     */
    private void renderRecordingHiddenField( StringBuffer jsBuffer, Form form )
    {
        if( TestStepRecorder.isRecording() ) {
            // for QA use : identify the preferred transport recorder
            jsBuffer
                    .append("<input type='hidden' name='")
                    .append(form.encodeElementName("__dmfRecordingTransactionInvoker") )
                    .append("' value='")
                    .append(TestStepRecorder.getInstance().getTransactionManager()
                            .generateInvoker()).append("'>");

            jsBuffer.append("<input type='hidden' name='")
                    .append(form.encodeElementName("__dmfNotPreferredRecordingTransport"))
                    .append("' value='")
                    .append("false").append("'>");
        }
    }

    /**
     * Runs as soon as it is parsed, after the closing form tag; it finds the top form by element
     * name and writes getBrowserId() into its __dmfClientId field.
     */
    private void renderClientIdJS( StringBuffer jsBuffer, Form form )
    {
         // create a var to store the client Id
        jsBuffer.append("<script type=\"text/javascript\">\n");
        jsBuffer.append("function setBrowserWindowId() {").append("var element = ")
                .append("document.forms[\"").append(form.getTopForm().getElementName())
                .append("\"]").append(".").append("__dmfClientId").append(";")
                .append("element.value=").append("getBrowserId();").append("}")
                .append("setBrowserWindowId();")
                .append("</script>\n");
    }

    /**
     * Session counter: with no attribute it starts at 0, otherwise it goes up by one per outermost
     * form render (0, 1, 2, ...); int arithmetic wraps past Integer.MAX_VALUE.
     */
    private void renderSerialNumberHiddenField( StringBuffer sBuffer, Form form )
    {
         // renders a hidden field for the serial number for each type of web tier client Id
        Integer serialNumber = (Integer) this.pageContext.getAttribute("__dmfSerialNumber",
                                                                       PageContext.SESSION_SCOPE);
        Integer nextSerialNumber = (serialNumber != null) ? (serialNumber.intValue() + 1) : 0;
        this.pageContext.setAttribute("__dmfSerialNumber", nextSerialNumber,
                                      PageContext.SESSION_SCOPE);

        sBuffer.append("<input type='hidden' name='").
                append(form.encodeElementName("__dmfSerialNumber")).append("' value='").
                append(nextSerialNumber).append("'>");

    }

    /**
     * Offsets are parsed as ints here, so decimals fail. If x is "abc" and y is "40", parsing
     * stops at x, both positions stay 0, and autofocus still applies; if x is "5" and y is "abc",
     * xPos stays 5.
     */
    private void renderAutoFocusJS( StringBuffer jsBuffer, Form form )
    {
        // get the current X & Y offsets
        String xOffset = form.getXOffset();
        if( xOffset == null ||
            xOffset.length() <= 0 ) {
            xOffset = "0";
        }

         String yOffset = form.getYOffset();
        if( yOffset == null ||
            yOffset.length() <= 0 ) {
            yOffset = "0";
        }

        int  xPos = 0;
        int  yPos = 0;
        try
        {
            xPos = Integer.parseInt(xOffset);
            yPos = Integer.parseInt(yOffset);
        }
        catch( NumberFormatException e )
        {
            if( Trace.FORMTAG ) Trace.println( "Invalid scrolling offset : " + e );
        }

        // If any of the positions is non-zero then this is not the initial initForm call
        // this is an Ajax refresh phase.
        if( xPos == 0 &&
            yPos == 0 &&
            form.getAutoFocus() ) {

            Control autoFocusControl = form.getFocus();

            if( autoFocusControl != null ) {
                // Uses the control's focus id when it has one, otherwise its element name.
                String id = autoFocusControl.getFocusId();
                if( id == null ) {
                    id = autoFocusControl.getElementName();
                }
                // Event names are per form, e.g. "f1_SetAutoFocus", with arguments "1" and "2"
                // carrying the form name and the control id.
                String eventName = form.getElementName() + "_SetAutoFocus";
                String handler = "__onAutoFocus";

                // Create the client event that will manage setting the focus on the control.

                ArgumentList args = new ArgumentList();
                args.add( "1", form.getElementName() );
                args.add( "2", id );
                // Registered before the init function is built, so the client event is in place
                // when FormClientEvents renders.
                form.setClientEvent( eventName, args );

                // Add JavaScript for onAutoFocus handler function and register the handler.

                jsBuffer.append("<script type=\"text/javascript\">\n")
                        .append("function ").append(handler).append("(formId, controlId) {")
                        .append("var el = document.forms[formId][controlId];")
                        .append("if (el == null) el=document.getElementsByName(controlId); if (typeof bAutoFocus == 'undefined' || bAutoFocus == null || bAutoFocus == true) { ")
                        .append("  if(el != null)  {")
                        .append("    var item = null;")
                        .append("    if(typeof el.length != 'undefined' && typeof el.tagName == 'undefined')")
                        .append("      item = el[0];")
                        .append("    else")
                        .append("      item = el;")
                        .append("    if(typeof item != 'undefined' && (typeof item.disabled == 'undefined' || item.disabled == false))")
                        .append("    {")
                        .append("       if (getPopupWnd() != null) { focusPopupWnd();unregisterPopupWnd(); }")
                        .append("       else { try{ item.focus(); } catch(ignore){} }")
                        .append("     }")
                        .append("  }")
                        .append("} }")
                        .append("\n")
                        .append("registerClientEventHandler(null, \"").append(eventName).append("\", ")
                        .append(handler).append(");")
                        .append("</script>\n");
            }
        }
    }

    /**
     * Returns null if no form is in the request, and after resetFormRequest has run.
     */
    private Form getForm() {
        return(Form)this.pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
    }

    /**
     * Prints one line per child control with its simple class name, element name, name and index,
     * then recurses with one more tab.
     */
    private void traceContainment( String tabs, Control ctl )
    {
        for( Iterator it = ctl.getContainedControls(); it.hasNext(); )
        {
            Control ctlChild = (Control)it.next();
           String clsName = ctlChild.getClass().getName();
            // For a class in the default package lastIndexOf returns -1, so substring(0) keeps the
            // whole name.
            int lastDot = clsName.lastIndexOf('.');
            clsName = clsName.substring(lastDot + 1);
            Trace.println(tabs + "\t" + clsName + " [" + ctlChild.getElementName() + ", " +
                          ctlChild.getName() + "(" + ctlChild.getIndex() + ")]");
            traceContainment(tabs + "\t", ctlChild);
        }
    }

    /**
     * Entry point for a new request: true means a saved post target matched and was included
     * fresh; false leaves the request to the caller.
     */
    public static boolean handleSubmittedRequest(ServletRequest request, ServletResponse response)
    {
        boolean shouldProcess = false;
        HttpServletRequest httpReq = (HttpServletRequest)request;

        String absoluteURL = getTargetURLFromPostData(httpReq);

        // if a post target was stored for this request, include it freshly
        if( absoluteURL != null ) {
            shouldProcess = true;
            FormProcessor.doFreshInclude(httpReq, response, absoluteURL);
        }
        return shouldProcess;
    }

     /**
      * Records where the outermost form's post should be replayed; it acts only when the request
      * carries a component_uri attribute, and otherwise returns an empty string.
      */
     private String addPostTargetURL()
    {
        HttpServletRequest req = (HttpServletRequest)this.pageContext.getRequest();
        String action = "";
        Form form = (Form)this.pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
        String targetURL = (String)req.getAttribute("com.seldevia.web.env.component_uri");

        if ((form.getForm() == null ) && targetURL != null)
        {
            // Per-target table of saved post values: the action path, request id, form class, an
            // optional NLS class and a nested table of request attributes.
            Hashtable postURLTbl = new Hashtable(5);
            // make target URL using form absolute URL
            action = form.getUrl().substring(req.getContextPath().length());
            postURLTbl.put(POSTACTION_LOOKUP_URL, action);
            // Stored as the request id object itself; getTargetURLFromPostData reads it back as a
            // FormRequestId.
            postURLTbl.put("__dmfRequestId", form.getFormRequest().getRequestId());
       		postURLTbl.put("__dmfFormclass", form.getClass().getName());

            String nlsClassName = form.getNlsClassString();
            if (nlsClassName != null)
            {
                postURLTbl.put("__dmfNlsclass", nlsClassName);
            }
            // Only the component context and config base attributes are saved, and only when
            // present.
            Hashtable reqAttrTable = new Hashtable();
            postURLTbl.put(POSTCONTEXT_LOOKUP, reqAttrTable);

            // save the component context and config base request attributes
            Object attrValue = req.getAttribute("com.seldevia.web.formext.COMPONENT_CONTEXT");
            if (attrValue != null)
                reqAttrTable.put("com.seldevia.web.formext.COMPONENT_CONTEXT",attrValue);

            attrValue = req.getAttribute("com.seldevia.web.formext.CONFIG_BASE");
            if (attrValue != null)
                reqAttrTable.put( "com.seldevia.web.formext.CONFIG_BASE", attrValue);

            // Locks on the session object so that threads holding it do not create two tables or
            // interleave their puts.
            HttpSession httpSession = this.pageContext.getSession();
            synchronized (httpSession)
            {
                Hashtable postTargetTbl = (Hashtable)httpSession.getAttribute(POSTACTION_LOOKUP);
                if (postTargetTbl == null)
                {
                    postTargetTbl = new Hashtable();
                    httpSession.setAttribute(POSTACTION_LOOKUP, postTargetTbl);
                }
                String requestId = form.getFormRequest().getRequestId().toString();
                // The same parameter table is stored under two keys, plain and ":"-suffixed; a
                // change made through one key shows through the other.
                postTargetTbl.put(targetURL, postURLTbl);
                postTargetTbl.put(targetURL+":"+requestId, postURLTbl);
            }
        }
        return(action);
    }


    /**
     * Looks up a saved post by request URI relative to the context, first with ":" and the
     * __dmfRequestId parameter, then the plain URI, and returns the rebuilt URL or null when
     * nothing matches.
     */
    private static String getTargetURLFromPostData(HttpServletRequest httpReq)
    {
        String absoluteURL = null;
        Hashtable saveValues = (Hashtable)httpReq.getSession().getAttribute(POSTACTION_LOOKUP);
        if (saveValues != null)
        {
            String requestId = httpReq.getParameter("__dmfRequestId");
            String reqURI = httpReq.getRequestURI().substring(httpReq.getContextPath().length());
            Hashtable postURLs = (Hashtable)saveValues.get(reqURI+":"+requestId);
            if (postURLs == null)
                postURLs = (Hashtable)saveValues.get(reqURI);
            
            // if request Id has been sent from the client, use it instead of the stored one
            // otherwise, use the one stored on the server; this will only happen for URLs that are
            // embedded into the page, ie. url(st.getXImg), where the request Id url-parameter is not passed.
            if (requestId == null && postURLs != null)
            {
                FormRequestId storedRequestId = ((FormRequestId) postURLs.get("__dmfRequestId"));
                
                // if no request Id stored, just dont do anything
                if (storedRequestId != null)
                {
                    requestId = storedRequestId.getClientId ();
                }
            }
            
            // Matching client ids refresh the stored request id from the parameter; a mismatch
            // blanks the action, handler, arguments, control and scroll fields so a stale event
            // chain is not replayed.
            if (requestId != null && postURLs != null)
            {
                String gotClientId = 
                    ( (FormRequestId)postURLs.get("__dmfRequestId") ).getClientId();
                FormRequestId formRequestId = new FormRequestId(requestId);
                String wQualifiedRequestId = formRequestId.getClientId();
                if ( wQualifiedRequestId.equals( gotClientId ) )
                {
                    // These puts change the table held in the session, so later lookups see the
                    // new values too.
                    postURLs.put("__dmfRequestId", new FormRequestId(requestId));
                }
                else
                {
                	// dmDelayExecute event, etc may use the same requestId instead of a fresh one. This can cause problems - so check the clientId.
                	// if the both parts are unequal, then delete the event chain.
                    postURLs.put("__dmfAction", "");
                    postURLs.put("__dmfHandler", "");
                    postURLs.put("__dmfHandlerArgs", "");
                    postURLs.put("__dmfControl", "");
                    postURLs.put("__dmfHiddenX", "");
                    postURLs.put("__dmfHiddenY", "");
                }
            }
            
            if (postURLs != null)
            {
                // Starts from the saved action and adds '&' when it already has a query, '?'
                // otherwise; with no other entries the URL ends in that character.
                StringBuffer urlBuffer = new StringBuffer(256);
                String action = (String)postURLs.get(POSTACTION_LOOKUP_URL);
                urlBuffer.append(action);
                int paramCount = 0;
                if (action.indexOf('?') > -1)
                {
                    urlBuffer.append('&');
                }
                else
                {
                    urlBuffer.append('?');
                }

                // Hashtable order is unspecified, so parameter order can vary; e.g. "/comp/x.jsp"
                // with a request id R and a form class C gives
                // "/comp/x.jsp?__dmfRequestId=R&__dmfFormclass=C" or the same pair swapped.
                for (Iterator iter = postURLs.entrySet().iterator(); iter.hasNext();)
                {
                    Map.Entry element = (Map.Entry)iter.next();
                    Object key = element.getKey();
                    if ((!key.equals(POSTACTION_LOOKUP_URL)) && (!key.equals(POSTCONTEXT_LOOKUP)))
                    {
                        Object o = element.getValue();
                        // A String[] value becomes one key=value pair per element.
                        if (o instanceof String[]) // archive of strings
                        {
                            String [] items = (String[]) o;
                            for (int i = 0; i < items.length; i++)
                            {
                                String u = items[i];
                                // The post-increment puts '&' before every pair but the first.
                                if (paramCount++ > 0)
                                {
                                    urlBuffer.append('&');
                                }
                                urlBuffer.append(key).append('=').append(u);
                            }
                        }
                        else
                        {
                            if (paramCount++ > 0)
                                urlBuffer.append('&');
                            // Other values are appended through their string conversion.
                            urlBuffer.append(key).append('=').append(element.getValue());
                        }
                    }
                }
                absoluteURL = urlBuffer.toString();


                // Copy saved values into the current request attributes
                // Skip the process if an action handler has been invoked.
                String processed = (String)httpReq
                        .getAttribute("com.seldevia.web.env.action_processed");
                // Saved attributes are copied back only when the request does not have
                // action_processed set to "true".
                boolean actionProcessed = (processed != null) ? processed.equals("true") : false;
                if (!actionProcessed)
                {
                    Hashtable savedAttrs = (Hashtable)postURLs.get(POSTCONTEXT_LOOKUP);
                    if (savedAttrs != null)
                    {
                        for (Iterator iter = savedAttrs.entrySet().iterator(); iter.hasNext();)
                        {
                            Map.Entry element = (Map.Entry)iter.next();
                            // Saved attributes overwrite any request attributes with the same
                            // names.
                            httpReq.setAttribute((String)element.getKey(), element.getValue());
                        }
                    }
                }
            }
        }
        return absoluteURL;
    }

    /**
     * Removes the form, redirect, history, request and response, and component attributes, so a
     * later form in the same request starts clean; entries go through both the page context and
     * the servlet request.
     */
    private void resetFormRequest()
    {
        // kind of harsh to eliminate everything, but cleaner.

        this.pageContext.removeAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
        this.pageContext.removeAttribute("__dmfFormClass", PageContext.REQUEST_SCOPE);
        this.pageContext.removeAttribute("__dmfNlsClass", PageContext.REQUEST_SCOPE);

        // redirect related
        this.pageContext.removeAttribute("__dmfRedirectPage", PageContext.REQUEST_SCOPE);
        this.pageContext.removeAttribute("__dmfDoRedirect", PageContext.REQUEST_SCOPE);
        this.pageContext.removeAttribute("__dmfRedirectUrl", PageContext.REQUEST_SCOPE);

        this.pageContext.removeAttribute("__dmfReturnListener", PageContext.REQUEST_SCOPE);
        this.pageContext.removeAttribute("__dmfFormClass", PageContext.REQUEST_SCOPE);
        this.pageContext.removeAttribute("__dmfFormHistory", PageContext.REQUEST_SCOPE);

        // request response related
        this.pageContext.removeAttribute("__dmfFormRequest", PageContext.REQUEST_SCOPE);
        this.pageContext.removeAttribute("__dmfFormResponse", PageContext.REQUEST_SCOPE);

        // since for remote component has multi-request in a form
        this.pageContext.removeAttribute("com.seldevia.web.formext.COMPONENT_CONTEXT", PageContext.REQUEST_SCOPE);

        // remove the request form class which has been extracted in tag.
        ServletRequest servRequest = this.pageContext.getRequest();

        servRequest.removeAttribute("__dmfFormClass");
        servRequest.removeAttribute("__dmfNlsClass");

        // remove the start page from the request, used only for components.
        servRequest.removeAttribute("__dmfStartPage");
        servRequest.removeAttribute("com.seldevia.web.formext.CONFIG_BASE");

        servRequest.removeAttribute("com.seldevia.web.formext.COMPONENT_CONTEXT");
    }

    /**
     * Starts from the form's URL and, when the environment implements IRender and asks for
     * preprocessing, lets it rewrite the URL as a form action.
     */
    private String getFormActionURL(){
        String url = null;

        Form theForm = (Form)this.pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
        url = theForm.getUrl();

        AbstractEnvironment env = EnvironmentService.getEnvironment();
        if ( env != null && env instanceof IRender )
        {
            IRender renderer = (IRender)env;
            if ( renderer.preProcess() )
            {
            	url  = renderer.encodeURL ("form", "action", url);
            }
        }

        return url;
    }

    /**
     * True only when the request attribute holds Boolean.TRUE; an absent attribute counts as
     * false.
     */
    private boolean getFreshnessCheckedFlag( )
    {
        Boolean b = (Boolean)pageContext.getAttribute( FORMTAG_CHECKED_FRESHNESS, PageContext.REQUEST_SCOPE );
        if ( ( b != null ) && ( b == true ) )
            return true;

        return (false);
    }

    /**
     * Stores an explicit Boolean either way, so false is written as a value rather than by
     * removing the attribute.
     */
    private void setFreshnessCheckedFlag( boolean iCheckedFreshness )
    {
        if ( iCheckedFreshness )
        {
            pageContext.setAttribute( FORMTAG_CHECKED_FRESHNESS, Boolean.TRUE, PageContext.REQUEST_SCOPE );
        }
        else
        {
            pageContext.setAttribute( FORMTAG_CHECKED_FRESHNESS, Boolean.FALSE, PageContext.REQUEST_SCOPE );
        }
    }

    /**
     * Lets other code ask whether an outermost form is between doStartTag and doEndTag in this
     * request; false when the flag was never set.
     */
    public static boolean isFormRendering( PageContext pageContext )
    {
        Boolean isRendered = (Boolean)pageContext.getAttribute( FORM_IS_RENDERING, PageContext.REQUEST_SCOPE );
        if ( isRendered == null )
        {
            return false;
        }
        return isRendered.booleanValue( );
    }

    private static void setFormIsRendering( PageContext pageContext, boolean isRendered )
    {
        // Request scope keeps the flag separate for each request.
        pageContext.setAttribute( FORM_IS_RENDERING, Boolean.valueOf( isRendered ), PageContext.REQUEST_SCOPE );
    }

    /**
     * This returns the id of the ucf applet
     */
    private String renderUcfInvoker ( StringBuffer jsBuffer, Form form,
                                      UcfTransportManager xferMgr) throws JspTagException
    {
        // Filled by the applet tag on every path that completes; its control supplies the returned
        // element name.
        LaunchRuntimeAppletTag tag = null;

        ClientInfo clientInfo = ClientInfoService.getInfo ();
        // On Safari for macOS the applet tag runs inside an ActiveXAutoActivate tag driven by
        // hand: start, push a body, init body, inner tag, after body, pop body, end; the pop
        // restores the page writer for the later output.
        if (clientInfo.isPlatform(ClientInfo.MACOS) && clientInfo.isBrowser(ClientInfo.SAFARI))
        {
            try
            {
                ActiveXAutoActivate autoActivate =  new ActiveXAutoActivate();
                autoActivate.setPageContext (this.pageContext);
                autoActivate.setParent (this);
                autoActivate.doStartTag ();

                autoActivate.setBodyContent (this.pageContext.pushBody ());
                autoActivate.doInitBody ();

                {
                    tag = new LaunchRuntimeAppletTag();
                    tag.setPageContext(this.pageContext);
                    tag.setParent(this);
                    tag.doStartTag();
                    tag.doEndTag();
                }

                autoActivate.doAfterBody ();
                this.pageContext.popBody ();
                autoActivate.doEndTag ();
            }
            catch(JspException e)
            {
                // A JspException is printed and rendering carries on.
                e.printStackTrace();
            }

        }
        else
        {
            {
                // Other clients run the applet tag directly, with this tag as its parent.
                tag = new LaunchRuntimeAppletTag();
                tag.setPageContext(this.pageContext);
                tag.setParent(this);
                tag.doStartTag();
                tag.doEndTag();
            }
        }

        // For components, handler names the transfer manager excludes or includes become
        // JavaScript lookup objects; excluded ["save"] gives "{ var x = {};
        // x['save']=true;wdk.xfer.ucfRequiredExclude = x; }".
        if (form instanceof Component)
        {
            Component c = (Component)form;
            String [] excludedHandlerNames = xferMgr.getExcludedHandlerNames (c);
            String [] includedHandlerNames = xferMgr.getIncludedHandlerNames (c);
            // The script element is written only when at least one of the two arrays is non-empty.
            if ((excludedHandlerNames.length > 0) || (includedHandlerNames.length > 0))
            {
                jsBuffer.append ("<script type='text/javascript'>");
                if (excludedHandlerNames.length > 0)
                {
                    jsBuffer.append ("{ var x = {}; ");
                    for (int i = 0; i < excludedHandlerNames.length; i++)
                    {
                        String handlerName = excludedHandlerNames [i];
                        jsBuffer.append ("x['").append(handlerName).append("']=true;");
                    }
                    jsBuffer.append ("wdk.xfer.ucfRequiredExclude = x; }");
                }
                if (includedHandlerNames.length > 0)
                {
                    jsBuffer.append ("{ var i = {}; ");
                    for (int i = 0; i < includedHandlerNames.length; i++)
                    {
                        String handlerName = includedHandlerNames [i];
                        jsBuffer.append ("i['").append(handlerName).append("']=true;");
                    }
                    jsBuffer.append ("wdk.xfer.ucfRequiredInclude = i; }");
                }
                jsBuffer.append ("</script>");
            }
        }

        // Returns the applet control's element name so the invocation script can poll
        // document[name].isActive(), or null when the tag produced no control.
        Control ucfControl = tag.getControl ();
        if (ucfControl != null)
        {
            return ucfControl.getElementName ();
        }

        return null;
    }
}
