/*
 * Abstract base for one client registry entry: it holds thirteen string attributes, a dirty flag
 * and a registry handle, and moves them between fields, caller Properties and a "name=value" text
 * form. Each public setter stores its value and raises the dirty flag, while setFromProperties
 * copies several values in bulk without touching the flag. getAsPropStringBuffer writes the same
 * thirteen attributes under the same key constants that setFromProperties reads. Reading from and
 * writing to the registry, and building a Properties view, are left to subclasses through the
 * abstract updateRegistry, loadFromRegistry and getAsProperties.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Properties;

////////////////////////////////////////////////////////////////////////////
//
// Class ClientRegistryObject
//
// Base class for client registry objects
//
///////////////////////////////////////////////////////////////////////////

public abstract class ClientRegistryObject
    implements IClientRegistryObject
{
    /////////////////////////////////////////////////////////////////////////////
    //
    //  Attributes
    //
    ////////////////////////////////////////////////////////////////////////////

    protected       String     objId;
    protected       String     objName;
    protected       String     title;
    protected       String     filePath;
    protected       String     type;
    protected       String     format;
    protected       String     formatDesc;
    protected       String     docbaseId;
    protected       String     docbaseName;
    protected       String     docbroker;
    protected       String     folderPath;
    protected       String     domainName;
    protected       String     user;

    /**
     * Raised by every setter below, even when the new value equals the old one. setFromProperties
     * assigns the fields directly and leaves the flag as it was, and no method in this class ever
     * clears it.
     */
    protected boolean     dirty;
    /**
     * Registry handle kept for subclasses; no method in this class reads or assigns it.
     */
    protected IRegistry   registry;

    /////////////////////////////////////////////////////////////////////////
    //    Constants
    /////////////////////////////////////////////////////////////////////////

    final static String   LF = "\n";

    /**
     * Key names shared by getAsPropStringBuffer and setFromProperties, so renaming one constant
     * changes both the text that is written and the key that is read back. ClientRegistry also
     * uses several of these to read values out of caller-supplied Properties.
     */
    public  final static String      STR_DOCBASEID            = "DocbaseID";
    public  final static String      STR_DOCBASENAME          = "DocbaseName";
    public  final static String      STR_DOCBROKERNAME        = "DocbrokerName";
    public  final static String      STR_DOMAINNAME           = "DomainName";
    /**
     * The filePath field is written and read under this key, not under a separate path key.
     */
    public  final static String      STR_FILENAME             = "FileName";
    public  final static String      STR_FOLDERPATH           = "FolderPath";
    public  final static String      STR_FORMAT               = "Format";
    public  final static String      STR_FORMATDESCRIPTION    = "FormatDescription";
    public  final static String      STR_OBJID                = "ObjID";
    public  final static String      STR_OBJNAME              = "ObjName";
    public  final static String      STR_TITLE                = "Title";
    public  final static String      STR_TYPE                 = "Type";
    public  final static String      STR_USER                 = "User";
    public  final static String      STR_ROOTID               = "RootID";



    ////////////////////////////////////////////////////////////////////////
    //  Implementation of IClientRegistryObject interface
    ////////////////////////////////////////////////////////////////////////


    public
    String  getObjectId()
    {
        return objId;
    }

    public
    void  setObjectId(String objId)    
    {
        // Every setter in this class follows the same two steps: store the value, then raise the
        // dirty flag.
        this.objId = objId;
        this.dirty = true;
    }


    public
    String  getObjectName()
    {
        return objName;
    }

    public
    void  setObjectName(String objName)    
    {
        this.objName = objName;
        this.dirty = true;
    }



    public
    String  getTitle()
    {
        return title;
    }

    public
    void  setTitle(String title)    
    {
        this.title = title;
        this.dirty = true;
    }


    public
    String  getFilePath()
    {
        return filePath;
    }

    public
    void  setFilePath(String filePath)    
    {
        this.filePath = filePath;
        this.dirty = true;
    }


    public
    String  getType()
    {
        return type;
    }

    public
    void  setType(String type)    
    {
        this.type = type;
        this.dirty = true;
    }


    public
    String  getFormat()
    {
        return format;
    }

    public
    void  setFormat(String format)    
    {
        this.format = format;
        this.dirty = true;
    }



    public
    String  getFormatDescription()
    {
        return formatDesc;
    }

    public
    void  setFormatDescription(String formatDesc)    
    {
        this.formatDesc = formatDesc;
        this.dirty = true;
    }



    public
    String  getDocbaseId()
    {
        return docbaseId;
    }

    public
    void  setDocbaseId(String docbaseId)    
    {
        this.docbaseId = docbaseId;
        this.dirty = true;
    }



    public
    String  getDocbaseName()
    {
        return docbaseName;
    }

    public
    void  setDocbaseName(String docbaseName)    
    {
        this.docbaseName = docbaseName;
        this.dirty = true;
    }



    public
    String  getDocbroker()
    {
        return docbroker;
    }

    public
    void  setDocbroker(String docbroker)    
    {
        this.docbroker = docbroker;
        this.dirty = true;
    }



    public
    String  getFolderPath()
    {
        return folderPath;
    }

    public
    void  setFolderPath(String folderPath)    
    {
        this.folderPath = folderPath;
        this.dirty = true;
    }



    public
    String  getDomainName()
    {
        return domainName;
    }

    public
    void  setDomainName(String domainName)    
    {
        this.domainName = domainName;
        this.dirty = true;
    }



    public
    String  getUser()
    {
        return user;
    }

    public
    void  setUser(String user)    
    {
        this.user = user;
        this.dirty = true;
    }

    public
    boolean isDirty()
    {
        return dirty;
    }


    public
    abstract void   updateRegistry()
        throws RegKeyException;


    public
    abstract void   loadFromRegistry(String strObjectId)
        throws RegKeyException;

    public
    abstract Properties  getAsProperties();

    /*
    * Provides support for fields which cannot be null, the conversion to <empty string> manages that.
    */
    protected 
    String  convertString(String value)
    {
        // Maps null to the empty string and returns anything else unchanged. For example, null
        // becomes "" and "abc" stays "abc".
        return (value == null) ? "" : value;
    }
    
    /*
    * true converts to True
    * false converts to False
    */
    protected 
    String  convertString(boolean bValue)
    {
        // Produces the capitalised words "True" and "False", the same spelling that the boolean
        // convertToPropString writes.
        return (bValue) ? "True" : "False";
    }

    /////////////////////////////////////////////////////////////////////////////
    //  
    //   Fill in the apropos props of the StringBuffer.
    //
    /////////////////////////////////////////////////////////////////////////////
    public
    StringBuffer    getAsPropStringBuffer()
    {
        // The output has one "name=value" line per field. A null field is written as an empty
        // value by convertToPropString.
        StringBuffer    sbProps = new StringBuffer(512);
        // Fields are appended in a fixed order, each ending with LF. A docbaseId of null therefore
        // yields the line "DocbaseID=" followed by a newline.
        sbProps.append(convertToPropString(STR_DOCBASEID, docbaseId));
        sbProps.append(convertToPropString(STR_DOCBASENAME, docbaseName));
        sbProps.append(convertToPropString(STR_DOCBROKERNAME, docbroker));
        sbProps.append(convertToPropString(STR_DOMAINNAME, domainName));
        // filePath is written under FileName, which matches the key that setFromProperties reads
        // it back from.
        sbProps.append(convertToPropString(STR_FILENAME, filePath));
        sbProps.append(convertToPropString(STR_FOLDERPATH, folderPath));
        sbProps.append(convertToPropString(STR_FORMAT, format));
        sbProps.append(convertToPropString(STR_FORMATDESCRIPTION, formatDesc));
        sbProps.append(convertToPropString(STR_OBJID, objId));
        sbProps.append(convertToPropString(STR_OBJNAME, objName));
        sbProps.append(convertToPropString(STR_TITLE, title));
        sbProps.append(convertToPropString(STR_TYPE, type));
        sbProps.append(convertToPropString(STR_USER, user));

        // The buffer starts with capacity 512 only as a sizing hint; StringBuffer grows on its own
        // if the text is longer.
        return sbProps;
    }


    /////////////////////////////////////////////////////////////////////////////
    //  
    //   Set the attributes from the given properties; missing ones are left unchanged.
    //
    /////////////////////////////////////////////////////////////////////////////
    public
    void    setFromProperties(Properties props)
        throws RegKeyException
    {
        // Each key is looked up in turn. A missing key returns null, and the field then keeps its
        // current value. A key that is present, even with the value "", overwrites the field. For
        // example, props holding only Title=Report changes title alone.
        String  strValue = null;
        if ((strValue = (String) props.getProperty(STR_DOCBASEID)) != null)
        {
            docbaseId = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_DOCBASENAME)) != null)
        {
            docbaseName = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_DOCBROKERNAME)) != null)
        {
            docbroker = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_DOMAINNAME)) != null)
        {
            domainName = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_FILENAME)) != null)
        {
            // Reads the FileName key into filePath, the reverse of the mapping used in
            // getAsPropStringBuffer.
            filePath = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_FOLDERPATH)) != null)
        {
            folderPath = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_FORMAT)) != null)
        {
            format = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_FORMATDESCRIPTION)) != null)
        {
            formatDesc = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_OBJID)) != null)
        {
            objId = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_OBJNAME)) != null)
        {
            objName = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_TITLE)) != null)
        {
            title = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_TYPE)) != null)
        {
            type = strValue;
        }
        if ((strValue = (String) props.getProperty(STR_USER)) != null)
        {
            user = strValue;
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    //  
    //   Convert a name value pair into a property string.
    //
    /////////////////////////////////////////////////////////////////////////////

    static
    String    convertToPropString(String  strName, String strValue)
    {
        // Builds one line as name, "=", value and LF, with null written as an empty value. For
        // example, ("Title", null) gives "Title=" plus a newline, and ("Type", "doc") gives
        // "Type=doc" plus a newline.
        return  strName + "=" + ((strValue == null) ? "" : strValue) + ClientRegistryObject.LF;
    }

    /*
    * converts a boolean value to string 
    */
    static
    String    convertToPropString(String  strName, boolean bValue)
    {
        // Boolean version of the line above: ("Flag", true) gives "Flag=True" plus a newline.
        return  strName + "=" + (bValue?"True":"False") + ClientRegistryObject.LF;
    }


}
