package com.seldevia.web.formext.preferredrenditions;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Session-scoped cache of preferred view and edit renditions. It merges the XML defaults with the
 * user's saved preferences, and rebuilds on config refresh. Lookups go exact object type first,
 * then all_types.
 */
public class PreferredRenditionsService implements Serializable, IConfigRefreshListener
{
	// cached/saved preferences
	private HashMap m_cachedPrefs = null;
	
	// cached xml defaults
	private transient IConfigElement m_elemPreferredRenditions = null;
	/**
	 * Maps a primary format to a comment view setting. It is built lazily, only when the comment
	 * connector is configured, and it is never rebuilt by resetCachedPreferences.
	 */
	private HashMap m_cachedAdobeViewRenditions = null;
	
	// global cached preferences
	private boolean m_blnIsPreferredRenditionsEnabled = true;
	
	// indexes of the elements of a serialized rendition setting
	private static final int MODE_RENDITION_ELEMENT_INDEX 		= 0;
	/**
	 * These indexes follow the element order written by getRenditionSettingListAsString: mode,
	 * object type, primary format, application, rendition format.
	 */
	private static final int OBJECT_TYPE_RENDITION_ELEMENT_INDEX	= 1;
	private static final int PRIMARY_FORMAT_RENDITION_ELEMENT_INDEX			= 2;
	private static final int APPLICATION_RENDITION_ELEMENT_INDEX	= 3;
	private static final int RENDITION_FORMAT_RENDITION_ELEMENT_INDEX		= 4;
	/**
	 * View entries carry the extra rendition format element, so they have 5 elements against 4 for
	 * edit entries.
	 */
	private static final int VIEW_RENDITION_ELEMENT_ARRAY_SIZE				= 5;
	private static final int EDIT_RENDITION_ELEMENT_ARRAY_SIZE				= 4;
	/**
	 * Both separators are matched as whole multi-character strings. A value that contains one
	 * would change the element count, and isValidRenditionSetting would then drop the entry on
	 * load.
	 */
	private static final String RENDITION_SEPARATOR							= "#&~";		// separates serialized settings
	private static final String RENDITION_ELEMENT_SEPARATOR					= "*\u00A3~";	// separates the elements of one setting
	
	private static final String VIEW_RENDITION 									= "view";
	private static final String EDIT_RENDITION 									= "edit";

	private static final String SESSION_STATE_ID                = "preferredrenditionsservice";
	private static final String RENDITIONS_PREFERENCE_STR		= "preferredrenditions";
	
	// XML element names
	private static final String XML_PREFERRED_RENDITIONS = "application.preferred_renditions";
	private static final String XML_ENABLED				= "enabled";
	private static final String XML_RENDITIONS			= "renditions";
	private static final String XML_RENDITION			= "rendition";
	private static final String XML_REND_MODE				= "mode";
	private static final String XML_REND_MODE_VIEW			= "view";
	private static final String XML_REND_OBJECT_TYPE		= "object_type";
	private static final String XML_REND_PRIMARY_FORMAT				= "primaryformat";
	private static final String XML_REND_RENDITION_FORMAT	= "renditionformat";
	private static final String XML_REND_APP				= "app";
	private static final String XML_REND_ACTION				= "action";
	private static final String XML_REND_LABEL				= "label";
	private static final String XML_REND_INLINE				= "inline";
	private static final String XML_REND_ISDEFAULT 			= "isdefault";	
	private static final String XML_BOOLEAN_TRUE			= "true";
	private static final String XML_BOOLEAN_FALSE			= "false";
	
 	private static final String NLS_BUNDLE						= "com.seldevia.web.common.PreferredRenditionsServiceNlsProp";
	/**
	 * Separates the parts of a cache key. For example, getKey(ViewRenditionSetting.class,
	 * "dm_document", "msw8") gives
	 * "com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService$ViewRenditionSetting#~£dm_document#~£msw8".
	 */
	private static final String HASHMAP_SEPARATOR				= "#~\u00A3";
	public static final String ALL_TYPES						= "all_types";	
	
	/**
	 * Get the current and only instance of this session scoped service
	 */
	public static synchronized PreferredRenditionsService getInstance()
	{
		PreferredRenditionsService service = null;
		Object o = SessionState.getAttribute(SESSION_STATE_ID);
		
		// On the first call in a session the cache is built before the instance is stored. The
		// lock is class-wide, so concurrent first calls cannot create two instances.
		if (o == null)
		{
			service = new PreferredRenditionsService();    
			// Primes m_cachedPrefs, which setPreferredRenditionSetting and
			// clearPreferredRenditionSettings rely on being non-null. It also reads the enabled
			// flag from XML.
			service.getPreferredRenditionSettings();	
			SessionState.setAttribute(SESSION_STATE_ID, service);			
		}
		else
		{
			service = (PreferredRenditionsService) o;
		}
		
		return service;		
	}

	/**
	 * Private constructor
	 */
	private PreferredRenditionsService()	
	{
	}


	/**
	 * Callback for config refresh
	 */
	public void onPostRefresh()	
	{
		// Discards the merged map and rebuilds it at once, so m_cachedPrefs never stays null.
		resetCachedPreferences();
	}
	
	
	/**
	 * An iterator of the current settings for this user
	 *
	 * @return iterator A list of RenditionSettings
	 */
	public synchronized Iterator getPreferredRenditionSettings()
	{
		// XML defaults go in first and user preferences second, so a saved user setting replaces
		// the default with the same key.
		if (null == m_cachedPrefs)
		{
			// false means only renditions marked isdefault are loaded.
			HashMap xmlPrefs = getRenditionSettingsFromXml(false);
			int firstSize    = xmlPrefs.size();
			
			m_cachedPrefs = new HashMap(firstSize);
			
			String strSetting = null;
			
			// XML defined settings
			Iterator itrCheckXmlSettings = xmlPrefs.values().iterator();
			
			while(itrCheckXmlSettings.hasNext())
			{
				ArrayList listXmlSettings = (ArrayList) itrCheckXmlSettings.next();
				Iterator itrSettings      = listXmlSettings.iterator();
				
				while (itrSettings.hasNext())				
				{
					RenditionSetting setting = (RenditionSetting) itrSettings.next();
					
					// At the same level - any value wins, so the last one seen does in the hashmap
					strSetting = getKey(setting);
					// When XML defines several settings for one key, the one iterated last wins.
					m_cachedPrefs.put(strSetting, setting);
				}
			}
			
			// Get the user saved preferences
			HashMap UserPrefs = getRenditionSettingListFromString(getRenditionsPreference());
			
			// Iterate through the settings and store in a cached preference table
			Iterator itrVals = UserPrefs.values().iterator();
			
			RenditionSetting setting = null;
			
			while(itrVals.hasNext())
			{
				setting       = (RenditionSetting) itrVals.next();
				strSetting = getKey(setting);
				// Overwrites any XML default that has the same class, object type and primary
				// format.
				m_cachedPrefs.put(strSetting,setting);
			} 			
		}
		
		// The returned iterator is a view of the live cache, not a copy.
		return m_cachedPrefs.values().iterator();
	}

	/**
	 * Retreive a list of RenditionSetting objects from the preferences.xml document
	 * (only the default values will be returned from the document)
	 * @return List of renditionSetting objects
	 */
	 public Iterator getRenditionSettingsFromXml()
	 {
		// true loads every XML rendition, including non-default ones. The per-key lists are then
		// flattened into one list.
		HashMap listDefRenditions = getRenditionSettingsFromXml(true);
		Collection values         = listDefRenditions.values();
		int size 				  = values.size();
		ArrayList listRenditions  = new ArrayList(size);
		Iterator itrValuesListSettings = 
			((values != null) ? values.iterator() : null);

		Collection col = null;
		
		while (itrValuesListSettings != null && itrValuesListSettings.hasNext())
		{
			col = (ArrayList) itrValuesListSettings.next();
			listRenditions.addAll(col);
		}

		return listRenditions.iterator();		
	}

	/**
	 * @param iterator of rendition settings
	 */
	public synchronized void setPreferredRenditionSetting(Iterator itr)
	{
		// Merges into the cache. Settings not in the iterator are kept, and the whole cache is
		// then written back.
		RenditionSetting setting = null;
		
		while(itr.hasNext())
		{
			setting = (RenditionSetting) itr.next();
			m_cachedPrefs.put(getKey(setting),setting);
		}
		
		persistPreferredRenditionSettings();
	}
	
	/**
	 *  remove all of the rendtiionSetting objects from the cached preferences
	 */
	public synchronized void clearPreferredRenditionSettings()
	{
		// Persists an empty string. XML defaults come back only when the cache is rebuilt, on
		// config refresh or in a new session.
		m_cachedPrefs.clear();
		persistPreferredRenditionSettings();
	}
	
	/**
	 * Retrieves the preferred view rendition for this object type and primary format based on user's preferred
	 * rendition settings. If user hasn't set any preferred view rendition, the default view rendition is returned.
	 *
	 * @param strObjectType
	 * @param strPrimaryFormat
	 * @return ViewRenditionSetting preferred view rendition
	 */
	public ViewRenditionSetting getViewRenditionSetting(String strObjectType, String strPrimaryFormat)
	{
		// When the feature is disabled, no lookups happen and the plain default for the given type
		// and format is returned.
		if (!isPreferredRenditionsEnabled())
			return new ViewRenditionSetting(strObjectType,strPrimaryFormat);
					
		// First check to see if there's a setting for this object type, primary format
		ViewRenditionSetting setting = (ViewRenditionSetting)getRenditionSetting(ViewRenditionSetting.class, strObjectType, strPrimaryFormat);
		
		// Lookup order is exact type, then all_types for this format, then the comment connector
		// format list, then the default.
		if (setting == null)
		{
			// Check to see if there is a setting for all types with this format
			setting = (ViewRenditionSetting)getRenditionSetting(ViewRenditionSetting.class, ALL_TYPES, strPrimaryFormat);
			if (setting == null)
			{
				// Check Adobe View Rendition
				setting = getAdobeViewRendition(strPrimaryFormat);
			}

			// A fallback keeps its application and rendition format but is rebound to the
			// requested object type, so callers never get all_types back.
			if (setting != null)
				setting = new ViewRenditionSetting(strObjectType, strPrimaryFormat, setting.getRenditionFormat(), setting.getAuthoringApplication());
			else
				setting = new ViewRenditionSetting(strObjectType,strPrimaryFormat);				
		}
		
		return setting;
	}
	
	/**
	 * Retrieves the preferred edit rendition for this object type and primary format based on user's preferred
	 * rendition settings. If user hasn't set any preferred edit rendition, the default edit rendition is returned.
	 *
	 * @param strObjectType
	 * @param strPrimaryFormat
	 * @return EditRenditionSetting preferred edit rendition
	 */
	public EditRenditionSetting getEditRenditionSetting(String strObjectType, String strPrimaryFormat)
	{
		if (!isPreferredRenditionsEnabled())
			return new EditRenditionSetting(strObjectType,strPrimaryFormat);

		// First check to see if there's a setting for this object type, primary format
		EditRenditionSetting setting = (EditRenditionSetting)getRenditionSetting(EditRenditionSetting.class, strObjectType, strPrimaryFormat);
		
		// Same order as the view lookup, without the comment connector step.
		if (setting == null)
		{
			// Check to see if there is a setting for all types with this format
			setting = (EditRenditionSetting)getRenditionSetting(EditRenditionSetting.class, ALL_TYPES, strPrimaryFormat);
			if (setting != null)
				setting = new EditRenditionSetting(strObjectType, strPrimaryFormat,setting.getAuthoringApplication());
			else
				setting = new EditRenditionSetting(strObjectType,strPrimaryFormat);				
				
		}

		return setting;
	}

	/**
	 *
	 * @param strPrimaryFormat
	 * @return ViewRenditionSetting view setting for given format
	 */
	public ViewRenditionSetting getAdobeViewRendition(String strPrimaryFormat)
	{
		// Returns null when the connector URL is not configured or the format is not listed.
		ViewRenditionSetting setting = null;
		
		initializeAdobeViewRenditionCache();
		
		if (m_cachedAdobeViewRenditions != null)
		{
			setting = (ViewRenditionSetting) m_cachedAdobeViewRenditions.get(strPrimaryFormat);
		}
		
		return setting;
	}
	
	/**
	 * This method persists preferred rendition settings back to the repository
	 *
	 */
	private synchronized void persistPreferredRenditionSettings()
	{
		// Collect all current settings to persist
		HashMap changes         = getHashMapFromIterator(getPreferredRenditionSettings());
		// Get the user's server preferences
		IPreference userPrefs   = EnvironmentService.getEnvironment().getPreferenceContract();
		
		// The cache is already updated when the write runs. A failure therefore leaves memory and
		// the stored preference out of step, and surfaces as an unchecked exception.
		try
		{
			userPrefs.writeString(RENDITIONS_PREFERENCE_STR, getRenditionSettingListAsString(changes),EnvironmentConfigScope.USER);
		}
		catch (EnvironmentPreferenceException e)
		{
			throw new WrapperRuntimeException(e);
		}		
	}
	
	/**
	 * Looks up the XML preferred renditions configuration element (application.preferred_renditions)
	 * using ConfigLookup.
	 *
	 * Sets the preferred renditions service enabled status as well.
	 * 
	 * @return Preferred renditions config element or null if no such element exists.
	 */
	private IConfigElement getPreferredRenditionsTagFromXml()		
	{
		// Looked up once per instance. The field is transient, so a deserialized instance looks it
		// up again.
		if (null == m_elemPreferredRenditions)
		{
			m_elemPreferredRenditions = ConfigService.getConfigLookup().lookupElement(XML_PREFERRED_RENDITIONS, Context.getApplicationContext());
			
			if (null != m_elemPreferredRenditions)
			{
				boolean blnIsEnabled = true;
				
				// Read the "enabled" tag if it exists
				// If it exists and it has a value of false, set this flag to false
				// otherwise we will go with the default (true) above.				
				IConfigElement elemEnabled = m_elemPreferredRenditions.getChildElement(XML_ENABLED);
					
				if (null != elemEnabled)
				{
					// Only the exact value "false" disables the feature. A missing element or any
					// other value leaves it enabled.
					if (elemEnabled.getValue().equals(XML_BOOLEAN_FALSE))
					{
						blnIsEnabled = false;
					}
				}
				
				// The flag is set only when the XML element exists. Otherwise it keeps its current
				// value, which starts as true.
				setPreferredRenditionsEnabled(blnIsEnabled);
			}	
		}

		return m_elemPreferredRenditions;
	}
	
	/**
	 * Returns key to list of settings, because XML may define several renditions for one key.
	 * Without returnAll, only entries with isdefault true are kept.
	 */
	private HashMap getRenditionSettingsFromXml(boolean returnAll)
	{
		HashMap renditions = new HashMap();
		
		IConfigElement rootElem = getPreferredRenditionsTagFromXml();
		
		if (null != rootElem)
		{
			IConfigElement rendsElem = rootElem.getChildElement(XML_RENDITIONS);
			
			if (null != rendsElem)
			{
				Iterator itrRendElems  = rendsElem.getChildElements(XML_RENDITION);
				RenditionSetting setting = null;
				IConfigElement element = null;
				IConfigElement elemMode;
				IConfigElement elemObjectType;
				IConfigElement elemPrimaryFormat;
				IConfigElement elemRenditionFormat;
				IConfigElement elemApp;
				IConfigElement elemAction;
				IConfigElement elemLabel;
				IConfigElement elemIsDefault;
				IConfigElement elemInline;
				
				while (itrRendElems.hasNext())
				{
					element = (IConfigElement) itrRendElems.next();
					
					if(null != element)
					{
						elemMode           = element.getChildElement(XML_REND_MODE);
						elemObjectType     = element.getChildElement(XML_REND_OBJECT_TYPE);
						elemPrimaryFormat  = element.getChildElement(XML_REND_PRIMARY_FORMAT);
						elemRenditionFormat= element.getChildElement(XML_REND_RENDITION_FORMAT);
						elemApp            = element.getChildElement(XML_REND_APP);
						elemAction         = element.getChildElement(XML_REND_ACTION);
						elemLabel          = element.getChildElement(XML_REND_LABEL);
						elemInline         = element.getChildElement(XML_REND_INLINE);
						elemIsDefault      = element.getChildElement(XML_REND_ISDEFAULT);
						
						// Mode, object type and primary format are required and must be non-empty.
						// Entries lacking any of them are skipped.
						if ( (null != elemMode         && elemMode.getValue().length() > 0) &&
							 (null != elemObjectType   && elemObjectType.getValue().length() > 0) &&
							 (null != elemPrimaryFormat && elemPrimaryFormat.getValue().length() > 0) &&
							 (returnAll || (null != elemIsDefault && elemIsDefault.getValueAsBoolean())))						
						{										
							String strMode          = elemMode.getValue();
							String strObjectType    = elemObjectType.getValue();
							String strPrimaryFormat = elemPrimaryFormat.getValue();

							// Any mode other than "view" is treated as edit.
							if (strMode.equals(XML_REND_MODE_VIEW))
							{
								ViewRenditionSetting viewSetting = null;
								String strRendFormat 	   = null;
								
								if (null != elemRenditionFormat && elemRenditionFormat.getValue().length() > 0)
								{
									strRendFormat = elemRenditionFormat.getValue();
								}
								// For view, precedence is inline, then app, then action, then
								// rendition format alone. With none of these, nothing is added.
								if (null != elemInline && elemInline.getValue().equals(XML_BOOLEAN_TRUE))
								{
									// This is a system level inline viewer
									viewSetting = new ViewRenditionSetting(strObjectType,strPrimaryFormat,strRendFormat,AuthoringApplication.SYSTEM_INLINE_APPLICATION); 								
								}
								else if (null != elemApp && elemApp.getValue().length() > 0)
								{
									// See if there is a defined label
									String strLabel = elemApp.getValue();
									// A label element present with an empty value still replaces
									// the app or action name as the label.
									if (null != elemLabel)
									{
										strLabel = elemLabel.getValue();
									}									
									AuthoringApplication app = new AuthoringApplication(AuthoringApplication.SYSTEM_DEFINED,elemApp.getValue(),strLabel);
									viewSetting = new ViewRenditionSetting(strObjectType,strPrimaryFormat,strRendFormat,app);
								}
								else if (null != elemAction && elemAction.getValue().length() > 0)
								{
									// See if there is a defined label
									String strLabel = elemAction.getValue();
									if (null != elemLabel)
									{
										strLabel = elemLabel.getValue();
									}
									AuthoringApplication app = new AuthoringApplication(AuthoringApplication.SYSTEM_DEFINED_ACTION,elemAction.getValue(),strLabel);
									viewSetting = new ViewRenditionSetting(strObjectType,strPrimaryFormat,strRendFormat,app);
								}
								else if (strRendFormat != null)
								{
									viewSetting = new ViewRenditionSetting(strObjectType,strPrimaryFormat,strRendFormat,AuthoringApplication.SYSTEM_DEFAULT_APPLICATION);
								}
								
								setting = viewSetting;
							}
							else
							{
								EditRenditionSetting editSetting = null;
								if (null != elemApp && elemApp.getValue().length() > 0)
								{
									// See if there is a defined label
									String strLabel = elemApp.getValue();
									if (null != elemLabel)
									{
										strLabel = elemLabel.getValue();
									}									
									AuthoringApplication app = new AuthoringApplication(AuthoringApplication.SYSTEM_DEFINED,elemApp.getValue(),strLabel);
									editSetting = new EditRenditionSetting(strObjectType,strPrimaryFormat,app);
								}
								else if (null != elemAction && elemAction.getValue().length() > 0)
								{
									// See if there is a defined label
									String strLabel = elemAction.getValue();
									if (null != elemLabel)
									{
										strLabel = elemLabel.getValue();
									}
									AuthoringApplication app = new AuthoringApplication(AuthoringApplication.SYSTEM_DEFINED_ACTION,elemAction.getValue(),strLabel);
									editSetting = new EditRenditionSetting(strObjectType,strPrimaryFormat,app);
								}
								
								setting = editSetting;
							}
							
							// Also false for null, which skips view or edit entries that had
							// nothing usable.
							if (setting instanceof RenditionSetting)
							{
								RenditionSetting renditionSetting = (RenditionSetting) setting;
								String strHashKey            = getKey(renditionSetting);
								ArrayList list               = (ArrayList) renditions.get(strHashKey);								

								// First time here? Add a list
								if (null == list)
								{
									// No entries for this key string
									list = new ArrayList(1);
									renditions.put(strHashKey, list);
								}

								// Add the current setting
								list.add(setting);								
							}
						}
					}// end if
				}	
			}
		}
		
		return renditions;
	}

	
	/*
	 * Serializes the map of RenditionSettings into a single string
	 * @param prefList
	 */	
	private static String getRenditionSettingListAsString(HashMap prefList)
	{
		// A null map gives null and an empty map gives "". Each entry has the form
		// view*£~type*£~format*£~app*£~renditionformat, with the edit form lacking the last
		// element.
		String strSetting = null;
		StringBuffer strBufSettings= new StringBuffer(256);
		
		if (null != prefList)
		{
			Iterator itrVals = prefList.values().iterator();
			RenditionSetting setting = null;
			
			while(itrVals.hasNext())			
			{
				setting       = (RenditionSetting) itrVals.next();
				
				if (setting instanceof ViewRenditionSetting)
				{
					strBufSettings.append(VIEW_RENDITION);
				}
				else if (setting instanceof EditRenditionSetting)
				{
					strBufSettings.append(EDIT_RENDITION);
				}
				
				strBufSettings.append(RENDITION_ELEMENT_SEPARATOR);
				strBufSettings.append(setting.getObjectType());
				strBufSettings.append(RENDITION_ELEMENT_SEPARATOR);
				strBufSettings.append(setting.getPrimaryFormat());
				strBufSettings.append(RENDITION_ELEMENT_SEPARATOR);
				// The application is written in its string form and read back with
				// AuthoringApplication.decode, so the two forms must agree.
				strBufSettings.append(setting.getAuthoringApplication());
				
				if (setting instanceof ViewRenditionSetting)
				{
					ViewRenditionSetting viewSet = (ViewRenditionSetting) setting;
					// getRenditionFormat falls back to the primary format, so a null rendition
					// format is stored as the primary format.
					strBufSettings.append(RENDITION_ELEMENT_SEPARATOR);
					strBufSettings.append(viewSet.getRenditionFormat());					
				}
				
				// The separator goes only between entries, never after the last one.
				if (itrVals.hasNext())
				{
					strBufSettings.append(RENDITION_SEPARATOR);
				}
			} 
			
			strSetting = strBufSettings.toString();
		}
		
		return strSetting;
	}
	
	private static HashMap getRenditionSettingListFromString(String strSetting)	
	{
		HashMap prefList = new HashMap();
		
		// Null or empty input gives an empty map, so the XML defaults alone apply.
		if ((null != strSetting) && (strSetting.length() > 0))
		{	
			String[] defs  = StringUtil.split(strSetting,RENDITION_SEPARATOR);
			
			// Move objects into hashmap
			for (int idx=0;idx<defs.length;idx++)
			{
				String[] defValue = StringUtil.split(defs[idx],RENDITION_ELEMENT_SEPARATOR);
				
				// Malformed entries are skipped silently rather than failing the whole preference.
				if (isValidRenditionSetting(defValue))
				{
					AuthoringApplication app		 = null;
					RenditionSetting setting      = null;
					String strObjType = null;
					String strObjFormat  = null;
					String strRendFormat = null;
					
					String strMode    = defValue[MODE_RENDITION_ELEMENT_INDEX];
					strObjType = defValue[OBJECT_TYPE_RENDITION_ELEMENT_INDEX];
					strObjFormat  = defValue[PRIMARY_FORMAT_RENDITION_ELEMENT_INDEX];
					
					// The else branch can only be edit, since validation accepted only the two
					// modes.
					if (strMode.equals(VIEW_RENDITION))
					{
						strRendFormat = defValue[RENDITION_FORMAT_RENDITION_ELEMENT_INDEX];
						app           = AuthoringApplication.decode(defValue[APPLICATION_RENDITION_ELEMENT_INDEX]);
						setting       = new ViewRenditionSetting(strObjType,strObjFormat,strRendFormat, app);
					}
					else
					{
						app           = AuthoringApplication.decode(defValue[APPLICATION_RENDITION_ELEMENT_INDEX]);
						setting       = new EditRenditionSetting(strObjType,strObjFormat,app);					
					}
					
					// If the string holds duplicate keys, the later entry wins.
					prefList.put(getKey(setting),setting);
				}
			}
		}	
		
		return prefList;
	}
	
	
	/**
	 * Validate that a rendition setting (String formatted) has valid contents.
	 *  view*£~{object type}*£~{primaryformat}*£~{auth app}*£~{render format}
	 *	edit*£~{object type}*£~{primaryformat}*£~{auth app}	 
	 * @param defValue
	 * @return boolean	validity of the String representation of a setting
	 */
	private static boolean isValidRenditionSetting(String[] defValue)				
	{
		boolean blnIsValid = false;
		
		// Valid array size
		if ((defValue.length == VIEW_RENDITION_ELEMENT_ARRAY_SIZE) && (defValue[0].equals(VIEW_RENDITION)))
		{
			blnIsValid = true;
		}
		else if ((defValue.length == EDIT_RENDITION_ELEMENT_ARRAY_SIZE) && (defValue[0].equals(EDIT_RENDITION)))
		{
			blnIsValid = true;
		}
		
		return blnIsValid;		
	}	
	
	/**
	 * Get the user's saved preferred renditions preference.
	 *
	 * @return a string corresponding to the user's preferred renditions, or null if it cannot be read.
	 *
	 */
	private String getRenditionsPreference()
	{
		String strPrefs    = null;
		IPreference userPrefs = EnvironmentService.getEnvironment().getPreferenceContract();
		
		// A read failure is treated as having no saved preferences.
		try
		{
			// Read the preference in user scope
			strPrefs = userPrefs.lookupString(RENDITIONS_PREFERENCE_STR, EnvironmentConfigScope.USER);
		}
		catch(EnvironmentPreferenceException epe)
		{
		}
		
		return strPrefs;
	}
	
	/**
	 * clazz must be the concrete subclass, because the key uses the class name. The cache is
	 * copied into a new map on every lookup.
	 */
	private RenditionSetting getRenditionSetting(Class clazz,String strObjectType, String strPrimaryFormat)
	{
		HashMap prefs      = getHashMapFromIterator(getPreferredRenditionSettings());
		
		RenditionSetting setting = (RenditionSetting) prefs.get(getKey(clazz,strObjectType, strPrimaryFormat)); 
		return setting;
	}
	
	public static String getKey(Class clazz, String strType, String strFormat)
	{
		StringBuffer bufKey = new StringBuffer(256);
		
		bufKey.append(clazz.getName());
		bufKey.append(HASHMAP_SEPARATOR);		
		bufKey.append(strType);
		bufKey.append(HASHMAP_SEPARATOR);
		bufKey.append(strFormat);
		
		return bufKey.toString();
	}
	
	/**
	 * The key comes from the runtime class, so view and edit settings for the same type and format
	 * never collide. The key excludes the application and the rendition format, so only one
	 * setting exists per mode, type and format.
	 */
	public static String getKey(RenditionSetting setting)
	{
		return getKey(setting.getClass(),setting.getObjectType(), setting.getPrimaryFormat());
	}
	
	private static HashMap getHashMapFromIterator(Iterator itr)
	{
		HashMap map = new HashMap();
		
		RenditionSetting setting = null;
		
		while(itr.hasNext())
		{
			setting = (RenditionSetting) itr.next();
			map.put(getKey(setting),setting);
		}	
		
		return map;
	}
	
	private boolean isAdobeCommentConnectorSupported()
	{
		boolean blnAdobeConnectorSupported = false;

		// The connector counts as supported only when its server URL is non-empty.
		String strCollLocation = ConfigService.getConfigLookup().lookupString("application.adobe_comment_connector.server_url", Context.getApplicationContext());
				
		if (strCollLocation != null && strCollLocation.length() > 0)
		{
			blnAdobeConnectorSupported = true;
		}
		
		return blnAdobeConnectorSupported;
	}	
	
	/**
	 * The label is resolved with the locale current at build time, and later locale changes do not
	 * update it.
	 */
	private void initializeAdobeViewRenditionCache()
	{		
		if (isAdobeCommentConnectorSupported())
		{
			if (null == m_cachedAdobeViewRenditions)
			{
				m_cachedAdobeViewRenditions = new HashMap();
				
				IConfigElement confElem = (IConfigElement) ConfigService.getConfigLookup().lookupElement("application.adobe_comment_connector.formats", Context.getApplicationContext());
				
				if (confElem != null)
				{
					Locale      locale            = LocaleService.getLocale();	
					NlsResourceBundle bundle      = new NlsResourceBundle(NLS_BUNDLE);
					String strLabel               = bundle.getString("MSG_COMMENT",locale);
					AuthoringApplication app      = new AuthoringApplication(AuthoringApplication.SYSTEM_DEFINED_ACTION,"comment",strLabel);
					
					Iterator itrFormats = confElem.getChildElements("format");
					
					String strFormat = null;
					ViewRenditionSetting viewSetting = null;
					IConfigElement formatElem = null;
					
					while (itrFormats.hasNext())
					{
						formatElem = (IConfigElement) itrFormats.next();
						strFormat  = formatElem.getValue();
						
						// Every listed format maps to a pdf rendition for all types, using the
						// comment action.
						viewSetting = new ViewRenditionSetting(ALL_TYPES, strFormat, "pdf", app);
						
						m_cachedAdobeViewRenditions.put(strFormat,viewSetting);
					}
				}				
			}
		}
	}
	
	private synchronized void resetCachedPreferences()	
	{
		m_cachedPrefs = null;
		m_elemPreferredRenditions = null;
		getPreferredRenditionSettings();		
	}
	
	private void setPreferredRenditionsEnabled(boolean blnIsEnabled)
	{
		m_blnIsPreferredRenditionsEnabled = blnIsEnabled;
	}
	
	public boolean isPreferredRenditionsEnabled()
	{
		return m_blnIsPreferredRenditionsEnabled;		
	}
	
	/**
	 * Base for cached settings. Its identity in the cache is class, object type and primary
	 * format, while equals also compares the application.
	 */
	public static abstract class RenditionSetting implements Serializable
	{
		private String m_strObjectType  = null;
		private String m_strPrimaryFormat    = null;
		private AuthoringApplication m_app = null;

		public RenditionSetting(String strObjectType, String strPrimaryFormat)
		{
			m_strObjectType  = strObjectType;
			m_strPrimaryFormat    = strPrimaryFormat;
			m_app            = AuthoringApplication.SYSTEM_DEFAULT_APPLICATION;
		}

		public RenditionSetting(String strObjectType, String strPrimaryFormat,AuthoringApplication app)
		{
			m_strObjectType  = strObjectType;
			m_strPrimaryFormat    = strPrimaryFormat;
			// Stores a copy, so later changes to the caller's instance do not reach the setting. A
			// null app is not accepted here.
			m_app            = new AuthoringApplication(app.getType(),app.getName(),app.getLabel());
		}

		public String getObjectType()
		{
			return m_strObjectType;
		}

		/**
		 * @return Returns the primary format to search for.
		 */
		public String getPrimaryFormat()
		{
			return m_strPrimaryFormat;
		}

		public AuthoringApplication getAuthoringApplication()
		{
			// Returns a copy each time, so callers cannot change the stored application through
			// it.
			return new AuthoringApplication(m_app.getType(),m_app.getName(),m_app.getLabel());
		}

		public void setAuthoringApplication(AuthoringApplication app)
		{
			// Unlike the constructor, this stores the given instance itself.
			m_app = app;
		}

		public boolean isForAllTypes()
		{
			return m_strObjectType.equals(ALL_TYPES);
		}

		public boolean equals(Object obj)
		{
			if (obj instanceof RenditionSetting)
			{
				RenditionSetting comp = (RenditionSetting) obj;

				// Needs non-null object type and primary format on both sides, whereas hashCode
				// tolerates nulls.
				return ((comp.getObjectType().equals(getObjectType())) &&
				        (comp.getPrimaryFormat().equals(getPrimaryFormat())) &&
				        (comp.getAuthoringApplication().equals(getAuthoringApplication())));
			}
			else
				return super.equals(obj);
		}

		public int hashCode()
		{
			int result = 0;

			if (getObjectType() != null)
				result += getObjectType().hashCode();

			if (getPrimaryFormat() != null)
				result += getPrimaryFormat().hashCode();

			if (getAuthoringApplication() != null)
				result += getAuthoringApplication().hashCode();

			return result;
		}
	}

	public static class ViewRenditionSetting extends RenditionSetting
	{
		private String m_strRenditionFormat = null;

		public ViewRenditionSetting(String strObjectType, String strPrimaryFormat)
		{
			super(strObjectType,strPrimaryFormat);
		}

		public ViewRenditionSetting(String strObjectType, String strPrimaryFormat, String strRendFormat, AuthoringApplication app)
		{
			super(strObjectType,strPrimaryFormat,app);
			m_strRenditionFormat = strRendFormat;
		}

		public String getRenditionFormat()
		{
			// A null rendition format means the primary format is viewed as is.
			String strRendFormat = m_strRenditionFormat;
			if (strRendFormat == null)
				strRendFormat = getPrimaryFormat();

			return strRendFormat;
		}

		public void setRenditionFormat(String strRendFormat)
		{
			m_strRenditionFormat = strRendFormat;
		}

		public boolean equals(Object obj)
		{
			if (obj instanceof ViewRenditionSetting)
				return super.equals(obj) && ((ViewRenditionSetting) obj).getRenditionFormat().equals(getRenditionFormat());
			else
				return super.equals(obj);
		}

		public int hashCode()
		{
			int result = 0;

			// Uses only the rendition format. Equal view settings always share it, so this stays
			// consistent with equals.
			if (getRenditionFormat() != null)
				result += getRenditionFormat().hashCode();

			return result;
		}
	}

	public static class EditRenditionSetting extends RenditionSetting
	{
		public EditRenditionSetting(String strObjectType, String strPrimaryFormat)
		{
			super(strObjectType,strPrimaryFormat);
		}

		public EditRenditionSetting(String strObjectType,String strPrimaryFormat, AuthoringApplication app)
		{
			super(strObjectType,strPrimaryFormat, app);
		}
	}
	
}
