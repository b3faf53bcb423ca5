/*
 * Stores one local-file record under the registry key Common\LocalFiles\<objId> as seventeen
 * string values: the common fields plus chronicle id, docbase object modified, local file created,
 * user name and version. updateRegistry opens that key, writes every value with nulls turned into
 * empty strings, closes the key and clears dirty. loadFromRegistry opens the key for a given id
 * and reads all values in one hashValues call. It fills each field, or sets it to null when the
 * value is absent, and then closes the key and clears dirty. getAsProperties builds the same
 * seventeen pairs without touching the registry. The object id is only the key's last segment and
 * is never stored as a value.
 */
package com.seldevia.web.contentxfer.applet.registry;

import java.util.Hashtable;
import java.util.Properties;

public class LocalObject extends ClientRegistryObject
      implements ILocalObject
{
      /**
       * Fields start null and dirty starts false. The handle is not checked here, so a null one
       * fails in the first sync method.
       */
      public LocalObject(IRegistry registry)
      {
            this.registry = registry;
      }

      public void setChronicleId(String theChronicleId) {
            this.chronicleId = theChronicleId;
            this.dirty = true;
      }

      public String getChronicleId() {
            return this.chronicleId;
      }

      public void setDocbaseObjectModified(String theDocbaseObjectModified) {
            this.docbaseObjectModified = theDocbaseObjectModified;
            this.dirty = true;
      }

      public String getDocbaseObjectModified() {
            return this.docbaseObjectModified;
      }

      /**
       * userName is separate from the inherited user field. They are stored under UserName and
       * User respectively.
       */
      public void setUserName(String theUserName) {
            this.userName = theUserName;
            this.dirty = true;
      }

      public String getUserName() {
            return this.userName;
      }

      public void setLocalFileCreated(String theLocalFileCreated) {
            this.localFileCreated = theLocalFileCreated;
            this.dirty = true;
      }

      public String getLocalFileCreated() {
            return this.localFileCreated;
      }

      public void setVersion(String theVersion) {
            this.version = theVersion;
            this.dirty = true;
      }

      public String getVersion() {
            return this.version;
      }

      /**
       * Every key is present, with an empty string for each null field, because Properties rejects
       * null values. The type goes under ObjectType, and the object id is left out.
       */
      public Properties getAsProperties() {
            Properties properties = new Properties();

            properties.put(STR_CHRONICLEID, convertString(this.chronicleId));
            properties.put(STR_DOCBASEID, convertString(this.docbaseId));
            properties.put(STR_DOCBASENAME, convertString(this.docbaseName));
            properties.put(STR_DOCBASEOBJECTMODIFIED, convertString(this.docbaseObjectModified));
            properties.put(STR_DOCBROKERNAME, convertString(this.docbroker));
            properties.put(STR_DOMAINNAME, convertString(this.domainName));
            properties.put(STR_FILENAME, convertString(this.filePath));
            properties.put(STR_FOLDERPATH, convertString(this.folderPath));
            properties.put(STR_FORMAT, convertString(this.format));
            properties.put(STR_FORMATDESCRIPTION, convertString(this.formatDesc));
            properties.put(STR_LOCALFILECREATED, convertString(this.localFileCreated));
            properties.put(STR_OBJNAME, convertString(this.objName));
            properties.put(STR_TITLE, convertString(this.title));
            properties.put(STR_OBJECTTYPE, convertString(this.type));
            properties.put(STR_USER, convertString(this.user));
            properties.put(STR_USERNAME, convertString(this.userName));
            properties.put(STR_VERSION, convertString(this.version));

            return properties;
      }

      public void updateRegistry()
            throws RegKeyException
      {
            // Uses the current objId field. A null id makes the concatenation yield the path
            // Common\LocalFiles\null.
            this.registry.openKey("Common\\LocalFiles\\" + this.objId);

            // A null field is stored as an empty string rather than being left absent. So after a
            // round trip, loadFromRegistry finds the value present and does not set the field to
            // null.
            this.registry.setStringValue(STR_CHRONICLEID, convertString(this.chronicleId));
            this.registry.setStringValue(STR_DOCBASEID, convertString(this.docbaseId));
            this.registry.setStringValue(STR_DOCBASENAME, convertString(this.docbaseName));
            this.registry.setStringValue(STR_DOCBASEOBJECTMODIFIED, convertString(this.docbaseObjectModified));
            this.registry.setStringValue(STR_DOCBROKERNAME, convertString(this.docbroker));
            this.registry.setStringValue(STR_DOMAINNAME, convertString(this.domainName));
            this.registry.setStringValue(STR_FILENAME, convertString(this.filePath));
            this.registry.setStringValue(STR_FOLDERPATH, convertString(this.folderPath));
            this.registry.setStringValue(STR_FORMAT, convertString(this.format));
            this.registry.setStringValue(STR_FORMATDESCRIPTION, convertString(this.formatDesc));
            this.registry.setStringValue(STR_LOCALFILECREATED, convertString(this.localFileCreated));
            this.registry.setStringValue(STR_OBJNAME, convertString(this.objName));
            this.registry.setStringValue(STR_TITLE, convertString(this.title));
            this.registry.setStringValue(STR_OBJECTTYPE, convertString(this.type));
            this.registry.setStringValue(STR_USER, convertString(this.user));
            this.registry.setStringValue(STR_USERNAME, convertString(this.userName));
            this.registry.setStringValue(STR_VERSION, convertString(this.version));

            // If any write above throws, both closeKey and the reset of dirty are skipped.
            this.registry.closeKey();
            this.dirty = false;
      }

      public void loadFromRegistry(String objId)
            throws RegKeyException
      {
            // Uses the argument, not this.objId. The field is replaced only further down, so a
            // failure before that point keeps the old id.
            this.registry.openKey("Common\\LocalFiles\\" + objId);
            // A single call fetches all values. Each lookup below is by value name, and
            // Hashtable.get returns null for a missing name.
            Hashtable values = this.registry.hashValues();

            // Every field is overwritten, with present values converted by asString and absent
            // ones set to null. So nothing from the previously loaded record survives a load.
            ValueInfo valInfo = (ValueInfo)values.get(STR_CHRONICLEID);
            if (valInfo != null) {
                  this.chronicleId = valInfo.asString(); } else {
                  this.chronicleId = null;
            }

            if ((valInfo = (ValueInfo)values.get(STR_DOCBASEID)) != null) {
                  this.docbaseId = valInfo.asString(); } else {
                  this.docbaseId = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_DOCBASENAME)) != null) {
                  this.docbaseName = valInfo.asString(); } else {
                  this.docbaseName = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_DOCBASEOBJECTMODIFIED)) != null) {
                  this.docbaseObjectModified = valInfo.asString(); } else {
                  this.docbaseObjectModified = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_DOCBROKERNAME)) != null) {
                  this.docbroker = valInfo.asString(); } else {
                  this.docbroker = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_DOMAINNAME)) != null) {
                  this.domainName = valInfo.asString(); } else {
                  this.domainName = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_FILENAME)) != null) {
                  this.filePath = valInfo.asString(); } else {
                  this.filePath = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_FOLDERPATH)) != null) {
                  this.folderPath = valInfo.asString(); } else {
                  this.folderPath = null;
            }

            // Format and its description are taken only as a pair
            ValueInfo valInfo1;
            // Example: with Format present but FormatDescription missing, both fields become null.
            // When Format is missing, && skips the second lookup; valInfo1 is read only in the if
            // branch, where it is always assigned.
            if (((valInfo = (ValueInfo)values.get(STR_FORMAT)) != null) && 
                  ((valInfo1 = (ValueInfo)values.get(STR_FORMATDESCRIPTION)) != null)) {
                  this.format = valInfo.asString();
                  this.formatDesc = valInfo1.asString();
            } else {
                  this.format = null;
                  this.formatDesc = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_LOCALFILECREATED)) != null) {
                  this.localFileCreated = valInfo.asString(); } else {
                  this.localFileCreated = null;
            }

            // The id comes from the argument, since updateRegistry stores no ObjID value.
            this.objId = objId;
            if ((valInfo = (ValueInfo)values.get(STR_OBJNAME)) != null) {
                  this.objName = valInfo.asString(); } else {
                  this.objName = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_TITLE)) != null) {
                  this.title = valInfo.asString(); } else {
                  this.title = null;
            }
            // The type is read from ObjectType, the name updateRegistry writes it under.
            if ((valInfo = (ValueInfo)values.get(STR_OBJECTTYPE)) != null) {
                  this.type = valInfo.asString(); } else {
                  this.type = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_USER)) != null) {
                  this.user = valInfo.asString(); } else {
                  this.user = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_USERNAME)) != null) {
                  this.userName = valInfo.asString(); } else {
                  this.userName = null;
            }
            if ((valInfo = (ValueInfo)values.get(STR_VERSION)) != null) {
                  this.version = valInfo.asString(); } else {
                  this.version = null;
            }
            // As in updateRegistry, an exception from any earlier call skips closeKey and leaves
            // dirty as it was.
            this.registry.closeKey();
            this.dirty = false;
      }

      protected String chronicleId;
      protected String docbaseObjectModified;
      protected String localFileCreated;
      protected String userName;
      protected String version;
      /**
       * The sync methods repeat this prefix inline with a trailing backslash rather than referring
       * to this constant.
       */
      protected static final String LOCAL_FILES = "Common\\LocalFiles";
      protected static final String ATTRS = "Attrs";
      /**
       * The registry and Properties name for the inherited type field, used here in place of the
       * base class's STR_TYPE.
       */
      public static final String STR_OBJECTTYPE = "ObjectType";
      public static final String STR_CHRONICLEID = "ChronicleID";

      public static final String STR_DOCBASEOBJECTMODIFIED = "DocbaseObjectModified";

      public static final String STR_LOCALFILECREATED = "LocalFileCreated";

      public static final String STR_USERNAME = "UserName";

      public static final String STR_VERSION = "Version";
}
