/*
 * Holds the element names for an XML list of objects as compile-time String constants, shared by
 * any class that implements or references this interface.
 */
package com.seldevia.web.contentxfer_5_2_5.common;

/**
 * This interface is used to contain the XML tags that represent checked out objects
 */
public interface ICheckedOutObjectsConstants
{
	public static final String OBJECT_LIST_TAG                  = "objectList";
	/**
	 * Same text as the "object" literal that ContentXferXMLFileWriter writes on its own, so
	 * changing this value does not change that writer's output.
	 */
	public static final String OBJECT_TAG                       = "object";
	public static final String DOCBASE_ID_TAG                   = "docbaseId";
	public static final String DOCBASE_NAME_TAG                 = "docbaseName";
	public static final String OBJECT_ID_TAG                    = "objectId";
	public static final String OBJECT_NAME_TAG                  = "objectName";
	public static final String TITLE_TAG			            = "title";
	public static final String FILE_PATH_TAG                    = "filePath";
	public static final String TYPE_TAG                         = "type";
	public static final String FORMAT_TAG                       = "format";
	public static final String FORMAT_DESC_TAG                  = "formatDesc";
	public static final String DOC_BROKER_TAG                   = "docBroker";
	public static final String FOLDER_PATH_TAG                  = "folderPath";
	public static final String DOMAIN_NAME_TAG                  = "domainName";
	/**
	 * Distinct from USER_NAME_TAG below; the two values differ, so each names a separate element.
	 */
	public static final String USER_TAG                         = "user";
	public static final String MASTER_OBJECT_ID_TAG             = "masterObjectId";
	public static final String MODIFIED_TAG			            = "modified";
	public static final String USER_NAME_TAG		            = "userName";
	/**
	 * Values are case-sensitive element names, so any change must match the documents being read
	 * or written.
	 */
	public static final String VERSION_TAG				        = "version";
}
