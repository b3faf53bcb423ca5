/*
 * Parameter names for applet use: result key, session id, result servlet URL, value, request id,
 * handler id and URL, language direction and target name.
 */
package com.seldevia.web.form.control;

public interface IAppletConstants
{
    public static final String PARAM_RESULT_KEY = "RSLT_KEY";
    public static final String PARAM_SESSION_ID = "JSESSN_ID";
    public static final String PARAM_RESULT_SERVLET_URL = "RSLT_SRVLT";
    public static final String PARAM_VALUE = "APPLT_VAL";
    public static final String PARAM_REQUEST_ID = "RQST_ID";
    public static final String PARAM_HANDLER_ID = "HNDLR_ID";
    public static final String PARAM_HANDLER_URL = "HNDLR_URL";
    public static final String PARAM_LANG_DIR = "LANG_DIR";
    public static final String PARAM_TARGET_NAME = "TARGET_NAME";
}
