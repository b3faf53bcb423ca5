/*
 * Holds the shared constants of the content-transfer code: applet archive paths under one codebase
 * URL, request parameter keys, property names, delimiters, operating-system tags, MIME types and
 * class names stored as text. Every field of an interface is implicitly public, static and final.
 * All values except FILE_SEPARATOR and the two directories built from it are compile-time
 * constants, which the Java compiler copies into each class that reads them, so an edit here takes
 * effect in another class only once that class is recompiled.
 */
package com.seldevia.web.contentxfer_5_2.common;

public interface IContentXferConstants 
   {
   static final String APPLET_LIB_NAME		 			= "Documentum Content Transfer Applets 5.2"; 
   static final String VERSION_NUMBER      				= "5,2,1,35"; 
   /**
    * Read from the system property when the interface is initialized, so it holds the separator of
    * the machine running the code, for example "/" on Unix and "\" on Windows. Being a run-time
    * value, it is looked up at run time rather than copied into the classes that read it.
    */
   static final String FILE_SEPARATOR					= System.getProperty("file.separator");
   static final String DEFAULT_CODEBASE_URL				= "/wdk/contentXfer/";
   /**
    * Each archive path is DEFAULT_CODEBASE_URL followed by a file name, so this one is
    * "/wdk/contentXfer/ContentXfer.jar"; changing the codebase moves every archive path below with
    * it.
    */
   static final String DEFAULT_PLUGIN_ARCHIVE_PATH		= DEFAULT_CODEBASE_URL + "ContentXfer.jar";
   static final String DEFAULT_MACOSX_ARCHIVE_PATH      = DEFAULT_CODEBASE_URL + "mac_contentxfer_osx.jar";
   static final String DEFAULT_MACOSX_FULL_ARCHIVE_PATH = DEFAULT_CODEBASE_URL + "mac_FullContentxfer_osx.jar";
   static final String DEFAULT_MACOS9_ARCHIVE_PATH      = DEFAULT_CODEBASE_URL + "mac_contentxfer.jar";
   static final String DEFAULT_MACOS9_FULL_ARCHIVE_PATH = DEFAULT_CODEBASE_URL + "mac_FullContentxfer.jar";
   static final String MRJ_PLUGIN_ARCHIVE_PATH   		= DEFAULT_CODEBASE_URL + "MRJToolkitStubs.zip";
   static final String MAC_FILE_FORKER_ARCHIVE_PATH	= DEFAULT_CODEBASE_URL + "All-MB.zip";
   static final String DEFAULT_PLUGIN_FULL_ARCHIVE_PATH	= DEFAULT_CODEBASE_URL + "FullContentXfer.jar";
   static final String DEFAULT_ERROR_HANDLER_NAME       = "onContentTransferError";
   static final String DEFAULT_SUCCESS_HANDLER_NAME       = "onComponentReturn";
   static final String DEFAULT_ERROR_ARG_NAME			= "appletException";
   static final String FULL_INSTALL_ARCHIVE_COOKIE_NAME = "fullInstall";
	static final String INSTALL_SUCCESS_COOKIE_NAME = "installContentXferSuccess";

   static final String APPLET_ERROR_MESSAGE_SERVER_NLS_ID = "MSG_CONTENT_TRANSFER_ERROR";

   /**
    * Built from FILE_SEPARATOR, so RECEIVE_DIR is "receive/" on Unix and "receive\" on Windows;
    * the trailing separator lets a file name be appended directly.
    */
   static final String RECEIVE_DIR = "receive" + FILE_SEPARATOR;
   static final String SEND_DIR = "send" + FILE_SEPARATOR;

   static final String HTTP_CONTENT_TYPE_HEADER = "Content-Type";
   static final String HTTP_CONTENT_LENGTH_HEADER = "Content-Length";

   static final String ARCHIVE_FILE_NAME = "wdkContent.zip";
   static final String XML_PROPERTIES_FILE = "contentXferProperties.xml";

   static final String REGISTRY_DATA_FILE_NAME = "ClientRegsitryData.xml";
   static final String REGISTRY_INSTRUCTIONS_FILE_NAME = "ClientRegistryInstructions.xml";
   static final String REGISTRY_STRING_SEPARATOR = ";";

   static final String XML_LINK_FILENAME_PREFIX = "dctm_filename_";

   /**
    * OS_MAC9 and OS_MACX both begin with the value of OS_MAC, "mac", so a prefix test such as
    * startsWith("mac") matches all three tags, while equals tells them apart.
    */
   static final String OS_UNIX    = "unix";
   static final String OS_WINDOWS = "windows";
   static final String OS_MAC     = "mac";
   static final String OS_MAC9    = "mac9";
   static final String OS_MACX    = "macx";
   /**
    * The Java literal "\\" is one backslash character. Unlike FILE_SEPARATOR, these two separators
    * are fixed, so paths in either style can be built on any platform.
    */
   static final String WINDOWS_FILE_SEPARATOR  = "\\";
   static final String UNIX_FILE_SEPARATOR      = "/";

   // Parameter separator strings
   static final String PARAMETER_SEPARATOR = "|";
   /**
    * PARAMETER_SEPARATOR above is "|", which is a regular-expression metacharacter: passed
    * unquoted to String.split it matches the empty string and splits between every character, so
    * quote it first, for example with Pattern.quote.
    */
   static final String PARAMETER_PREV_FOLDERPATH = "%";
   /**
    * The field and repeating separators are multi-character tokens. To split on them as whole
    * units, search for the full string, for example with indexOf; StringTokenizer would treat each
    * character as a separate delimiter.
    */
   static final String PARAMETER_FIELD_SEPARATOR = "~~pfs~~";
   static final String PARAMETER_REPEATING_SEPARATOR = "__prs__";
   /**
    * Both separators are a comma, so text split with one is split the same way with the other, and
    * an ID or list item that contains a comma breaks into two entries.
    */
   static final String OBJECT_ID_SEPARATOR = ",";
   static final String PARAMETER_LIST_SEPARATOR = ",";

   static final String CONTAINS_LINKS_PROPERTY   = "containsLinks";  
   static final String DOCBASE_NAME_PROPERTY     = "docbaseName";    
   static final String FILE_SEPARATOR_PROPERTY   = "fileSeparator";  
   static final String FILES_TO_VIEW_PROPERTY       = "filesToView";      
   static final String IDEAL_FILE_NAME_PROPERTY  = "idealFileName";  
   /**
    * Unlike the other property names here, "os.name" is the standard Java system property key, so
    * System.getProperty(OS_PROPERTY_NAME) returns the host operating system's name, such as
    * "Linux".
    */
   static final String OS_PROPERTY_NAME          = "os.name";
   static final String USER_LOCATION_PROPERTY    = "userLocation";   
   static final String XML_APP_NAME_PROPERTY     = "xmlAppName";
   	
   // Parameter names
   static final String ACTION_PARAM 				= "action";            
   /**
    * Not every entry in this block is a parameter key. The two MIME types below are content-type
    * values.
    */
   static final String ATTRIBUTE_LIST_PARAM 		= "attributeList";    
   static final String AUTO_EXECUTE_PARAM 			= "autoExecute";       
   static final String BUFFER_SIZE_PARAM 			= "bufferSize";        
   static final String CANCEL_CHECKOUT_ACTION 		= "cancelCheckout";    
   static final String CATEGORY_PARAM 				= "category";          
   static final String CATEGORIES_PARAM 			= "categories";          
   static final String CHECKOUT_LOCATION_UNIX_PARAM = "checkoutLocationUNIX";
   static final String CHECKOUT_LOCATION_WINDOWS_PARAM = "checkoutLocationWindows";
   static final String CHILD_IDS_PARAM 				= "childIds";         
   static final String CHILD_OBJECT 				= "childObject";       
   static final String COLOR_PARAM 					= "color";             
   static final String CONTENT_LOCATION_UNIX_PARAM 	 = "contentLocationUNIX";
   static final String CONTENT_LOCATION_WINDOWS_PARAM = "contentLocationWindows";
   static final String CONTENT_TICKET_PARAM 			= "contentTicket";    
   static final String CONTENTXFER_LISTENERS_PARAM 	= "contentXferListeners";
   static final String CURRENT_ROOT_FILE_PARAM 		= "currentRootFile";   
   static final String DEBUG_PARAM 					= "debug";             
   static final String DESCENDANTS_PARAM 			= "descendants";       
   static final String DESCRIPTION_PARAM 			= "description";       
   static final String ENCODE_RESULT_PARAM 			= "encodeResult";      
   static final String ERROR_URL_PARAM 				= "errorUrl";          
   static final String EXECUTION_MANAGER_PARAM 		= "executionMgrClassName";
   static final String EXPORT_LOCATION_PARAM		= "exportlocation";      
   static final String EXPORT_CONFIRM_REPLACEMENT_PARAM = "exportconfirmreplacement";      
   static final String EXPAND_PARAM 				= "expand";            
   static final String ERROR_HANDLER_PARAM 			= "errorHandler";      
   static final String ERROR_HANDLER_ARG_PARAM 		= "errorHandlerArg";   
   static final String FILE_ID 						= "fileID";            
   static final String FILE_PARAM 					= "file";              
   static final String FOLDER_ID_PARAM 				= "folderId";          
   static final String FORMAT_PARAM 				= "format";            
   static final String HANDLER_PARAM 				= "handler";           
   static final String IDS_TO_RETRIEVE_PARAM 		= "idsToRetrieve";     
   static final String KEEP_LOCAL_FILE_PARAM 		= "keepLocalFile";     
   static final String LABEL_PARAM 					= "label";             
   static final String LINK_INSTRUCTIONS_PARAM 		= "linkInstructions";  
   static final String LOCALE_PARAM 				= "locale";            
   static final String MAKE_CURRENT_PARAM 			= "makeCurrent";       
   /**
    * The "x-" prefix marks both of these as nonstandard MIME subtypes.
    */
   static final String MIME_TYPE_ARCHIVE_STREAM 	   = "application/x-wdkXferArchive";
   static final String MIME_TYPE_ERROR_STREAM 		   = "application/x-wdkXferError";
   /**
    * The key text is "file_Name", which does not follow the field name, so when tracing this
    * parameter, search for the string as well as for the field.
    */
   static final String NAME_PARAM 					= "file_Name";              
   static final String NEW_OBJECT_ID_PARAM 			= "newObjectId";       
   static final String OBJECT_ID_PARAM 				= "objectId";          
   static final String NODE_ID_PARAM 				= "nodeId";            
   static final String OPERATION_PARAM 				= "operation";         
   static final String PARAMETER_LIST_PARAM 		= "parameterList";     
   static final String PARSEABLE_FILE_EXT_PARAM 	= "parseableFileExt";  
   static final String PROGRESS_MONITOR_PARAM 		= "progressMonitorClassName";
   static final String PROPERTY_SETTINGS_PARAM 		= "propertySettings";  
   static final String REGISTRY_LOCATION_UNIX_PARAM = "registryLocationUNIX";
   static final String RENDITION_PARAM 				= "rendition";         
   static final String RETAIN_LOCK_PARAM 			= "retainLock";        
   static final String REQUEST_ID_PARAM 			= "requestId";         
   static final String ROOT_FILES_PARAM 			= "rootFiles";         
   static final String SERVER_VERSION_PARAM 		= "serverVersion";     
   static final String SERVICE_URL_PARAM 			= "serviceUrl";        
   static final String SILENT_MODE_PARAM 			= "silentMode";        
   static final String SHOW_ERROR_ACTION 			= "showError";         
   static final String SHOW_PROGRESS_PARAM 			= "showProgress";      
   static final String SUCCESS_MESSAGE_PARAM 		= "successMessage";   
   static final String SUCCESS_HANDLER_PARAM          = "successHandler";
   static final String SUCCESS_HANDLER_ARG_PARAM      = "successHandlerArg";
   static final String TYPE_PARAM 					= "type";              
   static final String USE_SUB_DIR_CREATION_PARAM 	= "enableSubDirCreation";       
   static final String USE_UNIQUE_DIR_CREATION_PARAM = "enableUniqueDirCreation";       
   static final String USER_DIRECTORY_PARAM 			= "userDirectory";   
   static final String USER_LOCATION_UNIX_PARAM 		= "userLocationUNIX";  
   static final String USER_LOCATION_WINDOWS_PARAM 	= "userLocationWindows";  
   static final String VERSION_PARAM 				= "version";            
   static final String XML_APP_SERVLET_URL_PARAM 	= "xmlAppServletURL";  
   static final String XML_EXTENSIONS_PARAM 			= "xmlExtensions";     

   // Operation codes
   static final int OPERATION_FIND_APPLICATION	     = 1;
   static final int OPERATION_FIND_ALL_APPLICATIONS	 = 2;
   static final int OPERATION_FIND_RELATED_FILES	 = 3;

   static final String BACKUP_CONTENT_TYPE = "BackupType";

   // File Viewer classes	
   static final String FILE_VIEWER_WINDOWS  = "com.seldevia.web.contentxfer_5_2.applet.WindowsFileViewer";
   static final String FILE_VIEWER_MACOSX   = "com.seldevia.web.contentxfer_5_2.applet.MacOsXFileViewer";
   static final String FILE_VIEWER_MACOS9   = "com.seldevia.web.contentxfer_5_2.applet.MacOs9FileViewer";
   static final String PLUGIN_EXECUTION_MANAGER    = "com.seldevia.web.contentxfer_5_2.applet.PluginExecutionMgr";
   static final String MICROSOFT_EXECUTION_MANAGER = "com.seldevia.web.contentxfer_5_2.applet.MicrosoftExecutionMgr";
   static final String MRJ_VERISION_OS9 = "2.2.5" ;
   
   static final String PAGE_MODIFIER = "pagemodifier";  
   static final String DOUBLE_QUOTE_REPLACE = "DoUbLeQuOtErEpLaCeChAr";
   static final String BACK_SLASH_REPLACE = "bAcKsLaShrEpLaCeChAr";
   static final String DUMMY_PAGE_MODIFIER = "DuMmYpAgEmOdIfIeR";
   static final String PARAM_RESULT_KEY = "RSLT_KEY";
   static final String PARAM_RESULT_SERVLET_URL = "RSLT_SRVLT";
   static final String PARAM_SESSION_ID = "JSESSN_ID";
   }
