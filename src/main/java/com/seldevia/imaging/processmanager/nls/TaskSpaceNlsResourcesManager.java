/*
 * Resolves localized strings for an application from per-category ResourceBundles, and reads,
 * writes and prunes the matching properties files kept in the repository folder under the
 * application's Presets/Resources path. getProperty calls getPropertyValue, which searches the
 * bundle of m_appName and then each parent application in turn through getResourceBundle. If that
 * finds nothing and fallback is requested, getFallbackResourceString asks a US-locale resources
 * instance instead. Loaded bundles are cached in m_nlsPropsMap. After a successful repository
 * write, clear drops that cache entry and the ResourceBundle cache, so the next lookup reloads the
 * edited file.
 */
package com.seldevia.imaging.processmanager.nls;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.IDocAppManager;
import com.seldevia.imaging.processmanager.configuration.utils.SortedProperties;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class TaskSpaceNlsResourcesManager
{

  /**
   * Bundle cache keyed by the lookup name from getNlsBundleName, so one entry per application and
   * category; the locale is fixed per instance. getResourceBundle fills it and clear removes from
   * it.
   */
  private Map<String, ResourceBundle> m_nlsPropsMap = new HashMap<String, ResourceBundle>();
  private Locale m_locale;
  /**
   * When null, getResourceBundle uses the default getBundle lookup; when set, it loads through a
   * URLClassLoader over these URLs.
   */
  private URL[] m_classLoaderURLs = null;
  private String m_docBase;
  private String m_localeString;
  private String m_appName;

  /**
   * Target locale of getFallbackResourceString; its language and country are compared with
   * m_locale's.
   */
  private static final Locale m_fallbackLocale = Locale.US;

  /**
   * Leaves m_classLoaderURLs null, so bundles for this instance come from the default getBundle
   * lookup.
   */
  TaskSpaceNlsResourcesManager(String localeString, String appName, String webDocBase)
  {
    // A null locale string defaults to English. A non-null string is split at the first "_" into
    // the language and country of the Locale.
    m_locale = TaskSpaceConfigureableNlsResources.toLocale(localeString);
    m_appName = appName;

    m_docBase = webDocBase;

  }

  /**
   * Takes the Locale as given; classLoaderURLs may be null, which selects the default lookup in
   * getResourceBundle.
   */
  TaskSpaceNlsResourcesManager(Locale locale, String appName, String webDocBase, URL[] classLoaderURLs)
  {
    m_locale = locale;
    m_appName = appName;
    m_docBase = webDocBase;
    m_classLoaderURLs = classLoaderURLs;
  }

  public String getDocBase()
  {
    return m_docBase;
  }

  public void setDocBase(String docBase)
  {
    m_docBase = docBase;
  }

  public String getAppName()
  {
    return m_appName;
  }

  public void setAppName(String appName)
  {
    m_appName = appName;
  }

  /**
   * Returns only what setLocaleString stored; neither constructor sets this field and m_locale is
   * not derived from it.
   */
  public String getLocaleString()
  {
    return m_localeString;
  }

  public void setLocaleString(String localeString)
  {
    m_localeString = localeString;
  }

  public void clear(EnumNlsBundleCategory nlsBundleCategory)
  {
    // Removes this category's cached bundle for m_appName and clears the ResourceBundle cache for
    // this class loader. The next getProperty call reloads it through getBundle.
    String nlsLookupName = TaskSpaceConfigureableNlsResources.getNlsBundleName(m_appName,nlsBundleCategory);
    if (m_nlsPropsMap.containsKey(nlsLookupName))
    {
      m_nlsPropsMap.remove(nlsLookupName);
    }
    ResourceBundle.clearCache();
  }

  /**
   * The result is never null. It is the bundle value, or the missing-marker string from
   * getPropertyValue when no bundle in the parent chain has the key. Only when fallback is true
   * and that marker is seen is the US lookup tried. Its result replaces the marker only if it is
   * non-null, so a key missing everywhere still comes back as the marker.
   */
  public String getProperty(String stringID, boolean fallback, EnumNlsBundleCategory nlsBundleCategory)
  {
    String propertyValue = getPropertyValue(stringID,nlsBundleCategory);
    // Detection relies on the marker prefix, so a real bundle value that happens to begin with the
    // same prefix would also trigger the fallback lookup.
    if (propertyValue.startsWith(TaskSpaceConfigureableNlsResources.s_missingResourceMaker_start) && fallback)
    {
      String fallbackPropertyValue = getFallbackResourceString(stringID,nlsBundleCategory);
      if (fallbackPropertyValue != null)
      {
        propertyValue =  fallbackPropertyValue;
      }
    }
    return propertyValue;
  }

  /**
   * Reads <application path>/Presets/Resources/<getNlsName(appName, nlsPrefix, category)> from the
   * repository into a new properties object. This uses the appName parameter, not m_appName, and
   * does not touch the bundle cache.
   */
  public Properties getNlsResourcesAsProperties(IDfSession idfsession, String appName, String nlsPrefix, EnumNlsBundleCategory nlsBundleCategory)
  {
    ByteArrayInputStream in = null;
    // Returned in every case: empty when the document does not exist, and empty or partly filled
    // when a lookup or load error is logged below.
    Properties prop = new SortedProperties();
    try 
    {
      IDocAppManager docAppManager = ArchiveFactory.getArchiveMechanism(idfsession);
      String folderPathName = docAppManager.getApplicationPath(idfsession, appName) + "/Presets" +
                              "/Resources";
      IDfSysObject sysObj = (IDfSysObject)idfsession.getObjectByPath((folderPathName + "/"
                                                                      + TaskSpaceConfigureableNlsResources.getNlsName(appName,nlsPrefix, nlsBundleCategory)));

      // A missing document is not an error here; the empty properties object is returned.
      if (sysObj != null)
      {
        in = sysObj.getContent();
        prop.load(in);
      }
    }
    catch(ConfigServiceException cse)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "getNlsResourcesAsProperties:Error getting repo path for application:" +appName, null, cse);
    }
    catch (DfException dfe)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "getNlsResourcesAsProperties:Error retrieving NLS resource file from repo for application:" +appName, null, dfe);
    }
    catch (IOException ioe)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "getNlsResourcesAsProperties:Error loading NLS resource file to properties for application:" +appName, null, ioe);
    }
    catch (Exception e)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "getNlsResourcesAsProperties:Error getting NLS resource file for application:" +appName, null, e);
    }
    finally
    {
      // Closed in finally so the content stream is released on both the success and the error
      // paths.
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException ioe)
        {
          if (DfLogger.isErrorEnabled(this))
            DfLogger.error(this, "getNlsResourcesAsProperties:Error closing NLS resource file stream for application:" +appName, null, ioe);
        }
      }
    }
    return prop;

  }

  public boolean savePropertiesToNlsResources(IDfSession idfsession, Properties prop, String appName, String nlsPrefix, EnumNlsBundleCategory nlsBundleCategory)
  {
    boolean success = false;
    ByteArrayOutputStream baos = null;
    FileOutputStream fos = null;
    try
    {
      IDocAppManager docAppManager = ArchiveFactory.getArchiveMechanism(idfsession);
      //get parent folder path for nls files
      String appFolderPathName  =docAppManager.getApplicationPath(idfsession, appName);
      String presetsPathName = appFolderPathName + "/Presets";
      String folderPathName = presetsPathName + "/Resources";

      //get nls file name
      String nlsFileName = TaskSpaceConfigureableNlsResources.getNlsName(appName,nlsPrefix,nlsBundleCategory);
      //check to see if file is in repository otherwise create nls resource
      String fileNamePath = folderPathName + "/" + nlsFileName;
      IDfSysObject nls = (IDfSysObject)idfsession.getObjectByPath(fileNamePath);
      // New documents get content type "property", owner "ts_designer" and the NLS file name. They
      // are linked into the Resources folder, which is created and linked under Presets if it does
      // not exist yet.
      if (nls == null)
      {
        nls = (IDfSysObject)idfsession.newObject("dm_document");
        nls.setContentType("property");

        // set DM name
        nls.setObjectName(nlsFileName);

        nls.setOwnerName("ts_designer");

        //get parent folder or create
        IDfFolder folder = (IDfFolder)idfsession.getObjectByPath(folderPathName);
        if (folder == null)
        {
          //create new folder
          folder = (IDfFolder)idfsession.newObject("dm_folder");
          folder.setObjectName("Resources");
          folder.link(presetsPathName);
          folder.save();
        }
        // The new document is linked by the folder's object id, which works for both the existing
        // and the freshly saved folder.
        String localPath = folder.getObjectId().toString();
        nls.link(localPath);
      }
      baos = new ByteArrayOutputStream();
      // Serialized once into baos; the same buffer becomes the repository content and later the
      // disk file, so both copies hold identical bytes.
      prop.store(baos,null);

      nls.setContent(baos);

      // The repository save comes before the disk write. If the directory or file step then fails,
      // the repository already holds the new content, but the method returns false and the cache
      // is not cleared.
      nls.save();


      //Also save to local disk location
      String fullPathName = TaskSpaceConfigureableNlsResources.getNlsFilePath() + 
                            "/" + 
                            "com.seldevia.taskspace.nls".replace(".", "/") +
                            "/"+ 
                            appName;
      File file = new File(fullPathName);
      // mkdirs creates any missing parent directories; if it fails, the IOException thrown below
      // is caught and logged, and the method returns false.
      if (!file.exists())
      {
        if (!file.mkdirs())
        {
          throw new IOException("Unable to create directory: " + fullPathName);
        }
      }
      
      fullPathName = fullPathName + "/" + nlsFileName;

      // getting the File
      fos =
                          new FileOutputStream(fullPathName, false);
                        baos.writeTo(fos);
      success = true;
    }
    catch(ConfigServiceException cse)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "savePropertiesToNlsResources:Error getting repo path for application:" +appName, null, cse);
    }
    catch (DfException dfe)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "savePropertiesToNlsResources:Error retrieving NLS resource file from repo for application:" +appName, null, dfe);
    }
    catch (IOException ioe)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "savePropertiesToNlsResources:Error storing properties to NLS resource file for application:" +appName, null, ioe);
    }
    catch (Exception e)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "savePropertiesToNlsResources:Error saving NLS resource file for application:" +appName, null, e);
    }
    finally
    {
      try
      {
        if (baos != null)
          baos.close();
        if (fos != null)
          fos.close();
      }
      catch (IOException ioe)
      {
        if (DfLogger.isErrorEnabled(this))
          DfLogger.error(this, "savePropertiesToNlsResources:Error closing NLS resource file stream for application:" +appName, null, ioe);
      }
    }
    // The cached bundle is cleared only after a full save. It is looked up with this instance's
    // m_appName and the category, not with the appName argument.
    if (success)
    {
      clear(nlsBundleCategory);
    }

    return success;
  }


  //remove property value from application
  public boolean removeNlsEntries(IDfSession idfsession, String appName, String[] keys, EnumNlsBundleCategory nlsBundleCategory)
  {
    // Scans every object in the application's Presets/Resources folder and picks those with
    // content type "property" whose name starts with propertyNamePrefix and ends with
    // ".properties". It deletes the given keys from each and re-saves each through
    // savePropertiesToNlsResources. success is overwritten per matched file, so it reports the
    // last save; it stays false when the folder is missing or nothing matches.
    boolean success = false;
    ByteArrayInputStream in = null;
    IDfCollection collection = null;
    // Prefix is appName, then the category's properties extension, then "_"; only files named with
    // it belong to this application and category.
    String propertyNamePrefix = appName + nlsBundleCategory.getProptiesExtension() + "_";
    try
    {
      IDocAppManager docAppManager = ArchiveFactory.getArchiveMechanism(idfsession);
      //get parent folder path for nls files
      String appFolderPathName  =docAppManager.getApplicationPath(idfsession, appName);
      String presetsPathName = appFolderPathName + "/Presets";
      String folderPathName = presetsPathName + "/Resources";

      //look through the nls resources stored in the repository folder
      IDfFolder nlsFolder = (IDfFolder)idfsession.getObjectByPath(folderPathName);
      if (nlsFolder != null)
      {
        collection = nlsFolder.getContents(null);
        IDfSysObject sysObj = null;
        while(collection.next())
        {
          // Each folder entry is fetched by its r_object_id to read its name, content type and
          // content.
          sysObj = (IDfSysObject)idfsession.getObject(collection.getId("r_object_id"));
          String objectName = sysObj.getObjectName();
          if (sysObj.getContentType().equals("property") &&
              objectName.startsWith(propertyNamePrefix) &&
              objectName.endsWith(".properties"))
          {
            Properties prop = new Properties();
            in = sysObj.getContent();
            prop.load(in);
            // Removing an absent key is a no-op, so keys not present in a given file are simply
            // skipped.
            for (int i=0; i<keys.length; i++)
            {
              prop.remove(keys[i]);
            }
            // The text between the prefix and ".properties" is passed back as nlsPrefix. For
            // example, with prefix P a file named "Pde.properties" yields "de", so the save
            // rebuilds the same file name and overwrites it.
            success = savePropertiesToNlsResources(idfsession,prop,appName,objectName.substring(propertyNamePrefix.length(), objectName.lastIndexOf(".properties")),nlsBundleCategory);
          }
        }
      }
    }
    catch(ConfigServiceException cse)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "removeNlsEntries:Error getting repo path for application:" +appName, null, cse);
    }
    catch (DfException dfe)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "removeNlsEntries:Error retrieving NLS resource file from repo for application:" +appName, null, dfe);
    }
    catch (IOException ioe)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "removeNlsEntries:Error loading NLS resource file to properties for application:" +appName, null, ioe);
    }
    catch (Exception e)
    {
      if (DfLogger.isErrorEnabled(this))
        DfLogger.error(this, "removeNlsEntries:Error getting NLS resource file for application:" +appName, null, e);
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
        // The collection is closed in finally so the repository query is released even when
        // reading a file fails.
        if (collection != null)
          collection.close();
      }
      catch (IOException ioe)
      {
        if (DfLogger.isErrorEnabled(this))
          DfLogger.error(this, "removeNlsEntries:Error closing NLS resource file stream for application:" +appName, null, ioe);
      } 
      catch (DfException dfe)
      {
        if (DfLogger.isErrorEnabled(this))
          DfLogger.error(this, "removeNlsEntries:Error closing collection for application:" +appName, null, dfe);

      } 
    }
    if (success)
    {
      clear(nlsBundleCategory);
    }

    return success;
  }


  //retrieve resource bundle for application name
  private ResourceBundle getResourceBundle(String appName,EnumNlsBundleCategory nlsBundleCategory)
  {
    // Returns the cached bundle when present. Otherwise it loads one for m_locale through
    // getBundle (with or without the URL class loader) and caches it. On MissingResourceException
    // it logs at info level and returns null without caching, so every later call retries the
    // load.
    ResourceBundle rb = null;
    String nlsLookupName = TaskSpaceConfigureableNlsResources.getNlsBundleName(appName,nlsBundleCategory);
    rb = m_nlsPropsMap.get(nlsLookupName);

    if (rb == null)
    {
      try
      {
        // With explicit class loader URLs, bundles are searched through a new URLClassLoader over
        // those URLs below the application's class loader (the bundles it ships). Otherwise the
        // default getBundle lookup is used.
        if (m_classLoaderURLs != null)
        {
          URLClassLoader classLoader = new URLClassLoader(m_classLoaderURLs, getClass().getClassLoader());
          if (classLoader != null)
          {
            rb = ResourceBundle.getBundle(nlsLookupName, m_locale, classLoader);
            m_nlsPropsMap.put(nlsLookupName, rb);
          }
        }
        else
        {
          rb = ResourceBundle.getBundle(nlsLookupName, m_locale);
          m_nlsPropsMap.put(nlsLookupName, rb);
        }
      } catch (MissingResourceException e)
      {
        rb = null;
        if (DfLogger.isInfoEnabled(this))
          DfLogger.info(this,"getResourceBundle: No properties file exist for bundleName:" + nlsLookupName, null, null);
      }
    }

    return rb;
  }

  //get value for string name
  private String getPropertyValue(String stringID, EnumNlsBundleCategory nlsBundleCategory)
  {
    // Starts the search at this instance's m_appName and moves to the parent application each time
    // the key is not found.
    String propertyValue = null;
    boolean found = false;

    String currentApplication = m_appName;

    //First try the current application
    while (!found)
    {
      //get resource bundle for current application
      ResourceBundle currentBundle = getResourceBundle(currentApplication,nlsBundleCategory);
      // A null bundle (no properties file for this application) is treated like a missing key, so
      // the search continues with the parent.
      if (currentBundle != null)
      {
        try
        {
          propertyValue = currentBundle.getString(stringID);
          found = true;
        } catch (MissingResourceException e)
        {
          found = false;
        }
      }
        //if not found try parent application
      if (!found)
      {
        // "TaskSpace" is checked only after its own bundle was searched, so it ends the chain as
        // the last place looked.
        if (currentApplication.equals("TaskSpace"))
        {
          break;
        }
        try
        {
          // The parent name is read from the application manager for currentApplication in
          // m_docBase; an empty or null name stops the search and logs an error.
          String parentApplication = TaskSpaceUtil.getApplicationManager(currentApplication,m_docBase).getParentAppName();
          if (parentApplication != null && parentApplication.length() > 0)
          {
            currentApplication = parentApplication;
          }
          else
          {
            if (DfLogger.isErrorEnabled(this))
            {
              DfLogger.error(this, "TaskSpaceNlsResourcesManager.getPropertyValue(): Not found parent application for appName : " + currentApplication, null, null);
            }
            break;
          }
        }
        catch (ConfigServiceException cse)
        {
          if (DfLogger.isErrorEnabled(this))
            DfLogger.error(this, "getPropertyValue:Error getting property for string:" +stringID, null, cse);
          found = false;
          break;
        }
      }
    }

    if (!found)
    {
      // Not-found result wraps the id in the start and end markers; getProperty recognizes it by
      // the start marker.
      propertyValue = TaskSpaceConfigureableNlsResources.s_missingResourceMaker_start + stringID +TaskSpaceConfigureableNlsResources.s_missingResourceMaker_end;
      if (DfLogger.isInfoEnabled(this))
        DfLogger.info(this,"getPropertyValue: Not found ResourceBundle for nlsid= " + stringID + " EnumNlsBundleCategory=" + nlsBundleCategory, null, null);

    }
    return propertyValue;
  }

  /**
   * Returns a value from a US-locale resources instance for the same application and doc base, or
   * null when that lookup is skipped. The lookup runs only when both language and country differ
   * from Locale.US. For fr_FR both differ, so "en_US" is consulted. For en_GB the language
   * matches, and for fr_US the country matches, so null is returned.
   */
  private final String getFallbackResourceString(String stringID,EnumNlsBundleCategory nlsBundleCategory)
  {
    String propertyValue = null;

    String localLanguage = m_locale.getLanguage();
    String localCountry =m_locale.getCountry();

    String standardLanguage = m_fallbackLocale.getLanguage();
    String standardCountry =m_fallbackLocale.getCountry();

    //if not US then try US
    if (!(localLanguage.equals(standardLanguage)) && !(localCountry.equals(standardCountry)))
    {
      // Builds the locale string from Locale.US's parts ("en" and "US" joined by "_") and asks
      // that instance with fallback enabled.
      TaskSpaceConfigureableNlsResources usTsResources = TaskSpaceConfigureableNlsResources.getInstance(standardLanguage + "_" + standardCountry,m_appName,m_docBase);
      propertyValue = usTsResources.getProperty(stringID,true, nlsBundleCategory);
    }
    return propertyValue;
  }

}
