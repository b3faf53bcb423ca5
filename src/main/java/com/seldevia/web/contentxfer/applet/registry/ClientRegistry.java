package com.seldevia.web.contentxfer.applet.registry;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is the root of the ClientRegistry.
 * A single instance of this class should be constructed for use by all objects desiring to interface with the ClientRegistry.
 */
public class 
ClientRegistry
{
	public static final String	DCTM_COMMON			= "Common";				// The "Common" key name
	public static final String	DCTM_COMMON_DELIM	= DCTM_COMMON + "\\";	// Used for adding keys to "Common"
	public static final String	WORKING_FILES		= DCTM_COMMON + "\\WorkingFiles";
	public static final String	VIEWED_FILES		= DCTM_COMMON + "\\ViewFiles";
	public static final String	LOCAL_FILES			= DCTM_COMMON + "\\LocalFiles";
	public static final String	FILES_TO_BE_DELETED	= DCTM_COMMON + "\\FilesToBeDeleted";
	public static final String	INLINE_DESCENDANTS	= DCTM_COMMON + "\\InlineDescendents";

	public static final String PROGRAM_DIR			= "ProgramDirectory";
	public static final String USER_DIR				= "UserDirectory";
	public static final String CHECKOUT_DIR			= "CheckoutDirectory";
	public static final String EXPORT_DIR			= "ExportDirectory";
	public static final String ROOT_ID				= "RootID";

	// The registryLocation property identifies the location in the Registry of the object. This key name is used when a
	// properties object is returned.
	public static final String REGISTRY_LOCATION_PROPERTY	= "registryLocation";

	// default INI file name for non-Windows systems
	protected static final String DEFAULT_INI_FILE = "documentum.ini";

	// ---------------------------------------------------------------------------------------
	//
	// Instance data
	//
	// ---------------------------------------------------------------------------------------
	IRegistry m_registry;


	/*
	 * Returns the shared instance, creating it for the current OS on first use
	 */
	synchronized public static ClientRegistry getClientRegistry() throws RegKeyException
	{
		if (s_instance == null)
		{
			IRegistry reg = null;

			String strOS = System.getProperty("os.name").toLowerCase();
			// Windows uses the system registry; every other OS falls back to an XML-backed file
			// named by DEFAULT_INI_FILE.
			if (strOS.indexOf("windows") >= 0)
			{
				String strVendor = System.getProperty("java.vendor").toLowerCase();
				if (strVendor.indexOf("microsoft") >= 0)
				{
					// Take care of MS JVM first, RegistryWin32 requires no RegKey object
					reg = new RegistryWin32();
				}
				else
				{
					// For other JVMs on Windows, RegistryWin32JNI is used
					reg = new RegistryWin32JNI();
				}

				s_instance = new ClientRegistry(reg);
			}
			else
			{
				// Use INI file for non-Windows systems
				reg = new RegistryXMLFile(DEFAULT_INI_FILE, null);

				s_instance = new ClientRegistry(reg);
			}
		}

		return s_instance;
	}

	/**
	 * Returns a separate, read-only view of the machine-wide SOFTWARE\Documentum key on Windows.
	 * On other systems there is no machine store, so the per-user instance is returned instead.
	 */
	synchronized public static ClientRegistry getClientRegistryLocalMachine() throws RegKeyException
	{
		String strOS = System.getProperty("os.name").toLowerCase();
		if (strOS.indexOf("windows") >= 0)
		{
			if (s_localMachineInstance == null)
			{
				IRegistry reg = null;

				String strVendor = System.getProperty("java.vendor").toLowerCase();
				if (strVendor.indexOf("microsoft") >= 0)
				{
					// Take care of MS JVM first, RegistryWin32 requires no RegKey object
					reg = new RegistryWin32(2, "SOFTWARE\\Documentum");
				}
				else
				{
					// For other JVMs on Windows, RegistryWin32JNI is used;
					// -2147483646 is HKEY_LOCAL_MACHINE, 131097 is KEY_READ
					RegKey regKey = new RegKey(-2147483646, "SOFTWARE\\Documentum", 131097);
					reg = new RegistryWin32JNI(regKey);
				}

				s_localMachineInstance = new ClientRegistry(reg);
			}

			return s_localMachineInstance;
		}
		else
		{
			return getClientRegistry();
		}
	}

	public ClientRegistry(IRegistry registry)
	{
		m_registry = registry;
	}

	/**
	 * @return		the registration objects used to access the registry in an OS specific manner
	 */
	public IRegistry getRegistry()				{ return m_registry; }

	// ---------------------------------------------------------------------------------------
	//
	// ICheckedOutObject Support
	//
	/**
	 * Constructs a new ICheckedOutObject and stores it in the registry under the "Common\WorkingFiles" key.
	 *
	 * @param	propsSysObj		Original properties of the document to be stored in the ICheckedOutObject.  These properties are initialized from a
	 *							SysObject with a format and file record selected.
	 * @param	filePath		Path to the file being checked out
	 * @param	keepLocalFile	Specifies whether the local file should be kept
	 * @return					The ICheckedOutObject that was created
	 */
	public ICheckedOutObject addCheckedOutObject(Properties propsSysObj, String filePath, boolean keepLocalFile) throws RegKeyException
	{
		// A new registry entry is written immediately; the object is not just built in memory.
		CheckedOutObject checkedOutObj = new CheckedOutObject(m_registry);
		fillCheckedOutObject(checkedOutObj, propsSysObj, filePath, keepLocalFile);
		checkedOutObj.updateRegistry();

		return checkedOutObj;
	}

	/**
	 * Gets a ICheckedOutObject from the Registry, based on the passed in object's ID
	 *
	 * @param strObjectId	the String repesentation of the object ID
	 * @return			the ICheckedOutObject, if the id of passed in object exists in the Registry; otherwise return null
	 */
	public ICheckedOutObject getCheckedOutObjectById(String strObjectId) throws RegKeyException
	{
		ICheckedOutObject iObject = null;
		// Only the existence check runs while WorkingFiles is open. The key is closed on both
		// branches before loading, because loadFromRegistry opens its own keys.
		m_registry.openKey(WORKING_FILES);

		// if this checked out object actually exists in the registry, then create a instance of ICheckedOutObject and return it, otherwise, return null
		if (m_registry.isSubKey(strObjectId))
		{
			m_registry.closeKey();
			iObject = new CheckedOutObject(m_registry);
			iObject.loadFromRegistry(strObjectId);
		}
		else
		{
			m_registry.closeKey();
		}

		return iObject;
	}

	/**
	 * Removes a ICheckedOutObject from the Registry, based on the passed in object's ID
	 *
	 * @param strObjectId The ID of the ICheckedOutObject item to remove
	 */
	public void removeCheckedOutObject(String strObjectId) throws RegKeyException
	{
		m_registry.openKey(WORKING_FILES);
		// Deletes the object's whole subkey, including its Attrs subkey where the registry allows
		// it.
		m_registry.deleteSubKey(strObjectId);
		m_registry.closeKey();
	}

	/**
	 * Removes a ICheckedOutObject from the Registry, based on the passed in object's ID
	 *
	 * @param itemToRemove The ICheckedOutObject item to remove
	 */
	public void removeCheckedOutObject(ICheckedOutObject itemToRemove) throws RegKeyException
	{
		// A null item throws NullPointerException here, before the registry is touched.
		String strObjectId = itemToRemove.getObjectId();
		removeCheckedOutObject(strObjectId);
	}

	/**
	 * @return an Enumeration which contains a number of ICheckedOutObject objects
	 */
	public Enumeration enumCheckedOutObjects() throws RegKeyException
	{
		// All entries are loaded eagerly into a Vector before the key is closed. The finally block
		// closes WorkingFiles even if one entry fails to load, and such a failure aborts the whole
		// enumeration.
		m_registry.openKey(WORKING_FILES);
		Enumeration enumSubKeys = m_registry.enumSubKeys();
		Vector vCheckedOut = new Vector();
		try
		{
			while (enumSubKeys.hasMoreElements())
			{
				String objId = (String)enumSubKeys.nextElement();
				CheckedOutObject coo = new CheckedOutObject(m_registry);
				coo.loadFromRegistry(objId);
				vCheckedOut.addElement(coo);
			}
		}
		finally
		{
			m_registry.closeKey();
		}

		return vCheckedOut.elements();
	}

	public Enumeration
	enumCheckedOutObjectIds()
	throws RegKeyException
	{
		m_registry.openKey(WORKING_FILES);
		// The key is left open, and the enumeration is returned straight from the registry.
		// Callers get whatever the registry implementation yields, and are responsible for any
		// closeKey.
		return m_registry.enumSubKeys();
	}

	public Enumeration
	enumLocalFileIds()
	throws RegKeyException
	{
		m_registry.openKey(LOCAL_FILES);
		return m_registry.enumSubKeys();
	}

	public Enumeration
	enumViewedFileIds()
	throws RegKeyException
	{
		m_registry.openKey(VIEWED_FILES);
		return m_registry.enumSubKeys();
	}

	public Properties getCheckedOutObjectProperties(String strId) throws RegKeyException
	{
		Properties properties = null;

		ICheckedOutObject iObject = getCheckedOutObjectById(strId);
		if (iObject != null)
		{
			properties = iObject.getAsProperties();
			// Tags the result with its source key so the caller knows which list it came from.
			properties.put(REGISTRY_LOCATION_PROPERTY, WORKING_FILES);
		}

		return properties;
	}

	public Properties getLocalFileProperties(String strId) throws RegKeyException
	{
		Properties properties = null;

		m_registry.openKey(LOCAL_FILES);

		// if this local object actually exists in the registry, then load it and return its properties, otherwise, return null
		if (m_registry.isSubKey(strId))
		{
			m_registry.closeKey();
			ILocalObject iObject = new LocalObject(m_registry);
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

	public Properties getViewedFileProperties(String strId) throws RegKeyException
	{
		Properties properties = null;

		m_registry.openKey(VIEWED_FILES);

		// if this viewed object actually exists in the registry, then load it and return its properties, otherwise, return null
		if (m_registry.isSubKey(strId))
		{
			m_registry.closeKey();
			IViewedObject iObject = new ViewedObject(m_registry);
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

	/**
	 * Adds an entry for the inline descendant that has the root specified by strRootID.
	 * 
	 * @param strObjectId	ID of the inline descendant object.
	 * @param strRootId		ID of the root object.
	 */
	public void addInlineDescendantEntry(String strObjectId, String strRootId) throws RegKeyException
	{
		// Opening the full path targets the descendant's own subkey, and RootID is written into
		// it.
		m_registry.openKey(INLINE_DESCENDANTS + "\\" + strObjectId);

		m_registry.setStringValue(ROOT_ID, strRootId);
		m_registry.closeKey();
	}

	/**
	 * Removes the entry for the inline descendant with the ID specified by strObjectID.
	 * 
	 * @param strObjectId	ID of the inline descendant entry to remove.
	 */
	public void removeInlineDescendantEntry(String strObjectId) throws RegKeyException
	{
		m_registry.openKey(INLINE_DESCENDANTS);
		m_registry.deleteSubKey(strObjectId);
		m_registry.closeKey();
	}

	/**
	 * Initializes a ICheckedOutObject with specified values
	 *
	 * @param checkedOutObj	The ICheckedOutObject to be initialized
	 * @param propsSysObj	Original properties of the document to be stored in the ICheckedOutObject.  These properties are initialized from a SysObject
	 *						with a format and file record selected.
	 * @param strFilePath	Path to the file being checked out
	 * @param bKeepLocalFile	Specifies whether the local file should be kept
	 */
	protected static void fillCheckedOutObject(ICheckedOutObject checkedOutObj, Properties propsSysObj, String strFilePath, boolean bKeepLocalFile) throws RegKeyException
	{
		checkedOutObj.setCreatedAsLocalCopy(false);
		checkedOutObj.setDocbaseId((String)propsSysObj.get("DocbaseID"));
		checkedOutObj.setDocbaseName((String)propsSysObj.get("DocbaseName"));
		checkedOutObj.setDocbroker((String)propsSysObj.get("DocbrokerName"));
		checkedOutObj.setDomainName((String)propsSysObj.get("DomainName"));
		checkedOutObj.setFilePath(strFilePath);
		checkedOutObj.setFolderPath((String)propsSysObj.get("FolderPath"));
		checkedOutObj.setFormat((String)propsSysObj.get("Format"));
		checkedOutObj.setFormatDescription((String)propsSysObj.get("FormatDescription"));
		checkedOutObj.setKeepLocalFile(bKeepLocalFile);
		
		// 4229: invalid file path
		if(strFilePath==null)
			throw new RegKeyException(4229);
		else
		{
			File file = new File(strFilePath);
			// A nonexistent file has lastModified 0, which stores the epoch time in the local time
			// zone rather than failing.
			checkedOutObj.setModified(formatDateString(new Date(file.lastModified())));
		}

		checkedOutObj.setObjectId((String)propsSysObj.get("ObjID"));
		checkedOutObj.setObjectName((String)propsSysObj.get("ObjName"));
		checkedOutObj.setTitle((String)propsSysObj.get("Title"));
		checkedOutObj.setType((String)propsSysObj.get("Type"));
		checkedOutObj.setUser((String)propsSysObj.get("User"));
		checkedOutObj.setUserName((String)propsSysObj.get("UserName"));
		checkedOutObj.setVersion((String)propsSysObj.get("Version"));
		checkedOutObj.setMasterObjectId((String)propsSysObj.get("MasterObjectId"));

		// A fresh checkout starts with no pending attribute changes. The earlier setObjectName and
		// setTitle calls added some, and this removes them.
		checkedOutObj.clearModifiedAttrs();
	}

	/**
	 * @param	date		The date to be transformed
	 * @return				The String in the form "Day Mon DD HH:MM:SS YYYY"
	 */
	protected static String formatDateString(Date date)
	{
		String retval = "";
		try
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			// DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 indexes DAY_NAMES from 0. For
			// example, Tuesday 5 Mar 2024 09:07:03 gives "Tue Mar 05 09:07:03 2024".
			int dayOfWeek	= calendar.get(Calendar.DAY_OF_WEEK) - 1;
			int dayOfMonth	= calendar.get(Calendar.DATE);
			int month		= calendar.get(Calendar.MONTH);
			int hours		= calendar.get(Calendar.HOUR_OF_DAY);
			int minutes		= calendar.get(Calendar.MINUTE);
			int seconds		= calendar.get(Calendar.SECOND);
			int year		= calendar.get(Calendar.YEAR);
			String[] DAY_NAMES	= {"Sun", "Mon", "Tue", "Wed", "Thr", "Fri", "Sat"};
			String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
			
			StringBuffer outBuf = new StringBuffer();
			outBuf.append(DAY_NAMES[dayOfWeek]);
			outBuf.append(" ");
			outBuf.append(MONTH_NAMES[month]);
			outBuf.append(" ");
			// Day, hours, minutes and seconds are zero-padded to two digits; the year is not
			// padded.
			if (dayOfMonth < 10)
			{
				outBuf.append("0");
			}
			outBuf.append(Integer.toString(dayOfMonth));
			outBuf.append(" ");
			if (hours < 10)
			{
				outBuf.append("0");
			}
			outBuf.append(Integer.toString(hours));
			outBuf.append(":");
			if (minutes < 10)
			{
				outBuf.append("0");
			}
			outBuf.append(Integer.toString(minutes));
			outBuf.append(":");
			if (seconds < 10)
			{
				outBuf.append("0");
			}
			outBuf.append(Integer.toString(seconds));
			outBuf.append(" ");
			outBuf.append(Integer.toString(year));

			retval = outBuf.toString();
		}
		catch(Throwable e)
		{
			// Any failure, such as a null date, returns the exception text instead of a date, so
			// callers always get a non-null string.
			retval = e.toString();
		}

		return retval;
	}


	public static synchronized void deleteClientRegistry()
	{
		// Only the per-user instance is dropped, so the next getClientRegistry call rebuilds it.
		// The local-machine instance is kept.
		s_instance = null;
	}
	// ---------------------------------------------------------------------------------------
	//
	// Class data
	//
	// ---------------------------------------------------------------------------------------
	static ClientRegistry s_instance = null;
	static ClientRegistry s_localMachineInstance = null;
	static byte[] s_lock = new byte[0];
	static byte[] s_localMachinelock = new byte[0];
}
