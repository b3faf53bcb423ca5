/*
 * Keeps the metadata of one local file entry and moves it between memory, a Properties object and
 * the registry. Each setter marks the object dirty. updateRegistry writes all seventeen named
 * string values under Common\LocalFiles\<objId> and clears the flag. loadFromRegistry reads the
 * same names back from that key and clears the flag as well. Fields such as docbaseId, filePath
 * and format are inherited from ClientRegistryObject, and every outgoing value passes through its
 * convertString.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Hashtable;
import java.util.Properties;

public class LocalObject extends ClientRegistryObject implements ILocalObject
{
    /**
     * Relative key path for entries; the object id is appended after KEY_DELIMITER, so id abc
     * gives Common\LocalFiles\abc.
     */
    protected static final String LOCAL_FILES = "Common\\LocalFiles";
    protected static final String ATTRS       = "Attrs";

    /**
     * Fields held only by this subclass; each setter below also sets the inherited dirty flag.
     */
    protected String chronicleId;
    protected String docbaseObjectModified;
    protected String localFileCreated;
    protected String userName;
    protected String version;

    /**
     * Value names used by the registry writer, the reader and the Properties view; the other names
     * appear as literals in all three places, so a rename must be made in each.
     */
    public static final String STR_OBJECTTYPE              = "ObjectType";
    public static final String STR_CHRONICLEID             = "ChronicleID";
    public static final String STR_DOCBASEOBJECTMODIFIED   = "DocbaseObjectModified";
    public static final String STR_LOCALFILECREATED        = "LocalFileCreated";
    public static final String STR_USERNAME                = "UserName";
    public static final String STR_VERSION                 = "Version";

    /**
     * Stores the backend in the inherited registry field; every load and update goes through it.
     */
    public LocalObject(IRegistry reg)
    {
        this.registry = reg;
    }

    public void setChronicleId(String chronicleId)
    {
        this.chronicleId = chronicleId;
        dirty = true;
    }

    public String getChronicleId()
    {
        return chronicleId;
    }

    public void setDocbaseObjectModified(String dateObjectModified)
    {
        this.docbaseObjectModified = dateObjectModified;
        dirty = true;
    }

    public String getDocbaseObjectModified()
    {
        return docbaseObjectModified;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
        dirty = true;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setLocalFileCreated(String localFileCreated)
    {
        this.localFileCreated = localFileCreated;
        dirty = true;
    }

    public String getLocalFileCreated()
    {
        return localFileCreated;
    }

    public void setVersion(String version)
    {
        this.version = version;
        dirty = true;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * Builds the same seventeen name-to-value pairs that updateRegistry writes, without touching
     * the registry or the dirty flag; FileName carries filePath and DocbrokerName carries
     * docbroker.
     */
    public Properties getAsProperties()
    {
        Properties ret = new Properties();
        ret.put(STR_CHRONICLEID,             convertString(chronicleId));
        ret.put("DocbaseID",                 convertString(docbaseId));
        ret.put("DocbaseName",               convertString(docbaseName));
        ret.put(STR_DOCBASEOBJECTMODIFIED,   convertString(docbaseObjectModified));
        ret.put("DocbrokerName",             convertString(docbroker));
        ret.put("DomainName",                convertString(domainName));
        ret.put("FileName",                  convertString(filePath));
        ret.put("FolderPath",                convertString(folderPath));
        ret.put("Format",                    convertString(format));
        ret.put("FormatDescription",         convertString(formatDesc));
        ret.put(STR_LOCALFILECREATED,        convertString(localFileCreated));
        ret.put("ObjName",                   convertString(objName));
        ret.put("Title",                     convertString(title));
        ret.put(STR_OBJECTTYPE,              convertString(type));
        ret.put("User",                      convertString(user));
        ret.put(STR_USERNAME,                convertString(userName));
        ret.put(STR_VERSION,                 convertString(version));
        return ret;
    }

    /**
     * Uses the inherited objId to pick the key; if objId is null, the path ends in the text null.
     */
    public void updateRegistry() throws RegKeyException
    {
        registry.openKey(LOCAL_FILES + IRegistry.KEY_DELIMITER + objId);

        // Every field is written on each call, not only the ones that changed.
        registry.setStringValue(STR_CHRONICLEID,             convertString(chronicleId));
        registry.setStringValue("DocbaseID",                 convertString(docbaseId));
        registry.setStringValue("DocbaseName",               convertString(docbaseName));
        registry.setStringValue(STR_DOCBASEOBJECTMODIFIED,   convertString(docbaseObjectModified));
        registry.setStringValue("DocbrokerName",             convertString(docbroker));
        registry.setStringValue("DomainName",                convertString(domainName));
        registry.setStringValue("FileName",                  convertString(filePath));
        registry.setStringValue("FolderPath",                convertString(folderPath));
        registry.setStringValue("Format",                    convertString(format));
        registry.setStringValue("FormatDescription",         convertString(formatDesc));
        registry.setStringValue(STR_LOCALFILECREATED,        convertString(localFileCreated));
        registry.setStringValue("ObjName",                   convertString(objName));
        registry.setStringValue("Title",                     convertString(title));
        registry.setStringValue(STR_OBJECTTYPE,              convertString(type));
        registry.setStringValue("User",                      convertString(user));
        registry.setStringValue(STR_USERNAME,                convertString(userName));
        registry.setStringValue(STR_VERSION,                 convertString(version));

        // The key is closed and dirty cleared only after all seventeen writes return; a
        // RegKeyException from any write skips both.
        registry.closeKey();
        dirty = false;
    }

    /**
     * Loads the entry for objIdParam and replaces every listed field: a name missing from the key
     * sets its field to null rather than keeping the old value.
     */
    public void loadFromRegistry(String objIdParam) throws RegKeyException
    {
        registry.openKey(LOCAL_FILES + IRegistry.KEY_DELIMITER + objIdParam);
        // One call fetches all values of the key, so each field below is a map lookup.
        Hashtable namedValues = registry.hashValues();
        ValueInfo vi;
        ValueInfo vi2;

        if ((vi = (ValueInfo)namedValues.get(STR_CHRONICLEID)) != null)
            chronicleId = vi.asString();
        else
            chronicleId = null;

        if ((vi = (ValueInfo)namedValues.get("DocbaseID")) != null)
            docbaseId = vi.asString();
        else
            docbaseId = null;

        if ((vi = (ValueInfo)namedValues.get("DocbaseName")) != null)
            docbaseName = vi.asString();
        else
            docbaseName = null;

        if ((vi = (ValueInfo)namedValues.get(STR_DOCBASEOBJECTMODIFIED)) != null)
            docbaseObjectModified = vi.asString();
        else
            docbaseObjectModified = null;

        if ((vi = (ValueInfo)namedValues.get("DocbrokerName")) != null)
            docbroker = vi.asString();
        else
            docbroker = null;

        if ((vi = (ValueInfo)namedValues.get("DomainName")) != null)
            domainName = vi.asString();
        else
            domainName = null;

        if ((vi = (ValueInfo)namedValues.get("FileName")) != null)
            filePath = vi.asString();
        else
            filePath = null;

        if ((vi = (ValueInfo)namedValues.get("FolderPath")) != null)
            folderPath = vi.asString();
        else
            folderPath = null;

        // Format and FormatDescription are taken as a pair: if either is missing, both fields
        // become null, so a key holding Format alone loads with no format.
        if (   (vi  = (ValueInfo)namedValues.get("Format")) != null
            && (vi2 = (ValueInfo)namedValues.get("FormatDescription")) != null)
        {
            format     = vi.asString();
            formatDesc = vi2.asString();
        }
        else
        {
            format     = null;
            formatDesc = null;
        }

        if ((vi = (ValueInfo)namedValues.get(STR_LOCALFILECREATED)) != null)
            localFileCreated = vi.asString();
        else
            localFileCreated = null;

        // Recorded from the parameter so that a later updateRegistry writes back to the key just
        // read.
        objId = objIdParam;

        if ((vi = (ValueInfo)namedValues.get("ObjName")) != null)
            objName = vi.asString();
        else
            objName = null;

        if ((vi = (ValueInfo)namedValues.get("Title")) != null)
            title = vi.asString();
        else
            title = null;

        if ((vi = (ValueInfo)namedValues.get(STR_OBJECTTYPE)) != null)
            type = vi.asString();
        else
            type = null;

        if ((vi = (ValueInfo)namedValues.get("User")) != null)
            user = vi.asString();
        else
            user = null;

        if ((vi = (ValueInfo)namedValues.get(STR_USERNAME)) != null)
            userName = vi.asString();
        else
            userName = null;

        if ((vi = (ValueInfo)namedValues.get(STR_VERSION)) != null)
            version = vi.asString();
        else
            version = null;

        // Reached only when every lookup succeeds; the freshly loaded state counts as saved.
        registry.closeKey();
        dirty = false;
    }
}
