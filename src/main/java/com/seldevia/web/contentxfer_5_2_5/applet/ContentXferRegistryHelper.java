package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer.applet.registry.RegistryWin32Native;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.DOMParser;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.Document;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.Element;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.InputSource;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.Node;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.NodeList;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.ClientRegistry;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.IRegistry;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.IRegistryWin32;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKey;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegistryCache;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegistryWin32;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegistryWin32JNI;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferException;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;
import com.seldevia.web.contentxfer_5_2_5.common.SafeXMLString;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class provides utility routines for MS Windows registry manipulation that
 * are used by content transfer client library to download content on behalf of the
 * server to client machine.
 *
 */
public class ContentXferRegistryHelper
{
	/**
	 * Retrieves the default checkout location for content transfer client library.
	 * 
	 * @return the default checkout location for content transfer client library.
	 */
	public static String getDefaultCheckoutLocation() {
		return s_strDefaultCheckoutLocation;
	}

	/**
	 * Sets the default checkout location for content transfer client library.
	 * 
	 * @param strDefaultCheckoutLocation - The default checkout directory.
	 */
	public static void setDefaultCheckoutLocation( String strDefaultCheckoutLocation ) {
		s_strDefaultCheckoutLocation = strDefaultCheckoutLocation;
	}

	/**
	 * Adds a checked out document Properties reference to the registry. This contains all the attributes for the document
	 * for use by the server.
	 *
	 * @param properties - the properties object for the document.
	 * @param strFilePath - full local path for the document.
	 * @throws RegKeyException thrown if an invalid registry key is specified or accessed.
	 */
	public static void addCheckedOutEntry(Properties properties, String strFilePath)
	throws RegKeyException
	{
		if (null == properties)
		{
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_PROPERTIES_MANDATORY"));
		}

		ClientRegistry clientRegistry = ClientRegistry.getClientRegistry();
		clientRegistry.addCheckedOutObject(properties, strFilePath, false);

		return;
	}

	/**
	 * Remove a checkout entry from registry. Also removes the local copy of
	 * this file from local working directory if bKeepFile is false.
	 * 
	 * @param strId - The id of the object to remove.
	 * @param bKeepFile - If true, the local copy of this file is retained.
	 *
	 * @throws RegKeyException thrown if an invalid registry key is specified or accessed.
	 */
	public static void removeCheckedOutEntry(String strId, boolean bKeepFile)
	throws RegKeyException
	{
		if ((null == strId) || (0 == strId.length()))
		{
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRID_MANDATORY"));
		}

		ClientRegistry clientRegistry = ClientRegistry.getClientRegistry();
		IRegistry registry = clientRegistry.getRegistry();
		registry.openKey("Common\\WorkingFiles");

		// check if there is an entry in the registry for this document
		if (registry.isSubKey(strId))
		{
			registry.closeKey();

			if (!bKeepFile)
			{
				// remove the file from the working directory
				registry.openKey("Common\\WorkingFiles\\" + strId);
				String strFilePath = registry.getStringValue("FileName");
				registry.closeKey();

				if (strFilePath != null && strFilePath.length() > 0)
				{
					File file = new File(strFilePath);
					// getParent is null for a bare file name, and new File((String) null) throws
					// NullPointerException.
					File dir = new File(file.getParent());
					if (file.exists())
					{
						file.delete();
					}
					// The parent directory is removed only when it is empty and is not a
					// configured checkout directory, so the shared checkout root is never deleted.
					if (dir.exists() && dir.list().length == 0)
					{
						if (!isCheckoutDirectory(dir.getAbsolutePath()))
							dir.delete();
					}
				}
			}
			clientRegistry.removeCheckedOutObject(strId);
		}

		return;
	}

	/**
	 * Returns the local file path of the checked out object.
	 *
	 * @throws RegKeyException thrown if an invalid registry key is specified or accessed.
	 */
	public static String getCheckedOutFileLocation(String strId)
	throws RegKeyException
	{
		return getCheckedOutFileProperty("FileName", strId);
	}

	public static String getCheckedOutFileFormat(String strId)
	throws RegKeyException
	{
		return getCheckedOutFileProperty("Format", strId);
	}

	private static String getCheckedOutFileProperty(String strName, String strId)
	throws RegKeyException
	{
		if ((null == strId) || (0 == strId.length()))
		{
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRID_MANDATORY"));
		}

		ClientRegistry clientRegistry = ClientRegistry.getClientRegistry();
		IRegistry registry = clientRegistry.getRegistry();

		String strValue = null;
		registry.openKey("Common\\WorkingFiles");

		// check if there is an entry in the registry for this document
		if (registry.isSubKey(strId))
		{
			registry.closeKey();
			registry.openKey("Common\\WorkingFiles\\" + strId);

			strValue = registry.getStringValue(strName);
		}

		// The key is closed on both branches, so every open is paired with one close.
		registry.closeKey();

		return strValue;
	}

	/**
	 * Answers the question as to whether the object id referred by the given
	 * object id is checked out by the client. If an exception occurs, false
     * is assumed.
	 *
	 * @return true if the given object id is checked out, false otherwise.
	 */
	public static boolean isObjectCheckedOut(String strObjectId)
	{
        boolean bIsKeyPresent = false;
        try
        {
            ClientRegistry clientRegistry = ClientRegistry.getClientRegistry();
            IRegistry registry = clientRegistry.getRegistry();
            registry.openKey("Common\\WorkingFiles");
            // A null id or a registry failure reads as "not checked out".
            bIsKeyPresent = registry.isSubKey(strObjectId);
            registry.closeKey();
        }
        catch(RegKeyException rke)
        {
            //Ignored. Just return false.
            bIsKeyPresent = false;
        }
        return bIsKeyPresent;
    }


	public static String getRootIdForInlineDescendant(String strObjectId)
	{
		String strRootId = null;
		try
		{
			ClientRegistry clientRegistry = ClientRegistry.getClientRegistry();
            IRegistry registry = clientRegistry.getRegistry();
			registry.openKey("Common\\InlineDescendents");
			if (registry.isSubKey(strObjectId))
			{
				registry.closeKey();
				registry.openKey("Common\\InlineDescendents\\" + strObjectId);
				strRootId = registry.getStringValue("RootID");
				registry.closeKey();
			}
			else
			{
				registry.closeKey();
			}
		}
		catch(RegKeyException rke)
		{
			//Ignored. Just return null.
			strRootId = null;
		}
		return strRootId;
	}

	public static String getFileViewer(String strFilePath)
	{
		String strFileViewer = null;

        strFileViewer = getFileOpener(strFilePath, "open");
		if (strFileViewer == null || strFileViewer.length() == 0)
		{
			Frame frame = new Frame();
			FileDialog fileDialog = new FileDialog(frame, s_lookup.getString("MSG_SELECT_OBJECT_VIEWER"));
			fileDialog.show();

			if (fileDialog.getFile() != null && fileDialog.getFile().length() != 0)
			{
				StringBuffer buf = new StringBuffer(256);
				// The chosen program and the quoted file path form the command line. A '/'
				// separator is used regardless of the platform.
				buf.append(fileDialog.getDirectory()).append('/').append(fileDialog.getFile());
				buf.append(" \"").append(strFilePath).append('"');

				strFileViewer = buf.toString();
			}

			frame.dispose();
		}

		return strFileViewer;
	}

	public static String getFileEditor(String strFilePath)
	{
		String strFileEditor = null;

        // Fall back to the viewer when no "edit" command is registered.
        strFileEditor = getFileOpener(strFilePath, "edit");
		if (strFileEditor == null || strFileEditor.length() == 0)
		{
			strFileEditor = getFileViewer(strFilePath);
		}

		return strFileEditor;
	}

	public static String getFileOpener(String strFilePath, String strShellCommand)
	{
		String strFileOpener = null;

		//Get the shell command from registry depending on the JVM vendor
		if (null == strFilePath || 0 == strFilePath.length())
		{
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRFILEPATH_MANDATORY"));
		}
		// The registry access path depends on the JVM vendor string. Any vendor not containing
		// "microsoft" uses the JNI-based path.
		if( System.getProperty("java.vendor").toLowerCase().indexOf("microsoft") >= 0 )
			strFileOpener = getCommandFromRegistryMicrosoft(strFilePath, strShellCommand);
		else
			strFileOpener = getCommandFromRegistryNetscape(strFilePath, strShellCommand);

		return strFileOpener;
	}

	/**
	 * Returns the checkout directory, or the given default if it is not set.
	 *
	 * @throws RegKeyException thrown if an invalid registry key is specified or accessed.
	 */
	public static String getCheckoutDirectory(String strDefaultDir)
	throws RegKeyException
	{
		String strCheckoutDir = strDefaultDir;

		try
		{
			// Read from the local-machine registry. Any registry failure leaves the given default.
			// A present key whose value is null also leaves the given default.
			String strValue = getStringValueFromClientRegistryLocalMachine("Common", "CheckoutDirectory");
			if (strValue != null)
				strCheckoutDir = strValue;
		}
		catch (RegKeyException rke)
		{
			// ignore RegKeyException and assume the default value
		}

		return strCheckoutDir;
	}

	/**
	 * Returns the checkout directory.
	 *
	 * @throws RegKeyException thrown if an invalid registry key is specified or accessed.
	 */
	public static String getCheckoutDirectory()
	throws RegKeyException
	{
		return getCheckoutDirectory(null);
	}

	public static boolean isCheckoutDirectory(String strDir)
	{
		boolean bResult = false;
		try
		{
			String strDefaultCheckoutDir = getDefaultCheckoutLocation();
			if (strDefaultCheckoutDir != null && strDir != null)
			{
				File dir = new File(strDir);
				File checkoutDir = new File(strDefaultCheckoutDir);
				// File.equals compares abstract paths, so a trailing separator or a case
				// difference can make the same directory compare unequal.
				bResult = dir.equals(checkoutDir);
			}

			if (!bResult)
			{
				// The registry value is checked only when the default location did not match.
				String strCheckoutDir = getCheckoutDirectory();
				if (strCheckoutDir != null  && strDir != null)
				{
					File dir = new File(strDir);
					File checkoutDir = new File(strCheckoutDir);
					bResult = dir.equals(checkoutDir);
				}
			}
		}
		catch (RegKeyException rke)
		{
            //Just return false;
		}

		return bResult;
	}

	/**
	 * Returns the export directory.
	 *
	 * @throws RegKeyException thrown if an invalid registry key is specified or accessed.
	 */
	public static String getExportDirectory()
	throws RegKeyException
	{
		String strExportDir = null;

		try
		{
			strExportDir = getStringValueFromClientRegistryLocalMachine("Common", "ExportDirectory");
		}
		catch (RegKeyException rke)
		{
			// ignore RegKeyException and assume the default value
		}

		return strExportDir;
	}

	/**
	 * Returns the user directory, or the given default if it is not set.
	 *
	 * @throws RegKeyException thrown if an invalid registry key is specified or accessed.
	 */
	public static String getUserDirectory(String strDefaultDir)
	throws RegKeyException
	{
		String strUserDir = strDefaultDir;

		try
		{
			String strValue = getStringValueFromClientRegistryLocalMachine("Common", "UserDirectory");
			if (strValue != null)
				strUserDir = strValue;
		}
		catch (RegKeyException rke)
		{
			// ignore RegKeyException and assume the default value
		}

		return strUserDir;
	}

	/**
	 * Returns the user directory.
	 *
	 * @throws RegKeyException thrown if an invalid registry key is specified or accessed.
	 */
	public static String getUserDirectory()
	throws RegKeyException
	{
		return getUserDirectory(null);
	}

	public static void performHouseKeeping(Date modified)
	throws RegKeyException
	{
		ClientRegistry clientReg = ClientRegistry.getClientRegistry();
		IRegistry reg = clientReg.getRegistry();
		// An explicit date overrides the configured cutoff. Viewed files last modified before it
		// are deleted.
		long viewedFileExpiry = (modified != null ? modified.getTime() : getKeepViewedFilesCutoffDate().getTime());
		String objId;
		Enumeration viewedFileIds = clientReg.enumViewedFileIds();

		while (viewedFileIds.hasMoreElements())
		{
			objId = (String) viewedFileIds.nextElement();
			cleanViewedFile(objId, viewedFileExpiry, clientReg, reg);
		}
		setLastHousekeepingDate();
	}

	/**
	 * Removes a viewed file from both registry and local work area.
	 *
	 * @see	cleanViewedFile(String, long, ClientRegistry, IRegistry)
	 * @param	objId		The objid for which we want to remove a file.
	 *
	 * @exception RegKeyException
	 */
	public static void removeViewedFileAndEntry(String objId)
	throws RegKeyException
	{
		ClientRegistry clientReg = ClientRegistry.getClientRegistry();
		IRegistry reg = clientReg.getRegistry();

		// Long.MAX_VALUE makes every existing file count as older than the cutoff, so the file is
		// always deleted.
		cleanViewedFile(objId, Long.MAX_VALUE, clientReg, reg);
	}

	/**
	 * @param	objId						The object id of the viewed file we're checking / removing
	 * @param	viewedFileExpiry	The modified date before which we can delete viewed files automatically
	 * @param	clientReg					The ClientRegistry instance we're working with.
	 * @param	reg								The IRegistry instance to use for performing registry transactions.
	 *
	 * @returns	true if the entry was removed, false if it was left in place.
	 * @throws RegKeyException
	 */
	private static boolean cleanViewedFile
	(
		String				objId,
		long					viewedFileExpiry,
		ClientRegistry	clientReg,
		IRegistry			reg
	)
	throws RegKeyException
	{
		boolean bRemoved = false;
		String fileName;
		try
		{
			reg.openKey("Common\\ViewFiles\\" + objId);
			fileName = reg.getStringValue("FileName");
		}
		finally
		{
			// The key is closed even if the read fails. The exception still propagates and skips
			// the cleanup below.
			reg.closeKey();
		}

		if (fileName != null && fileName.length() > 0)
		{
			File file = new File(fileName);
			if ((file.exists()) && (file.lastModified() < viewedFileExpiry))
			{
				String strDir = file.getParent();
				ContentXferMgr.deleteFile(file);
				if (strDir != null && strDir.length() > 0)
				{
					File dir = new File(file.getParent());
					if (dir.exists() && dir.isDirectory())
					{
						// Deleting the directory succeeds only when it is empty, so a shared
						// folder with other files stays.
						dir.delete();
					}
				}
			}

			// The registry entry is dropped only once the file is gone. A recent or undeletable
			// file keeps its entry for a later pass.
			if (!file.exists())
			{
				clientReg.removeViewedFileEntry(objId);
				bRemoved = true;
			}
		}
		else
		{
			clientReg.removeViewedFileEntry(objId);
			bRemoved = true;
		}
		return bRemoved;
	}

	private static Date getKeepViewedFilesCutoffDate()
	{
		// The default keeps viewed files for 7 days. A missing key or a non-numeric value falls
		// back to it. A negative value moves the cutoff into the future.
		int agingCutoffInDays = 7;

		try
		{
			String strAgingCutoffInDays = getStringValueFromClientRegistry
			(
				"Common\\HouseKeeping",
				"NumberOfDays"
			);

			if (strAgingCutoffInDays != null && strAgingCutoffInDays.length() > 0)
			{
				agingCutoffInDays = Integer.parseInt(strAgingCutoffInDays);
			}
		}
		catch (RegKeyException rke)
		{
			//if this is the case, use the default value
		}
		catch (NumberFormatException nfe)
		{
			//if this is the case, use the default value
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, agingCutoffInDays * -1);
		return cal.getTime();
	}

	public static String getHousekeepingInterval()
	{
		String housekeepingInterval = null;

		try
		{
			housekeepingInterval = getStringValueFromClientRegistry
            (
				"Common\\HouseKeeping",
				"NumberOfDays"
			);
		}
		catch (RegKeyException rke)
		{
			//	If this registry key is absent, we just return null.
		}

		return housekeepingInterval;
	}

	public static Date getLastHousekeepingDate()
	{
		Date lastHousekeeping = null;

		try
		{
			String strLastHousekeeping = getStringValueFromClientRegistry
            (
				"Common\\HouseKeeping",
				"LastHouseKeeping"
			);
			if (strLastHousekeeping != null && strLastHousekeeping.length() > 0)
			{
				// The stored format is MMDDYYYY, as written by formatDateInUSFormat; for example
				// "03052024" gives 5 March 2024 at midnight. Malformed text is caught as a
				// RuntimeException.
				int month = Integer.parseInt(strLastHousekeeping.substring(0,2));
				int day = Integer.parseInt(strLastHousekeeping.substring(2,4));
				int year = Integer.parseInt(strLastHousekeeping.substring(4));

				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(year, month - 1, day, 0, 0);
				cal.set(Calendar.SECOND, 0);
				lastHousekeeping = cal.getTime();
			}
		}
		catch (RegKeyException rke)
		{
			//	If this registry key is absent, today's date is used below.
		}
		catch (RuntimeException rte)
		{
			//	If this happens, today's date is used below.
		}

		// A missing or unreadable date is replaced by now and written back, so the next
		// housekeeping interval starts today.
		if (lastHousekeeping == null)
		{
			lastHousekeeping = new Date();
			try
			{
				setLastHousekeepingDate();
			}
			catch (RegKeyException rke)
			{
				//	So there's a problem setting the key. We don't really care. Just
				//	march on as if nothing happened.
			}
		}

		return lastHousekeeping;
	}

	private static void setLastHousekeepingDate()
	throws RegKeyException
	{
		IRegistry reg = ClientRegistry.getClientRegistry().getRegistry();
		try
		{
			reg.openKey("Common\\HouseKeeping");
			reg.setStringValue("LastHouseKeeping", formatDateInUSFormat(new Date()));
		}
		finally
		{
			reg.closeKey();
		}
	}

	private static String getStringValueFromClientRegistryLocalMachine(String strSubKey, String strValueName)
	throws RegKeyException
	{
		IRegistry iRegistry = ClientRegistry.getClientRegistryLocalMachine().getRegistry();
			String strVal = null;
		try
		{
			iRegistry.openKeyReadOnly(strSubKey);
			strVal = iRegistry.getStringValue(strValueName);
		}
		finally
		{
			iRegistry.closeKey();
		}
		return strVal;
	}

	private static String getStringValueFromClientRegistry(String strSubKey, String strValueName)
	throws RegKeyException
	{
		IRegistry iRegistry = ClientRegistry.getClientRegistry().getRegistry();
		String strVal = null;
		try
		{
			iRegistry.openKeyReadOnly(strSubKey);
			strVal = iRegistry.getStringValue(strValueName);
		}
		finally
		{
			iRegistry.closeKey();
		}
		return strVal;
	}

	/**
	 * Produces MMDDYYYY with zero-padded month and day, for example 3 March 2024 gives "03032024".
	 * The year is not padded.
	 */
	private static String formatDateInUSFormat(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH)+1;
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int year = calendar.get(Calendar.YEAR);

		StringBuffer outBuf = new StringBuffer();
		if (month < 10)
		{
			outBuf.append('0');
		}
		outBuf.append(Integer.toString(month));
		if (dayOfMonth < 10)
		{
			outBuf.append('0');
		}
		outBuf.append(Integer.toString(dayOfMonth));
		outBuf.append(Integer.toString(year));
		return outBuf.toString();
	}

	public static void addObjectsToRegistry(IContentXferReceiver iReceiver)
	throws RegKeyException
	{
		String strPath = null;
		Properties fileProperties = null;

		//add the checked out objects to the registry
		Enumeration enumFiles = iReceiver.getFilePaths();
		while (enumFiles.hasMoreElements())
		{
			strPath = (String)enumFiles.nextElement();

			fileProperties = new Properties();
			fileProperties.put("DocbaseID", iReceiver.getTransferProperty("DocbaseID"));
			fileProperties.put("DocbaseName", iReceiver.getTransferProperty("DocbaseName"));
			fileProperties.put("DocbrokerName", iReceiver.getTransferProperty("DocbrokerName"));
			fileProperties.put("DomainName", iReceiver.getTransferProperty("DomainName"));
			fileProperties.put("User", iReceiver.getTransferProperty("User"));
			fileProperties.put("UserName", iReceiver.getTransferProperty("UserName"));

			fileProperties.put("ObjID", iReceiver.getFileProperty("ObjID", strPath));
			fileProperties.put("MasterObjectId", iReceiver.getFileProperty("MasterObjectId", strPath));
			fileProperties.put("ObjName", iReceiver.getFileProperty("ObjName", strPath));
			fileProperties.put("Title", iReceiver.getFileProperty("Title", strPath));
			fileProperties.put("Type", iReceiver.getFileProperty("Type", strPath));
			fileProperties.put("Version", iReceiver.getFileProperty("Version", strPath));
			fileProperties.put("FolderPath", iReceiver.getFileProperty("FolderPath", strPath));
			fileProperties.put("Format", iReceiver.getFileProperty("Format", strPath));
			fileProperties.put("FormatDescription", iReceiver.getFileProperty("FormatDescription", strPath));

			File file = iReceiver.getFile(strPath);
			// Every path given by the receiver is recorded as checked out, using the transfer-wide
			// connection values and the per-file attributes.
			addCheckedOutEntry(fileProperties, file.getAbsolutePath());
		}
	}

	public static void loadFileMappings
    (
		RegistryCache	regCache,
		Hashtable		hashMappings
    )
	throws RegKeyException
	{
		ClientRegistry clientRegistry = ClientRegistry.getClientRegistry();

		Hashtable addedIds = new Hashtable();
		String strObjectId = null;
		Properties properties = null;
		String strFilePath = null;

		// Sources are checked in priority order: working, then local, then viewed files. addedIds
		// makes sure an id is mapped only from its first source.
		Enumeration ids = regCache.keysForPath("Common\\WorkingFiles");
		while (ids.hasMoreElements())
		{
			strObjectId = (String)ids.nextElement();
			properties = clientRegistry.getCheckedOutObjectProperties(strObjectId);

			strFilePath = (String)properties.get("FileName");
			addedIds.put(strObjectId, strObjectId);
			// The map is keyed by file path, so two ids with the same path leave the last one
			// processed. A null FileName throws NullPointerException from Hashtable.put.
			hashMappings.put(strFilePath, strObjectId);
		}

		ids = regCache.keysForPath("Common\\LocalFiles");
		while (ids.hasMoreElements())
		{
			strObjectId = (String)ids.nextElement();
			if (!addedIds.containsKey(strObjectId))
			{
				properties = clientRegistry.getLocalFileProperties(strObjectId);

				strFilePath = (String)properties.get("FileName");
				addedIds.put(strObjectId, strObjectId);
				hashMappings.put(strFilePath, strObjectId);
			}
		}

		ids = regCache.keysForPath("Common\\ViewFiles");
		while (ids.hasMoreElements())
		{
			strObjectId = (String)ids.nextElement();
			if (!addedIds.containsKey(strObjectId))
			{
				properties = clientRegistry.getViewedFileProperties(strObjectId);

				strFilePath = (String)properties.get("FileName");
				addedIds.put(strObjectId, strObjectId);
				hashMappings.put(strFilePath, strObjectId);
			}
		}
	}

	public static void processRegistryXML(String strFilePath, IContentXferReceiver iReceiver)
	{
		if ((null == strFilePath) || (0 == strFilePath.length()))
		{
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRFILEPATH_MANDATORY"));
		}

		if (null == iReceiver)
		{
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_IRECEIVER_MANDATORY"));
		}

		File xmlFile = null;
		FileInputStream fis = null;
		try
		{
			DOMParser xmlParser = new DOMParser();
			xmlFile = new File( strFilePath );
			fis = new FileInputStream( xmlFile );
			InputSource xmlSource = new InputSource( fis );

			xmlParser.parse( xmlSource );

			Document document =  xmlParser.getDocument();
			Element rootElement = document.getDocumentElement();

			// Only the first element of each section is processed. Checked-out items are handled
			// before inline descendants and viewed items.
			NodeList nodes = rootElement.getElementsByTagName( REG_XML_CHECKEDOUT_ELEMENT );
			if (nodes.getLength() > 0)
			{
				Element checkedOutElement = (Element) nodes.item( 0 );
				processCheckedOutXML(checkedOutElement, iReceiver);
			}

			nodes = rootElement.getElementsByTagName( REG_XML_INLINEDESCENDANT_ELEMENT );
			if (nodes.getLength() > 0)
			{
				Element inlineDescendantsElement = (Element) nodes.item( 0 );
				processInlineDescendantsXML(inlineDescendantsElement);
			}

			nodes = rootElement.getElementsByTagName( REG_XML_VIEWFILES_ELEMENT );
			if (nodes.getLength() > 0)
			{
				Element viewedItemsElement = (Element) nodes.item( 0 );
				processViewedItemsXML(viewedItemsElement, iReceiver);
			}
		}
		catch( Exception e )
		{
			// Any failure, including registry errors from the section handlers, is wrapped in a
			// ContentXferException. Sections already applied to the registry are not rolled back.
			throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_FAILED_PROCESS_REGISTRY_XML") + "\n" + e.toString(), e);
		}
		finally
		{
			if (null != fis)
			{
				try { fis.close(); } catch (IOException ignored) {}
			}
		}

		return;
	}

	public static File createRegistryDataXML(String strPath, RegistryCache regCache, Hashtable objIds)
	{
		if ((null == strPath) || (0 == strPath.length()))
		{
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRPATH_MANDATORY"));
		}

		if (null == regCache)
		{
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_HASHREGISTRY_MANDATORY"));
		}

		if (null == objIds)
		{
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_VECIDS_MANDATORY"));
		}

		// The file name is fixed, and an existing file of that name in strPath is overwritten.
		File file = new File( strPath, "ClientRegsitryData.xml");
		Writer writer = null;
		try
		{
			writer = new BufferedWriter
            (
			    new OutputStreamWriter(new FileOutputStream(file), "UTF8")
            );

			StringBuffer checkOutBuffer = new StringBuffer();
			StringBuffer viewedBuffer = new StringBuffer();
			StringBuffer localBuffer = new StringBuffer();
			StringBuffer inlineBuffer = new StringBuffer();

			Enumeration ids = objIds.keys();
			while (ids.hasMoreElements())
			{
				String strId = (String)ids.nextElement();
				// Each id goes into at most one of the checked-out, local or viewed lists, with
				// checked-out taking priority, then local. Inline descendant data is added
				// independently.
				Properties properties = regCache.getKeyValues("Common\\WorkingFiles", strId);
				if (null != properties)
				{
					// addPropertiesAsXML removes ObjID from the Properties it is given, so the
					// cache's Properties object may be modified.
					addPropertiesAsXML(properties, checkOutBuffer, strId);
				}
				else
				{
					properties = regCache.getKeyValues("Common\\LocalFiles", strId);
					if (null != properties)
					{
						addPropertiesAsXML(properties, localBuffer, strId);
					}
					else
					{
						properties = regCache.getKeyValues("Common\\ViewFiles", strId);
						if (null != properties)
						{
							addPropertiesAsXML(properties, viewedBuffer, strId);
						}
					}
				}
				//InlineDescendants could co-exist with any of Checkout, viewfiles and localfiles Items
				properties = regCache.getKeyValues("Common\\InlineDescendents", strId);
				if (null != properties)
				{
					addInlineDescendantAsXML(properties, inlineBuffer, strId);
				}
			}

			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.write(NEW_LINE);
			writer.write("<instruction>");
			writer.write(NEW_LINE);

			//Save content of checkoutBuffer.
			if (checkOutBuffer.length() > 0)
			{
				writer.write( "<checkedoutitems>" );
				writer.write( NEW_LINE );
				writer.write( checkOutBuffer.toString() );
				writer.write( "</checkedoutitems>" );
				writer.write( NEW_LINE );
			}

			//Save content of viewedFilesBuffer.
			if (viewedBuffer.length() > 0)
			{
				writer.write( "<vieweditems>" );
				writer.write( NEW_LINE );
				writer.write( viewedBuffer.toString() );
				writer.write( "</vieweditems>" );
				writer.write( NEW_LINE );
			}

			//Save content of localBuffer.
			if (localBuffer.length() > 0)
			{
				writer.write( "<localfiles>" );
				writer.write( NEW_LINE );
				writer.write( localBuffer.toString() );
				writer.write( "</localfiles>" );
				writer.write( NEW_LINE );
			}

			//Save content of inlineBuffer.
			if (inlineBuffer.length() > 0)
			{
				writer.write( "<inlinedescendent>" );
				writer.write( NEW_LINE );
				writer.write( inlineBuffer.toString() );
				writer.write( "</inlinedescendent>" );
				writer.write( NEW_LINE );
			}

			writer.write("</instruction>");
			writer.flush();
		}
		catch (IOException ioe)
		{
			throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_FAILED_CREATE_REG_DATA") + "\n" + ioe.toString(), ioe);
		}
		finally
		{
			if (null != writer)
			{
				try { writer.close(); } catch (IOException ignored) {}
			}
		}

		return file;
	}

	private static String getCommandFromRegistryNetscape(String strFilePath, String strShellCommand)
	{
		String strFileViewer = null;
		String strFileExtension = parseExtension(strFilePath);
		if (strFileExtension != null && strFileExtension.length() > 0)
		{
			//Check user dependent registry.
			try
			{
				// The current-user hive is checked first, and then the machine-wide hive only when
				// nothing was found. A RegKeyException in either step is swallowed so that the
				// next source can be tried.
				RegKey regKeyRoot = new RegKey
				(
					-2147483647,
					"Software",
					131097
				);
				IRegistryWin32 reg = new RegistryWin32JNI(regKeyRoot);
				// The native registry instance is obtained before expandString is called. An
				// exception other than RegKeyException is not caught on this path, unlike the
				// Microsoft path.
				RegistryWin32Native.getInstance();
				strFileViewer = getCommandFromRegistry(reg, strFilePath, strFileExtension, strShellCommand);
				if (strFileViewer != null && strFileViewer.length() != 0)
				{
					// Environment references in the registered command are expanded before the
					// command is returned.
					strFileViewer = RegistryWin32Native.expandString(strFileViewer);
				}
				regKeyRoot.close();
			}
			catch (RegKeyException ignored)
			{
			}

			//Check user independent registry.
			if (strFileViewer == null || strFileViewer.length() == 0)
			{
				try
				{
					RegKey regKeyRoot = new RegKey
					(
						-2147483646,
						"Software",
						131097
					);
					IRegistryWin32 reg = new RegistryWin32JNI(regKeyRoot);
					RegistryWin32Native.getInstance();
					strFileViewer = getCommandFromRegistry(reg, strFilePath, strFileExtension, strShellCommand);
					if (strFileViewer != null && strFileViewer.length() != 0)
					{
						strFileViewer = RegistryWin32Native.expandString(strFileViewer);
					}
					regKeyRoot.close();
				}
				catch (RegKeyException ignored)
				{
				}
			}
		}
		return strFileViewer;
	}

	private static String getCommandFromRegistryMicrosoft(String strFilePath, String strShellCommand)
	{
		String strFileViewer = null;
		String strFileExtension = parseExtension(strFilePath);
		if (strFileExtension != null && strFileExtension.length() > 0)
		{
			//Check current user dependent registry.
			try
			{
				// Current user first, then machine-wide. All exceptions are swallowed so that a
				// failure in one hive lets the next one be tried.
				IRegistryWin32 reg = new RegistryWin32(3, "Software");
				strFileViewer = getCommandFromRegistry(reg, strFilePath, strFileExtension, strShellCommand);
				if (strFileViewer != null && strFileViewer.length() != 0)
				{
					strFileViewer = reg.expandString(strFileViewer);
				}
			}
			catch (RegKeyException ignored)
			{
			}
			catch (Exception ignored)
			{
			}

			//Check user independent registry.
			if (strFileViewer == null || strFileViewer.length() == 0)
			{
				try
				{
					IRegistryWin32 reg = new RegistryWin32(2, "Software");
					strFileViewer = getCommandFromRegistry(reg, strFilePath, strFileExtension, strShellCommand);
					if (strFileViewer != null && strFileViewer.length() != 0)
					{
						strFileViewer = reg.expandString(strFileViewer);
					}
				}
				catch (RegKeyException ignored)
				{
				}
				catch (Exception ignored)
				{
				}
			}
		}
		return strFileViewer;
	}

	private static String getCommandFromRegistry(IRegistryWin32 reg, String strFilePath, String strFileExtension, String strShellCommand)
	throws RegKeyException
	{
		String strKey = "Classes\\" + strFileExtension;
		// The default value of the extension key names the file class; the shell command is then
		// read from Classes\<class>\shell\<verb>\command. A missing key at either step throws
		// RegKeyException.
		reg.openKeyReadOnly(strKey);
		String strVal = reg.getStringValue("");
		reg.closeKey();
		// If the extension key has no default value, strVal is null and the path contains the text
		// "null", so the second open is expected to fail.
		strKey = "Classes\\" + strVal + "\\" + "shell" + "\\" + strShellCommand + "\\" + "command";
		reg.openKeyReadOnly(strKey);
		String strFileViewer = reg.getStringValue("");
		reg.closeKey();

		//Filter out unexpected shell commands.
		if (strFileViewer != null && strFileViewer.length() != 0 &&
			strFileViewer.toLowerCase().indexOf(BAD_EXE_ARG_1.toLowerCase()) == -1 &&
			strFileViewer.toLowerCase().indexOf(BAD_EXE_ARG_2.toLowerCase()) == -1 &&
			strFileViewer.toLowerCase().indexOf(BAD_EXE_ARG_3) == -1)
		{
			StringBuffer buf = new StringBuffer(256);

			boolean bFileIncluded =
				false;
			if (bFileIncluded == false)
			{
				// The placeholder forms are tried in order: quoted "%1", bare %1, quoted "%L",
				// bare %L. Only the first match is substituted; for example, open.exe "%1" with
				// C:\a b.doc becomes open.exe "C:\a b.doc".
				int nIdx =
					strFileViewer.indexOf("\"%1\"");
				if (nIdx != -1)
				{
					buf.append(strFileViewer.substring(0, nIdx)).append('"').append(strFilePath).append('"');
					buf.append(strFileViewer.substring(nIdx + 4));
					bFileIncluded = true;
				}
			}
			if (bFileIncluded == false)
			{
				int nIdx =
					strFileViewer.indexOf("%1");
				if (nIdx != -1)
				{
					buf.append(strFileViewer.substring(0, nIdx)).append(strFilePath);
					buf.append(strFileViewer.substring(nIdx + 2));
					bFileIncluded = true;
				}
			}
			if (bFileIncluded == false)
			{
				// The %L forms are matched case-insensitively on the lowered string, but the index
				// is used on the original string; this works because lowering does not change the
				// length of these command strings.
				int nIdx =
					strFileViewer.toLowerCase().indexOf("\"%l\"");
				if (nIdx != -1)
				{
					buf.append(strFileViewer.substring(0, nIdx)).append('"').append(strFilePath).append('"');
					buf.append(strFileViewer.substring(nIdx + 4));
					bFileIncluded = true;
				}
			}
			if (bFileIncluded == false)
			{
				int nIdx =
					strFileViewer.toLowerCase().indexOf("%l");
				if (nIdx != -1)
				{
					buf.append(strFileViewer.substring(0, nIdx)).append(strFilePath);
					buf.append(strFileViewer.substring(nIdx + 2));
					bFileIncluded = true;
				}
			}
			// With no placeholder at all, the quoted file path is appended after a space so that
			// the path is always passed to the command.
			if (bFileIncluded == false)
			{
				//Just append the string with quotes around filepath.
				buf.append(strFileViewer).append(" \"").append(strFilePath).append('"');
			}

			strFileViewer = buf.toString();
		}
		else
		{
			// If the extension has no usable command, the lookup is retried once with .htm. The
			// .htm check stops the recursion, and a RegKeyException from the retry goes up to the
			// caller.
			if (!strFileExtension.equals(".htm"))
			{
				//Fall back to the command registered for .htm files
				strFileViewer=getCommandFromRegistry(reg, strFilePath, ".htm", strShellCommand);
			}
		}
		return strFileViewer;
	}

	private static String parseExtension(String strFilePath)
	{
		String fileName = null;
		String strFileExtension = null;
		// Only the last path segment is searched for a dot, so a dot in a directory name is never
		// taken as the extension. The separator depends on the OS, so on Windows a path that uses
		// '/' is scanned whole. The extension keeps its dot, for example ".doc"; a name without a
		// dot gives null.
		if (System.getProperty("os.name").toLowerCase().lastIndexOf("windows") >= 0)
		{
			fileName = strFilePath.substring(strFilePath.lastIndexOf("\\") + 1);
		}
		else
		{
			fileName = strFilePath.substring(strFilePath.lastIndexOf("/") + 1);
		}
		if (fileName != null && fileName.length() > 0)
		{
			if (fileName.lastIndexOf(".") != -1)
			{
				strFileExtension = fileName.substring(fileName.lastIndexOf("."));
			}
		}
		return strFileExtension;
	}

	private static void addPropertiesAsXML(Properties properties, StringBuffer strBuffer, String strId)
	{
		strBuffer.append( OPEN_START_TAG ).append( REG_XML_ATTRIBUTES_ELEMENT ).append( CLOSE_TAG );
		strBuffer.append( NEW_LINE );
		addPropertyAsXML("ObjID", strId, strBuffer);
		// ObjID is removed so that it is not written twice; the id passed in is written first
		// instead.
		properties.remove("ObjID");
		Enumeration enumPropNames = properties.propertyNames();
		String strPropName = null;
		while (enumPropNames.hasMoreElements())
		{
			strPropName = (String)enumPropNames.nextElement();
			addPropertyAsXML(strPropName, properties.getProperty(strPropName), strBuffer);
		}
		strBuffer.append( OPEN_END_TAG ).append( REG_XML_ATTRIBUTES_ELEMENT ).append( CLOSE_TAG );
		strBuffer.append( NEW_LINE );
	}

	private static void addInlineDescendantAsXML(Properties properties, StringBuffer strBuffer, String strId)
	{
		strBuffer.append( OPEN_START_TAG ).append( REG_XML_ITEM_ELEMENT ).append( CLOSE_TAG );
		strBuffer.append( NEW_LINE );
		//Add ObjectId TAG
		strBuffer.append(OPEN_START_TAG).append(REG_XML_OBJECTID_ELEMENT).append(CLOSE_TAG);
		strBuffer.append(SafeXMLString.encode(strId));
		strBuffer.append(OPEN_END_TAG).append(REG_XML_OBJECTID_ELEMENT).append(CLOSE_TAG);
		//Add RootId TAG
		String strRootId = properties.getProperty("RootID");
		strBuffer.append(OPEN_START_TAG).append(REG_XML_ROOTID_ELEMENT).append(CLOSE_TAG);
		strBuffer.append(SafeXMLString.encode(strRootId));
		strBuffer.append(OPEN_END_TAG).append(REG_XML_ROOTID_ELEMENT).append(CLOSE_TAG);
		strBuffer.append(OPEN_END_TAG).append(REG_XML_ITEM_ELEMENT).append(CLOSE_TAG);
		strBuffer.append(NEW_LINE);
	}

	private static void addPropertyAsXML(String strName, String strValue, StringBuffer strBuffer)
	{
		strBuffer.append( OPEN_START_TAG ).append( REG_XML_ATTRIBUTE_ELEMENT ).append( CLOSE_TAG );
		strBuffer.append( OPEN_START_TAG ).append( REG_XML_NAME_ELEMENT ).append( CLOSE_TAG );
		// Property names are written without XML encoding, unlike the values.
		strBuffer.append( strName );
		strBuffer.append( OPEN_END_TAG ).append( REG_XML_NAME_ELEMENT ).append( CLOSE_TAG );
		strBuffer.append( OPEN_START_TAG ).append( REG_XML_VALUE_ELEMENT ).append( CLOSE_TAG );
		strBuffer.append(SafeXMLString.encode(strValue));
		strBuffer.append( OPEN_END_TAG ).append( REG_XML_VALUE_ELEMENT ).append( CLOSE_TAG );
		strBuffer.append( OPEN_END_TAG ).append( REG_XML_ATTRIBUTE_ELEMENT ).append( CLOSE_TAG );
		strBuffer.append( NEW_LINE );
	}

	private static void processCheckedOutXML(Element element, IContentXferReceiver iReceiver)
	throws RegKeyException
	{
        Hashtable hashRetainedLockIds = new Hashtable();

		NodeList nodes = element.getElementsByTagName( REG_XML_ADD_ELEMENT );
		if (nodes.getLength() > 0)
		{
			Hashtable alreadyViewedFiles = getViewedFilesLookup();

			Node addNode = nodes.item(0);
			NodeList attributesList = addNode.getChildNodes();
			for (int n = 0; n < attributesList.getLength(); n++)
			{
				Node attributesNode = attributesList.item(n);
				// node type 1 is an element node
				if (attributesNode.getNodeType() == 1)
				{
                    Properties properties = new Properties();
                    readAttributeNodes(attributesNode, properties);

                    //If the transfer maps the new object id to an old one, reuse the
                    //checked out file location of the old object; otherwise resolve
                    //the file path on the client.
					String strNewObjectId = properties.getProperty("ObjID");
                    String strOldObjectId = iReceiver.getTransferProperty(strNewObjectId);
                    String strCheckedOutFilePath;
                    // A mapping from the new id to an old id means the old checked-out file
                    // location is reused. The old id is also recorded so that the later <remove>
                    // of it keeps the local file.
                    if (null != strOldObjectId && strOldObjectId.length() > 0)
				{
                        //User has RETAINED AND LOCK...
                        hashRetainedLockIds.put(strOldObjectId, strOldObjectId);
                        // If the old id has no checked-out entry this is null, and the new entry
                        // is added with a null path.
                        strCheckedOutFilePath = getCheckedOutFileLocation(strOldObjectId);
                    }
                    else
                    {
                        strCheckedOutFilePath = getFilePathOnClient(properties, iReceiver);
                    }

                    //Viewed file entries for objects that are now checked out are removed.
                    if (alreadyViewedFiles.contains(strNewObjectId))
				{
                        removeViewedFileAndEntry(strNewObjectId);
                    }

                    //Finally, create the entry.
                    addCheckedOutEntry(properties, strCheckedOutFilePath);
				}
			}
		}

		//
		// Handle <remove> elements
		//
		nodes = element.getElementsByTagName( REG_XML_REMOVE_ELEMENT );
		if (nodes.getLength() > 0)
		{
			Node removeNode =  nodes.item(0);
			Node objectIdNode = null;
			String strObjectId = null;
			boolean bKeepLocalFile = false;

            //First create lookup for special case objids whose files must be kept
            //on client even when the registry entry is removed.
            Hashtable hashKeepLocalFileIds = new Hashtable();
            Enumeration enumIds = iReceiver.getRepeatingTransferProperty("keepLocalFile");
            while (enumIds.hasMoreElements())
            {
                strObjectId = (String)enumIds.nextElement();
                hashKeepLocalFileIds.put(strObjectId, strObjectId);
            }

			NodeList objectIdList = removeNode.getChildNodes();
			for (int n = 0; n < objectIdList.getLength(); n++)
			{
				objectIdNode = objectIdList.item(n);
				// Only element children that have text are processed. The first child's value is
				// taken as the object id.
				if ((objectIdNode.getNodeType() == 1 && objectIdNode.hasChildNodes()))
				{
					strObjectId = objectIdNode.getFirstChild().getNodeValue();
                    bKeepLocalFile = false;
                    // Files are kept if the server listed them under keepLocalFile or if they were
                    // re-checked out under a new id in the <add> pass above. So <add> must be
                    // processed before <remove>.
                    if (hashKeepLocalFileIds.containsKey(strObjectId) ||
                        hashRetainedLockIds.containsKey(strObjectId))
                    {
                        bKeepLocalFile = true;
                    }
					removeCheckedOutEntry(strObjectId, bKeepLocalFile);
				}
			}
		}

		return;
	}

	private static void processInlineDescendantsXML(Element element)
	throws RegKeyException
	{
		ClientRegistry clientRegistry = ClientRegistry.getClientRegistry();

		// Handle <add> elements
		//
		NodeList nodes = element.getElementsByTagName( REG_XML_ADD_ELEMENT );
		if (nodes.getLength() > 0)
		{
			Node addNode = nodes.item(0);
			NodeList itemList = addNode.getChildNodes();
			for (int n = 0; n < itemList.getLength(); n++)
			{
				Node itemNode = itemList.item(n);
				if (itemNode.getNodeType() == 1)
				{
					NodeList objectRootIdList = itemNode.getChildNodes();
					// Children are read by position: index 1 is taken as the object id element and
					// index 3 as the root id element, which assumes whitespace text nodes sit at
					// indexes 0, 2 and 4. Formatting the item without that whitespace shifts the
					// positions and breaks this lookup.
					Node objectIdNode = objectRootIdList.item(1);
					Node rootIdNode = objectRootIdList.item(3);
					String strObjectId = objectIdNode.getFirstChild().getNodeValue();
					String strRootId = rootIdNode.getFirstChild().getNodeValue();
					clientRegistry.addInlineDescendantEntry(strObjectId, strRootId);
				}
			}
		}

		//
		// Handle <remove> elements
		//
		nodes = element.getElementsByTagName( REG_XML_REMOVE_ELEMENT );
		if (nodes.getLength() > 0)
		{
			Node removeNode =  nodes.item(0);
			Node objectIdNode = null;
			String strObjectId = null;

			NodeList objectIdList = removeNode.getChildNodes();
			for (int n = 0; n < objectIdList.getLength(); n++)
			{
				objectIdNode = objectIdList.item(n);
				if ((objectIdNode.getNodeType() == 1 && objectIdNode.hasChildNodes()))
				{
					strObjectId = objectIdNode.getFirstChild().getNodeValue();
					// Removing an id that has no entry is skipped, not treated as an error.
					if (clientRegistry.inlineDescendantEntryExists(strObjectId))
					{
						clientRegistry.removeInlineDescendantEntry(strObjectId);
					}
				}
			}
		}

		return;
	}

	private static void processViewedItemsXML(Element element, IContentXferReceiver iReceiver)
	throws RegKeyException
	{
		ClientRegistry clientRegistry = ClientRegistry.getClientRegistry();

		// Handle <add> elements
		//
		//Build a lookup of already viewed file OBJIDs. If an entry to be added
		//has been viewed already, its registry entry and file are removed first.
		NodeList nodes = element.getElementsByTagName(REG_XML_ADD_ELEMENT);
		String objId;
		Hashtable alreadyViewedFiles = getViewedFilesLookup();

		if (nodes.getLength() > 0)
		{
			Node addNode = nodes.item(0);
			NodeList attributesList = addNode.getChildNodes();

			for (int n = 0; n < attributesList.getLength(); n++)
			{
				Node attributesNode = attributesList.item(n);
				if (attributesNode.getNodeType() == 1)
				{
					Properties properties = new Properties();
					readAttributeNodes(attributesNode, properties);
					objId = properties.getProperty("ObjID");

					//Remove registry entry/localfile for any object corresponding to this
					//objid that was there already
					if (alreadyViewedFiles.contains(objId))
					{
						removeViewedFileAndEntry(objId);
					}

					//Now, create a registry entry for the file.
					//If there is no file name, the filePath will be "".
					String filePath = getFilePathOnClient(properties, iReceiver);
					clientRegistry.addViewedFilesEntry(properties, filePath);
					//Make the file read-only if it exists.
					File f = new File(filePath);
					if (f.exists())
					{
						// Viewed copies are made read-only to discourage editing a file that is
						// not checked out.
						ContentXferMgr.setReadOnly(f);
					}
				}
			}
		}

		return;
	}

	private static Hashtable getViewedFilesLookup()
	throws RegKeyException
	{
		ClientRegistry clientRegistry = ClientRegistry.getClientRegistry();

		Hashtable alreadyViewedFiles = new Hashtable();
		Enumeration ids = clientRegistry.enumViewedFileIds();
		while (ids.hasMoreElements())
		{
			String strObjectId = (String)ids.nextElement();
			alreadyViewedFiles.put(strObjectId, strObjectId);
		}
		return alreadyViewedFiles;
	}

	private static void readAttributeNodes(Node attributesNode, Properties properties)
	{
		String strValue = "";

		NodeList attributeList = attributesNode.getChildNodes();
		for (int i = 0; i < attributeList.getLength(); i++)
		{
			Node attributeNode = attributeList.item(i);
			if (attributeNode.getNodeType() == 1)
			{
				NodeList nameValueList = attributeNode.getChildNodes();
				// Name and value are read by position (indexes 1 and 3), which assumes whitespace
				// text nodes between the child elements, as the indented output of the writer
				// produces. An attribute element without that whitespace makes these lookups
				// return the wrong node or null.
				Node nameNode = nameValueList.item(1);
				Node valueNode = nameValueList.item(3);

				if (nameNode.hasChildNodes())
				{
					String strName = nameNode.getFirstChild().getNodeValue();
					if (strName != null && strName.length() > 0)
					{
						if (valueNode.hasChildNodes())
						{
							strValue = valueNode.getFirstChild().getNodeValue();
						}
						else
						{
							strValue = "";
						}
						properties.put(strName, strValue);
					}
				}
			}
		}
	}

	private static String getFilePathOnClient(Properties properties, IContentXferReceiver iReceiver)
	{
		//Strip the path info from the FileName property and retain just the file name,
		//then resolve it against the receiver's content location. Both '/' and '\' are
		//treated as separators as well, and "." or ".." are not accepted as file names.
		String strClientFilePath = "";
		String strFilePath = properties.getProperty("FileName");
		if (strFilePath != null && strFilePath.length() > 0)
		{
			String strFileSeparator = iReceiver.getTransferProperty("fileSeparator");
			// If the receiver gives no fileSeparator, lastIndexOf(null) throws
			// NullPointerException.
			int nLastIndex = strFilePath.lastIndexOf(strFileSeparator);
			String strFileName;
			if (nLastIndex == -1)
				strFileName = strFilePath;
			else
				strFileName = strFilePath.substring(nLastIndex+1,strFilePath.length());
			// A second pass strips both '/' and '\' in case the server separator differs from the
			// one in the name. The later check rejects "." and "..", so the result always stays
			// inside the content location.
			nLastIndex = Math.max(strFileName.lastIndexOf('/'), strFileName.lastIndexOf('\\'));
			if (nLastIndex != -1)
				strFileName = strFileName.substring(nLastIndex+1);
			if (!strFileName.equals(".") && !strFileName.equals(".."))
			{
				// The content location is concatenated directly with the name, so it must already
				// end in a separator. When the name is missing or rejected the result is "", not
				// null.
				File file = new File(iReceiver.getContentLocation() + strFileName);
				strClientFilePath = file.getAbsolutePath();
			}
		}
		return strClientFilePath;
	}

	private static NLSContentXfer s_lookup = new NLSContentXfer();
	private static final String BAD_EXE_ARG_1 = "/Embedding";
    private static final String BAD_EXE_ARG_2 = "/Automation";
    private static final String BAD_EXE_ARG_3 = "rundll32";
	private static final String REG_XML_DECLARATION= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String REG_XML_INSTRUCTION_ELEMENT = "instruction";
	private static final String REG_XML_CHECKEDOUT_ELEMENT = "checkedoutitems";
	private static final String REG_XML_VIEWFILES_ELEMENT = "vieweditems";
	private static final String REG_XML_LOCALFILES_ELEMENT = "localfiles";
	private static final String REG_XML_INLINEDESCENDANT_ELEMENT = "inlinedescendent";
	private static final String REG_XML_REMOVEFILES_ELEMENT = "removelocalfiles";
	private static final String REG_XML_ADD_ELEMENT = "add";
	private static final String REG_XML_REMOVE_ELEMENT = "remove";
	private static final String REG_XML_ATTRIBUTES_ELEMENT = "attributes";
	private static final String REG_XML_ATTRIBUTE_ELEMENT = "attribute";
	private static final String REG_XML_NAME_ELEMENT = "name";
	private static final String REG_XML_VALUE_ELEMENT = "value";
	private static final String REG_XML_OBJECTID_ELEMENT = "objectid";
	private static final String REG_XML_ITEM_ELEMENT = "item";
	private static final String REG_XML_ROOTID_ELEMENT = "rootid";
	private static final String REG_XML_FILEPATH_ELEMENT = "filepath";
	private static final String OPEN_START_TAG = "<";
	private static final String OPEN_END_TAG = "</";
	private static final String CLOSE_TAG = ">";
	private static final String NEW_LINE = System.getProperty("line.separator");
	private static String s_strDefaultCheckoutLocation = null;
}
