package com.seldevia.imaging.processmanager.nls;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.IDocAppManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * TaskSpaceConfigureableNlsResources encapsulates resource retrieval and
 * resource control for localized (NLS) support for Task Spaces
 * 
 * Resources are retrieved from the following repository path:
 * <appPath>/Presets/Resources and cached locally below the NLS file path.
 * This should not matter to the consumers of this class.
 * 
 * There should be one instance of TaskSpaceConfigureableNlsResources per
 * application and locale.
 */

public class TaskSpaceConfigureableNlsResources
{
	/**
	 * Cache keyed by application name and locale string; guarded by the synchronized static
	 * methods.
	 */
	private static HashMap<String, TaskSpaceConfigureableNlsResources> m_instancesMap = new HashMap<String, TaskSpaceConfigureableNlsResources>();

	private TaskSpaceNlsResourcesManager m_resourceManager;

	private static String s_nlsFilePath;
    public static final String s_nlsBundle_Prefix = "com.seldevia.taskspace.nls";

	public static final String s_PropertiesExt = ".properties";
	
	public static final String s_PresetPath = "/Presets";
    public static final String s_ResourcesPath = "/Resources";

	/**
	 * The locale of a locale string such as "en_US"; null means English.
	 */
	static Locale toLocale(String localeStr)
	{
		// we DO NOT want to search on the locale's variant as that varies
		// too much
		Locale locale = null;
		// Only language and the text after the first underscore are used, so "en_US_x" yields
		// country "US_x"; null means English.
		if (localeStr != null)
		{
			int sep_index = localeStr.indexOf("_");
			if (sep_index != -1)
			{
				String langCode = localeStr.substring(0, sep_index);
				String countryCode = localeStr.substring(sep_index + 1);
				locale = new Locale(langCode, countryCode);
			}
			else
			{
				locale = new Locale(localeStr);
			}
		}
		else
			// default to English
			locale = Locale.ENGLISH;
		return locale;
	}

    /**
     * Example: application "App" with APP_BUNDLE gives "com.seldevia.taskspace.nls.App.AppProp".
     */
    public static final String s_nlsBundleName = "com.seldevia.taskspace.nls.%s.%s%s";       //"com.seldevia.taskspace.nls." + appName + "." + appName + <category> (Prop, ActionProp or SelectorProp)

    public static String s_missingResourceMaker_start = "xxx_";
    public static String s_missingResourceMaker_end = "_xxx";

    // private constructor that takes a locale string, application name and
    // bundle name
	private TaskSpaceConfigureableNlsResources(String localeStr,
			String applicationName, String bundleName)
	{
		m_resourceManager = new TaskSpaceNlsResourcesManager(localeStr,
				applicationName, bundleName);
	}

	private TaskSpaceConfigureableNlsResources(Locale locale,
			String applicationName, String bundleName, URL[] urls)
	{
		m_resourceManager = new TaskSpaceNlsResourcesManager(locale,
				applicationName, bundleName, urls);
	}

	/**
     * Method:createTaskSpaceNlsResources creates a new instance of
     * TaskSpaceConfigureableNlsResources using the specified application name
     * and locale name.
     * 
     * <p>
     * The newly created instance is returned.
     * 
     * @return TaskSpaceConfigureableNlsResources
     * 
     */
	private static TaskSpaceConfigureableNlsResources createTaskSpaceNlsResources(
			String localeStr, String applicationName, String bundleName)
			throws ConfigServiceException
	{
		try
		{
			Locale locale = toLocale(localeStr);

			// create the urls for the resource manager
            URL url = null;
			try
			{
				// this will be a file URL; the folder must exist for it to end in "/" (a folder, not a jar)
				new File(s_nlsFilePath).mkdirs();
				url = new File(s_nlsFilePath).toURL();
            }
            catch (MalformedURLException ex)
            {
            	
                DfLogger.error(null, "Failed to get local path for NLS resources.", null, ex);
            }
            
			URL[] urls = new URL[] { url };

			return new TaskSpaceConfigureableNlsResources(locale, applicationName, bundleName, urls);
		}
		catch (Exception ex)
		{
			throw new ConfigServiceException("Failed to load NLS Resources.", ex);
		}
	}

	/**
	 * Method:getInstance gets an existing instance of
	 * TaskSpaceConfigureableNlsResources using the specified application name
	 * and locale if one exists. If one does not exist, a new instance is
	 * created.
	 * 
	 * <p>
	 * The instance is returned.
	 * 
	 * @return TaskSpaceConfigureableNlsResources
	 * 
	 */
	public static synchronized TaskSpaceConfigureableNlsResources getInstance(
			String localeStr, String applicationName, String bundleName)
	{
		// ensure we only have one per application and locale
		String key = applicationName + "_" + localeStr;

		TaskSpaceConfigureableNlsResources rs = m_instancesMap.get(key);

		// Any creation failure falls back to the locale-string constructor; either result is
		// cached, so the failure is not retried for that key.
		if (rs == null)
		{
			try
			{
				rs = createTaskSpaceNlsResources(localeStr, applicationName, bundleName);
			}
			catch (ConfigServiceException ex)
			{
				rs = new TaskSpaceConfigureableNlsResources(localeStr, applicationName, bundleName);
			}

			m_instancesMap.put(key, rs);
		}

		return rs;
	}

    /**
     * Must be set before getInstance or cacheNlsResources, since both build paths from it.
     */
    public static synchronized void setNlsFilePath(String path)
    {
    	s_nlsFilePath = path;
	}

	public static String getNlsFilePath()
	{
		return s_nlsFilePath;
	}

    public static String getNlsName(String applicationName, String locale, EnumNlsBundleCategory category)
    {
        // Example: "App", "fr" and APP_ACTION_BUNDLE give "AppActionProp_fr.properties".
        return applicationName + category.getProptiesExtension() + "_" + locale + s_PropertiesExt;
    }

    public static String getNlsBundleName(String applicationName, EnumNlsBundleCategory category)
    {
        return String.format(s_nlsBundleName, applicationName, applicationName, category.getProptiesExtension());
    }

	/**
	 * Static Method:cacheNlsResources caches Nls Resources for the specified
	 * application using the specified Documentum session.
	 * 
	 * The resources are found in the following repository path: [Application
	 * Root] + "/Presets/Resources"
	 * 
	 * @return true if the resource folder was found and its property files
	 *         were copied locally
	 */
    public synchronized static boolean cacheNlsResources(IDfSession session, String applicationName)
    {
		IDfCollection collResources = null;

        boolean bResult = false;
        try
		{
			IDocAppManager docAppManager = ArchiveFactory.getArchiveMechanism(session);
            String path = docAppManager.getApplicationPath(session, applicationName) + s_PresetPath + s_ResourcesPath;

			IDfFolder folder = (IDfFolder) session.getObjectByPath(path);
			if (folder != null)
			{
                // The local folder mirrors the bundle package, so resources land where a class
                // loader rooted at the NLS path finds "com.seldevia.taskspace.nls.<app>".
                String dirPath = s_nlsFilePath + "/" + s_nlsBundle_Prefix.replace(".", "/") + "/" + applicationName;
				File file = new File(dirPath);
				if (!file.exists())
				{
					// A mkdirs failure is only logged; the copies below then fail and are caught
					// by the general handler.
					if (!file.mkdirs())
					{
                        DfLogger.error(null, "Can not create local resource folder:" + dirPath, null, null);
					}
				}
                
				collResources = folder.getContents(null);
				IDfSysObject object = null;
				while (collResources.next())
				{
					IDfId objectId = collResources.getId("r_object_id");
					object = (IDfSysObject) session.getObject(objectId);
                    String objectName = object.getObjectName();
					String contentType = object.getContentType();
                    // Only objects with content type "property" are copied; other folder contents
                    // are skipped.
                    if (contentType.equals("property"))
                    {
                        DfLogger.debug(null, "Property file found:" + object.getObjectName(), null, null);
                        object.getFileEx2(dirPath + "/" + objectName, object.getContentType(), 0, "", false);
                    }
                }
                // True once every file was copied, even when the folder held none.
                bResult = true;
			}
			else
			{
                DfLogger.debug(TaskSpaceConfigureableNlsResources.class, "Can not find the resource path in repository:" + path, null, null);
            }
    	}
    	catch (ConfigServiceException ex)
		{
			DfLogger.error(null, "cacheNlsResources:Error getting repo path for application:" + applicationName, null, ex);
    	}
		catch (DfException e)
		{
			DfLogger.error(null, "cacheNlsResources:Error retrieving NLS resource file from repo for application:" + applicationName, null, e);
    	}
        catch (SecurityException e)
        {
            DfLogger.error(null, "cacheNlsResources:Security exception when caching NLS resource file. Please check your SecurityManager settings.", null, e);
    	}       
        catch (Exception ex)
		{
			DfLogger.error(null, "cacheNlsResources:Error saving NLS resource file for application:" + applicationName, null, ex);
		}
		finally
		{
			// The collection is closed on every path, including failures, to release the
			// repository resources.
			try
			{
				if (collResources != null)
				{
					collResources.close();
				}
			}
			catch (DfException ex)
			{
				DfLogger.error(null, "cacheNlsResources:Error closing collection for application:" + applicationName, null, ex);
			}
        }
		return bResult;
	}

	public void clear(EnumNlsBundleCategory category)
	{
		m_resourceManager.clear(category);
	}

	public String getProperty(String key, boolean useDefaultLocale, EnumNlsBundleCategory category)
	{
		return m_resourceManager.getProperty(key, useDefaultLocale, category);
	}

    public Properties getNlsResourcesAsProperties(IDfSession session, String appName, String localeStr, EnumNlsBundleCategory category)
    {
        return m_resourceManager.getNlsResourcesAsProperties(session, appName, localeStr, category);
    }

    public boolean savePropertiesToNlsResources(IDfSession session, Properties properties, String appName, String localeStr, EnumNlsBundleCategory category)
    {
        return m_resourceManager.savePropertiesToNlsResources(session, properties, appName, localeStr, category);
    }

    public boolean removeNlsEntries(IDfSession session, String appName, String keys[], EnumNlsBundleCategory category)
    {
        return m_resourceManager.removeNlsEntries(session, appName, keys, category);
    }
}
