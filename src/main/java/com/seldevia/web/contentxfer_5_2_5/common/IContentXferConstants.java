/*
 * Constants for the content-transfer applet and its server side: applet identity, default archive
 * paths under the web app, request-parameter names and values, separators for packing several
 * values into one parameter, MIME types, cookie and attribute names, chunking and compression
 * defaults, and class names loaded by name. Every field in an interface is implicitly public,
 * static and final, so the mix of modifiers here changes nothing. Any class that implements or
 * references the interface sees all of them. All but FILE_SEPARATOR, RECEIVE_DIR and SEND_DIR are
 * compile-time constants, which the compiler copies into each class that uses them, so changing
 * one means recompiling those classes too.
 */
package com.seldevia.web.contentxfer_5_2_5.common;

public interface IContentXferConstants 
{
  // unique identifiers for Applet
  static final String APPLET_LIB_NAME = "Documentum Content Transfer 5.2.5 SP";
  /**
   * Made of four comma-separated parts rather than dot-separated ones, so code that reads it must
   * split on ','.
   */
  static final String VERSION_NUMBER = "6,5,0,115";
  /**
   * Read from the JVM that loads this interface, at class initialization, so it is that host's
   * separator only: "\" on Windows, "/" on Unix. RECEIVE_DIR and SEND_DIR take it on.
   */
  static final String FILE_SEPARATOR = System.getProperty("file.separator");

  // default locations relative to web app root
  static final String DEFAULT_CODEBASE_URL = "/wdk/contentXfer/";
  /**
   * Each archive path repeats the DEFAULT_CODEBASE_URL prefix literally instead of building on it,
   * so moving the codebase means editing every one of these.
   */
  static final String DEFAULT_PLUGIN_ARCHIVE_PATH = "/wdk/contentXfer/ContentXfer.jar";
  static final String DEFAULT_MACOSX_ARCHIVE_PATH = "/wdk/contentXfer/mac_contentxfer_osx.jar";
  static final String DEFAULT_MACOSX_FULL_ARCHIVE_PATH = "/wdk/contentXfer/mac_FullContentxfer_osx.jar";
  static final String DEFAULT_MACOS9_ARCHIVE_PATH = "/wdk/contentXfer/mac_contentxfer.jar";
  static final String DEFAULT_MACOS9_FULL_ARCHIVE_PATH = "/wdk/contentXfer/mac_FullContentxfer.jar";
  static final String MRJ_PLUGIN_ARCHIVE_PATH = "/wdk/contentXfer/MRJToolkitStubs.zip";
  static final String MAC_FILE_FORKER_ARCHIVE_PATH = "/wdk/contentXfer/All-MB.zip";
  

  static final String DEFAULT_PLUGIN_FULL_ARCHIVE_PATH = "/wdk/contentXfer/FullContentXfer.jar"; 
  

  public static final String DEFAULT_ERROR_HANDLER_NAME = "onContentTransferError";
  public static final String DEFAULT_SUCCESS_HANDLER_NAME = "onComponentReturn";
  public static final String DEFAULT_ERROR_ARG_NAME = "appletException";

  /**
   * Cookie names may not contain ';', '=' or spaces; these use letters only.
   */
  static final String FULL_INSTALL_ARCHIVE_COOKIE_NAME = "fullInstall";
  static final String INSTALL_SUCCESS_COOKIE_NAME = "installContentXferSuccess";
  
  static final String APPLET_ERROR_MESSAGE_SERVER_NLS_ID = "MSG_CONTENT_TRANSFER_ERROR";

  // locations relative to application server web context root
  static final String RECEIVE_DIR = "receive" + FILE_SEPARATOR;
  static final String SEND_DIR = "send" + FILE_SEPARATOR;

  // headers used in http requests/responses
  static final String HTTP_CONTENT_TYPE_HEADER = "Content-Type";
  static final String HTTP_CONTENT_LENGTH_HEADER = "Content-Length";  
  public static final String ARCHIVE_FILE_NAME = "wdkContent.zip";
  
  static final String XML_PROPERTIES_FILE = "contentXferProperties.xml";
    
  static final String REGISTRY_DATA_FILE_NAME = "ClientRegsitryData.xml";
  
  static final String REGISTRY_INSTRUCTIONS_FILE_NAME = "ClientRegistryInstructions.xml";

  static final String REGISTRY_STRING_SEPARATOR = ";";

  static final String XML_LINK_FILENAME_PREFIX = "dctm_filename_";
  
  // Constants for keeping track of client platform
  
  final static String OS_UNIX = "unix";
  /**
   * OS_MAC is a prefix of OS_MAC9 and OS_MACX, so a startsWith("mac") test matches all three,
   * while equals tells them apart.
   */
  final static String OS_WINDOWS = "windows";
  final static String OS_MAC = "mac";
  final static String OS_MAC9 = "mac9";
  final static String OS_MACX = "macx";

  /**
   * Unlike FILE_SEPARATOR, these are fixed and do not depend on the JVM that loads the class.
   */
  static final String WINDOWS_FILE_SEPARATOR = "\\";

  static final String UNIX_FILE_SEPARATOR = "/";
  
  /**
   * The bar is a regular-expression metacharacter, so passing it unescaped to String.split would
   * split between every character.
   */
  static final String PARAMETER_SEPARATOR  = "|";

  /**
   * "%" starts a percent-escape in URLs, so inside a query string it must be encoded as "%25" to
   * arrive unchanged.
   */
  static final String PARAMETER_PREV_FOLDERPATH   = "%";  
  
  /**
   * Multi-character markers keep fields apart even when values contain single-character
   * separators: fields "a" and "b|c" join to "a~~pfs~~b|c" and split back into exactly two.
   */
  static final String PARAMETER_FIELD_SEPARATOR = "~~pfs~~";
  static final String PARAMETER_REPEATING_SEPARATOR = "__prs__";
  /**
   * Both use ",", so an item that itself contains a comma would split into two after joining.
   */
  static final String OBJECT_ID_SEPARATOR = ",";
  static final String PARAMETER_LIST_SEPARATOR = ",";
   
  static final String CONTAINS_LINKS_PROPERTY = "containsLinks";
  static final String DOCBASE_NAME_PROPERTY = "docbaseName";
  static final String FILE_SEPARATOR_PROPERTY =  "fileSeparator";
  static final String FILE_READ_ONLY =  "fileReadOnly";
  static final String FILES_TO_VIEW_PROPERTY = "filesToView";
  static final String IDEAL_FILE_NAME_PROPERTY = "idealFileName";
  /**
   * Standard Java system property key; System.getProperty(OS_PROPERTY_NAME) returns the name of
   * the running OS.
   */
  static final String OS_PROPERTY_NAME = "os.name";
  static final String USER_LOCATION_PROPERTY = "userLocation";
  static final String XML_APP_NAME_PROPERTY = "xmlAppName";

  // ------ Constants for request parameters -----------------------------------------------------------------------
  
  static final String ACTION_PARAM = "action";

  static final String ATTRIBUTE_LIST_PARAM = "attributeList";

  static final String AUTO_EXECUTE_PARAM = "autoExecute";

  static final String BUFFER_SIZE_PARAM = "bufferSize";

  static final String CANCEL_CHECKOUT_ACTION = "cancelCheckout";

  static final String CATEGORY_PARAM = "category";

  static final String CATEGORIES_PARAM = "categories";

  static final String CHECKOUT_LOCATION_UNIX_PARAM = "checkoutLocationUNIX";

  static final String CHECKOUT_LOCATION_WINDOWS_PARAM = "checkoutLocationWindows";
  
  static final String VIEWED_LOCATION_UNIX_PARAM = "viewedLocationUNIX";

  static final String VIEWED_LOCATION_WINDOWS_PARAM = "viewedLocationWindows";  

  static final String CHECKED_OUT_BY_CURRENT_USER_PARAM = "checkedOutByCurrentUser";

	static final String CHILD_IDS_PARAM = "childIds";

  static final String CHILD_OBJECT = "childObject";

  static final String COLOR_PARAM = "color";

  static final String CONTENT_LOCATION_UNIX_PARAM = "contentLocationUNIX";

  static final String CONTENT_LOCATION_WINDOWS_PARAM = "contentLocationWindows";

  static final String CONTENT_TICKET_PARAM = "contentTicket";
  
  static final String CONTENTXFER_LISTENERS_PARAM = "contentXferListeners";
  
  // supplies the currentRootFile
  static final String CURRENT_ROOT_FILE_PARAM = "currentRootFile";

	static final String DEBUG_PARAM = "debug";

	static final String DESCENDANTS_PARAM = "descendants";  
  
	static final String DESCRIPTION_PARAM = "description";  
  
	static final String ENCODE_RESULT_PARAM = "encodeResult";

  // URL to report errors to
  static final String ERROR_URL_PARAM = "errorUrl";

	final static String EXECUTION_MANAGER_PARAM = "executionMgrClassName";
  
  static final String EXPORT_LOCATION_PARAM = "exportlocation"; 
  
  static final String EXPORT_PATH_PARAM = "exportpath";  
 
  static final String EXPORT_CONFIRM_REPLACEMENT_PARAM = "exportconfirmreplacement";

	static final String EXPAND_PARAM = "expand";
	  
  static final String ERROR_HANDLER_PARAM = "errorHandler";

  static final String ERROR_HANDLER_ARG_PARAM = "errorHandlerArg";
  
  static final String FILE_ID = "fileID";

  static final String FILE_PARAM = "file";  

  static final String FOLDER_ID_PARAM = "folderId";  

  static final String FORMAT_PARAM = "format";
  
  static final String HANDLER_PARAM = "handler";
  
  static final String HOUSEKEEPING_INTERVAL_PARAM = "housekeepingInterval";
  
  static final String IDS_TO_RETRIEVE_PARAM = "idsToRetrieve";

  static final String KEEP_LOCAL_FILE_PARAM = "keepLocalFile";

	static final String LABEL_PARAM = "label";

  static final String LINK_INSTRUCTIONS_PARAM = "linkInstructions";

  static final String LOCALE_PARAM = "locale";

	static final String MAKE_CURRENT_PARAM = "makeCurrent";

  /**
   * The "x-" prefix marks unregistered MIME subtypes; the two differ only after "x-wdkXfer", so
   * telling an archive from an error needs the whole value compared.
   */
  static final String MIME_TYPE_ARCHIVE_STREAM = "application/x-wdkXferArchive";
  static final String MIME_TYPE_ERROR_STREAM = "application/x-wdkXferError";

  static final String NAME_PARAM = "file_Name";
    
  static final String NEW_OBJECT_ID_PARAM = "newObjectId";

  static final String OBJECT_ID_PARAM = "objectId";

  static final String NODE_ID_PARAM = "nodeId";
  
  static final String OPERATION_PARAM = "operation";
  
  static final String LAUNCH_VIEWER_APP_PARAM = "launchViewerApp";
  
  static final String PARAMETER_LIST_PARAM = "parameterList";
  
  static final String PARSEABLE_FILE_EXT_PARAM = "parseableFileExt";

  static final String PROGRESS_MONITOR_PARAM = "progressMonitorClassName";

  static final String PROPERTY_SETTINGS_PARAM = "propertySettings";

  static final String REGISTRY_LOCATION_UNIX_PARAM = "registryLocationUNIX";

  static final String RENDITION_PARAM = "rendition";

  static final String RETAIN_LOCK_PARAM = "retainLock";

  static final String REQUEST_ID_PARAM = "requestId";
  
  static final String ROOT_FILES_PARAM = "rootFiles";
  
  static final String SERVER_VERSION_PARAM = "serverVersion";

  static final String SERVICE_URL_PARAM = "serviceUrl";
  
  static final String SILENT_MODE_PARAM = "silentMode";
  
  static final String SHOW_ERROR_ACTION = "showError";
  
  static final String SHOW_PROGRESS_PARAM = "showProgress";
 
  static final String SUCCESS_MESSAGE_PARAM = "successMessage"; 

  static final String SUCCESS_HANDLER_PARAM = "successHandler";
  
  static final String SUCCESS_HANDLER_ARG_PARAM = "successHandlerArg";
  
  static final String TYPE_PARAM = "type";
  
  static final String USE_SUB_DIR_CREATION_PARAM = "enableSubDirCreation";
  
  static final String USE_UNIQUE_DIR_CREATION_PARAM = "enableUniqueDirCreation";
  
  static final String USER_DIRECTORY_PARAM = "userDirectory";  
  
  static final String USER_LOCATION_UNIX_PARAM = "userLocationUNIX";  

  static final String USER_LOCATION_WINDOWS_PARAM = "userLocationWindows";	
	
  static final String VERSION_PARAM = "version";

  static final String XML_APP_SERVLET_URL_PARAM = "xmlAppServletURL";

  static final String XML_EXTENSIONS_PARAM = "xmlExtensions";
  
	
  /**
   * Numbering starts at 1, so an uninitialized int field (0) matches none of these codes.
   */
  static final int OPERATION_FIND_APPLICATION = 1;
  static final int OPERATION_FIND_ALL_APPLICATIONS = 2;
  static final int OPERATION_FIND_RELATED_FILES = 3;

  // ------ Constants for setup environment ---------------------------------------------
  
  static final String BACKUP_CONTENT_TYPE = "BackupType";

  // ------ Constants for java class names
  
  public final static String FILE_VIEWER_WINDOWS     = "com.seldevia.web.contentxfer_5_2_5.applet.WindowsFileViewer";
  public final static String FILE_VIEWER_MACOSX      = "com.seldevia.web.contentxfer_5_2_5.applet.MacOsXFileViewer";
  public final static String FILE_VIEWER_MACOS9      = "com.seldevia.web.contentxfer_5_2_5.applet.MacOs9FileViewer";

  /**
   * Same rule as the viewer names above: plain strings, unchecked at compile time.
   */
  public final static String PLUGIN_EXECUTION_MANAGER = "com.seldevia.web.contentxfer_5_2_5.applet.PluginExecutionMgr";
  public final static String MICROSOFT_EXECUTION_MANAGER = "com.seldevia.web.contentxfer_5_2_5.applet.MicrosoftExecutionMgr";

  // --------- Constants for the MacRegistryHandlerClass
  
  final static String MRJ_VERISION_OS9 = "2.2.6";

  // ------ Constants for page modification and character replacement
  
  static final String PAGE_MODIFIER               = "pagemodifier";
  /**
   * A replacement token must never occur in the text it is substituted into, or restoring the
   * original characters would also change that text.
   */
  static final String DOUBLE_QUOTE_REPLACE        = "DoUbLeQuOtErEpLaCeChAr";  
  static final String BACK_SLASH_REPLACE          = "bAcKsLaShrEpLaCeChAr";
  static final String DUMMY_PAGE_MODIFIER          = "DuMmYpAgEmOdIfIeR";
  
  static final String PARAM_RESULT_KEY   = "RSLT_KEY";
  static final String PARAM_RESULT_SERVLET_URL   = "RSLT_SRVLT";

  static final String PARAM_SESSION_ID   = "JSESSN_ID";
  
  public static final String FILE_TO_RETRIEVE_PARAM = "fileToRetrieve";
  public static final String TICKET_TO_RETRIEVE_PARAM = "ticketToRetrieve";

  public static final String TOTAL_CONTENT_BYTES_TO_DOWNLOAD_PROPERTY = "totalContentBytesToDownload";
  /**
   * Given without a leading dot, so a name needs "." + "adp" appended: "report" becomes
   * "report.adp".
   */
  public static final String DEFAULT_APPLEDOUBLE_RESOURCE_FILE_EXTENSION = "adp";

  public static final String DOES_DOCBASE_SUPPORT_OTHER_TICKET_PARAM = "doesDocbaseSupportOtherTicket";

  public static final String CHUNK_SAVE_FILE_ATTRIBUTE="chunkSaveFileOutputStream";

  
  // ------ Constants for throwing error from Server doing Chunking
  public static final String RECEIVER_TICKET_ATTRIBUTE="receiverTicket";
  public static final String CHUNK_COUNT_PARAM="chunkCount";
  public static final String THIS_CHUNK_PARAM="thisChunk";
  public static final String CONTENTXFER_SERVER_ERR_ATTR="contentXferServerError";

  // Context attributes for server side chunking 
  public final static int DEFAULT_CHUNK_SIZE = 65536;  // 64 KB

  public static final String WINDOWS_CHUNK_SIZE_PARAM = "windowsChunkSize";
  public static final String MAC_OSX_CHUNK_SIZE_PARAM = "macOSXChunkSize";
  public static final String MAC_OS9_CHUNK_SIZE_PARAM = "macOS9ChunkSize";

  // ------ Constants for inline compression
  public static final String INLINE_COMPRESSION_MODE_PARAM = "inlineCompressionMode";
  public static final boolean DEFAULT_INLINE_COMPRESSION_MODE = true;  
  
  // ------ Constants for mac9 appledouble resource file management
  public static final String APPLEDOUBLE_RESOURCE_FILE_EXTENSION_PARAM = "appledoubleResourceFileExtensionParam";  
  
}
