/*
 * Shared constants for a standalone portlet container, reached by implementing or importing this
 * interface: version and server label, request attribute and parameter keys, portlet mode names,
 * scope names, content types, resource bundle names, URL type codes and a buffer size.
 */
package com.seldevia.web.env.standalone;

/**
 * Import this interface into classes that need access to standalone portlet container variables.
 * <p>
 */

public interface IStandaloneConstants
{
    /**
     * These are compile-time constants, so classes that use them get the values copied in at
     * compile time; after a change, those classes must be recompiled to see the new value.
     */
    public static final int     MAJOR_VERSION         = 1;
    public static final int     MINOR_VERSION         = 0;
    /**
     * Built from the two version numbers, so with 1 and 0 this ends in "/1.0"; changing either
     * number changes this string.
     */
    public static final String  SERVER_INFO           = "WDK Portlet Container" + "/" + MAJOR_VERSION + "." + MINOR_VERSION;
    public static final String  HTTP_SERVLET_REQUEST_PARAM_KEY = "javax.servlet.request";
    public static final String  PORTLET_CONFIG_PARAM_KEY  = "javax.portlet.config";
    public static final String  PORTLET_REQUEST_PARAM_KEY = "javax.portlet.request";
    public static final String  PORTLET_RESPONSE_PARAM_KEY = "javax.portlet.response";
    public static final String  PORTLET_ID_PARAM_KEY      = "portletId";
	public static final String  PORTLET_MODE_PARAM_KEY    = "portletMode";
	public static final String  URL_TYPE_PARAM_KEY        = "urlType";
    public static final String  LAST_COMPONENT            = "lastComponent";
    public static final String  PORTLET_TITLE_PARAM_KEY   = "javax.portlet.title";
    public static final String  PORTLET_SHORTTITLE_PARAM_KEY = "javax.portlet.short-title";
    public static final String  PORTLET_KEYWORD_PARAM_KEY = "javax.portlet.keywords";
    public static final String  ATTR_CONTENT_TYPE      = "CONTENT_TYPE";
    public static final String  ATTR_SCOPES			   = "SCOPES";
    public static final String  METHOD_POST            = "POST";
    public static final String  METHOD_GET             = "GET";
    /**
     * A fully qualified class name held as plain text, so renaming or moving that class is not
     * caught by the compiler and this string must be updated by hand.
     */
    public static final String  DOCUMENTUM_COMPONENT_CLASS = "com.seldevia.web.env.jsr168.DocumentumComponent";
    public static final String  MODE_VIEW              = "view";
    public static final String  MODE_EDIT              = "edit";
    public static final String  MODE_HELP              = "help";
    public static final String  ACTION                 = "action";
    public static final String  RENDER                 = "render";
    public static final String  CONTENT_TYPE_URLENCODED= "application/x-www-form-urlencoded";
    public static final String  CONTENT_TYPE_TEXTHTML  = "text/html";
	/**
	 * Resource bundle base names, given as fully qualified names without a file extension.
	 */
	public static final String  PROPERTYBUNDLE_DEFAULT = "com.seldevia.web.env.standalone.StandaloneJsr168Environment";
	public static final String  STANDALONEPORTLETDISPATCHER_NLS = "com.seldevia.web.env.standalone.StandalonePortletDispatcherNlsProp";
	public static final String  MSG_VIEW			    = "MSG_VIEW";
	public static final String  MSG_EDIT			    = "MSG_EDIT";
	public static final String  MSG_HELP			    = "MSG_HELP";
	public static final String	EXT_JSP				= "jsp";
	public static final String	EXT_HTML			= "html";
	public static final String	EXT_HTM				= "htm";
	/**
	 * Scope names, compared as exact case-sensitive strings where they are matched.
	 */
	public static final String  SCOPE_ADMIN        	= "Admin";
	public static final String  SCOPE_GROUP_PROFILE	= "Group-Profile";
	public static final String  SCOPE_GROUP        	= "Group";
	public static final String  SCOPE_USER_PROFILE 	= "User-Profile";
	public static final String  SCOPE_USER         	= "User";
    public static final String  STANDALONE_EDIT_COMPONENT = "portlet_preferences";
    /**
     * The two URL kinds are told apart by these distinct int codes, 0 for action and 1 for render.
     */
    public static final int     ACTION_URL             = 0;
    public static final int     RENDER_URL             = 1;
    public static final int     RESPONSE_BUFFER_SIZE   = 1024;
}
