/*
 * Maps one viewed document's descriptive fields to a registry key named by its object id under
 * Common\ViewFiles. updateRegistry() opens that key, writes twelve string values and closes it.
 * loadFromRegistry() opens the key, reads all its values at once through hashValues() and closes
 * it. Both methods clear the dirty flag at the end. getAsProperties() gives the same fields as a
 * Properties set without touching the registry.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Hashtable;
import java.util.Properties;

public class ViewedObject extends ClientRegistryObject implements IViewedObject
{
  // location of the Viewed Documents subtree
  protected final static String VIEWED_FILES = "Common\\ViewFiles";

  // sub Key Attributes
  public static final String STR_FORMATDESC = "FormatDesc";
  public static final String STR_CREATEDASLOCALCOPY = "CreatedAsLocalCopy";
  public static final String STR_KEEPLOCALFILE = "KeepLocalFile";
  public static final String STR_MASTEROBJECTID = "MasterObjectId";
  public static final String STR_MODIFIED = "Modified";
  public static final String STR_USERNAME = "UserName";
  public static final String STR_VERSION = "Version";

  /**
   * The registry handle is kept for every later open, set and close call; no key stays open here
   * between calls.
   */
  public ViewedObject(IRegistry registry)
  {
    this.registry = registry;
  }
  
  /**
   * Write this object's values to the registry.
   * @throws RegKeyException 
   */
  public void updateRegistry() throws RegKeyException
  {
    // For objId "abc" the key path is Common\ViewFiles\abc. With RegistryXMLFile, openKey()
    // creates any missing element on that backslash-separated path, so a first write needs no
    // setup.
    registry.openKey(VIEWED_FILES + "\\" + objId);
    registry.setStringValue("DocbaseID", convertString( docbaseId));
    registry.setStringValue("DocbaseName", convertString( docbaseName));
    registry.setStringValue("DocbrokerName", convertString( docbroker));
    registry.setStringValue("DomainName", convertString( domainName));
    registry.setStringValue("FileName", convertString(filePath));
    registry.setStringValue("FolderPath", convertString(folderPath));
    registry.setStringValue("Format", convertString(format));
    registry.setStringValue(STR_FORMATDESC, convertString(formatDesc));
    registry.setStringValue("ObjName", convertString(objName));
    registry.setStringValue("Title", convertString(title));
    registry.setStringValue("Type", convertString(type));
    registry.setStringValue("User", convertString(user));
    // With RegistryXMLFile, closeKey() is what writes the file. A failed write throws before dirty
    // is cleared, so the object stays marked dirty.
    registry.closeKey();    
    dirty = false;
  }

  /**
   * Retrieve data from the registry and store it in this object
   * @param objId ID of object to retrieve
   * @throws RegKeyException
   */
  public void loadFromRegistry(String objId)
      throws RegKeyException {
    ValueInfo valInfo, valInfo1;
    registry.openKey(VIEWED_FILES + "\\" + objId);
    // RegistryXMLFile.hashValues() reports each attribute as REG_SZ with decoded text, so every
    // asString() below succeeds; a value name absent from the key sets its field to null.
    Hashtable values = registry.hashValues();
    if ((valInfo = (ValueInfo) values.get("DocbaseID")) != null) {
      docbaseId = valInfo.asString();
    } else {
      docbaseId = null;
    }

    if ((valInfo = (ValueInfo) values.get("DocbaseName")) != null) {
      docbaseName = valInfo.asString();
    } else {
      docbaseName = null;
    }

    if ((valInfo = (ValueInfo) values.get("DocbrokerName")) != null) {
      docbroker = valInfo.asString();
    } else {
      docbroker = null;
    }

    if ((valInfo = (ValueInfo) values.get("DomainName")) != null) {
      domainName = valInfo.asString();
    } else {
      domainName = null;
    }

    if ((valInfo = (ValueInfo) values.get("FileName")) != null) {
      filePath = valInfo.asString();
    } else {
      filePath = null;
    }

    if ((valInfo = (ValueInfo) values.get("FolderPath")) != null) {
      folderPath = valInfo.asString();
    } else {
      folderPath = null;
    }

    // Format and FormatDesc are taken as a pair: if either value is missing, both fields become
    // null.
    if (((valInfo = (ValueInfo) values.get("Format")) != null)
        && ((valInfo1 = (ValueInfo) values.get(ViewedObject.STR_FORMATDESC)) != null)) {

      format = valInfo.asString();
      formatDesc = valInfo1.asString();
    } else {
      format = null;
      formatDesc = null;
    }

    // record the object id of the sub key.
    this.objId = objId;
    if ((valInfo = (ValueInfo) values.get("ObjName")) != null) {
      objName = valInfo.asString();
    } else {
      objName = null;
    }

    if ((valInfo = (ValueInfo) values.get("Title")) != null) {
      title = valInfo.asString();
    } else {
      title = null;
    }

    if ((valInfo = (ValueInfo) values.get("Type")) != null) {
      type = valInfo.asString();
    } else {
      type = null;
    }

    if ((valInfo = (ValueInfo) values.get("User")) != null) {
      user = valInfo.asString();
    } else {
      user = null;
    }
    // An exception from any asString() above skips this close, leaving the key open and dirty
    // unchanged.
    registry.closeKey();    
    dirty = false;
  }

  public Properties getAsProperties() 
  {
    Properties properties = new Properties();
    properties.put("DocbaseID", convertString(this.docbaseId));
    properties.put("DocbaseName", convertString(this.docbaseName));
    properties.put("DocbrokerName", convertString(this.docbroker));
    properties.put("DomainName", convertString(this.domainName));
    properties.put("FileName", convertString(this.filePath));
    properties.put("FolderPath", convertString(this.folderPath));
    properties.put("Format", convertString(this.format));
    properties.put("FormatDesc", convertString(this.formatDesc));
    properties.put("ObjName", convertString(this.objName));
    // ObjID appears only here; updateRegistry() stores the id as the key name rather than as a
    // value.
    properties.put("ObjID", convertString(this.objId));
    properties.put("Title", convertString(this.title));
    properties.put("Type", convertString(this.type));
    properties.put("User", convertString(this.user));
    return properties;
  }

}
