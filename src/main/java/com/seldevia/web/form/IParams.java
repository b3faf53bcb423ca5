package com.seldevia.web.form;

public interface IParams {

    /**
     * Set by the client. Holds information about what the user has done
     * which will generate an action AFTER updating the state of the form.
     */
    public static final String ACTION = "__dmfAction";

    /**
     * Set by the client. Holds information about what should happen as
     * the client is closing.
     * A user has either gone to a new page, or closed the browser.
     */
    public static final String CONTROL = "__dmfControl";

    /**
     * Set in the servlet request.
     * Holds the tittle of the modal dialog popup.
     */
    public static final String DIALOG_TITLE = "__dmfDialogTitle";

    /**
     * Set in the servlet request.
     * Indicates whether the new page is navigating to the current
     * page.
     */
    public static final String DO_REDIRECT = "__dmfDoRedirect";

    /**
     * Whether the onBlur events for the controls need to be associated with a form validation
     */
    public static final String DO_VALIDATION = "__dmfDoValidation";

    /**
     * Set by the servlet. Holds the current form, for the current jsp page.
     * This variable is required because a combination of the modal dialog logic
     * and the module scoped attributes causes changes to the form variable
     * as a pop-up does not have a distinct module scope.
     * This version of the form may differ from the one which initiated the JSP if there
     * are nested forms.
     */
    public static final String FORM = "__dmfForm";

    /**
     * Set on the client only.
     * The name of the class of the current leaf form. Used to implement jumps and returns.
     */
    public static final String FORM_CLASS = "__dmfFormClass";

    /**
     * Set by the servlet, kept in module or session scope.
     * The history stack for the form, held in the servlet.
     */
    public static final String FORM_HISTORY = "__dmfFormHistory";

    /**
     * Set by the client, kept in module scope.
     * The current form request. Converted into javascript serialisation, which is
     * sent to the servlet.
     */
    public static final String FORM_REQUEST = "__dmfFormRequest";

    /**
     * Request-scope flag set by RecallOperation; PageJumpOperation skips its updates when it is
     * present.
     */
    public static final String FORM_RECALL_OP_OCCURRED = "__dmfFormRecallOpOccurred";

    /**
     * Set by the servlet.
     * The current form response, which is used as part of the client
     * processing.
     */
    public static final String FORM_RESPONSE = "__dmfFormResponse";

    /**
     * Set by the client as a request parameter.
     * The name of the handler to be used for the client operations, that
     * we are executing a callback for.
     */
    public static final String HANDLER = "__dmfHandler";

    /**
     * Set by the client as a request parameter.
     * The arguments to be passed to the handler.
     */
    public static final String HANDLER_ARGS = "__dmfHandlerArgs";

    /**
     * The id of the argument
     */
    public static final String HANDLER_ARGS_ID = "__dmfArgsId";

    /**
     * Set by the client, kept in session scope.
     * Indicates that the current page is about to become inactive, because the
     * client has not responded to onRemove or onUnload. The servlet is required
     * to act as if onRemove and onUnload had been triggered, clean up resources,
     * and respond with instructions on what to do next.
     */
    public static final String HISTORY_RELEASED = "__dmfHistoryReleased";

    /**
     * Set as a servlet parameter by the client.
     * Name of the physical address of the host client computer.
     * On UNIX machines, this will be the host name, such as
     * "client.example". On Windows machines this can be either
     * a TCP/IP hostname, an Ethernet address, or an IP address.
     */
    public static final String HOST = "__dmfHost";

    /**
     * Set on the client only.
     * URL to be used to reload the current page.
     */
    public static final String HOST_PAGE_URL = "__dmfHostPageUrl";

    /**
     * Set on the client only.
     * The type of jump - JUMP NESTED or RETURN
     */
    public static final String JUMP_TYPE = "__dmfJumpType";

    /**
     * The values from here to RETURN_JUMP are the JUMP_TYPE values compared by the operations.
     */
    public static final String JUMP = "jump";

    public static final String NESTED = "nested";

    /**
     * Empty jump type: the operations then decide between jump, page jump and recall by comparing
     * form class and url.
     */
    public static final String NOT_SET = "";

    public static final String PAGE = "page";

    public static final String RETURN = "return";

    public static final String RETURN_JUMP = "returnJump";

    /**
     * The class name of the return listener
     */
    public static final String RETURN_LISTENER = "__dmfReturnListener";

    /**
     * The class name of the nls resource bundle for the form.
     */
    public static final String NLS_CLASS = "__dmfNlsClass";

    /**
     * Used by the servlet. Arises from the onfocus events of controls.
     * Name of the control that has just gained focus.
     */
    public static final String REQUEST_ID = "__dmfRequestId";

    /**
     * Request parameter name for the frame id.
     */
    public static final String FRAME_ID = "__dmfFrameId";

    /**
     * Set by the client, used in the module scope and session scope.
     * The directory name of the machine performing the request, used as
     * a key to store session information in the servlet.
     */
    public static final String BROWSER_ID = "__dmfBrowserId";

    /**
     * Request parameter name for the client id.
     */
    public static final String CLIENT_ID = "__dmfClientId";

    /**
     * Set by the servlet, kept in the module scope.
     * The requested theme.
     */
    public static final String THEME_SESSION_VAR = "__dmfTheme";

    /**
     * Set as a servlet parameter by the client.
     * Absolute path used to invoke the URL to start the servlet.
     * Used to locate the resources (img, css & js) dynamically on the client
     * and to construct URLs.
     * Get called on every page fire.
     *
     * Examples:
     *   /wdk/servlet/handler
     *   /myApp/servlet/handler
     */
    public static final String SERVLET_URL = "__dmfServletUrl";

    /**
     * Set on the client only.
     * The client records the url of the page that first loads, and makes this
     * information available to the servlet via this constant. The servlet can
     * use it to work out if any of the pages other than the first has been visited
     * via a direct url entry rather than from a nested form.
     */
    public static final String START_PAGE = "__dmfStartPage";

    /**
     * Set by the client in a hidden field. Indicates whether the client code has discovered
     * that the session timed out.
     */
    public static final String TIMED_OUT = "__dmfTimedOut";

    /**
     * Set as a servlet parameter by the client.
     * The URL of the current page.
     */
    public static final String URL = "__dmfUrl";

    /**
     * Sent by the servlet in response to a javascript request, instructing
     * the client to reload the page using this url rather than using a normal
     * reload.
     */
    public static final String REDIRECTURL = "__dmfRedirectUrl";

    /**
     * Form depth
     */
    public static final String DEPTH = "__dmfDepth";

    /**
     * This param indicates to the form processor that this request expects a render response
     */
    public static final String RENDER = "__dmfRender";

    /**
     * Used to pass url of the page to be rendered for partial rendering
     */
    public static final String RENDER_URL_ARG = "__dmfRenderUrl";

    /**
     * Flags marking a new client or a new form.
     */
    public static final String FRESH_CLIENT = "__dmfFreshClient";

    public static final String FRESH_FORM = "__dmfFreshForm";

    /**
     * Initial repository login parameters; DOCBASE_PWD carries a password value.
     */
    public static final String DOCBASE = "__dmfInitDocbase";

    public static final String DOCBASE_USER = "__dmfInitDocbaseUser";

    public static final String DOCBASE_PWD = "__dmfInitDocbasePassword";

    public static final String DOCBASE_DOMAIN = "__dmfInitDocbaseDomain";

    public static final String LOCALE = "__dmfInitLocale";

    /**
     * Request parameter name for the form id.
     */
    public static final String FORM_ID = "__dmfFormId";

    /**
     * For controls acting as both B and H to advertise that they have processed
     * the indicated request and don't need the portal to invoke them again
     */
    public static final String ACTION_PROCESSED = "com.seldevia.web.env.action_processed";

    /**
     * Servlet path
     */
    public static final String SERVLETPATH = "__dmfServletPath";

}
