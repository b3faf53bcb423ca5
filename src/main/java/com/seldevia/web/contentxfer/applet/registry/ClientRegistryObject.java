/*
 * Holds the thirteen common string fields of a registry-backed record, with a getter and a setter
 * for each, where every setter also marks the record dirty. Subclasses supply updateRegistry,
 * loadFromRegistry and getAsProperties, which work through the protected registry handle;
 * LocalObject, for example, clears dirty after each of its two sync methods. getAsPropStringBuffer
 * turns the common fields into name=value text. setFromProperties copies the same keys back from a
 * Properties map. The static convert helpers keep nulls out of both paths by writing them as empty
 * strings.
 */
package com.seldevia.web.contentxfer.applet.registry;

import java.util.Properties;

public abstract class ClientRegistryObject
      implements IClientRegistryObject
{
      public String getObjectId()
      {
            return this.objId;
      }

      /**
       * Each setter stores the value as given, null included, and sets dirty. No setter ever
       * clears dirty, so only a subclass sync method resets it.
       */
      public void setObjectId(String theObjId) {
            this.objId = theObjId;
            this.dirty = true;
      }

      public String getObjectName() {
            return this.objName;
      }

      public void setObjectName(String theObjName) {
            this.objName = theObjName;
            this.dirty = true;
      }

      public String getTitle() {
            return this.title;
      }

      public void setTitle(String theTitle) {
            this.title = theTitle;
            this.dirty = true;
      }

      public String getFilePath() {
            return this.filePath;
      }

      public void setFilePath(String theFilePath) {
            this.filePath = theFilePath;
            this.dirty = true;
      }

      public String getType() {
            return this.type;
      }

      public void setType(String theType) {
            this.type = theType;
            this.dirty = true;
      }

      public String getFormat() {
            return this.format;
      }

      public void setFormat(String theFormat) {
            this.format = theFormat;
            this.dirty = true;
      }

      public String getFormatDescription() {
            return this.formatDesc;
      }

      public void setFormatDescription(String theFormatDescription) {
            this.formatDesc = theFormatDescription;
            this.dirty = true;
      }

      public String getDocbaseId() {
            return this.docbaseId;
      }

      public void setDocbaseId(String theDocbaseId) {
            this.docbaseId = theDocbaseId;
            this.dirty = true;
      }

      public String getDocbaseName() {
            return this.docbaseName;
      }

      public void setDocbaseName(String theDocbaseName) {
            this.docbaseName = theDocbaseName;
            this.dirty = true;
      }

      public String getDocbroker() {
            return this.docbroker;
      }

      public void setDocbroker(String theDocbroker) {
            this.docbroker = theDocbroker;
            this.dirty = true;
      }

      public String getFolderPath() {
            return this.folderPath;
      }

      public void setFolderPath(String theFolderPath) {
            this.folderPath = theFolderPath;
            this.dirty = true;
      }

      public String getDomainName() {
            return this.domainName;
      }

      public void setDomainName(String theDomainName) {
            this.domainName = theDomainName;
            this.dirty = true;
      }

      public String getUser() {
            return this.user;
      }

      public void setUser(String theUser) {
            this.user = theUser;
            this.dirty = true;
      }

      /**
       * True once any setter has run since construction or since a subclass last reset the flag.
       * setFromProperties and direct writes to the protected fields leave it unchanged.
       */
      public boolean isDirty() {
            return this.dirty;
      }

      /**
       * Writes the common fields as name=value lines, each ending in LF, in alphabetical key
       * order. A null field is written as an empty value by convertToPropString.
       */
      public StringBuffer getAsPropStringBuffer() {
            // 512 is only the starting capacity; StringBuffer grows past it if the thirteen lines
            // are longer.
            StringBuffer sbProps = new StringBuffer(512);

            sbProps.append(convertToPropString(STR_DOCBASEID, this.docbaseId));
            sbProps.append(convertToPropString(STR_DOCBASENAME, this.docbaseName));
            sbProps.append(convertToPropString(STR_DOCBROKERNAME, this.docbroker));
            sbProps.append(convertToPropString(STR_DOMAINNAME, this.domainName));
            sbProps.append(convertToPropString(STR_FILENAME, this.filePath));
            sbProps.append(convertToPropString(STR_FOLDERPATH, this.folderPath));
            sbProps.append(convertToPropString(STR_FORMAT, this.format));
            sbProps.append(convertToPropString(STR_FORMATDESCRIPTION, this.formatDesc));
            sbProps.append(convertToPropString(STR_OBJID, this.objId));
            sbProps.append(convertToPropString(STR_OBJNAME, this.objName));
            sbProps.append(convertToPropString(STR_TITLE, this.title));
            // The type is written here under the Type key, while LocalObject stores the same field
            // under ObjectType. So this text and LocalObject's registry values and Properties use
            // different names for it.
            sbProps.append(convertToPropString(STR_TYPE, this.type));
            sbProps.append(convertToPropString(STR_USER, this.user));

            return sbProps;
      }

      /**
       * Copies a field only when its key is present in props. A missing key leaves the current
       * value in place rather than nulling it, and an empty string does overwrite it. Dirty is not
       * touched. A null props fails with NullPointerException on the first getProperty. The body
       * itself raises no RegKeyException; the throws clause lets overriding methods raise it.
       */
      public void setFromProperties(Properties props)
            throws RegKeyException
      {
            String strValue;
            if ((strValue = props.getProperty(STR_DOCBASEID)) != null) {
                  this.docbaseId = strValue;
            }
            if ((strValue = props.getProperty(STR_DOCBASENAME)) != null) {
                  this.docbaseName = strValue;
            }
            if ((strValue = props.getProperty(STR_DOCBROKERNAME)) != null) {
                  this.docbroker = strValue;
            }
            if ((strValue = props.getProperty(STR_DOMAINNAME)) != null) {
                  this.domainName = strValue;
            }
            if ((strValue = props.getProperty(STR_FILENAME)) != null) {
                  this.filePath = strValue;
            }
            if ((strValue = props.getProperty(STR_FOLDERPATH)) != null) {
                  this.folderPath = strValue;
            }
            if ((strValue = props.getProperty(STR_FORMAT)) != null) {
                  this.format = strValue;
            }
            if ((strValue = props.getProperty(STR_FORMATDESCRIPTION)) != null) {
                  this.formatDesc = strValue;
            }
            if ((strValue = props.getProperty(STR_OBJID)) != null) {
                  this.objId = strValue;
            }
            if ((strValue = props.getProperty(STR_OBJNAME)) != null) {
                  this.objName = strValue;
            }
            if ((strValue = props.getProperty(STR_TITLE)) != null) {
                  this.title = strValue;
            }
            if ((strValue = props.getProperty(STR_TYPE)) != null) {
                  this.type = strValue;
            }
            if ((strValue = props.getProperty(STR_USER)) != null)
                  this.user = strValue;
      }

      /**
       * Writes the record to the registry. In LocalObject this targets the key
       * Common\LocalFiles\<objId> and then clears dirty.
       */
      public abstract void updateRegistry()
            throws RegKeyException;

      /**
       * Replaces the fields with what is stored for objId. In LocalObject a value missing from the
       * key becomes a null field.
       */
      public abstract void loadFromRegistry(String objId)
            throws RegKeyException;

      public abstract Properties getAsProperties();

      /**
       * Maps null to the empty string before a value goes to the registry or into a Properties
       * map. This matters because Properties, as a Hashtable, throws NullPointerException on a
       * null value.
       */
      protected String convertString(String str)
      {
            return (str == null) ? "" : str;
      }

      /**
       * Boolean form yields the same True/False words as convertToPropString(String, boolean).
       */
      protected String convertString(boolean bValue) {
            return (bValue) ? "True" : "False";
      }

      /**
       * Example: ("Title", "Report") gives "Title=Report\n"; a null value is written empty.
       */
      static String convertToPropString(String strName, String strValue)
      {
            return 
            	new StringBuffer()
            	.append(strName)
            	.append("=")
            	.append((strValue == null) ? "" : strValue)
            	.append(LF)
            	.toString();
      }

      /**
       * Example: ("Flag", true) gives "Flag=True\n"; false gives "Flag=False\n".
       */
      static String convertToPropString(String strName, boolean bValue)
      {
            return new StringBuffer()
            	.append(strName)
            	.append("=")
            	.append((bValue) ? "True" : "False")
            	.append(LF)
            	.toString();
      }

      /**
       * Subclasses read and assign these fields directly, which bypasses the setters and so does
       * not change dirty.
       */
      protected String objId;
      protected String objName;
      protected String title;
      protected String filePath;
      protected String type;
      protected String format;
      protected String formatDesc;
      protected String docbaseId;
      protected String docbaseName;
      protected String docbroker;
      protected String folderPath;
      protected String domainName;
      protected String user;
      /**
       * Starts false. The setters raise it and subclass sync methods lower it.
       */
      protected boolean dirty;
      /**
       * Subclass constructors assign this handle, and LocalObject takes it as a constructor
       * argument. Both sync methods call through it, so a null handle fails on first use.
       */
      protected IRegistry registry;
      /**
       * The line end for prop strings is always LF, whatever the platform.
       */
      static final String LF = "\n";
      /**
       * These key names are shared by getAsPropStringBuffer and setFromProperties, and subclasses
       * use them as registry value names.
       */
      public static final String STR_DOCBASEID = "DocbaseID";
      public static final String STR_DOCBASENAME = "DocbaseName";

      public static final String STR_DOCBROKERNAME = "DocbrokerName";

      public static final String STR_DOMAINNAME = "DomainName";

      public static final String STR_FILENAME = "FileName";

      public static final String STR_FOLDERPATH = "FolderPath";

      public static final String STR_FORMAT = "Format";

      public static final String STR_FORMATDESCRIPTION = "FormatDescription";

      public static final String STR_OBJID = "ObjID";

      public static final String STR_OBJNAME = "ObjName";

      public static final String STR_TITLE = "Title";

      public static final String STR_TYPE = "Type";

      public static final String STR_USER = "User";
}
