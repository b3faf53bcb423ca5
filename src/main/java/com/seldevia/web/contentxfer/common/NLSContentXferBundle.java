/*
 * Supplies English message text for content transfer, keyed by constant strings, through Java's
 * ResourceBundle mechanism. Callers look up a key, for example getString("MSG_YES"), and
 * ResourceBundle answers from the table that ListResourceBundle builds out of the rows returned by
 * getContents. A key found neither here nor in a parent bundle makes getString throw
 * MissingResourceException. The table is a static constant shared by every instance, so no call
 * order is needed. Many values are fragments for concatenation with other text, such as " to
 * archive file..." with its leading space or "current position =" with no trailing space.
 */
package com.seldevia.web.contentxfer.common;

import java.util.ListResourceBundle;

/**
 * This bundle defines the messages used by Documentum content transfer.
 */
public class NLSContentXferBundle extends ListResourceBundle
{
	/**
	 * Each row is a two-element pair: the key string first, then its message text;
	 * ListResourceBundle throws NullPointerException if either element of a row is null. Some
	 * values end with "<br>", so they read as HTML line breaks when shown in a page. Others carry
	 * placeholders in two styles, {0} and {1}, or %1 and %2. Only the {n} style matches
	 * java.text.MessageFormat, under which "Failed to locate data for {0}" formatted with "x"
	 * gives "Failed to locate data for x". Values such as "File already exists in sender: " end
	 * with a space so a name can be appended directly.
	 */
	static final Object[][] contents =
		{
			/**
				Errors thrown during content transfer
			*/
			{"MSG_INPUT_STREAM_IS_MANDATORY"			, "inputStream parameter is mandatory"},
			{"MSG_INPUT_STREAM_NOT_SET"					, "input stream has not been set"},
			{"MSG_EXCEPTION_WRITER_MANDATORY"			, "writer argument is mandatory"},
			{"MSG_EXCEPTION_CANT_START_XML_FILE"		, "Failed to start the XML property file"},
			{"MSG_EXCEPTION_CANT_WRITE_OPEN_TAG"		, "Failed to write open tag to XML property file"},
			{"MSG_EXCEPTION_CANT_WRITE_CLOSING_TAG"		, "Failed to write closing tag to XML property file"},
			{"MSG_EXCEPTION_CANT_WRITE_TAG"				, "Failed to write tag to XML property file"},
			{"MSG_EXCEPTION_CANT_WRITE_NEW_LINE"		, "Failed to write new line to XML property file"},
			{"MSG_LISTENER_IS_MANDATORY"				, "listener parameter is mandatory"},
			{"MSG_STRING_PATH_IS_MANDATORY"				, "path parameter is mandatory"},
			{"MSG_EXCEPTION_RECEIVER_PARAM_MANDATORY"	, " receiver parameter is mandatory"},
			{"MSG_EXCEPTION_SENDER_PARAM_MANDATORY"		, " sender parameter is mandatory"},
			{"MSG_EXCEPTION_TARGET_PARAM_MANDATORY"		, " target parameter is mandatory"},
			{"MSG_EXCEPTION_FILE_PARAM_MANDATORY"		, " file parameter is mandatory"},
			{"MSG_EXCEPTION_TRANSFERPROPS_PARAM_MANDATORY"	, " transfer properties parameter is mandatory"},
			{"MSG_EXCEPTION_FILEPROPS_PARAM_MANDATORY"	, " file properties parameter is mandatory"},
			{"MSG_CURRENT_POSITION"						, "current position ="},
			{"MSG_TARGET_POSITION"						, "target position ="},
			{"MSG_EXCEPTION_CX_REQUEST_MANDATORY"		, "The content transfer request parameter is mandatory"},
			{"MSG_EXCEPTION_CX_RESPONSE_MANDATORY"		, "The content transfer response parameter is mandatory"},
			{"MSG_EXCEPTION_CX_RESPONSE_NOT_SET"		, "The content transfer response object has not been set. Try calling setContentXferResponse()."},
			{"MSG_EXCEPTION_STR_NAME"					, "strName parameter is mandatory"},
			{"MSG_EXCEPTION_STR_VALUE"					, "strValue parameter is mandatory"},
			{"MSG_EXCEPTION_STR_PATH"					, "strPath parameter is mandatory"},
			{"MSG_EXCEPTION_VEC_VALUES"					, "vecValues parameter is mandatory"},
			{"MSG_EXCEPTION_CONTENT_LOCATION_NOT_SET"	, "The content location has not been set"},
			{"MSG_EXCEPTION_UNKNOWN_ERROR"				, "An unknown error occurred"},
			{"MSG_EXCEPTION_CX_SEND"					, "The following error occurred trying to send error: "},
			{"MSG_EXCEPTION_CX_SEND_AFTER"				, "The following error occurred after content was sent: "},
			{"MSG_EXCEPTION_FILE_PATH_COMBINATION"		, "File already exists in sender: "},
			{"MSG_EXCEPTION_OUT_STREAM_MANDATORY"		, "content transfer output stream is mandatory"},
			{"MSG_EXCEPTION_DISPATCH_STREAM_FAILED"		, "Failed to dispatch the archive stream<br>"},
			{"MSG_EXCEPTION_DIR_SENDING_CONTENT"		, "Could not create the directory for sending content:<br> "},

			/**
				Messages to be displayed while uploading content
			*/
			{"MSG_ARCHIVE_CREATED"						, "Archive created by Documentum content transfer services"},
			{"MSG_ADDING"								, "Adding files..."},
			{"MSG_UPLOADING_FILES"						, "Uploading files..."},
			{"MSG_TO_ARCHIVE_FILE"						, " to archive file..."},

			/**
				More errors thrown during content transfer
			*/
			{"MSG_EXCEPTION_ADD_FILE_ARCHIVE"			, "Failed to add file to archive<br>"},
			{"MSG_EXCEPTION_CREATE_ARCHIVE"				, "Failed to create archive<br>"},
			{"MSG_EXCEPTION_COMPLETE_ARCHIVE"			, "Failed to complete archive<br>"},
			{"MSG_EXCEPTION_CONSTRUCT_XML_PROPERTY"		, "Failed to construct the XML property file"},
			{"MSG_EXCEPTION_FILE_PATH_MANDATORY"		, "strFilePath parameter is mandatory"},
			{"MSG_EXCEPTION_STRNAME_MANDATORY"			, "strName parameter is mandatory"},
			{"MSG_EXCEPTION_FILE_EXISTS"				, "File object is null."},
			{"MSG_EXCEPTION_FILE_MUST_REPRESENT"		, "File.isFile() returned false. File is not valid."},
			{"MSG_EXCEPTION_OUTPUT_STREAM_IS_MANDATORY"	, "outputStream parameter is mandatory"},
			{"MSG_EXCEPTION_OUTPUT_STREAM_NOT_SET"		, "output stream has not been set"},
			{"MSG_EXCEPTION_STREAM_TYPE_MANDATORY"		, "Stream type is mandatory"},
			{"MSG_EXCEPTION_STREAM_LENGTH_MANDATORY"	, "Stream length parameter is mandatory"},
			{"MSG_EXCEPTION_INSTREAM_IS_MANDATORY"		, "content transfer input stream is mandatory"},
			{"MSG_EXCEPTION_STR_TICKET_IS_MANDATORY"	, "strTicket parameter is mandatory"},
			{"MSG_EXCEPTION_INVALID_CONTENT_FILE"		, "Invalid content file<br>"},
			{"MSG_EXCEPTION_INVALID_TICKET"				, "Invalid ticket. Content file could not be found."},
			{"MSG_EXCEPTION_FILE_PARAMETER_IS_MANDATORY", "file parameter is mandatory"},
			{"MSG_EXCEPTION_FAILED_TO_LOCATE_ARCHIVE"	, "Failed to locate the archive file<br>"},
			{"MSG_EXCEPTION_FAILED_TO_RETRIEVE_INPUT"	, "Failed to retrieve input stream: "},
			{"MSG_EXCEPTION_ERROR_CLOSING_ZIP"			, "Error trying to close zip file"},
			{"MSG_EXCEPTION_CANT_CREATE_RECEIVE_DIRECTORY"	, "Could not create the directory for receiving content:<br>"},
			{"MSG_EXCEPTION_STREAM_TYPE_NOT_SET"		, "Stream type has not been set for the receiver. Try calling setContentXferRequest()."},
			{"MSG_EXCEPTION_UNKNOWN_STREAM_TYPE"		, "A stream with an unknown type was encountered"},
			{"MSG_EXCEPTION_STREAM_LENGTH_NOT_SET"		, "Stream length has not been set for the receiver. Try calling setContentXferRequest()."},
			{"MSG_RECEIVING_CONTENT"					, "Receiving content..."},
			{"MSG_EXCEPTION_AN_ERROR_ON_SERVER"			, "An error occurred on the server:"},
			{"MSG_EXCEPTION_CANT_CREATE_TARGET_DIRECTORY"	, "Could not create target directory: "},
			{"MSG_EXCEPTION_WRITE_ZIP_ENTRY_FAILED"		, "Failed to write zip entry to file.<br>"},
			{"MSG_EXCEPTION_DEFINITION_MANDATORY"		, "strDefinition parameter is mandatory"},
			{"MSG_EXCEPTION_I_ELEMENT_MANDATORY"		, "iElement parameter is mandatory"},

			/**
				Messages for the browser plug-in and file dialogs
			*/
			{"MSG_CANNOT_FIND_PLUGIN"					, "In order to use Documentum content transfer in this application, you need to have the Java plug-in installed and configured to work with your browser. Download it now from http://java.sun.com/ or contact your system administrator."},
			{"MSG_CANNOT_FIND_MRJ"						,"In order to use Documentum content transfer in this application, you need to have the MRJ version 2.2.5 installed and configured to work with your browser. Please contact your system administrator for assistance."},
			{"MSG_CHOOSE_DIRECTORY"						,"Choose a directory"},
			{"MSG_CHOOSE_FILE"							,"Please select a file"},
			{"MSG_CONFIRM_REPLACE_FILE"					,"Confirm File Replace"},
			{"MSG_NO"									,"No"},
			{"MSG_REPLACE_FILE"							,"Do you want to replace it?"},
			{"MSG_SELECT_OBJECT_VIEWER"					,"Select an application to view this file"},
			{"MSG_TRANSFER_PROGRESS"					,"Transfer Progress"},
			{"MSG_UNABLE_LOCATE_FILE_OTHER_MACHINE"		,"Unable to locate file. It may have been checked out on another machine."},
			{"MSG_YES"									,"Yes"},

			/**
				Messages for operations, applet parameters and the registry
			*/
			{"MSG_ALREADY_EXISTS"						, "already exists"},
			{"MSG_CANCEL_CHECKOUT_FAILED"				, "The cancel checkout operation failed"},
			{"MSG_CHECKEDOUT_OBJECTS_APPLET_FAILED"		, "Checked out objects applet failed"},
			{"MSG_CHECKIN_FAILED"						, "The checkin operation failed"},
			{"MSG_CHECKIN_REGISTRY_CLEANUP_FAILED"		, "The checkin registry cleanup operation failed"},
			{"MSG_CHECKOUT_FAILED"						, "The checkout operation failed"},
			{"MSG_CONTENT_TICKET_ALREADY_SPECIFIED"		, "Content ticket has already been specified"},
			{"MSG_COULD_NOT_REDIRECT"					, "Could not redirect to the given page due to a MalformedURLException"},
			{"MSG_CREATE_EXECUTION_MGR_FAILED"			, "Failed to create an instance of DwExecutionManager"},
			{"MSG_DOWNLOAD_CONTENT_FAILED"				, "The download content operation failed"},
			{"MSG_EDIT_FAILED"							, "The edit operation failed"},
			{"MSG_ERRORPAGE_NOT_DEFINED"				, "An error occurred but an error page has not been defined"},
			{"MSG_EXCEPTION_APPLET_CANNOT_SET_READ_ONLY", "Warning: Exception when setting read-only attribute on {0}: {1}"},
			{"MSG_EXCEPTION_APPLET_CATEGORY_MANDATORY"	, "category applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_CHECKOUTLOCATIONUNIX_MANDATORY"	, "checkoutLocationUNIX applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_CHECKOUTLOCATIONWINDOWS_MANDATORY", "checkoutLocationWindows applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_CONTENTLOCATIONUNIX_MANDATORY", "contentLocationUNIX applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_CONTENTLOCATIONWINDOWS_MANDATORY", "contentLocationWindows applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_CURRENTROOTFILE_MANDATORY", "currentRootFile applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_ERRORPAGE_MANDATORY"	, "errorPage applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_EXECUTIONMGRCLASSNAME_MANDATORY", "executionMgrClassName applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_FILE_MANDATORY"		, "file applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_FOLDERID_MANDATORY"	, "folderId applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_FORMAT_MANDATORY"	, "format applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_NAME_MANDATORY"		, "name applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_OBJECTID_MANDATORY"	, "objectId applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_OPERATION_MANDATORY"	, "operation applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_PARSEABLEFILEEXT_MANDATORY", "parseableFileExt applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_REGISTRYLOCATIONUNIX_MANDATORY", "registryLocationUNIX applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_SERVICEURL_MANDATORY", "serviceUrl applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_SUCCESSPAGE_MANDATORY", "successPage applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_TYPE_MANDATORY"		, "type applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_VERSION_MANDATORY"	, "version applet parameter is mandatory"},
			{"MSG_EXCEPTION_APPLET_XMLAPPSERVLETURL_MANDATORY", "xmlAppServletURL applet parameter is mandatory"},
			{"MSG_EXCEPTION_CLASSNAME_MANDATORY"		, "strClassName parameter is mandatory"},
			{"MSG_EXCEPTION_DATA_MANDATORY"				, "data parameter is mandatory"},
			{"MSG_EXCEPTION_FAILED_CREATE_REG_DATA"		, "Failed to create the registry data XML file "},
			{"MSG_EXCEPTION_FAILED_PROCESS_REGISTRY_XML", "Failed to process the registry XML file "},
			{"MSG_EXCEPTION_FAILED_TO_FIND_DATA"		, "Failed to locate data for {0}"},
			{"MSG_EXCEPTION_FAILED_TO_LOAD_REGISTRY"	, "Failed to load registry into memory"},
			{"MSG_EXCEPTION_FILE_MANDATORY"				, "file parameter is mandatory"},
			{"MSG_EXCEPTION_HASHREGISTRY_MANDATORY"		, "hashRegistry parameter is mandatory"},
			{"MSG_EXCEPTION_ICONTENTXFERMGR_MANDATORY"	, "iContentXferMgr parameter is mandatory"},
			{"MSG_EXCEPTION_INCORRECT_SET_OF_PARAMETERS", "Received an illegal set of parameters. They should all contain the same number of items."},
			{"MSG_EXCEPTION_IRECEIVER_MANDATORY"		, "iReceiver parameter is mandatory"},
			{"MSG_EXCEPTION_ISENDER_MANDATORY"			, "iSender parameter is mandatory"},
			{"MSG_EXCEPTION_IVISTOR_MANDATORY"			, "iVisitor parameter is mandatory"},
			{"MSG_EXCEPTION_LLENGTH_MANDATORY"			, "lLength parameter is mandatory"},
			{"MSG_EXCEPTION_PROPERTIES_MANDATORY"		, "properties parameter is mandatory"},
			{"MSG_EXCEPTION_STRDEFAULTDIR_MANDATORY"	, "strDefaultDir parameter is mandatory"},
			{"MSG_EXCEPTION_STRDELIMITER_MANDATORY"		, "strDelimiter parameter is mandatory"},
			{"MSG_EXCEPTION_STRDOCBASENAME_MANDATORY"	, "strDocbaseName parameter is mandatory"},
			{"MSG_EXCEPTION_STRERRORPAGE_MANDATORY"		, "strErrorPage parameter is mandatory"},
			{"MSG_EXCEPTION_STRFILEPATH_MANDATORY"		, "strFilePath parameter is mandatory"},
			{"MSG_EXCEPTION_STRID_MANDATORY"			, "strId parameter is mandatory"},
			{"MSG_EXCEPTION_STRNAME_MANDATORY"			, "strName parameter is mandatory"},
			{"MSG_EXCEPTION_STROBJECTID_MANDATORY"		, "strObjectId parameter is mandatory"},
			{"MSG_EXCEPTION_STRORIGPATH_MANDATORY"		, "strOrigPath parameter is mandatory"},
			{"MSG_EXCEPTION_STRPAGE_MANDATORY"			, "strPage parameter is mandatory"},
			{"MSG_EXCEPTION_STRPARAMETERS_MANDATORY"	, "strParameters parameter is mandatory"},
			{"MSG_EXCEPTION_STRPATH_MANDATORY"			, "strPath parameter is mandatory"},
			{"MSG_EXCEPTION_STRSUCCESSPAGE_MANDATORY"	, "strSuccessPage parameter is mandatory"},
			{"MSG_EXCEPTION_STRTARGETPATH_MANDATORY"	, "strTargetPath parameter is mandatory"},
			{"MSG_EXCEPTION_STRTYPE_MANDATORY"			, "strType parameter is mandatory"},
			{"MSG_EXCEPTION_STRURL_MANDATORY"			, "strUrl parameter is mandatory"},
			{"MSG_EXCEPTION_STRUSERDIR_MANDATORY"		, "strUserDir parameter is mandatory"},
			{"MSG_EXCEPTION_STRVALUE_MANDATORY"			, "strValue parameter is mandatory"},
			{"MSG_EXCEPTION_STRXMLAPPNAME_MANDATORY"	, "strXmlAppName parameter is mandatory"},
			{"MSG_EXCEPTION_URLCONNECTION_MANDATORY"	, "urlConnection parameter is mandatory"},
			{"MSG_EXCEPTION_VECIDS_MANDATORY"			, "vecIds parameter is mandatory"},
			{"MSG_EXPORT_FAILED"						, "The export operation failed"},
			{"MSG_FILE_NOT_FOUND"						, "file not found"},
			{"MSG_IMPORT_FAILED"						, "The import operation failed"},
			{"MSG_INVALID_PARSEABLE_FILE_EXT"			, ": Cannot parse the file because of an unsupported file extension"},
			{"MSG_OPERATION_FAILED"						, "Operation failed"},
			{"MSG_PARSE_XML_FILE_FAILED"				, "Failed to parse the XML property file"},
			{"MSG_PRIVILEGES_DENIED"					, "Operation could not be executed because one or more required privileges were denied by the user"},
			{"MSG_READ_ERROR"							, "read error"},
			{"MSG_REG_CANT_FIND_JAVA_CLASS"				, "Cannot find Java class %1: %2"},
			{"MSG_REG_CANT_FIND_METHOD"					, "Cannot find method %1: %2"},
			{"MSG_REG_COULDNT_FIND_FIELD"				, "Cannot find required field %1: %2"},
			{"MSG_REG_COULDNT_OBTAIN_METHOD_ID"			, "Unable to obtain a necessary method ID %1: %2"},
			{"MSG_REG_COULDNT_OBTAIN_REF_TO_OBJECT"		, "Could not obtain jclass reference to a required Java object: %1"},
			{"MSG_REG_COULDNT_PERFORM_TIME_CONVERSION"	, "Unable to perform necessary time conversion on data returned from registry: %1"},
			{"MSG_REG_DATA_TYPE_NOT_SUPPORTED"			, "The data type %1 is not supported by this implementation: %2"},
			{"MSG_REG_ERROR"							, "Registry Error: "},
			{"MSG_REG_ERROR_WRITING_DATA"				, "Error writing data: %1"},
			{"MSG_REG_ILLEGAL_CONVERSION"				, "Illegal value conversion from %1 to %2"},
			{"MSG_REG_ILLEGAL_VALUE"					, "is an illegal value"},
			{"MSG_REG_INVALID_ARRAY_SIZE"				, "Invalid array size: %1"},
			{"MSG_REG_INVALID_DATA"						, "Invalid data"},
			{"MSG_REG_INVALID_INDEX"					, "Invalid index: %1"},
			{"MSG_REG_INVALID_KEY"						, "Invalid key"},
			{"MSG_REG_INVALID_SUBKEY"					, "Invalid subkey: %1"},
			{"MSG_REG_INVALID_VALUE_NAME"				, "Invalid value name: %1"},
			{"MSG_REG_KEY_CLOSED"						, "Illegal operation. The registry key is closed"},
			{"MSG_REG_KEY_DOESNT_CONTAIN_VALUE"			, "The key does not contain the value %1: %2"},
			{"MSG_REG_LOG_UNHANDLED_EXCEPTION"			, "Logging the otherwise unhandled exception: "},
			{"MSG_REG_OUT_OF_MEMORY"					, "Out of memory"},
			{"MSG_REG_RUNTIME_ERROR"					, "Runtime Error: "},
			{"MSG_REG_STACK_TRACE"						, "Stack trace:"},
			{"MSG_REG_SUBKEY_CANT_BE_NULL"				, "Subkey cannot be null in call to %1"},
			{"MSG_REG_UNABLE_CREATE_OBJECT"				, "Unable to create object: %1"},
			{"MSG_REG_UNKNOWN_ERROR"					, "Unknown error: %1"},
			{"MSG_REG_UNSUPPORTED_OPERATION"			, "Unsupported operation for this implementation class"},
			{"MSG_REG_VALUE_CANT_BE_NULL"				, "Value cannot be null in call to %1"},
			{"MSG_UPLOAD_CONTENT_FAILED"				, "The upload content operation failed"},
			{"MSG_VIEW_FAILED"							, "The view operation failed"},
			{"MSG_EXCEPTION_DLL_MISSING"				, "Registry DLL is missing from the JAR file"}

		};

	/**
	 * Returns the contents of this <code>ListResourceBundle</code>.
	 *
	 * @return The contents is an two-dimensional array of Objects.
	 */
	public Object[][] getContents()
	{
		// Hands back a copy of the outer array, so reordering or replacing rows in the returned
		// array leaves the static table untouched for later calls and other instances. The copy is
		// shallow: each inner two-element row is still the same object as in contents, so writing
		// into a row through the result would change the shared table. The cast only restates the
		// array type, since an array's clone already has the same type as the array.
		return (Object[][])contents.clone();
	}
}
