/*
 * Shared string and integer constants for a content transfer exchange: request parameter names,
 * numeric operation codes and response MIME types. The class holds no state or logic, and every
 * value is a compile-time constant, so callers and any peer reading the same keys must agree on
 * these exact literals.
 */
package com.seldevia.web.contentxfer_5_2_5.common;

public class XMLConstants
{
	// PARAMETER LITERALS
	public static final String PARAM_APPLICATION_FOLDER_ID = "appFolderId";
	public static final String PARAM_APPLICATION_NAME = "appName";
    public static final String PARAM_DTD_SYSTEM_ID = "dtdSystemId";
    public static final String PARAM_DTD_PUBLIC_ID = "dtdPublicId";
    public static final String PARAM_NAMESPACE = "namespace";
    public static final String PARAM_ROOT_ELEMENT = "rootElement";
	public static final String PARAM_RETURN_SINGLE_APP = "returnSingleApp";
    public static final String PARAM_PARSEABLE_FILES_CATEGORY = "fileCategory";
	public static final String PARAM_SCHEMA = "schema";
	public static final String PARAM_OBJECT_ID = "objectId";
	/**
	 * The value is the literal "attributeValue", so any code reading this parameter must use that
	 * string.
	 */
	public static final String PARAM_ATTRIBUTE_NAME = "attributeValue";
	public static final String PARAM_OPERATION = "operation";
    
	// OPERATION LITERALS
	public static final int OPERATION_FIND_APPLICATION = 1;
	public static final int OPERATION_GET_ALL_APPLICATIONS = 2;
	public static final int OPERATION_GET_APPLICATION_BYTES = 3;
	public static final int OPERATION_GET_DTD_BYTES = 4;
	public static final int OPERATION_GET_APP_SUPPORT_DOCS_OBJECT_NAMES = 5;
	public static final int OPERATION_OBJECT_GET_ATTRIBUTE_VALUE = 6;

	// MIME TYPE LITERALS
	public static final String MIME_TYPE_ERROR_STREAM = "application/x-wdkXferError";
	public static final String MIME_TYPE_EMPTY_STREAM = "application/x-wdkXferEmpty";
}
