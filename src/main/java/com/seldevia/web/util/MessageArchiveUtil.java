/*
 * Reads the application.messageArchive-support configuration for message archiving, and offers
 * string helpers for file paths and mail route addresses. The settings it reads are the enabled
 * flag, the accepted file extensions, the attachment object type, and the store-as-archive and
 * skip-duplicate flags. The path helpers chain together: getFilenameFromPath cuts out the last
 * path segment, extractExtension takes that segment's lowercase extension, and the extension and
 * format checks build on it. buildAddressString turns each route's address into display text
 * through parseRoute and findNextQuote. Only the enabled flag is cached; every other setting is
 * looked up again on each call.
 */
package com.seldevia.web.util;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.message.IRouteData;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FormatService;

import java.util.Iterator;

public class MessageArchiveUtil {

	private static final String MESSAGEARCHIVE_CONFIG_ROOT = "application.messageArchive-support";
	private static final String SUPPORTED_FILE_TYPE_CONFIG_ROOT = MESSAGEARCHIVE_CONFIG_ROOT + ".supported-file-format";
	private static final String ENABLED_CONFIG_ROOT = MESSAGEARCHIVE_CONFIG_ROOT + ".enabled";
	private static final String FILE_TYPE_ELE_NAME = "file-format";
	
	private static final String DEFAULT_ATTACHMENT_OBJECT_TYPE_ELE_NAME = "application.messageArchive-support.default-attachment-object-type";
	
	private static final String STORE_AS_ARCHIVE_ELE_NAME = "application.messageArchive-support.store-emf-object-as-archive";
	
	private static final String MESSAGEARCHIVE_FILE_EXT = "emcmf";
	
	private static final String DEFAULT_ATTACHMENT_OBJECT_TYPE = "dm_document";
	private static final String DEFAULT_BASE_OBJECT_TYPE = "dm_message_archive";
	
	private static final boolean DEFAULT_MESSAGEARCHIVE_STORE_AS_ARCHIVE = false;
	
	private static final String SKIP_DUPLICATE_MESSAGE_ELE_NAME = "application.messageArchive-support.skip-duplicate-messages";
	private static final boolean DEFAULT_SKIP_DUPLICATE_MESSAGE = true;
	
	/**
	 * Cached enabled flag; it stays null until the first isMessageArchiveSupportEnabled call, and
	 * later configuration changes are not seen after that.
	 */
	private static Boolean s_messageArchiveSupportEnabled = null; 
	
	public static boolean isMessageArchiveSupportEnabled()
	{
		// A missing element, or one with no boolean reading, leaves the flag false, and that false
		// result is cached as well.
		if(s_messageArchiveSupportEnabled == null){
			Boolean enabled = Boolean.FALSE; 
			IConfigElement config = ConfigService.getConfigLookup().lookupElement(ENABLED_CONFIG_ROOT,
																				  Context.getApplicationContext());
			if (config != null)
			{
				if(config.getValueAsBoolean() != null){
					enabled = config.getValueAsBoolean();
				}
			}
			s_messageArchiveSupportEnabled = enabled;
		}
		return s_messageArchiveSupportEnabled.booleanValue();
	}
	
	public static String getBaseObjectType(){
		return DEFAULT_BASE_OBJECT_TYPE;
	}
	
	/**
	 * Gives true only when the path's extension equals, ignoring case, the value of one
	 * file-format child under supported-file-format. A null or empty path, a missing config
	 * element or no matching child gives false. For example, "C:\mail\note.MSG" yields "msg",
	 * which is accepted if some file-format child holds "msg".
	 */
	public static boolean isSupportedMessageFile(String filePath)
	{
		boolean result = false;
		
		if (filePath != null && filePath.length() > 0) {
			String ext = extractExtension(filePath);
			if(ext != null)
			{
				IConfigElement config = ConfigService.getConfigLookup().lookupElement(SUPPORTED_FILE_TYPE_CONFIG_ROOT,
																							Context.getApplicationContext());
				
				Iterator it = config != null ? config.getChildElements(FILE_TYPE_ELE_NAME) : null;
				while(it != null && it.hasNext())
				{
					ConfigElement item = (ConfigElement) it.next();
					if(ext.equalsIgnoreCase(item.getValue()))
					{
						result = true;
						break;
					}
				}
			}
		}
		
		
	    return result;
	}
	
	public static String getEMFFileExt()
	{
		return MESSAGEARCHIVE_FILE_EXT;
	}
	
	/**
	 * A configured non-null value wins; otherwise the built-in default type is returned.
	 */
	public static String getDefaultAttachmentObjectType()
	{
		String result = DEFAULT_ATTACHMENT_OBJECT_TYPE;
		IConfigElement config = ConfigService.getConfigLookup().lookupElement(DEFAULT_ATTACHMENT_OBJECT_TYPE_ELE_NAME,
						Context.getApplicationContext());
		if (config != null)
		{
			if(config.getValue() != null){
				result = config.getValue();
			}
		}
		return result;
	}

	public static boolean isStoreAsArchive() {
		return getConfigValue(STORE_AS_ARCHIVE_ELE_NAME, DEFAULT_MESSAGEARCHIVE_STORE_AS_ARCHIVE);
	}
	

	public static boolean isSkipDuplicateMessage() {
		return getConfigValue(SKIP_DUPLICATE_MESSAGE_ELE_NAME, DEFAULT_SKIP_DUPLICATE_MESSAGE);
	}

	/**
	 * Shared by the two boolean settings: the default stays unless the element exists with a
	 * non-null value, in which case that value's boolean reading is used.
	 */
	private static boolean getConfigValue(String configElementName, boolean default_value) {
		IConfigElement config;
		boolean result = default_value;
		config = ConfigService.getConfigLookup().lookupElement(configElementName,
						Context.getApplicationContext());
		
		if (config != null)
		{
			if(config.getValue() != null){
				result = config.getValueAsBoolean();
			}
		}
		
		return result;
	}


	/**
	 * Treats fileExt as a file name or path, so "photo.JPG" is looked up as "jpg". A DfException
	 * from the format lookup, or a null format, falls back to defaultValue.
	 */
	public static String guessFormatFromFileExtension(String fileExt, String defaultValue)
	{
		String fileFormat = null;
		String ext = extractExtension(fileExt);
		
		if(ext != null)
		{
			try{
				fileFormat = FormatService.getInstance().guessFormatFromFileExtension(ext);
			}catch(DfException fe){
				fileFormat = null;
			}
		}
		
		if(fileFormat == null)
		{
			fileFormat = defaultValue;
		}
		
		return fileFormat;
	}
	
	/**
	 * Strips the extension from the last path segment only when FormatService knows that
	 * extension. So "a/report.pdf" becomes "report" if pdf is registered, and "notes.v2" stays
	 * whole otherwise. A leading dot, as in ".profile", is never stripped, and lookup failures
	 * surface as WrapperRuntimeException.
	 */
	public static String getObjectNameFromPath(String path){
		String name = getFilenameFromPath(path);
		
		int pos=name.lastIndexOf('.');
    	if(pos > 0 && pos < name.length())
    	{
    		String ext = name.substring(pos+1);
    		boolean extExist = false;
			try {
				extExist = FormatService.getInstance().extensionExists(ext);
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}
    		if(extExist)
    		{
    			name = name.substring(0,pos);
    		}
    	}
    	
    	return name;
	}


	/**
	 * Joins the display form of each route's address with "; " separators; a null or empty list
	 * gives an empty string. Each list element must be an IRouteData.
	 */
	public static String buildAddressString(IDfList routes) throws DfException {
		StringBuilder result = new StringBuilder("");
		if (routes != null && routes.getCount() > 0) {
			for (int i = 0; i < routes.getCount(); i++) {
				if(i > 0){
					result.append("; ");
				}
				IRouteData route = (IRouteData) routes.get(i);
				String address = parseRoute(route);
				result.append(address);
			}
		}
		return result.toString();
	}
	
	/**
     * Extract the extension of the filename.
     */
	public static String extractExtension(String filePath)
    {
    	// Only the last segment is used, and the result is lowercased. "dir/Mail.EML" gives "eml";
    	// a name with no dot, or with a dot only at position 0 as in ".cfg", gives an empty
    	// string.
    	String ext = "";
    	String filename = getFilenameFromPath(filePath);
    	int pos = filename.lastIndexOf('.');
    	if(pos > 0)
    	{
    		ext = filename.substring(pos+1, filename.length()).toLowerCase();
    	}
    	return ext;
    }
	
	/**
	 * filepath must not be null. "C:\dir\a.txt" starts after the last backslash, giving "a.txt".
	 * "C:/dir/a.txt" has no backslash, so pos drops to 0 and the last slash is used. "host:a.txt",
	 * with no separators at all, starts after the colon.
	 */
	public static String getFilenameFromPath(String filepath)
	{
		// Take the part after the last colon, backslash or slash, depending on the path style
		int pos = filepath.lastIndexOf(':') + 1;
		if(pos == -1 || filepath.lastIndexOf(":\\") != -1 || filepath.lastIndexOf(":/") != -1 
				||filepath.lastIndexOf("\\\\") != -1 || filepath.lastIndexOf("\\") != -1)
			pos = filepath.lastIndexOf('\\') + 1;
		if(pos == 0)
			pos = filepath.lastIndexOf('/') + 1;
		
		String actualValue = filepath.substring(pos,filepath.length());
		
		return actualValue;

	}
	
	private static String parseRoute(IRouteData routeData) {
		return parseRoute(routeData.getMessageAddress());
	}

	/**
	 * An address beginning with SMTP:, in any case, loses its first six characters and gets a
	 * double quote appended. Any other address yields the text between its first double quote and
	 * the next unescaped one, running to the end if none closes it; "\"abc\" <x>" gives "abc". An
	 * address with no quote comes back unchanged. The address needs at least five characters for
	 * the prefix test.
	 */
	private static String parseRoute(String routeStr) {
		String outStr = routeStr;
		
		if(routeStr.substring(0, 5).compareToIgnoreCase("SMTP:") == 0)
		{
			String limitedRouteStr = routeStr.substring(6, routeStr.length());
			String lastBracketChar = "\"";
			outStr = limitedRouteStr + lastBracketChar;
		}
		else
		{
			int nStart=findNextQuote(routeStr, 0);
			
			if(nStart != -1)
			{
				int nEnd=findNextQuote(routeStr, nStart+1);
				if(nEnd == -1)
					nEnd = routeStr.length();
				outStr=routeStr.substring(nStart+1, nEnd);

			}
		}
		
		return outStr;
	}
	
	/*
	 * return the index of the string " in the elem, the index cannot be a \"
	 */
	private static int findNextQuote(String elem, int nStart)
	{
		boolean bFinished = false;
		int nIndex = -1;
		while(!bFinished)
		{
			int nCurChar = elem.indexOf("\"", nStart);
			// A quote at index 2 or lower, or none at all (-1), is returned without the backslash
			// check, which also keeps charAt(nCurChar-1) in range. A later quote preceded by a
			// backslash makes the search resume just after it. In say \"hi\" "ok", the escaped
			// quotes at 5 and 9 are skipped and 11 is returned.
			if (nCurChar <= 2)
			{
				bFinished = true;
				nIndex = nCurChar;
			}
			else if(elem.charAt(nCurChar-1)=='\\')
			{
				nStart = nCurChar + 1;
				continue;
			}
			else
			{
				bFinished = true;
				nIndex = nCurChar;
			}
		}
		
		return nIndex;
	}


}
