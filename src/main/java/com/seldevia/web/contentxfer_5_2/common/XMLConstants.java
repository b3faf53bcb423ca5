/*
 * Holds the request parameter names, numeric operation codes and MIME type strings shared by the
 * content-transfer code; nothing in this class reads or checks them.
 */
package com.seldevia.web.contentxfer_5_2.common;

public class XMLConstants
{
  public final static String PARAM_APPLICATION_FOLDER_ID = "appFolderId";
  public final static String PARAM_APPLICATION_NAME = "appName";
  public final static String PARAM_DTD_SYSTEM_ID = "dtdSystemId";
  public final static String PARAM_DTD_PUBLIC_ID = "dtdPublicId";
  public final static String PARAM_NAMESPACE = "namespace";
  public final static String PARAM_ROOT_ELEMENT = "rootElement";
  public final static String PARAM_RETURN_SINGLE_APP = "returnSingleApp";
  public final static String PARAM_PARSEABLE_FILES_CATEGORY = "fileCategory";
  public final static String PARAM_SCHEMA = "schema";
  public final static String PARAM_OBJECT_ID = "objectId";
  public final static String PARAM_ATTRIBUTE_NAME = "attributeValue";
  public final static String PARAM_OPERATION = "operation";

  /**
   * Operation codes are the distinct integers 1 through 6, so a new code needs an unused value to
   * stay distinguishable.
   */
  public final static int OPERATION_FIND_APPLICATION = 1;
  public final static int OPERATION_GET_ALL_APPLICATIONS = 2;
  public final static int OPERATION_GET_APPLICATION_BYTES = 3;
  public final static int OPERATION_GET_DTD_BYTES = 4;
  public final static int OPERATION_GET_APP_SUPPORT_DOCS_OBJECT_NAMES = 5;
  public final static int OPERATION_OBJECT_GET_ATTRIBUTE_VALUE = 6;

  /**
   * Type strings for an error stream and an empty stream; the x- prefix marks them as nonstandard
   * MIME subtypes.
   */
  public final static String MIME_TYPE_ERROR_STREAM = "application/x-wdkXferError";
  public final static String MIME_TYPE_EMPTY_STREAM = "application/x-wdkXferEmpty";
}
