/*
 * Connects a JSR 168 portlet container to a servlet-based component framework. On render, the
 * portlet builds a "/component/<id>@<instance>" path from the portlet preferences and includes it
 * through a request dispatcher. On action, posted parameters are turned into a form-processor
 * call. processAction does one of three things: it processes the form at once, it calls a public
 * method named by a request parameter, or, for UCF requests, it stashes the parameters in the
 * portlet session so render can replay them. Form state and any caught exception from an action
 * are kept in portlet-scoped session attributes and applied at the next render, then removed. Each
 * session keeps a set of issued instance ids, and ids marked for reset are replaced on the next
 * view render.
 */
package com.seldevia.web.env.jsr168;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.ucf.SessionInitListener;
import com.seldevia.web.env.DmHttpSession;
import com.seldevia.web.env.DmPageContext;
import com.seldevia.web.env.DmPortalActionRequest;
import com.seldevia.web.env.DmPortalActionResponse;
import com.seldevia.web.env.DmServletContext;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IError;
import com.seldevia.web.env.Trace;
import com.seldevia.web.env.WDKController;
import com.seldevia.web.env.multipart.MultipartRequest;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.form.FormResponse;
import com.seldevia.web.formext.component.Cache;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * DocumentumComponent is a JSR168 portlet that hosts WDK components.
 *
 * see       GenericPortlet
 */
public class DocumentumComponent extends GenericPortlet {

    /**
     * Request attribute holding the underlying HttpServletRequest. verifyHttpRequest copies a
     * request found under the alternative key below into this key, so the rest of the class only
     * reads this one.
     */
    protected static final String HTTP_SERVLET_REQUEST_PARAM_KEY = "javax.servlet.request";
    protected static final String SUN_HTTP_SERVLET_REQUEST_PARAM_KEY = "javax.portlet.portletc.httpServletRequest";

    /**
     * Portlet-scope key for a Throwable caught during an action. doInclude renders it with
     * handleError instead of the component, then removes it.
     */
    private static final String EXCEPTION = "exception";
    /**
     * Portlet-scope key under which doInclude stores the container's HttpSession, or a
     * DmHttpSession wrapper when no servlet request is exposed.
     */
    private static final String HTTPSESSION = "HTTPSESSION";

    private static final String CONTENT_TYPE = "text/html";

    /**
     * Help page path. getHelpComponentUrl appends "?helpcontextid=<topic>" when a topic is known,
     * and uses "login" as the topic for unauthenticated users.
     */
    private static final String HELP_URL = "/help/portalhelp.jsp";
    private static final String LOGIN_HELP = "login";

    /**
     * Preference key and default component for view mode. VIEW equals ATTR_VAL_VIEW, which is what
     * makes getComponentUrl honour instance resets in view mode.
     */
    private static final String VIEW = "view";
    private static final String DRILLDOWN = "drilldown";

    /**
     * Preference key and default component for edit mode. getEditComponentUrl then appends the
     * component_preferences parameters to the resulting path.
     */
    private static final String EDIT = "edit";
    private static final String PORTLET_PREFERENCES = "portlet_preferences";

    /**
     * Request attributes that carry form state from an action to the next render.
     * retrieveWDKVarsFromSession and cleanupSessionVariables loop over this array, but
     * storeWDKVarsToSession names each key explicitly, so a new key must be added in both places.
     */
    private static final String[] s_strAttributes = new String[]
            {
            "com.seldevia.web.env.action_processed",
            "__dmfRedirectUrl",
            "__dmfReturnListener",
            "__dmfFormHistory",
            "__dmfForm",
            "__dmfFormRequest",
            "__dmfFormResponse",
            "__dmfNlsClass",
            "__dmfFormClass",
            "com.seldevia.web.formext.CONFIG_BASE",
            "com.seldevia.web.formext.COMPONENT_NAME",
            "com.seldevia.web.formext.COMPONENT_CONTEXT"
            };

    /**
     * Mode codes passed to doInclude; each selects one of the view, edit or help URL builders.
     */
    private static final int VIEW_MODE = 0;
    private static final int EDIT_MODE = 1;
    private static final int HELP_MODE = 2;

    /**
     * PORTLET_INSTANCE holds this window's instance id from getComponentInstance. PORTLET_MP holds
     * a MultipartRequest that dispatch hands to a single include.
     */
    public static final String PORTLET_INSTANCE = "DocumentumComponent.Instance";
    public static final String PORTLET_ID = "DocumentumComponent.Id";
    public static final String PORTLET_MP = "DocumentumComponent.Mp";

    /**
     * SessionState keys for the set of all issued instance ids and the subset marked for reset.
     * Concatenating the Class object prefixes them with "class ".
     */
    private static String PORTLET_ID_LIST = DocumentumComponent.class + ".portletids";
    private static String PORTLET_ID_RESET_LIST = DocumentumComponent.class + ".resetportletids";
    /**
     * Portlet parameter key to indicate the portlet action being delegated to.
     */
    public static final String PORTLET_ACTION_REQPARAM_KEY = "__dmpPortletAction";

    private static final String UTF8 = "utf8";

    /**
     * Set in processAction and render to the current portlet request and response. doProcessAction
     * removes them once a form action has run.
     */
    public final static String ACTION_PORTLETREQUEST = "com.seldevia.web.env.jsr168.DocumentumComponent.ActionRequest";
    public final static String ACTION_PORTLETRESPONSE = "com.seldevia.web.env.jsr168.DocumentumComponent.ActionResponse";

    /**
     * Set on the servlet request by verifyHttpRequest, and by doProcessAction when missing, so
     * servlet-side code can reach the portlet objects.
     */
    public static final String PORTLET_REQUEST = "javax.portlet.request";
    public static final String PORTLET_RESPONSE = "javax.portlet.response";

    public static final String PREFS = "com.documentun.web.env.jsr168.DocumentumComponent.prefs";

    /**
     * Preference key. Only the value "true", in any letter case, makes doInclude switch
     * file.encoding to "utf8" during the include.
     */
    public static final String ATTR_UTF8PROPERTY = "Utf8SetProperty";

    /**
     * Portlet-scope keys caching the Context and component id for the edit-mode URL. doInclude
     * removes both before each dispatch, so getEditComponentUrl re-reads them from the HTTP
     * session.
     */
    public static final String CONTEXT = "DocomentumComponent.Context";
    public static final String COMPONENTID = "DocomentumComponent.ComponentId";

    /**
     * Portlet-scope key recording the last rendered mode. doView and doEdit compare against it to
     * detect a mode change, and processAction ignores posts until it has been set by a render.
     * doProcessAction also uses it briefly as a request attribute with value "processaction".
     */
    public static final String ATTR_MODE = "dmfpmode";
    public static final String ATTR_VAL_EDIT = "edit";
    public static final String ATTR_VAL_VIEW = "view";
    public static final String ATTR_VAL_PROCESSACTION = "processaction";

    private static final String FILE_ENCODING = "file.encoding";

    /**
     * Portlet-scope key for the action's input stream, which render passes to its
     * DmPortalActionRequest.
     */
    private static final String STR_INPUT_STREAM = "input_stream";

    /**
     * Keys for a copied parameter map that render replays, and for the last __dmfRequestId
     * processed, which render clears.
     */
    private static final String ATTR_DELAYED_ACTIONREQUEST_PARAMS = "delayedActionRequestParams";
    private static final String ATTR_ACTIONPROCESSED_MARKER = "actionProcessedMarker";

    /**
     * Form processor class loaded on first use and shared by all instances; see
     * getFormProcessorClass.
     */
    private static Class s_clFormProcessor = null;

    public DocumentumComponent() {
    }

    /**
     * The portlet container calls this method when it creates a
     * new instance of the portlet. Nothing needs to be initialized.
     */
       public void init() {
    }

    /**
     * Render user interface displayed in view
     *
     * @param request  Portlet request
     * @param response Portlet response
     * @exception PortletException refer to the <code>PortletException</code> documentation
     * @exception IOException refer to the <code>IOException</code> documentation
     */
    public void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        // Must run first so the servlet request is found under HTTP_SERVLET_REQUEST_PARAM_KEY and
        // carries the portlet objects.
        verifyHttpRequest(request, response);

        PortletSession session = request.getPortletSession();
        String mode = (String) getValue(session, ATTR_MODE);
        // On the first render, or after edit or help mode, the component cache is flushed and
        // stashed form state dropped. When the previous mode was already "view", form state saved
        // by a preceding action survives so doInclude can restore it.
        if ((mode == null) || !mode.equals(ATTR_VAL_VIEW)) {
            invalidateCache(new DmHttpSession(request.getPortletSession()));
            cleanupSessionVariables(session);
        }

        // Dispatches the view component, or shows an exception stored by the last action.
        doInclude(session, request, response, VIEW_MODE);
    }

    /**
     * Implementation that handles the postback operation and process the
     * action in the portlet.
     *
     * @param actionRequest
     * @param actionResponse
     * @throws javax.portlet.PortletException
     * @throws java.io.IOException
     */
    public void processAction(ActionRequest actionRequest, ActionResponse actionResponse) throws PortletException, IOException {
        // prevent duplicate form post
        String requestId = actionRequest.getParameter("__dmfRequestId");
        // A post whose __dmfRequestId equals the last processed id is dropped silently. render
        // removes the marker, so the same id is accepted again after a render. Posts without the
        // parameter are never deduplicated.
        if (requestId != null) {
            String previousRequestId = (String) getValue(actionRequest.getPortletSession(), ATTR_ACTIONPROCESSED_MARKER);
            if (previousRequestId != null && requestId.equals(previousRequestId)) {
                return;
            }
            setValue(actionRequest.getPortletSession(), ATTR_ACTIONPROCESSED_MARKER, requestId);
        }
        // The stream is kept in the session for a later render. Any failure to obtain it is
        // ignored, leaving in null, which also disables the parameter merge below.
        InputStream in = null;
        try {
            in = actionRequest.getPortletInputStream();
            if (in != null) {
                setValue(actionRequest.getPortletSession(), STR_INPUT_STREAM, in);
            }
        }
        catch (Exception ignore) {
        }

        // doEndRequest in the finally block always pairs with doStartRequest, even when processing
        // throws.
        WDKController wdkController = WDKController.getInstance();
        DmHttpSession dmSession = new DmHttpSession(actionRequest.getPortletSession());
        DmPortalActionRequest dmActionRequest = new DmPortalActionRequest(actionRequest, dmSession, null, in);
        DmPortalActionResponse dmActionResponse = new DmPortalActionResponse(actionResponse);

        try {
            // Lets code running during this request reach the original portlet request and
            // response.
            actionRequest.setAttribute(DocumentumComponent.ACTION_PORTLETREQUEST, actionRequest);
            actionRequest.setAttribute(DocumentumComponent.ACTION_PORTLETRESPONSE, actionResponse);

            // A null result means the controller did not start the request. Nothing is processed,
            // but doEndRequest still runs.
            HttpServletRequest httpRequest = wdkController.doStartRequest(dmActionRequest, dmActionResponse);

            if (httpRequest != null) {
                Map postMap = actionRequest.getParameterMap();
                // Without UCF, parameters the controller parsed from the request body are combined
                // with the portlet parameters. Because they are put last, the servlet request's
                // values win on duplicate keys. For example, both maps holding "a" yields the
                // servlet value for "a". The merged map is read-only.
                if (!ContentTransferConfig.getConfig().isUcfEnabled() && in != null) {
                    if (postMap.isEmpty()) {
                        postMap = httpRequest.getParameterMap();
                    }
                    else {
                        Map mergedMap = new HashMap();
                        mergedMap.putAll(postMap);
                        mergedMap.putAll(httpRequest.getParameterMap());
                        postMap = Collections.unmodifiableMap(mergedMap);
                    }
                }

                // Posts are ignored until a render in this session has set ATTR_MODE.
                if ((!postMap.isEmpty()) && (getValue(actionRequest.getPortletSession(), ATTR_MODE)) != null) {
                    String actionId = null;
                    // A non-empty __dmpPortletAction value names a public method on this class,
                    // such as "onHomeClicked", run by invokePortletAction instead of the form
                    // processor.
                    String[] portletAction = (String[]) postMap.get(PORTLET_ACTION_REQPARAM_KEY);
                    if ((portletAction != null) && (portletAction.length > 0)) {
                        actionId = portletAction[0];
                    }
                    if ((actionId != null) && (actionId.length() > 0)) {
                        invokePortletAction(actionId, actionRequest, actionResponse);
                    }
                    else {
                        // processing of UCF requests is delayed until the render call
                        if (shouldDelayActionProcessing(actionRequest, actionResponse)) {
                            // The map is copied into a HashMap, which render later hands to
                            // doProcessAction, rather than storing the request's own map.
                            Map cachedCopy = new HashMap();
                            cachedCopy.putAll(postMap);
                            setValue(actionRequest.getPortletSession(), ATTR_DELAYED_ACTIONREQUEST_PARAMS, cachedCopy);
                        }
                        else {
                            doProcessAction(actionRequest, actionResponse, postMap);
                        }
                    }
                }
            }
        }
        catch (ServletException sex) {
            // Servlet failures from the controller reach the container as a PortletException.
            throw new PortletException(sex);
        }
        finally {
            wdkController.doEndRequest(dmActionRequest, dmActionResponse);
        }
    }

    /**
     * Render user interface displayed in edit
     *
     * @param request  Portlet request
     * @param response Portlet response
     * @exception PortletException refer to the <code>PortletException</code> documentation
     * @exception IOException refer to the <code>IOException</code> documentation
     */
    public void doEdit(RenderRequest request, RenderResponse response) throws PortletException, IOException {

        verifyHttpRequest(request, response);

        PortletSession session = request.getPortletSession();
        String mode = (String) getValue(session, ATTR_MODE);
        // Same mode-change check as doView, keyed on "edit". Because doInclude records help
        // renders as "edit", coming from help does not flush the cache here.
        if ((mode == null) || !mode.equals(ATTR_VAL_EDIT)) {
            invalidateCache(new DmHttpSession(request.getPortletSession()));
            cleanupSessionVariables(session);
        }

        // Dispatches the edit component, or shows an exception stored by the last action.
        doInclude(session, request, response, EDIT_MODE);
    }

    /**
     * Render user interface displayed in help
     * 
     * @param request  Portlet request
     * @param response Portlet response
     * @exception PortletException refer to the <code>PortletException</code> documentation
     * @exception IOException refer to the <code>IOException</code> documentation
     */
    public void doHelp(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        // Unlike view and edit, help mode never flushes the cache or drops stashed form state
        // before including.
        verifyHttpRequest(request, response);
        doInclude(request.getPortletSession(), request, response, HELP_MODE);
    }

    /**
     * Call DoInclude to dispatch WebTop pages in view, edit or help mode
     *
     * @param session  Portlet session
     * @param request  Portlet request
     * @param response Portlet response
     * @param iMode    Portlet mode (view, edit or help)
     * @exception PortletException refer to the <code>PortletException</code> documentation
     * @exception IOException refer to the <code>IOException</code> documentation
     */
    public void doInclude(PortletSession session,
                          RenderRequest request,
                          RenderResponse response,
                          int iMode) throws PortletException, IOException {
        // Uses the content type the container prefers for this render request.
        response.setContentType(request.getResponseContentType());

        // switch the file encoding to utf8 when the portlet preference asks for it
        String oldProp = System.getProperty(FILE_ENCODING);
        // file.encoding is a JVM-wide system property, so the change is visible to everything
        // running until the old value is written back after the include.
        if (getUtf8SetProperty(request)) {
            System.setProperty(FILE_ENCODING, UTF8);
        }

        // May be null when the container exposes no servlet request. DmHttpSession wrappers around
        // the portlet session then stand in for the HTTP session.
        HttpServletRequest httpReq = (HttpServletRequest) request.getAttribute(HTTP_SERVLET_REQUEST_PARAM_KEY);
        
        // An exception stored by the last action replaces the component output for exactly one
        // render.
        Throwable tex = (Throwable) getValue(session, EXCEPTION);

        if (tex == null) {
            // Initialize HttpSession attribute.
            setValue(session, HTTPSESSION, (httpReq != null) ? httpReq.getSession() : new DmHttpSession(session));

            // reset attributes stored at the end of the last submit
            retrieveWDKVarsFromSession(session, request);

            // Clean up component context and id passed to the Component Windows (introduced for PreferencePage)
            removeValue(session, CONTEXT);
            // Removing these forces getEditComponentUrl to reload them from the HTTP session under
            // keys built from the instance id.
            removeValue(session, COMPONENTID);

            // generate portletid
            getComponentInstance(request, false);
            
            // The instance id was fixed just above, so each URL builder sees the same id. Each URL
            // builder may throw WrapperRuntimeException from checkComponentExists.
            String path = null;
            if (iMode == VIEW_MODE) {
                path = getViewComponentUrl(request);
            }
            else if (iMode == EDIT_MODE) {
                path = getEditComponentUrl(request);
            }
            else if (iMode == HELP_MODE) {
                path = getHelpComponentUrl(request);
            }

            // use a request dispatcher to call an internal jsp page
            dispatch(request, response, path);

            // Recorded after the include. Any mode other than VIEW_MODE, including help, is stored
            // as ATTR_VAL_EDIT.
            setValue(session, ATTR_MODE, (iMode == VIEW_MODE) ? ATTR_VAL_VIEW : ATTR_VAL_EDIT);

            // Form state copied onto the request earlier in this method is removed here, so each
            // action's state is applied to only one render.
            cleanupSessionVariables(session);
        }
        else {
            // Intermediate exception handling
            removeValue(session, EXCEPTION);
            // The exception is removed before being shown, so the next render includes the
            // component again.
            handleError(tex, response);
        }

        // Reset to original value
        System.setProperty(FILE_ENCODING, oldProp);
    }

    /**
     * Dispatch the request and response to provided URL using a RequestDispatcher
     *
     * @param request  Portlet request
     * @param response Portlet response
     * @param path     Request dispatch path
     */
    private void dispatch(RenderRequest request, RenderResponse response, String path)
            throws IOException {
        // Clear the include path info attribute
        request.removeAttribute("javax.servlet.include.path_info");

        // Get a request dispatcher for the desired path
        PortletRequestDispatcher dispatcher = getPortletContext().getRequestDispatcher(path);
        // Dispatcher and session are obtained before the try block, so only the include itself is
        // guarded.
        PortletSession session = request.getPortletSession();
        request.getPortletMode();

        try {
            Object dialogContext = null;
            // A MultipartRequest found under PORTLET_MP is exposed as a request attribute and
            // cleared from the session, so it reaches exactly one include.
            MultipartRequest mp = (MultipartRequest) getValue(session, PORTLET_MP);
            if (mp != null) {
                request.setAttribute("com.seldevia.web.env.multipartRequest", mp);
                setValue(session, PORTLET_MP, null);
            }
            // Any Throwable from the include is written out by handleError instead of propagating
            // to the container.
            dispatcher.include(request, response);
        }
        catch (Throwable th) {
            //we can't throw a PortletException here, so we have to display any Exception at this point
            handleError(th, response);
        }
    }

    /**
     * Returns this window's instance id, stored under PORTLET_INSTANCE, issuing a new one when
     * none exists. A new one is also issued when bReset is true and the id is in the reset set;
     * the old id then leaves both sets. New ids are currentTimeMillis as a decimal string,
     * regenerated until absent from the issued set. For example, if "12345" is already issued, the
     * loop repeats until the clock yields an unused value. Both sets are modified under the issued
     * set's monitor.
     */
    private String getComponentInstance(PortletRequest request, boolean bReset) {
        String sInstance = null;
        HashSet portletIds = getPortletInstances();
        HashSet portletIdsToBeReset = getResetRequiredPortletInstances();

        sInstance = (String) getValue(request.getPortletSession(), PORTLET_INSTANCE);
        // Only getComponentUrl in view mode passes bReset as true, so marked ids are replaced on
        // the next view render only.
        if ((sInstance != null) && bReset && portletIdsToBeReset.contains(sInstance)) {
            synchronized (portletIds) {
                portletIds.remove(sInstance);
                portletIdsToBeReset.remove(sInstance);
                sInstance = null;
            }
        }
        if (sInstance == null) {
            synchronized (portletIds) {
                do {
                    sInstance = Long.toString(System.currentTimeMillis());
                } while (portletIds.contains(sInstance));
                portletIds.add(sInstance);
            }
        }
        setValue(request.getPortletSession(), PORTLET_INSTANCE, sInstance);
        return sInstance;
    }

    /**
     * Builds "/component/<id>@<instance>?id=<instance>", taking the id from the preference named
     * by mode or falling back to defaultComponentId. Text after the first '?' in the preference is
     * appended as extra query parameters. For example, preference "browse?x=1" and instance
     * "12345" give "/component/browse@12345?id=12345&x=1". A '?' at position 0 is not split off.
     * Unknown components raise WrapperRuntimeException from checkComponentExists.
     */
    private String getComponentUrl(PortletRequest request, String mode, String defaultComponentId) {
        String path = null, componentId = defaultComponentId;
        String qsParams = null;
        boolean bReset = (mode != null) && mode.equals(ATTR_VAL_VIEW);
        String sInstance = getComponentInstance(request, bReset);
        PortletPreferences preferences = request.getPreferences();
        if (preferences != null) {
            // Replaces the default with the stored preference; a missing preference yields null,
            // which the next check turns back into the default.
            componentId = preferences.getValue(mode, null);
        }
        // settings get messed up, then use default
        if (componentId == null) {
            componentId = defaultComponentId;
        }
        if (componentId != null) {
            int index = componentId.indexOf('?');
            if (index > 0) {
                qsParams = componentId.substring(index + 1);
                componentId = componentId.substring(0, index);
            }
            checkComponentExists(componentId);
            path = "/component/" + componentId + "@" + sInstance + "?" + "id" + "=" + sInstance;
            if (qsParams != null) {
                path += "&" + qsParams;
            }
        }
        return path;
    }

    /**
     * Reads "formProcessorClass" from the FormProcessorProp resource bundle on first use and
     * caches the loaded Class. A class that cannot be found becomes a WrapperRuntimeException. A
     * missing bundle or key raises ResourceBundle's MissingResourceException.
     */
    private static Class getFormProcessorClass() {
        if (s_clFormProcessor == null) {
            try {
                String propFile = "com.seldevia.web.form.FormProcessorProp";
                ResourceBundle bundle = ResourceBundle.getBundle(propFile);
                String className = bundle.getString("formProcessorClass");
                s_clFormProcessor = Class.forName(className);
            }
            catch (ClassNotFoundException cnfEx) {
                throw new WrapperRuntimeException("Failed to initialize form processor class", cnfEx);
            }
        }
        return s_clFormProcessor;
    }

    /**
     * Writes the error through the environment's IError contract. When getWriter throws
     * IllegalStateException, the portlet output stream is wrapped in a PrintWriter instead. Every
     * Throwable is swallowed, so reporting an error never fails the render.
     */
    private void handleError(Throwable tex, RenderResponse response) {
        try {
            IError error = EnvironmentService.getEnvironment().getErrorContract();
            PrintWriter out = null;
            try {
                response.setContentType(CONTENT_TYPE);
                out = response.getWriter();
            }
            catch (java.lang.IllegalStateException e) {
                OutputStream outStream = response.getPortletOutputStream();
                out = new PrintWriter(outStream);
            }
            error.onError(tex, out);
        }
        catch (Throwable th) {
            //never let an exception out
        }
    }

    /**
     * Create the included path for calling the WebTop Component in View mode
     *
     * @return Computed path
     * @param request Portlet request
     */
    protected String getViewComponentUrl(PortletRequest request) {
        // Reads the "view" preference, defaulting to "drilldown". Passing VIEW lets instance ids
        // marked for reset be replaced.
        String setPath = getComponentUrl(request, VIEW, DRILLDOWN);
        if (Trace.ENVIRONMENT) {
            Trace.println(setPath);
        }
        return setPath;
    }

    /**
     * Create the included path for calling the WebTop Component in Edit mode
     *
     * @return Computed path
     * @param request Portlet request
     */
    protected String getEditComponentUrl(RenderRequest request) {
        // Extends the edit path with component_preferences parameters. The Context is looked up
        // first in the portlet session, then under "Context_<instance>" in the HTTP session, and
        // is otherwise created new; it is then cached under CONTEXT. The component id is resolved
        // the same way under "ComponentId_<instance>". For example, the result could be
        // ".../portlet_preferences@12345?id=12345&component=component_preferences&context=<serialized>&componentid=<id>&title=<title>".
        PortletSession session = request.getPortletSession();
        HttpServletRequest httpReq = (HttpServletRequest) request.getAttribute(HTTP_SERVLET_REQUEST_PARAM_KEY);
        String setPath = getComponentUrl(request, EDIT, PORTLET_PREFERENCES);

        request.getPortletMode();

        if (Trace.ENVIRONMENT) {
            Trace.println(setPath);
        }

        // reuse a context already stored in the portlet or http session
        Context context = (Context) getValue(session, CONTEXT);
        if (context == null) {
            String coKey = "Context_" + (String) getValue(session, PORTLET_INSTANCE);
            HttpSession httpSession = (httpReq != null) ? httpReq.getSession() : new DmHttpSession(session);
            context = (Context) httpSession.getAttribute(coKey);
            if (context == null) {
                context = new Context();
            }
            setValue(session, CONTEXT, context);
        }
        // The Context is sent in the URL as its Context.serialize form.
        String contextStr = Context.serialize(context);

        String componentId = (String) getValue(session, COMPONENTID);
        if (componentId == null) {
            String idKey = "ComponentId_" + (String) getValue(session, PORTLET_INSTANCE);
            HttpSession httpSession = (httpReq != null) ? httpReq.getSession() : new DmHttpSession(session);
            componentId = (String) httpSession.getAttribute(idKey);
            // it may be null
            setValue(session, COMPONENTID, componentId);
        }

        StringBuffer Buf = new StringBuffer(128);
        Buf.append(setPath);
        Buf.append("&component=component_preferences&context=");
        Buf.append(contextStr);
        Buf.append("&componentid=");
        Buf.append(componentId);
        Buf.append("&title=");
        Buf.append(getTitle(request));

        return Buf.toString();
    }

    /**
     * Provide the included path for calling the WebTop Component in Help mode
     *
     * @param request JSR168 portletRequest
     * @return Computed help url
     */
    protected String getHelpComponentUrl(RenderRequest request) {

        // A request with no servlet request counts as authenticated. Otherwise a user principal or
        // a remote user is required. Unauthenticated users get the "login" topic, and others get
        // the "help" preference. With no topic, the bare help page is returned. Topic and resolved
        // locale are also set as request attributes for the help page.
        HttpServletRequest httpReq = (HttpServletRequest) request.getAttribute(HTTP_SERVLET_REQUEST_PARAM_KEY);

        String helpJsp = HELP_URL;
        String helpId = null;

        Principal p = request.getUserPrincipal();

        // && binds tighter than ||, so the last term is "request != null && getRemoteUser() !=
        // null". The null check is redundant because request was already dereferenced above.
        boolean authenticated = ((httpReq == null) || (p != null) || (request != null) && (request.getRemoteUser() != null));
        
        //No user is logged in
        if (!authenticated) {
            helpId = LOGIN_HELP;
        }
        else {
            PortletPreferences preferences = request.getPreferences();
            if (preferences != null) {
                helpId = preferences.getValue("help", null);
            }
        }

        if (helpId != null) {
            // resolve the locale of the help files
            Locale locale = request.getLocale();
            locale = getHelpLocale(locale);
            String helpTopic = helpId;
            helpJsp += ("?helpcontextid=" + helpTopic);

            // setting attribute for help
            request.setAttribute("helpcontextid", helpTopic);
            request.setAttribute("help_locale", locale);
        }

        if (Trace.ENVIRONMENT) {
            Trace.println(helpJsp);
        }

        return helpJsp;
    }

    /**
     * Picks the locale for help files. The request locale is kept if it is in LocaleService's
     * supported list. Otherwise language plus NlsResourceBundle's country code for that language
     * is tried, and otherwise en_US is used. For example, if a request for "fr" is unsupported and
     * the lookup returns "FR", "fr_FR" is chosen when supported. A null supported list returns the
     * request locale unchanged.
     */
    private Locale getHelpLocale(Locale locale) {
        boolean found = false;
        String lang = locale.getLanguage();
        Locale[] helpLocales = LocaleService.getSupportedLocales();
        if (helpLocales == null) {
            return locale;
        }
        else {
            // first assuming we have a suitable help file for this locale
            for (int i = 0; i < helpLocales.length; i++) {
                if (locale.equals(helpLocales[i])) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                String country = NlsResourceBundle.lookupCountryCode(lang);
                if (country != null) {
                    locale = new Locale(lang, country);
                    // try again
                    for (int i = 0; i < helpLocales.length; i++) {
                        if (locale.equals(helpLocales[i])) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            
            // no help file found, default to english
            if (!found) {
                locale = new Locale("en", "US");
            }

            return locale;
        }
    }

    /**
     * Flushes the component cache and refreshes forms held in the session. A null session is
     * ignored.
     */
    private void invalidateCache(HttpSession session) {
        if (session != null) {
            Cache.invalidate(session);
            FormProcessor.refreshFormsInSession(session);
        }
    }

    /**
     * Makes the portlet request and response available on the underlying HttpServletRequest.
     *
     * @param request
     * @param response
     */
    protected void verifyHttpRequest(PortletRequest request, PortletResponse response) {
        // Some containers expose the servlet request under SUN_HTTP_SERVLET_REQUEST_PARAM_KEY. It
        // is copied to the standard key so later lookups use one name. Without any servlet
        // request, nothing is set.
        HttpServletRequest httpReq = (HttpServletRequest) request.getAttribute(HTTP_SERVLET_REQUEST_PARAM_KEY);
        if (httpReq == null) {
            httpReq = (HttpServletRequest) request.getAttribute(SUN_HTTP_SERVLET_REQUEST_PARAM_KEY);
            if (httpReq != null) {
                request.setAttribute(HTTP_SERVLET_REQUEST_PARAM_KEY, httpReq);
            }
        }
        if (httpReq != null) {
            httpReq.setAttribute(PORTLET_REQUEST, request);
            httpReq.setAttribute(PORTLET_RESPONSE, response);
        }
    }

    /**
     * Only a stored preference of "true", compared case-insensitively, returns true. A missing
     * preference or any other value returns false.
     */
    private boolean getUtf8SetProperty(PortletRequest request) {
        boolean bSetUtf8 = false;
        String value = null;
        PortletPreferences preferences = request.getPreferences();
        if (preferences != null) {
            value = preferences.getValue(ATTR_UTF8PROPERTY, null);
        }
        if ((value != null) && value.equalsIgnoreCase(Boolean.TRUE.toString())) {
            bSetUtf8 = true;
        }
        return bSetUtf8;
    }

    /**
     * Copies each stashed value onto the render request. Under JSR 168, setting a null value acts
     * as removing the attribute, so absent state leaves the request without it.
     */
    private void retrieveWDKVarsFromSession(PortletSession session, RenderRequest request) {
        for (int i = 0; i < s_strAttributes.length; i++) {
            Object value = getValue(session, s_strAttributes[i]);
            request.setAttribute(s_strAttributes[i], value);
        }
    }

    /**
     * Saves the form state left on the page context after processAction. It requires a
     * __dmfFormResponse request attribute, since its redirect URL and return listener are read
     * directly. Any failure here is caught by doProcessAction and stored as the render exception.
     */
    private void storeWDKVarsToSession(PortletSession session, DmPageContext ctx) {
        FormResponse response = (FormResponse) ctx.getAttribute("__dmfFormResponse", PageContext.REQUEST_SCOPE);
        setValue(session, "com.seldevia.web.env.action_processed", "true");
        setValue(session, "__dmfRedirectUrl", response.getRedirectUrl());
        setValue(session, "__dmfReturnListener", response.getReturnListener());
        setValue(session, "__dmfFormHistory", ctx.getAttribute("__dmfFormHistory", PageContext.REQUEST_SCOPE));
        setValue(session, "__dmfForm", ctx.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE));
        setValue(session, "__dmfFormRequest", ctx.getAttribute("__dmfFormRequest", PageContext.REQUEST_SCOPE));
        setValue(session, "__dmfFormResponse", ctx.getAttribute("__dmfFormResponse", PageContext.REQUEST_SCOPE));
        setValue(session, "__dmfNlsClass", ctx.getAttribute("__dmfNlsClass", PageContext.REQUEST_SCOPE));
        setValue(session, "__dmfFormClass", ctx.getAttribute("__dmfFormClass", PageContext.REQUEST_SCOPE));
        setValue(session, "com.seldevia.web.formext.CONFIG_BASE",
                ctx.getAttribute("com.seldevia.web.formext.CONFIG_BASE", PageContext.REQUEST_SCOPE));
        setValue(session, "com.seldevia.web.formext.COMPONENT_CONTEXT",
                ctx.getAttribute("com.seldevia.web.formext.COMPONENT_CONTEXT", PageContext.REQUEST_SCOPE));
        setValue(session, "com.seldevia.web.formext.COMPONENT_NAME",
                ctx.getAttribute("com.seldevia.web.formext.COMPONENT_NAME", PageContext.REQUEST_SCOPE));
    }

    /**
     * Removes every key listed in s_strAttributes from portlet scope. It runs after each
     * successful include and whenever the view or edit mode changes.
     */
    private void cleanupSessionVariables(PortletSession session) {
        //remove all my session objects so they don't hang around
        //and get GC'ed.
        for (int i = 0; i < s_strAttributes.length; i++) {
            removeValue(session, s_strAttributes[i]);
        }
    }

    /**
     * Session access in this class uses portlet scope throughout, except the "activeid" attribute
     * written in application scope by doProcessAction.
     */
    private Object getValue(PortletSession session, String attrName) {
        return session.getAttribute(attrName, PortletSession.PORTLET_SCOPE);
    }

    private void setValue(PortletSession session, String attrName, Object value) {
        session.setAttribute(attrName, value, PortletSession.PORTLET_SCOPE);
    }

    private void removeValue(PortletSession session, String attrName) {
        session.removeAttribute(attrName, PortletSession.PORTLET_SCOPE);
    }

    // This method will check if the component that is trying to be opened exists
    // and it is defined for the Portal interface (clientenv portal is defined in its config)
    // If the component is not defined for a Portal interface or it does not exist
    // an Exception will be thrown.
    public static void checkComponentExists(String componentId) {
        // Looks up "component[id=<componentId>]" in the configuration with "clientenv" set to
        // "portal" on the session Context. It throws WrapperRuntimeException when no element
        // matches. For example, a component defined only for other environments is rejected.
        Context context = Context.getSessionContext();

        context.set("clientenv", "portal");

        Object node = ConfigService.getConfigLookup().lookupElement("component[id=" + componentId + "]", context);
        if (node == null) {
            throw new WrapperRuntimeException("The component '" + componentId + "' doesn't exist, or is not defined for a portal environment");
        }
    }

    /**
     * Mark all known portlet ids to be reset
     */
    public static void resetPortletInstances() {
        // Replaces the reset set with a snapshot copy of all issued ids, so every window gets a
        // fresh instance id on its next view render. Later additions to the issued set do not
        // reach the snapshot.
        HashSet ialWriteCloneSet = (HashSet) DocumentumComponent.getPortletInstances().clone();
        SessionState.setAttribute(PORTLET_ID_RESET_LIST, ialWriteCloneSet);
    }

    /**
     * Mark the given portlet id to be reset
     */
    public void resetPortletInstance(String sPortletId) {
        // Takes effect the next time getComponentInstance runs with bReset true, which happens on
        // a view render.
        HashSet portletIdsToBeReset = getResetRequiredPortletInstances();
        portletIdsToBeReset.add(sPortletId);
    }

    /**
     * Get the ids of all portlet instances
     */
    private static HashSet getPortletInstances() {
        // Created on first use and stored in SessionState, so later calls return the same set
        // object.
        HashSet portletIds = (HashSet) SessionState.getAttribute(PORTLET_ID_LIST);
        if (portletIds == null) {
            portletIds = new HashSet();
            SessionState.setAttribute(PORTLET_ID_LIST, portletIds);
        }
        return portletIds;
    }

    /**
     * Get portlet ids to be refreshed
     */
    private HashSet getResetRequiredPortletInstances() {
        // Created on first use in SessionState like the issued set. resetPortletInstances may
        // replace it with a new set.
        HashSet portletIdsToBeReset = (HashSet) SessionState.getAttribute(PORTLET_ID_RESET_LIST);
        if (portletIdsToBeReset == null) {
            portletIdsToBeReset = new HashSet();
            SessionState.setAttribute(PORTLET_ID_RESET_LIST, portletIdsToBeReset);
        }
        return portletIdsToBeReset;
    }
    
    protected boolean shouldDelayActionProcessing(ActionRequest portalActionRequest,
                                                  ActionResponse actionResponse)
            throws PortletException, IOException {
        // True only when SessionInitListener.isUcfRequest recognises the portlet's own parameter
        // map, not the merged map. Subclasses may override this to delay other requests.
        boolean bRet = false;
        Map paramMap = portalActionRequest.getParameterMap();
        if (SessionInitListener.isUcfRequest(paramMap)) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Wraps every render. It clears the duplicate-post marker, replays parameters delayed by
     * processAction through doProcessAction, and then lets GenericPortlet.render dispatch to
     * doView, doEdit or doHelp. Non-empty parameters parsed by the controller replace the delayed
     * map, so a render carrying parameters also runs a form action. The delayed map is always
     * discarded, and the UCF finish and controller end always run in finally.
     */
    @Override
    public void render(RenderRequest renderRequest,
                       RenderResponse renderResponse) throws PortletException, IOException {
        // first adjust delayed params map variable
        removeValue(renderRequest.getPortletSession(), ATTR_ACTIONPROCESSED_MARKER);
        // The parameters must be read before the finally block removes them.
        Map delayedParams = (Map) getValue(renderRequest.getPortletSession(), ATTR_DELAYED_ACTIONREQUEST_PARAMS);

        WDKController wdkController = WDKController.getInstance();
        DmHttpSession dmSession = new DmHttpSession(renderRequest.getPortletSession());
        DmPortalActionRequest dmActionRequest = new DmPortalActionRequest(renderRequest, dmSession, null,
                                                                          (InputStream) getValue(renderRequest.getPortletSession(), STR_INPUT_STREAM));
        DmPortalActionResponse dmActionResponse = new DmPortalActionResponse(renderResponse);

        try {
            renderRequest.setAttribute(ACTION_PORTLETREQUEST, renderRequest);
            renderRequest.setAttribute(ACTION_PORTLETRESPONSE, renderResponse);

            if (delayedParams != null) {
                // Added before doStartRequest so the controller sees the delayed parameters as
                // part of this request.
                dmActionRequest.addParameter(delayedParams);
            }
            HttpServletRequest httpRequest = wdkController.doStartRequest(dmActionRequest, dmActionResponse);

            // The finally block still clears the delayed map and ends the request when the render
            // is skipped.
            if (httpRequest == null) {
                return;
            }
            if (httpRequest.getParameterMap().size() > 0) {
                delayedParams = httpRequest.getParameterMap();
            }
            // UCF setup runs before the replayed action, so delayed UCF parameters are handled
            // within an active UCF request.
            SessionInitListener.onRequestStart(dmActionRequest, dmActionResponse);

            if (delayedParams != null) {
                doProcessAction(renderRequest, renderResponse, delayedParams);
            }
            super.render(renderRequest, renderResponse);
        }
        catch (ServletException sex) {
            throw new PortletException(sex);
        }
        finally {
            // Removed even on failure, so a delayed action is never replayed by a second render.
            removeValue(renderRequest.getPortletSession(), ATTR_DELAYED_ACTIONREQUEST_PARAMS);
            SessionInitListener.onRequestFinish(dmActionRequest, dmActionResponse);
            wdkController.doEndRequest(dmActionRequest, dmActionResponse);
        }
    }

    /**
     * Delegate post data processing call to the business logic e.g. Form framework.
     * @param request
     * @param response
     * @param postMap
     * @throws PortletException
     * @throws IOException
     */
    protected void doProcessAction(PortletRequest request,
                                   PortletResponse response,
                                   Map postMap) throws PortletException, IOException {
        // Turns the parameter map into a DmPortalActionRequest and runs the configured
        // FormProcessor on a DmPageContext built from it. On success, the resulting form state is
        // stashed for the next render. Any failure is stored as the render exception instead of
        // being thrown.
        verifyHttpRequest(request, response);

        // generate portletid
        getComponentInstance(request, false);

        PortletSession session = request.getPortletSession();

        String activeId = null;
        DmHttpSession httpSession = new DmHttpSession(session);
        DmPortalActionRequest dmRequest = new DmPortalActionRequest((PortletRequest) request, httpSession, null);
        boolean fParamsFound = false;
        String formClassName = null;
        String nlsClassName = null;
        // "wdkPortletReload" is skipped, and multi-valued parameters are passed as arrays. Single
        // values are also checked, case-insensitively, for the active id and the NLS and form
        // class names. An "activeid" sent with two values is therefore passed on but not
        // recognised.
        for (Iterator it = postMap.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (key.equals("wdkPortletReload")) {
                //Ignore this parameter so we don't get an exception
                continue;
            }
            String[] values = (String[]) postMap.get(key);
            if (values != null) {
                if (values.length > 1) {
                    dmRequest.addParameter(key, values);
                    fParamsFound = true;
                }
                else {
                    String value = values[0];
                    dmRequest.addParameter(key, value);
                    fParamsFound = true;
                    if (key.equalsIgnoreCase("activeid")) {
                        activeId = value;
                        // make the active id available in the application scope
                        session.setAttribute("activeid", activeId, PortletSession.APPLICATION_SCOPE);
                    }
                    else if (key.equalsIgnoreCase("__dmfNlsclass")) {
                        nlsClassName = value;
                    }
                    else if (key.equalsIgnoreCase("__dmfFormclass")) {
                        formClassName = value;
                    }
                }
            }
        }
        // When every key was skipped, the form processor is not called and only a trace line is
        // printed.
        if (fParamsFound) {
            // Present only while the DmPageContext is built; it is removed before processAction
            // runs.
            dmRequest.setAttribute(ATTR_MODE, ATTR_VAL_PROCESSACTION);
            DmPortalActionResponse dmResponse = new DmPortalActionResponse((PortletResponse) response);
            DmServletContext ctx = new DmServletContext(this.getPortletContext());
            DmPageContext pageCtx = new DmPageContext(httpSession, dmRequest, dmResponse, ctx);

            // Existing attributes are kept, so values set by verifyHttpRequest are not
            // overwritten.
            ServletRequest sreq = pageCtx.getRequest();
            if (sreq != null) {
                if (sreq.getAttribute(PORTLET_REQUEST) == null) {
                    sreq.setAttribute(PORTLET_REQUEST, request);
                }
                if (sreq.getAttribute(PORTLET_RESPONSE) == null) {
                    sreq.setAttribute(PORTLET_RESPONSE, response);
                }
            }

            //process the form request.
            FormProcessor fp = null;
            try {
                // A new FormProcessor instance is created for each action from the cached class.
                fp = (FormProcessor) getFormProcessorClass().newInstance();
            }
            catch (Throwable th) {
                // a failed instantiation is reported when the action is processed below
            }

            dmRequest.removeAttribute(ATTR_MODE);

            try {
                // On success the form state is stashed for the next render. Any Throwable,
                // including one from stashing, is stored under EXCEPTION, and doInclude shows it
                // instead of the component.
                fp.processAction(pageCtx, formClassName, nlsClassName);
                //stash all the form state data away in the session. We'll need to
                //restore it back into the sessions vars at the beginning of the next
                //doView or doEdit
                storeWDKVarsToSession(session, pageCtx);
            }
            catch (Throwable e) {
                // store exception for the next render
                setValue(session, EXCEPTION, e);
            }
            // Cleared so request attributes from this action do not leak into later processing of
            // the same request.
            request.removeAttribute(ACTION_PORTLETREQUEST);
            request.removeAttribute(ACTION_PORTLETRESPONSE);
        }
        else {
            if (Trace.ENVIRONMENT) {
                Trace.println("Process Action: No Post Data");
            }
        }
    }

    /**
     * Finds a public method, possibly inherited, named actionId and taking (ActionRequest,
     * ActionResponse), then calls it on this portlet. A missing method or an exception thrown by
     * the method is stored as the render exception rather than thrown.
     */
    protected void invokePortletAction(String actionId, ActionRequest request, ActionResponse response) {
        try {
            Method m = ((Object) this).getClass().getMethod(actionId, new Class[]{ActionRequest.class, ActionResponse.class});
            m.invoke(this, new Object[]{request, response});
        }
        catch (Throwable e) {
            // store the exception
            setValue(request.getPortletSession(), EXCEPTION, e);
        }
    }

    /**
     * Marks this window's instance id for reset, so the next view render issues a new id and
     * component URL. It then returns the window to normal state, ignoring a WindowStateException.
     */
    public void onHomeClicked(ActionRequest request, ActionResponse response) {
        // Set the portlet instance to be reset
        resetPortletInstance((String) getValue(request.getPortletSession(), PORTLET_INSTANCE));
        // Set the window state to normal
        try {
            response.setWindowState(WindowState.NORMAL);
        }
        catch (WindowStateException wsex) {
            // ignored
        }

    }

}
