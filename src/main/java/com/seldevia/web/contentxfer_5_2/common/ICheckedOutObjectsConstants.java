/*
 * Declares the element names of the checked-out objects XML. They range from the objectList and
 * object tags to per-object fields such as ids, names, paths, format, docbase and user details.
 */
package com.seldevia.web.contentxfer_5_2.common;

/**
 * Interface fields are implicitly public static final, so these string constants are inlined into
 * classes that use them, and changing one means recompiling those classes.
 */
public interface ICheckedOutObjectsConstants {
		public static final String	OBJECT_LIST_TAG = "objectList";
		public static final String	OBJECT_TAG = "object";
		public static final String	DOCBASE_ID_TAG = "docbaseId";
		public static final String	DOCBASE_NAME_TAG = "docbaseName";
		public static final String	OBJECT_ID_TAG = "objectId";
		public static final String	OBJECT_NAME_TAG = "objectName";
        public static final String	TITLE_TAG = "title";
		public static final String	FILE_PATH_TAG = "filePath";
		public static final String	TYPE_TAG = "type";
		public static final String	FORMAT_TAG = "format";
		public static final String	FORMAT_DESC_TAG = "formatDesc";
		public static final String	DOC_BROKER_TAG = "docBroker";
		public static final String	FOLDER_PATH_TAG = "folderPath";
		public static final String	DOMAIN_NAME_TAG = "domainName";
		public static final String	USER_TAG = "user";
		public static final String	MASTER_OBJECT_ID_TAG = "masterObjectId";
        public static final String	MODIFIED_TAG = "modified";
		public static final String	USER_NAME_TAG = "userName";
        public static final String	VERSION_TAG = "version";
}
