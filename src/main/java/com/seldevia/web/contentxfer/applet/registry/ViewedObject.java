/*
 * Stores metadata about a viewed object as string values under the registry key
 * Common\ViewFiles\<objId>, one value per field. updateRegistry writes all fields and
 * loadFromRegistry reads them back. Each of them opens the key, works on it and closes it, and
 * then clears dirty. getAsProperties produces the same name-to-value pairs without touching the
 * registry. The registry is whatever IRegistry the constructor receives, such as RegistryXMLFile.
 */
package com.seldevia.web.contentxfer.applet.registry;

import java.util.Hashtable;
import java.util.Properties;

public class ViewedObject extends ClientRegistryObject implements IViewedObject
{
    public ViewedObject(IRegistry regEmul)
    {
        registry = null;
        // Kept for all later reads and writes; it is not checked for null.
        registry = regEmul;
    }

    public void updateRegistry()
        throws RegKeyException
    {
        // Example: objId abc123 opens Common\ViewFiles\abc123, and with RegistryXMLFile the key is
        // created if missing. Each field passes through convertString before being stored.
        registry.openKey((new StringBuffer()).append("Common\\ViewFiles\\").append(objId).toString());
        registry.setStringValue("DocbaseID", convertString(docbaseId));
        registry.setStringValue("DocbaseName", convertString(docbaseName));
        registry.setStringValue("DocbrokerName", convertString(docbroker));
        registry.setStringValue("DomainName", convertString(domainName));
        registry.setStringValue("FileName", convertString(filePath));
        registry.setStringValue("FolderPath", convertString(folderPath));
        registry.setStringValue("Format", convertString(format));
        registry.setStringValue("FormatDesc", convertString(formatDesc));
        registry.setStringValue("ObjName", convertString(objName));
        registry.setStringValue("ObjID", convertString(objId));
        registry.setStringValue("Title", convertString(title));
        registry.setStringValue("Type", convertString(type));
        registry.setStringValue("User", convertString(user));
        // closeKey ends the write, and with RegistryXMLFile it also saves the whole file; after
        // that the object matches the registry, so dirty is cleared.
        registry.closeKey();
        dirty = false;
    }

    public void loadFromRegistry(String objId)
        throws RegKeyException
    {
        registry.openKey((new StringBuffer()).append("Common\\ViewFiles\\").append(objId).toString());
        // All values of the key are read in one call; a name absent from the table sets the
        // matching field to null rather than keeping its old value.
        Hashtable values = registry.hashValues();
        ValueInfo valInfo;
        if((valInfo = (ValueInfo)values.get("DocbaseID")) != null)
            docbaseId = valInfo.asString();
        else
            docbaseId = null;
        if((valInfo = (ValueInfo)values.get("DocbaseName")) != null)
            docbaseName = valInfo.asString();
        else
            docbaseName = null;
        if((valInfo = (ValueInfo)values.get("DocbrokerName")) != null)
            docbroker = valInfo.asString();
        else
            docbroker = null;
        if((valInfo = (ValueInfo)values.get("DomainName")) != null)
            domainName = valInfo.asString();
        else
            domainName = null;
        if((valInfo = (ValueInfo)values.get("FileName")) != null)
            filePath = valInfo.asString();
        else
            filePath = null;
        if((valInfo = (ValueInfo)values.get("FolderPath")) != null)
            folderPath = valInfo.asString();
        else
            folderPath = null;
        ValueInfo valInfo1;
        // Format and FormatDesc are taken only as a pair: if either one is missing, both fields
        // become null.
        if(((valInfo = (ValueInfo)values.get("Format")) != null) && ((valInfo1 = (ValueInfo)values.get("FormatDesc")) != null))
        {
            format = valInfo.asString();
            formatDesc = valInfo1.asString();
        } else
        {
            format = null;
            formatDesc = null;
        }
        // The id comes from the argument, not from the stored ObjID value, so the object keeps the
        // id that was used to find the key.
        this.objId = objId;
        if((valInfo = (ValueInfo)values.get("ObjName")) != null)
            objName = valInfo.asString();
        else
            objName = null;
        if((valInfo = (ValueInfo)values.get("Title")) != null)
            title = valInfo.asString();
        else
            title = null;
        if((valInfo = (ValueInfo)values.get("Type")) != null)
            type = valInfo.asString();
        else
            type = null;
        if((valInfo = (ValueInfo)values.get("User")) != null)
            user = valInfo.asString();
        else
            user = null;
        // With RegistryXMLFile, opening the key for an unknown id creates an empty one, which this
        // closeKey then writes to the file, leaving every field null.
        registry.closeKey();
        dirty = false;
    }

    public Properties getAsProperties()
    {
        Properties properties = new Properties();
        // Uses the same value names as updateRegistry, so these properties match what is stored
        // under the key.
        properties.put("DocbaseID", convertString(docbaseId));
        properties.put("DocbaseName", convertString(docbaseName));
        properties.put("DocbrokerName", convertString(docbroker));
        properties.put("DomainName", convertString(domainName));
        properties.put("FileName", convertString(filePath));
        properties.put("FolderPath", convertString(folderPath));
        properties.put("Format", convertString(format));
        properties.put("FormatDesc", convertString(formatDesc));
        properties.put("ObjName", convertString(objName));
        properties.put("ObjID", convertString(objId));
        properties.put("Title", convertString(title));
        properties.put("Type", convertString(type));
        properties.put("User", convertString(user));
        return properties;
    }

    public static final String STR_FORMATDESC = "FormatDesc";
    public static final String STR_CREATEDASLOCALCOPY = "CreatedAsLocalCopy";
    public static final String STR_KEEPLOCALFILE = "KeepLocalFile";
    public static final String STR_MASTEROBJECTID = "MasterObjectId";
    public static final String STR_MODIFIED = "Modified";
    public static final String STR_USERNAME = "UserName";
    public static final String STR_VERSION = "Version";
    /**
     * The same prefix the methods above spell out inline, without the trailing backslash.
     */
    protected static final String VIEWED_FILES = "Common\\ViewFiles";
}
