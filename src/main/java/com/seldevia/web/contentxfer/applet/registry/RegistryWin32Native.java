/*
 * Exposes Windows registry calls as static native methods and loads the native library behind them
 * when an instance is constructed. The constructor tries three ways in turn: the library by name,
 * the argument as a file path, and lastly a numbered copy in the user's home of a readable
 * DwRegistry.dll found in the Java bin directory or home. A successful load by name or path
 * deletes copies left by earlier runs. Native methods can only link after some constructor has
 * loaded the library, which getInstance does once and then shares. Keys travel as int handles,
 * with the HKEY_ constants as roots and the KEY_ masks as access rights.
 */
package com.seldevia.web.contentxfer.applet.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import com.seldevia.web.contentxfer_5_2_5.applet.registry.EnumValue;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.KeyInfo;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo;


/**
 * This class provides access to Windows registry.
 * The class loads a native method library into the JVM and
 * delegates to it the registry access.
 */
public class RegistryWin32Native
{
	/**
	 * Releases a handle obtained from regOpenKeyEx or regCreateKeyEx; deleteSubKeys closes each
	 * child handle this way once its subtree is empty.
	 */
	public static native void regCloseKey (int hkey)
		throws RegKeyException;

	public static native void regConnectRegistry (String machineName,
												 int hKey)
		throws RegKeyException;

	/**
	 * Returns the key handle; the dispositions array goes with the REG_CREATED_NEW_KEY and
	 * REG_OPENED_EXISTING_KEY values defined below.
	 */
	public static native int regCreateKeyEx (
												int 	hkey,
											    String	subKey,
											    int		reserved,
											    String	className,
												int		dwOptions,
												int		samDesired,
												int		SecurityAttributes,
												int[]	dispositions
											)
		throws RegKeyException;


	public static native void regDeleteKey (int 	hkey,
										String	subKey)
	throws RegKeyException;

	public static native void regDeleteValue (int 	hkey,
										  	 String	valueName)
	throws RegKeyException;

	/**
	 * deleteSubKeys calls this with an index below KeyInfo.nSubKeys and the maximum name length
	 * from regQueryInfoKey, passing null and zero for the class name and write time.
	 */
	public static native void regEnumKeyEx (int 		hkey,
											int			subKeyIdx,
											StringBuffer subKeyName,
											int			subKeyMaxNameLen,
											int			reserved1,
											StringBuffer className,
											int			classNameMaxLen,
											java.util.Calendar lastWriteTime)
	throws RegKeyException;


	/**
	 * Being void, this hands its results back through the EnumValue argument.
	 */
	public static native void regEnumValue(	int			hkey,
											int		   	idx,
											int		   	nValueNameLen,
											int		   	nContentType,
											int		   	nContentLen,
											EnumValue 	pEV
										  )
	throws RegKeyException;

	public static native void regFlushKey (int 	hkey)
	throws RegKeyException;

	public static native void regLoadKey (int 	 	hkey,
									 	 String		subKey,
									 	 String		filePathName)
	throws RegKeyException;

	/**
	 * Returns a handle that must later go to regCloseKey; deleteSubKeys opens every child with
	 * KEY_ALL_ACCESS so it can both enumerate and delete.
	 */
	public static native int regOpenKeyEx (int 	 	hkey,
									   	   String	subKey,
									   	   int		options,
									   	   int		samDesired)
	throws RegKeyException;


	/**
	 * Fills the given KeyInfo; deleteSubKeys reads nSubKeys and nSubKeyMaxLen from it.
	 */
	public static native void regQueryInfoKey (int 	 	hkey,
											   KeyInfo	pKeyInfo)
	throws RegKeyException;

	public static native void regQueryValueEx (int 		hkey,
											   String 	valueName,
											   int 		samDesired,
											   ValueInfo vinfo)
	throws RegKeyException;

	public static native void regReplaceKey (int 	 hkey,
											 String  subKey,
											 String  newFileName,
											 String  backupFileName)
	throws RegKeyException;


	public static native void regRestoreKey(int		hkey,
											String  fileName,
											int	    flags)
	throws RegKeyException;

	public static native void regSaveKey(int		 hkey,
										 String      fileName,
										 Object		 lpSecurityAttributes)
	throws RegKeyException;

	public static native void regSetStringValue(int		 hkey,
												String   topicName,
												int		 valueType,
												String	 data)
	throws RegKeyException;

	public static native void regSetEnvStringValue(int		 hkey,
												String   topicName,
												int		 valueType,
												String	 data)
	throws RegKeyException;

	public static native void regSetIntValue(int		hkey,
											 String     topicName,
											 int		valueType,
											 int		data)
	throws RegKeyException;

	public static native void regSetBinaryValue(int		  hkey,
											    String    topicName,
											    int		  valueType,
											    byte[]	  data)
	throws RegKeyException;

	public static native void regUnloadKey(int		 hkey,
										   String    subKey)
	throws RegKeyException;

	public static native String expandString(String value)
	throws RegKeyException;


	/**
	 * Predefined roots; with the high bit set, each of these is a negative Java int.
	 */
	public static final int	 HKEY_CLASSES_ROOT            	= 0x80000000;
	public static final int  HKEY_CURRENT_USER            	= 0x80000001;
	public static final int  HKEY_LOCAL_MACHINE          	= 0x80000002;
	public static final int  HKEY_USERS                   	= 0x80000003;
	public static final int  HKEY_PERFORMANCE_DATA		 	= 0x80000004;
	public static final int  HKEY_CURRENT_CONFIG	     	= 0x80000005;
	public static final int  HKEY_DYN_DATA				 	= 0x80000006;

	/**
	 * Standard access bits that the public KEY_ masks below are built from.
	 */
	private static final int  READ_CONTROL                 = 0x00020000;

	private static final int  STANDARD_RIGHTS_READ         = READ_CONTROL;
	private static final int  STANDARD_RIGHTS_WRITE        = READ_CONTROL;
	private static final int  STANDARD_RIGHTS_EXECUTE      = READ_CONTROL;

	private static final int  STANDARD_RIGHTS_ALL          = 0x001F0000;


	private static final int  SYNCHRONIZE         		   = 0x00100000;


	public static final int  KEY_QUERY_VALUE   		       =(0x0001);
	public static final int  KEY_SET_VALUE                 =(0x0002);
	public static final int  KEY_CREATE_SUB_KEY            =(0x0004);
	public static final int  KEY_ENUMERATE_SUB_KEYS        =(0x0008);
	public static final int  KEY_NOTIFY                    =(0x0010);
	public static final int  KEY_CREATE_LINK               =(0x0020);

	/**
	 * Worked value: 0x00020000 | 0x0001 | 0x0008 | 0x0010 = 0x00020019, and clearing the
	 * SYNCHRONIZE bit 0x00100000 leaves it unchanged.
	 */
	public static final int  KEY_READ                      =((STANDARD_RIGHTS_READ      |
                                                             KEY_QUERY_VALUE            |
                                                             KEY_ENUMERATE_SUB_KEYS     |
                                                             KEY_NOTIFY)                  &
                                                            							      (~SYNCHRONIZE));

	/**
	 * Worked value: 0x00020000 | 0x0002 | 0x0004 = 0x00020006.
	 */
	public static final int  KEY_WRITE                     =((STANDARD_RIGHTS_WRITE     |
                                                             KEY_SET_VALUE              |
                                                             KEY_CREATE_SUB_KEY)          &
                                                            							      (~SYNCHRONIZE));

	public static final int  KEY_EXECUTE 				   =KEY_READ;

	/**
	 * Worked value: 0x001F0000 | 0x003F = 0x001F003F; STANDARD_RIGHTS_ALL contains the SYNCHRONIZE
	 * bit, so the mask clears it and yields 0x000F003F.
	 */
	public static final int  KEY_ALL_ACCESS                =((STANDARD_RIGHTS_ALL 		|
                                                             KEY_QUERY_VALUE            |
                                                             KEY_SET_VALUE              |
                                                             KEY_CREATE_SUB_KEY         |
                                                             KEY_ENUMERATE_SUB_KEYS     |
                                                             KEY_NOTIFY          	    |
                                                             KEY_CREATE_LINK)             &
                                                            							      (~SYNCHRONIZE));

	/*
	 * Open Options
	 */

	public static final int REG_OPTION_NON_VOLATILE = 0x0000;
	public static final int REG_OPTION_VOLATILE     = 0x0001;


	protected static final int  REG_OPTION_CREATE_LINK 	  = 0x00000002;
	protected static final int  REG_OPTION_BACKUP_RESTORE = 0x00000004;
	protected static final int  REG_OPTION_OPEN_LINK      = 0x00000008;


	/**
	 * Worked value: 0x0 | 0x1 | 0x2 | 0x4 | 0x8 = 0xF.
	 */
	protected static final int  REG_LEGAL_OPTION          = (REG_OPTION_NON_VOLATILE        |
                                                           REG_OPTION_VOLATILE              |
                                                           REG_OPTION_CREATE_LINK           |
                                                           REG_OPTION_BACKUP_RESTORE        |
                                                           REG_OPTION_OPEN_LINK);

	// dispositions for regCreateKey
	public static final int      REG_CREATED_NEW_KEY         = 0x00000001;   // New Registry Key created
	public static final int      REG_OPENED_EXISTING_KEY     = 0x00000002;   // Existing Key opened


    /**
     * Public and mutable; it only gates the pl traces in the constructor, so it must be set before
     * the first instance is built to trace loading.
     */
    public static boolean 		 DEBUG = false;

	/**
	 * Passed to loadLibrary as a bare name, which the runtime maps to the platform file name.
	 */
	public static final String LIB_NAME = "DwRegistry";

    static final String DLL_LIB_PATH = LIB_NAME;
    /**
     * Set only by the getInstance methods; instances built directly through a constructor are not
     * stored here.
     */
    protected static RegistryWin32Native s_instance = null;

	/**
	 * Writes to standard output; called only behind DEBUG checks.
	 */
	protected static void pl(String arg)
	{
		System.out.println(arg);
	}

	protected static byte[] s_createLock = new byte[0];

	/**
	 * Empties the tree below hKey depth first while keeping hKey itself: each child is opened,
	 * emptied by recursion, closed and remembered, and only after the enumeration loop are the
	 * remembered names deleted. The child count comes from a single regQueryInfoKey call, so a key
	 * added during the walk is not visited. A RegKeyException from any native call propagates,
	 * leaving whatever was already deleted deleted.
	 */
	public static void deleteSubKeys (int hKey)
	throws RegKeyException
	{
		KeyInfo keyInfo = new KeyInfo ();
		regQueryInfoKey(hKey,keyInfo);

		int 		nSubKeys       = keyInfo.nSubKeys;
		StringBuffer sbSubKeyName   = new StringBuffer ();


		// Names are kept in enumeration order so the second loop deletes exactly the children
		// visited here.
		Vector vToDelete = new Vector (nSubKeys);

		for (int i=0;i<nSubKeys  ;i++)
		{
			// For a key with three children, indices 0, 1 and 2 are read while nothing has been
			// deleted yet.
			regEnumKeyEx (hKey,i,sbSubKeyName,keyInfo.nSubKeyMaxLen,0,null,0,null);

			String strSubKey  = sbSubKeyName.toString();


			int hKey2 = regOpenKeyEx (hKey,strSubKey,0,KEY_ALL_ACCESS);
			deleteSubKeys (hKey2);
			regCloseKey (hKey2);

			vToDelete.addElement(strSubKey);
		}

		// delete the sub keys after enumeration so the indices stay valid
		for (int i=0;i<nSubKeys  ;i++)
		{
			// Each named child is childless by now, because the recursive call emptied it before
			// it was recorded.
			regDeleteKey(hKey,(String)vToDelete.elementAt(i));
		}

	}


	/**
	 * Class objects cached lazily by the three getters below, each filled on its first call.
	 */
	static Class elClass;
	static Class emClass;
	static Class rtClass;

	/**
	 * Resolves through classForName on first use, so a missing class surfaces as
	 * NoClassDefFoundError instead of a checked exception.
	 */
	static Class getRegKeyExceptionClass()
	{
		if (elClass == null)
		 	elClass = classForName("com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException");
		return elClass;
	}
	static Class getRegKeyNoSuchValueExceptionClass()
	{
		if (emClass == null)
		 	emClass = classForName("com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyNoSuchValueException");
		return emClass;
	}
	static Class getRuntimeExceptionClass()
	{
		if (rtClass == null)
		 	rtClass = classForName("java.lang.RuntimeException");
		return rtClass;
	}

	/**
	 * Default constructor which will load the native method library
	 * into the VM.
	 */
	public RegistryWin32Native()
	{
		// Uses LIB_NAME, so the copy fallback below applies to the default library name too.
		this(LIB_NAME);
	}
	/**
	 * Constructor which will load the given native method library
	 * into the VM.
	 *
	 * @param strDLLName
	 *        the DLL library filename
	 */
	protected RegistryWin32Native(String strDLLName)
	{
		// bSuccess records whether any strategy loaded the library; ee keeps the latest
		// UnsatisfiedLinkError so it can be rethrown if every strategy fails.
		boolean bSuccess = false;
		UnsatisfiedLinkError ee = null;

        try
        {
            // try to load the DLL by its library name
            Runtime.getRuntime().loadLibrary(strDLLName);

            bSuccess = true;

			if (DEBUG)
				pl(getClass().getName()+": "+"loadLibrary(" + strDLLName + ") succeeded!!");
        }
        catch (UnsatisfiedLinkError e)
        {
			if (DEBUG)
				pl(getClass().getName()+": "+"loadLibrary(" + strDLLName + ") failed!!");
			ee = e;
        }

        // Runtime.load needs an absolute path, so this step succeeds only when the constructor was
        // given one, as through getInstance(String).
        if (!bSuccess)
        {
            try
            {
               	// if the loadLibrary method fails,
               	// try to load the given name as a file path
                Runtime.getRuntime().load(strDLLName);
                bSuccess = true;

    			if (DEBUG)
    				pl(getClass().getName()+": "+"load(" + strDLLName + ") succeeded!!");
            }
            catch (UnsatisfiedLinkError e)
            {
    			if (DEBUG)
    				pl(getClass().getName()+": "+"load(" + strDLLName + ") failed!!");
    			ee = e;
            }
        }

        // Runs before the copy fallback, so it removes only copies from earlier runs, never one
        // loaded in this construction.
        if (bSuccess)
            cleanupDllCopies();

		if (!bSuccess)
		{
            try
            {
               	// load a copy of an accessible DwRegistry.dll,
               	// report the earlier error if none can be found or copied
                String strDllPath = getRegistryDllPath();

                String strDllCopyPath = null;
                // An empty path is treated the same as no path.
                if ((strDllPath != null) && (strDllPath.length() > 0))
                {
                    strDllCopyPath = getRegistryDllCopyPath(strDllPath);
                }

                // This throw sits inside the try, so the catch below receives it, stores it again
                // and rethrows, and the caller sees the error from the path attempt.
                if ((strDllPath == null) || (strDllCopyPath == null))
                    throw ee;

                // The copy's path comes from getAbsolutePath, which meets Runtime.load's
                // absolute-path requirement.
                Runtime.getRuntime().load(strDllCopyPath);
                bSuccess = true;

    			if (DEBUG)
    				pl(getClass().getName()+": "+"load(" + strDLLName + ") succeeded!!");
            }
            catch (UnsatisfiedLinkError e)
            {
    			if (DEBUG)
    				pl(getClass().getName()+": "+"load(" + strDLLName + ") failed!!");
    			ee = e;
                throw ee;
            }
		}
	}


    /**
     * Looks in java.home/bin first, then in user.home, and returns the absolute path of the first
     * file that exists and is readable, or null when neither is.
     */
    private String getRegistryDllPath()
    {
        String strDllPath = null;
        File dllInJavaBinDir = new File(System.getProperty("java.home")
                + File.separatorChar + "bin" + File.separatorChar
                + "DwRegistry.dll");

        if (dllInJavaBinDir.exists() && dllInJavaBinDir.canRead())
        {
            strDllPath = dllInJavaBinDir.getAbsolutePath();
        }
        else
        {
            File dllInUserHomeDir = new File(System.getProperty("user.home")
                    + File.separatorChar + "DwRegistry.dll");

            if (dllInUserHomeDir.exists() && dllInUserHomeDir.canRead())
            {
                strDllPath = dllInUserHomeDir.getAbsolutePath();
            }
        }

        return strDllPath;
    }

    /**
     * Picks the first unused name DwRegistry0.dll, DwRegistry1.dll and so on in the home
     * directory; if 0 and 1 exist, the counter stops at 2. On IOException it prints the error and
     * returns null, which makes the constructor rethrow its earlier link error.
     */
    private String getRegistryDllCopyPath(String strDllPath)
    {
        String result = null;

        final String strDllInUserHomeDirBase = System.getProperty("user.home") + File.separatorChar + "DwRegistry";
        final String strDllExtention = ".dll";

        int counter = 0;
        File dllCopyFile = new File(strDllInUserHomeDirBase + counter + strDllExtention);
        while (dllCopyFile.exists())
        {
            counter += 1;
            dllCopyFile = new File(strDllInUserHomeDirBase + counter + strDllExtention);
        }

        try
        {
            String strCopyPath = dllCopyFile.getAbsolutePath();

            copyFile(strDllPath, strCopyPath);

            result = strCopyPath;
            // Registered only after a successful copy; any copy still present at a later start is
            // removed by cleanupDllCopies once a load by name or path succeeds.
            dllCopyFile.deleteOnExit();
        }
        catch (IOException e)
        {
            System.out.println("Exception in RegistryWin32Native.getRegistryDllCopyPath: " + e);
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Deletes numbered copies from DwRegistry0.dll upward and stops at the first missing number,
     * so with 0 absent and 1 present nothing is deleted.
     */
    private void cleanupDllCopies()
    {
        final String strDllInUserHomeDirBase = System.getProperty("user.home") + File.separatorChar + "DwRegistry";
        final String strDllExtention = ".dll";

        int counter = 0;
        File dllCopyFile = new File(strDllInUserHomeDirBase + counter + strDllExtention);
        while (dllCopyFile.exists())
        {
            dllCopyFile.delete();

            counter += 1;
            dllCopyFile = new File(strDllInUserHomeDirBase + counter + strDllExtention);
        }
    }

    /**
     * Streams the whole input to the output through a fixed buffer and closes both streams in the
     * finally block, even when reading or writing throws.
     */
    private void copyFile(String strInputFile, String strOutputFile) throws IOException
    {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try
        {
            inputStream = new FileInputStream(strInputFile);
            outputStream = new FileOutputStream(strOutputFile);

            // transfer bytes from in to out
            int bytesRead = 0;
            byte[] buffer = new byte[8192];

            // read returns -1 at end of file and write copies only bytesRead bytes; a 20000-byte
            // file goes out as 8192, 8192 and 3616.
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        finally
        {
            if (inputStream != null)
                inputStream.close();

            if (outputStream != null)
                outputStream.close();
        }
    }

    /**
	 * Creates if necessary an instance of this class used as
	 * a singleton accesible in a thread safe fashion
	 * via multiple threads.
	 */
	public static synchronized RegistryWin32Native getInstance()
	{
		// Synchronized so concurrent first calls build one instance; if construction throws,
		// s_instance stays null and the next call tries again.
		if (s_instance == null)
			s_instance = new RegistryWin32Native();

		return s_instance;
	}
	/**
	 * Creates if necessary an instance of this class used as
	 * a singleton accesible in a thread safe fashion
	 * via multiple threads.
	 */
	public static synchronized RegistryWin32Native getInstance(String strDLLPath)
	{
		// The path argument matters only on the first successful call; later calls return the
		// existing instance whatever path they pass.
		if (s_instance == null)
			s_instance = new RegistryWin32Native (strDLLPath);

		return s_instance;
	}


 	/**
 	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError with the same message,
 	 * so the getters above need no throws clause.
 	 */
 	static Class classForName(String className)
 	{
 		try
 		{
 			return Class.forName(className);
 		}
 		catch (ClassNotFoundException e)
 		{
 			throw new NoClassDefFoundError(e.getMessage());
 		}
 	}
}
