/*
 * Holds the shared string constants for imaging web requests: the names of request parameters and
 * the values some of them take. RequestProcessor reads the parameter named by PARAM_TYPE and uses
 * TYPE_VALUE_DOC when it is absent, so changing either string changes which handler a request
 * reaches.
 */
package com.seldevia.web.imaging;

public interface RequestParamNames
{
    /**
     * RequestProcessor lowercases this parameter's value to find the handler class, but caches
     * each handler under the value exactly as sent.
     */
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_COMMAND = "command";
    public static final String PARAM_OBJECTID = "objectId";
    public static final String PARAM_FORMAT = "format";
    public static final String PARAM_PAGE_NUMBER = "pageNumber";
    public static final String PARAM_PAGE_MODIFIER = "pageModifier";
    public static final String PARAM_USER = "user";
    public static final String PARAM_ANNOFORMAT = "annoformat";
    public static final String PARAM_PRINTING_MODE = "printmode";
    public static final String PARAM_START_PAGE = "startpage";
    public static final String PARAM_END_PAGE = "endpage";
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_VIEW_PROVIDER = "provider";
    public static final String PARAM_AUDIT_ACTIVITY = "activity";
    public static final String PARAM_AUDIT_PRINTERNAME = "printername";
    public static final String PARAM_AUDIT_DESCRIPTION = "description";

    public static final String ANNO_USER_TYPE_ALL = "ALL";
    public static final String ANNO_FILE_PATH = "annoFilePath";
    public static final String COMMNAD_VALUE_GET = "get";
    public static final String COMMNAD_VALUE_SAVE = "save";
    /**
     * These are values for PARAM_TYPE; a request that sends no type is handled as TYPE_VALUE_DOC.
     */
    public static final String TYPE_VALUE_CONFIG = "config";
    public static final String TYPE_VALUE_DOC = "document";
    /**
     * This is the same string as PARAM_PAGE, but one is a type value and the other a parameter
     * name.
     */
    public static final String TYPE_VALUE_PAGE = "page";
    public static final String TYPE_VALUE_ANNO = "annotation";
    public static final String TYPE_VALUE_REDACT = "redaction";
    public static final String TYPE_VALUE_PRINTING = "printing";
    public static final String TYPE_VALUE_DOCEDIT = "docedit";

    public static final String PARAM_MARKUP_NAME = "markupname";
    public static final String PARAM_MARKUPLIST = "markuplist";
    public static final String PARAM_GETMARKUP = "getmarkup";
    public static final String PARAM_IGCMETHOD = "igcmethod";

    public final static String ANNOTATION_FORMAT_DAEJA = "anno_daeja";
    public final static String ANNOTATION_FORMAT_BRAVA = "igc_markup";

    public final static String PARAM_RETRY = "retry";

    public final static String IVF_URLS_PREFIX = "_IvfUrls";
}
