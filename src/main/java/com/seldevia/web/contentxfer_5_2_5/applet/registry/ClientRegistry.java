package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
* This class represents the client side registry for downloaded objects.<BR>
* It contains methods to obtain and update information concerning files<BR>
* which have been checked out, downloaded, or viewed.<BR>
*<BR>
*<B>Note</B> On UNIX platforms the registry location should be set<BR>
*           with setRegistryLocationUNIX<BR>
*/
public class ClientRegistry
{

    //     //////////////////////////////////////////////
    //
    //    Constants
    //
    //     ///////////////////////////////////////////////

   
    public final static String      DCTM_COMMON              = "Common";
    /**
     * Every registry path below is built on this prefix, so a path always uses a backslash
     * separator, even in the file-based registry used off Windows.
     */
    public final static String      DCTM_COMMON_DELIM        = "Common\\";
    public final static String      WORKING_FILES            = "Common\\WorkingFiles";
    public final static String      VIEWED_FILES             = "Common\\ViewFiles";
    public final static String      LOCAL_FILES              = "Common\\LocalFiles";
    public final static String      FILES_TO_BE_DELETED      = "Common\\FilesToBeDeleted";
    public final static String      INLINE_DESCENDANTS       = "Common\\InlineDescendents";
    public final static String      HOUSE_KEEPING            = "Common\\HouseKeeping";



    /**
     * Value names read from the registry; they are not subkey paths.
     */
    public final static String      PROGRAM_DIR              = "ProgramDirectory";
    public final static String      USER_DIR                 = "UserDirectory";
    public final static String      CHECKOUT_DIR             = "CheckoutDirectory";
    public final static String      EXPORT_DIR               = "ExportDirectory";
    public final static String      ROOT_ID                  = "RootID";

    public final static String      REGISTRY_LOCATION_PROPERTY   = "registryLocation";
    public final static String      LAST_HOUSE_KEEPING           = "LastHouseKeeping";
    public final static String      HOUSE_KEEPING_INTERVAL       = "NumberOfDays";

    static protected final String   DEFAULT_INI_FILE         = "documentum.ini";


    /**
     * Only the first non-null value passed to setRegistryLocationUNIX is kept, and it is read only
     * when the first instance is created.
     */
    private static String           s_strRegistryLocationUNIX = null;
    

    //     ///////////////////////////////////////////////////////
    //
    //      Construction
    //
    //     ////////////////////////////////////////////////////////

    static ClientRegistry   s_instance = null;
    static ClientRegistry   s_localMachineInstance = null;


    /**
    * Creates an instance of ClientRegistry.<BR>
    *<BR>
    *<B>Note</B> - On UNIX platforms the registry location should be set<BR>
    *           with setRegistryLocationUNIX<BR>
    */
    public
    static synchronized
    ClientRegistry  getClientRegistry()
        throws  RegKeyException
    {

        // The singleton is created once per class loader; on later calls the platform and the
        // location are not checked again.
        if (s_instance == null)
        {
            IRegistry   reg = null;

                // Any operating system whose name does not contain "windows" uses the XML file
                // registry.
                String      strOS = System.getProperty("os.name").toLowerCase();

                if (strOS.indexOf("windows") >= 0)
                {
                    String      strVendor = System.getProperty("java.vendor").toLowerCase();
                    // The registry implementation depends on the JVM vendor as well as the OS: a
                    // Microsoft JVM gets RegistryWin32, and any other JVM goes through JNI.
                    if (strVendor.indexOf("microsoft") >= 0)
                    {
                        reg = new RegistryWin32();
                    }
                    else
                    {
                        //do the stuff with the JNI
                        reg = new RegistryWin32JNI();

                    }
                    s_instance = new ClientRegistry(reg);
                }
                else    //instantiate the Xml file based registry
                {
                    // If setRegistryLocationUNIX has not been called yet, this passes null as the
                    // location, and the instance built here is cached.
                    reg = new RegistryXMLFile(s_strRegistryLocationUNIX, null );
                    s_instance = new ClientRegistry(reg);
                }
        }
        return s_instance;
    }


    /*
    * Sets the file location of the registry file.
    */
    public
    static synchronized
    void  setRegistryLocationUNIX(String strRegistryLocationUNIX)
    {
        // The first location set wins; later calls do nothing, even after deleteClientRegistry.
        if (s_strRegistryLocationUNIX == null)
        {
            s_strRegistryLocationUNIX = strRegistryLocationUNIX;
        }
    }

    /**
    * Creates an instance of ClientRegistry that represents<BR>
    * HKEY_LOCAL_MACHINE.<BR>
    *<BR>
    *<B>Note</B> - On UNIX platforms the registry location should be set<BR>
    *           with setRegistryLocationUNIX<BR>
    */
    public
    static synchronized
    ClientRegistry  getClientRegistryLocalMachine()
        throws  RegKeyException
    {

        
        // This instance is cached apart from s_instance, and only on Windows.
        String      strOS = System.getProperty("os.name").toLowerCase();

        if (strOS.indexOf("windows") >= 0)
        {
            if (s_localMachineInstance == null)
            {
                String      strVendor = System.getProperty("java.vendor").toLowerCase();
                IRegistry   reg = null;
                if (strVendor.indexOf("microsoft") >= 0)
                {
                    // 2 selects the local machine root
                    reg = new RegistryWin32(2, "SOFTWARE\\Documentum");
                }
                else
                {
                    // HKEY_LOCAL_MACHINE handle
                    RegKey regKey = new RegKey(-2147483646, "SOFTWARE\\Documentum");
                    // The same root key and path are passed to both Win32 implementations, so the
                    // JNI and Microsoft JVM paths stay in step.
                    reg = new RegistryWin32JNI(regKey);
                }

                s_localMachineInstance = new ClientRegistry(reg);
            }
            
            return s_localMachineInstance;
        }
        else //use the same filed based XML registry as for the user profiles
        {
            // Off Windows there is no separate machine-wide store, so this returns the per-user
            // singleton.
            return getClientRegistry();
        }
    }



    /**
    * constructs a client registry
    * @param registry - the underlying registry
    */
    public
                    ClientRegistry(IRegistry registry)
    {
        m_registry = registry;
    }

    /**
    * Close the underlying registry key.
    * <br>
    */
    public
    void    closeKey()
        throws  RegKeyException
    {
        m_registry.closeKey();
    }

    /**
    * Returns the underlying Registry object.
    * @return underlying registry
    */
    public
    IRegistry   getRegistry()
    {
        return m_registry;
    }

    /**
    * Adds an entry in the Registry for a downloaded object<BR>
    * @return      ICheckedOutObject
    * @param       propsSysObj - properties of the object to add.
    * @param       filePath - the file path.
    * @param       keepLocalFile - local file is retained
    */
    public
    ICheckedOutObject    addCheckedOutObject(Properties propsSysObj, String filePath, boolean keepLocalFile)
        throws  RegKeyException
    {
        // The entry is written at once; a later failure leaves whatever updateRegistry has already
        // written.
        CheckedOutObject    checkedOutObj = new CheckedOutObject(m_registry);
        fillCheckedOutObject(checkedOutObj, propsSysObj, filePath, keepLocalFile);

        checkedOutObj.updateRegistry();

        return  checkedOutObj;
    }

    /*
    * Returns an ICheckedOutObject from the Registry
    * @param strObjectid the object id of the object
    * @return ICheckedOutObject representing the downloaded object
    */
    public
    ICheckedOutObject    getCheckedOutObjectById(String strObjectId)
        throws  RegKeyException
    {
        // A lookup failure gives null rather than an exception, so callers test for null.
        ICheckedOutObject   iObject = null;

        iObject = new CheckedOutObject(m_registry);
        try
        {
            iObject.loadFromRegistry(strObjectId);
        }
        catch (RegKeyException rke)
        {
            iObject = null;
        }

        return iObject;
    }


    /*
    * Removes an object from checked/downloaded objects list.
    * @param strObjectId Object id of the object to remove.
    */
    public
    void    removeCheckedOutObject(String strObjectId)
        throws  RegKeyException
    {
        // openKey changes the current key of the shared m_registry, so every open here is paired
        // with a close before the method returns.
        m_registry.openKey(WORKING_FILES);
        m_registry.deleteSubKey(strObjectId);
        m_registry.closeKey();
    }

    /*
    * Removes an object from checked/downloaded objects list.
    * @param itemToRemove ICheckedOutObject - object to remove
    */
    public
    void    removeCheckedOutObject(ICheckedOutObject itemToRemove)
        throws  RegKeyException
    {
        String  strObjectId = itemToRemove.getObjectId();
        removeCheckedOutObject(strObjectId);
    }

    /*
    * @return all checkedoutobjects in an enumeration
    */
    public
    Enumeration     enumCheckedOutObjects()
        throws  RegKeyException
    {

        // The subkey names are read first; each object load below uses the same m_registry.
        m_registry.openKey(WORKING_FILES);
        Enumeration         enumSubKeys = m_registry.enumSubKeys();

        Vector    vCheckedOut = new Vector();

        try
        {
            while (enumSubKeys.hasMoreElements()) 
            {   
                String              objId = (String) enumSubKeys.nextElement();
                CheckedOutObject    coo = new CheckedOutObject(m_registry);
                coo.loadFromRegistry(objId);

                vCheckedOut.addElement(coo);
            }
        }
        finally
        {
            // The key is closed even when a load fails, so the enumeration is never returned
            // half-built with WORKING_FILES still open.
            m_registry.closeKey();
        }

        // The result is a snapshot of the objects loaded by this call; later registry changes do
        // not show in it.
        return  vCheckedOut.elements();
    }
    
    /*
    * @return all checkedoutobject Ids in an enumeration
    */
    public
    Enumeration     enumCheckedOutObjectIds()
        throws  RegKeyException
    {

        // The key stays open after this returns, so the caller must call closeKey when done.
        // enumLocalFileIds, enumViewedFileIds and enumInlineDescendantIds follow the same rule.
        m_registry.openKey(WORKING_FILES);
        Enumeration         enumSubKeys = m_registry.enumSubKeys();
        return  enumSubKeys;
    }
    
    /*
    * @return all local Ids in an enumeration
    */
    public
    Enumeration     enumLocalFileIds()
        throws  RegKeyException
    {

        m_registry.openKey(LOCAL_FILES);
        Enumeration         enumSubKeys = m_registry.enumSubKeys();
        return  enumSubKeys;
    }

    /*
    * @return all viewedfiles Ids in an enumeration
    */
    public
    Enumeration     enumViewedFileIds()
        throws  RegKeyException
    {

        m_registry.openKey(VIEWED_FILES);
        Enumeration         enumSubKeys = m_registry.enumSubKeys();
        return  enumSubKeys;
    }

    /*
    * @param strId - ID of the object to query for
    * @return Properties object containing the object's properties only if the strId is a Id of the checkedout objects
    */
    public
    Properties      getCheckedOutObjectProperties(String strId)
        throws  RegKeyException
    {
        Properties      properties = null;

        ICheckedOutObject   iObject = getCheckedOutObjectById(strId);
        if (iObject != null)
        {
            properties = iObject.getAsProperties();
            // The location tag lets a caller tell which list the properties came from.
            properties.put(REGISTRY_LOCATION_PROPERTY, WORKING_FILES);
        }

        return properties;
    }

    /*
    * @return all inlinedescendant ids in an enumeration
    */
    public
    Enumeration     enumInlineDescendantIds()
        throws  RegKeyException
    {

        m_registry.openKey(INLINE_DESCENDANTS);
        Enumeration         enumSubKeys = m_registry.enumSubKeys();
        return  enumSubKeys;
    }

    /*
    * @param strId - ID of the object to query for
    * @return Properties object containing the object's properties only if the strId is a Id of the local files
    */
    public
    Properties      getLocalFileProperties(String strId)
        throws  RegKeyException
    {
        Properties      properties = null;
        m_registry.openKey(LOCAL_FILES);
        if (m_registry.isSubKey(strId))
        {
            // The key is closed before the load, because loadFromRegistry opens its own key on the
            // shared registry.
            m_registry.closeKey();
            ILocalObject   iObject = new LocalObject(m_registry);
            iObject.loadFromRegistry(strId);

            properties = iObject.getAsProperties();
            properties.put(REGISTRY_LOCATION_PROPERTY, LOCAL_FILES);
        }
        else
        {
            m_registry.closeKey();
        }

        return properties;
    }

    /*
    * @param strId - ID of the object to query for
    * @return Properties object containing the object's properties only if the strId is a Id of the viewed files
    */
    public
    Properties      getViewedFileProperties(String strId)
        throws  RegKeyException
    {
        Properties      properties = null;
        m_registry.openKey(VIEWED_FILES);
        if (m_registry.isSubKey(strId))
        {
            m_registry.closeKey();
            IViewedObject   iObject = new ViewedObject(m_registry);
            iObject.loadFromRegistry(strId);

            properties = iObject.getAsProperties();
            properties.put(REGISTRY_LOCATION_PROPERTY, VIEWED_FILES);
        }
        else
        {
            m_registry.closeKey();
        }

        return properties;
    }

    /*
    * @param strId - ID of the object to query for
    * @return Properties object containing the object's properties, or null if the key cannot be opened
    */
    public
    Properties      getInlindeDescendantProperties(String strId)
        throws  RegKeyException
    {
        Properties      properties = null;
        
        
        try
        {
            // A subkey that is missing, or cannot be opened, gives null instead of an exception.
            m_registry.openKey(INLINE_DESCENDANTS + '\\'+ strId);
        }
        catch (RegKeyException rke)
        {
            return null;
        }
        
        // Every stored value is copied as a string, plus ObjID and the location tag. On success
        // the key is left open.
        Hashtable       values = m_registry.hashValues();
        properties = new Properties();
        properties.put(ClientRegistryObject.STR_OBJID, strId);
        Enumeration         keys = values.keys();
        while (keys.hasMoreElements())
        {
            Object  key =  keys.nextElement();
            ValueInfo       val = (ValueInfo) values.get(key);
            String          strVal = val.asString();
            properties.put(key, strVal);
        }
        properties.put(REGISTRY_LOCATION_PROPERTY, INLINE_DESCENDANTS);

        return properties;
    }

    /*
    * add an entry to inlinedescendants list in the registry
    * @param strObjectId - objectId of the object
    * @param strRootId - rootId of the object
    */
    public
    void      addInlineDescendantEntry(String strObjectId, String strRootId)
        throws  RegKeyException
    {
        // This opens the per-object subkey directly; with the registries used here it is assumed
        // to be created if absent.
        m_registry.openKey(INLINE_DESCENDANTS + '\\'+ strObjectId);
        m_registry.setStringValue(ROOT_ID, strRootId);
        m_registry.closeKey();
    }


    /*
    * remove an entry from inlinedescendants list in the registry
    * @param strObjectId - objectId of the object
    */
    public
    void      removeInlineDescendantEntry(String strObjectId)
        throws  RegKeyException
    {
        m_registry.openKey(INLINE_DESCENDANTS);
        m_registry.deleteSubKey(strObjectId);
        m_registry.closeKey();
    }

    /*
    * remove an entry from viewedfiles list in the registry
    * @param strObjectId - objectId of the object
    */
    public
    void      removeViewedFileEntry(String strObjectId)
        throws  RegKeyException
    {
        m_registry.openKey(VIEWED_FILES);
        m_registry.deleteSubKey(strObjectId);
        m_registry.closeKey();
    }

    /*
    * returns true if the given object id exists in the inlinedescendants list of the registry
    * @param strObjectId - objectId of the object
    */
    public
    boolean   inlineDescendantEntryExists(String strObjectId)
        throws  RegKeyException
    {
        m_registry.openKey(INLINE_DESCENDANTS);
        boolean     bExists = m_registry.isSubKey(strObjectId);
        m_registry.closeKey();

        return bExists;
    }

    /*
    * Adds an entry in the Registry for a viewed object<BR>
    * @return      IViewedObject
    * @param       props - properties of the object to add.
    * @param       filePath - the file path.
    */
    public
    IViewedObject    addViewedFilesEntry(Properties props, String filePath)
        throws  RegKeyException
    {
        ViewedObject    viewedObj = new ViewedObject(m_registry);
        viewedObj.setFromProperties(props);
        viewedObj.setFilePath(filePath);

        viewedObj.updateRegistry();

        return  viewedObj;
    }

    /*
    * fill in the properties of an ICheckedOutObject
    * @param checkedOutObj - the ICheckedOutObject to fill in
    * @param propsSysObj - properties of the object to add.
    * @param strFilePath - the file path.
    * @param bKeepLocalFile - local file is retained
    */
    protected static
    void    fillCheckedOutObject(ICheckedOutObject checkedOutObj, Properties propsSysObj, String strFilePath, boolean bKeepLocalFile)
        throws  RegKeyException
    {
        // The file path must be non-null. All setters before the null check have already run when
        // the exception is thrown.
        checkedOutObj.setCreatedAsLocalCopy(false);
        checkedOutObj.setDocbaseId((String)propsSysObj.get(ClientRegistryObject.STR_DOCBASEID));
        checkedOutObj.setDocbaseName((String)propsSysObj.get(ClientRegistryObject.STR_DOCBASENAME));
        checkedOutObj.setDocbroker((String)propsSysObj.get(ClientRegistryObject.STR_DOCBROKERNAME));
        checkedOutObj.setDomainName((String)propsSysObj.get(ClientRegistryObject.STR_DOMAINNAME));
        checkedOutObj.setFilePath(strFilePath);
        checkedOutObj.setFolderPath((String)propsSysObj.get(ClientRegistryObject.STR_FOLDERPATH));
        checkedOutObj.setFormat((String)propsSysObj.get(ClientRegistryObject.STR_FORMAT));
        checkedOutObj.setFormatDescription((String)propsSysObj.get(ClientRegistryObject.STR_FORMATDESCRIPTION));
        checkedOutObj.setKeepLocalFile(bKeepLocalFile);

        if (strFilePath == null)
        {
            throw  new RegKeyException(4229);
        }
        // A file that does not exist gives lastModified 0, so the epoch date is stored.
        File    file = new File(strFilePath);
        checkedOutObj.setModified(formatDateString(new Date(file.lastModified())));
        checkedOutObj.setObjectId((String) propsSysObj.get(ClientRegistryObject.STR_OBJID));
        checkedOutObj.setObjectName((String) propsSysObj.get(ClientRegistryObject.STR_OBJNAME));
        checkedOutObj.setTitle((String) propsSysObj.get(ClientRegistryObject.STR_TITLE));
        checkedOutObj.setType((String) propsSysObj.get(ClientRegistryObject.STR_TYPE));
        checkedOutObj.setUser((String) propsSysObj.get(ClientRegistryObject.STR_USER));
        checkedOutObj.setUserName((String) propsSysObj.get("UserName"));
        checkedOutObj.setVersion((String) propsSysObj.get("Version"));
        checkedOutObj.setMasterObjectId((String) propsSysObj.get("MasterObjectId"));
        // This starts the entry with an empty modified-attribute list, so a checkout never
        // inherits stale edits.
        checkedOutObj.clearModifiedAttrs();
    }


    /*
    * formats a date as a string
    * @param date - date to format
    */
    protected static
    String formatDateString(Date date)
    {
        // This produces a ctime-like string, for example Sunday 5 March, 09:07:03, 2006 gives "Sun
        // Mar 05 09:07:03 2006".
        String retval = "";
        
        try
        {
            Calendar  calendar = Calendar.getInstance();            
            calendar.setTime(date);
            
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives an index from 0 to 6
            // into DAY_NAMES.
            int dayOfWeek   = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            int date_       = calendar.get(Calendar.DATE);
            // MONTH is zero-based, so it indexes MONTH_NAMES directly.
            int month       = calendar.get(Calendar.MONTH);
            int hours       = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes     = calendar.get(Calendar.MINUTE);
            int seconds     = calendar.get(Calendar.SECOND);
            int year        = calendar.get(Calendar.YEAR);
    
            String DAY_NAMES[]   = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
            String MONTH_NAMES[] = { "Jan", "Feb", "Mar",
                                    "Apr", "May", "Jun",
                                    "Jul", "Aug", "Sep",
                                    "Oct", "Nov", "Dec"} ;
    
            StringBuffer outBuf = new StringBuffer();
            outBuf.append(DAY_NAMES[dayOfWeek]);
            outBuf.append(" ");
            outBuf.append(MONTH_NAMES[month]);
            outBuf.append(" ");
            if (date_ < 10)
                outBuf.append("0");
            
            outBuf.append(Integer.toString(date_));
            outBuf.append(" ");
            if (hours < 10)
                outBuf.append("0");
            
            outBuf.append(Integer.toString(hours));
            outBuf.append(":");
    
            if (minutes < 10)
                outBuf.append("0");
            
            outBuf.append(Integer.toString(minutes));
            outBuf.append(":");
    
            if (seconds < 10)
                outBuf.append("0");
            
            outBuf.append(Integer.toString(seconds));
            outBuf.append(" ");
            outBuf.append(Integer.toString(year));
            retval = outBuf.toString();
        }
        catch(Throwable e)
        {
            // On any failure the exception text is returned in place of a date, and this method
            // never throws.
            retval = e.toString();
        }
        
        return retval;
    }
    
    /**
    * delete the client registry
    */
    public
    static
    synchronized
    void    deleteClientRegistry()
    {
        // Only the per-user instance is reset; s_localMachineInstance and the location set by
        // setRegistryLocationUNIX stay as they are.
        s_instance = null;
    }

    //     ///////////////////////////////////////////////////////
    //
    //      Members
    //
    //     ////////////////////////////////////////////////////////

    IRegistry               m_registry;
    
    /**
     * Synchronization here is on the class through static synchronized methods; these arrays are
     * not used as locks in this class.
     */
    static byte[]               s_registryLocationUNIXLock = new byte[0];
    static byte[]               s_lock = new byte[0];
    static byte[]               s_localMachinelock = new byte[0];
}
