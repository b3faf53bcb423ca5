/*
 * Builds, for one docbase, locale and application, a configuration DOM that lists the attribute
 * categories each object type shows, and registers it with ConfigService. It also caches per-type
 * value-mapping tables used to translate category keys into display strings.
 * initConfigLookupEntries calls init, which under a per-key lock constructs one instance; the
 * constructor loads dmi_dd_type_info, dm_display_config and dm_scope_config data into instance
 * fields, assembles the tree and hands it to ConfigService. Static sets and maps shared by all
 * threads record which keys are already loaded, and onPostRefresh clears them so the next call
 * rebuilds.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.internal.xml.IXMLParserFactory;
import com.seldevia.fc.internal.xml.XMLUtilsFactory;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.DocbaseConfigObject;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/* <B> The DocbaseScopeConfigService class builds a "DOM Tree" for layer definition</B> */
/* To get to know the layer information, traces dmi_dd_type_info on the given */
/* docbase and locale. But, the dmi_dd_type_info is not gotten directly. Instead,  */
/* it is kept in the memory and, only at the first getting, its data is gotten. */
/* And then, for the "scope_config" in dmi_dd_type_info, traces dm_scope_config. */
/* Then, traces dm_display_config. All the data traced in these steps is kept */
/* in the memory. For each layer that a particular application is using, only */
/* the information associated with the application is assembled in form of */
/* DOM Object and then cached. Later on accessing the information of the */
/* layer defined for the application name, no tracing database is needed, but the */
/* data is obtained from the constructed DOM Object. */
/* <br> */
/* The categories that should be displayed are stored in each DOM Object. */
public class DocbaseScopeConfigService implements IConfigRefreshListener
{
    /**
     * initDocbaseDDTypeInfoElementList joins both parts; the second part limits rows to the
     * DM_SESSION_DD_LOCALE value and one fixed business_policy_id literal.
     */
    private static final String DD_TYPE_INFO_QUERY1 = "select distinct r_object_id, type_name, scope_config from dmi_dd_type_info";
    private static final String DD_TYPE_INFO_QUERY2 = " where nls_key = DM_SESSION_DD_LOCALE and business_policy_id = '0000000000000000'";
    /**
     * The dm_scope_config object id is appended between QUERY1 and QUERY2, so it lands inside the
     * single quotes; rows come back in descending i_position order.
     */
    private static final String DM_SCOPE_CONFIG_QUERY1 = "select r_object_id, i_position, scope_class, scope_value, display_config from dm_scope_config where r_object_id='";
    private static final String DM_SCOPE_CONFIG_QUERY2 = "' order by i_position desc";
    /**
     * Lists every dm_display_config object; initCategoryMap turns each one into a category keyed
     * by its r_object_id.
     */
    private static final String ALL_OBJECTID_DM_DISPLAY_CONFIG_QUERY = "select distinct r_object_id, object_name from dm_display_config";
    /**
     * The display config id goes between this part and QUERY2; each row gives one attribute name
     * and its display hint.
     */
    private static final String ALL_ATTRIBUTE_NAME_DM_DISPLAY_CONFIG_QUERY1 =
        "select i_position, attribute_name, attribute_display_hint from dm_display_config where r_object_id='";
    private static final String ALL_ATTRIBUTE_NAME_DM_DISPLAY_CONFIG_QUERY2 = "' order by i_position desc";
    private static final String ATTRIBUTE_DISPLAY_HINT = "attribute_display_hint";
    private static final String ATTRIBUTE_NAME = "attribute_name";
    private static final String CLOSE_BRACKET = "]";
    private static final String DISPLAYCONFIG = "displayconfig_";
    private static final String DISPLAY_CONFIG = "display_config";
    private static final String OBJECT_NAME = "object_name";
    private static final String R_OBJECT_ID = "r_object_id";
    private static final String SCOPE_CONFIG = "scope_config";
    /**
     * Together with CLOSE_BRACKET, these frame the lookup key from getPrimaryLookupKey around the
     * same displayconfig_ layout that constructScopeConfigId writes into each scopeconfig element.
     */
    private static final String SCOPECONFIG_BRACKET_ID = "scopeconfig[id=";
    private static final String SCOPE_CLASS = "scope_class";
    private static final String SCOPE_VALUE = "scope_value";
    private static final String TYPE_NAME = "type_name";
    private static final String UNDERSCORE = "_";
    /**
     * Element and attribute names of the tree built by constructDOMObject and
     * insertCategoryElements: a config root tagged version 1.0 holds scope elements, each with a
     * scopeconfig child whose category children hold name/nlsid, attributes and moreattributes.
     */
    private static final String DOM_ATTRIBUTE = "attribute";
    private static final String DOM_ATTRIBUTES = "attributes";
    private static final String DOM_CATEGORY = "category";
    private static final String DOM_CONFIG = "config";
    private static final String DOM_VERSION = "version";
    private static final String DOM_CURRENT_VERSION = "1.0";
    private static final String DOM_ID = "id";
    private static final String DOM_MOREATTRIBUTES = "moreattributes";
    private static final String DOM_NAME = "name";
    private static final String DOM_NLSID = "nlsid";
    private static final String DOM_SCOPE = "scope";
    private static final String DOM_SCOPECONFIG = "scopeconfig";
    private static final String DOM_SEPARATOR = "separator";
    private static final String DOM_TYPE = "type";
    /**
     * A scope_class with this value marks the application scope; its scope_value is compared with
     * the requested application and is replaced in the tree by the primary app folder.
     */
    private static final String APPLICATION = "application";

    /**
     * Column names read by buildValueMappingTable; the data string names a category and the
     * display string is its shown text.
     */
    public static final String ATTR_MAP_DATA_STRING = "map_data_string";
    public static final String ATTR_MAP_DISPLAY_STRING = "map_display_string";
    private static final String R_SUPERTYPE = "r_supertype";
    /**
     * Selects the r_supertype values of one type in i_position order; the type name goes between
     * the quotes.
     */
    private static final String SUPER_TYPE_QUERY1 = "select " + "i_position, r_supertype from dmi_type_info where r_type_name ='";
    private static final String SUPER_TYPE_QUERY2 = "' order by i_position";
    /**
     * Joined with MAP_DATA_QUERY2 around a type name to read that type's mapping strings, filtered
     * the same way as DD_TYPE_INFO_QUERY2.
     */
    private static final String MAP_DATA_QUERY1 =
        "select " + "distinct map_data_string, map_display_string " + "from dmi_dd_type_info " + "where " + "type_name ='";
    private static final String MAP_DATA_QUERY2 = "' and nls_key = DM_SESSION_DD_LOCALE and " + "business_policy_id = " + "'0000000000000000'";
    private static final ThreadLocal s_bInitializing = new ThreadLocal(); // set while this thread builds a service

    // keys of the configurations already loaded
    private static Set s_configurationSet = Collections.synchronizedSet(new HashSet(31));
    /**
     * Lock objects are only added, never removed, even by onPostRefresh, so a key that is reloaded
     * after a refresh reuses its earlier lock.
     */
    private static Map s_configurationLockMap = Collections.synchronizedMap(new HashMap(31)); // lock for each configration
    /**
     * Maps a docbase_type_locale key to the AttributeCategoryList that buildValueMappingTable made
     * for it; getCategoryDisplayString fills it and onPostRefresh empties it.
     */
    private static Map s_categoryListMap = Collections.synchronizedMap(new HashMap(47));
    private static Map s_categoryListLockMap = Collections.synchronizedMap(new HashMap(47)); // lock for each category list

    /**
     * Maps a display config object id to its category; initCategoryMap fills it once, and
     * DocbaseScopeConfigElement.getCategory resolves its ids through it.
     */
    private CategoryMap m_categoryMap = null;
    /**
     * Maps a dm_scope_config object id to its scope values and display config ids;
     * initDocbaseScopeConfigElementMap fills it.
     */
    private DocbaseScopeConfigElementMap m_docbaseScopeConfigElementMap = null;
    /**
     * Types that have at least one scope_config value, each with those ids, in query order.
     */
    private DocbaseDDTypeInfoElementList m_docbaseDDTypeInfoElementList = null;
    /**
     * Set by the constructor before the tree is built; it replaces every application scope value
     * written into the tree.
     */
    private String m_strPrimaryAppFolder = null;
    /**
     * Class object used as the lock for creating per-key locks and in onPostRefresh, filled lazily
     * by classForName; resolving this class's own name gives the same Class object on every
     * thread.
     */
    static Class s_thisClass;

    /* getPrimaryLookupKey returns the lookup key for primary application */
    public static String getPrimaryLookupKey(String strDdAppName)
    {
        StringBuffer bufKey = new StringBuffer(39); // scopeconfig[id=   displayconfig_  _  ]
        // Yields scopeconfig[id=displayconfig_<docbase>_<locale>[_<app>]]; for docbase "db1",
        // locale "en_US" and application "app1" the key is
        // "scopeconfig[id=displayconfig_db1_en_US_app1]", and a null or empty name drops the last
        // part.
        String strDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();

        bufKey.append(SCOPECONFIG_BRACKET_ID).append(DISPLAYCONFIG).append(strDocbaseName).append(UNDERSCORE).append(LocaleService.getLocale().
            toString());

        if(strDdAppName != null && strDdAppName.length() > 0)
        {
            bufKey.append(UNDERSCORE).append(strDdAppName);
        }

        bufKey.append(CLOSE_BRACKET);

        return bufKey.toString();
    }

    /* initConfigLookupEntries adds configurational information into the
     * DocbaseScopeConfigService so that its DOM tree is built properly, at the
     * time before any information under the DOM tree is being called.
     */
    public static void initConfigLookupEntries(String strDdApplication, String strPrimaryAppFolder)
    {
        // Uses the current docbase and the LocaleService locale, so the configuration built is
        // keyed to those; calling again for a key that is already loaded builds nothing.
        String strLocale = LocaleService.getLocale().toString();
        init(SessionManagerHttpBinding.getCurrentDocbase(), strLocale, strDdApplication, strPrimaryAppFolder);
    }

    /* getCategoryDisplayString returns the translated string with respect to the key strMessageId
     * for strType  */
    public static String getCategoryDisplayString(String strType, String strMessageId, String strDocbase, String strLocale)
    {
        AttributeCategoryList categoryList;
        String strDisplayString = strMessageId; // falls back to the message id
        String strKey = constructCategoryListKey(strDocbase, strLocale, strType);

        // This fast path reads the synchronized map without holding the per-key lock. The key is
        // docbase_type_locale; for example "db1", "dm_document" and "en_US" give
        // "db1_dm_document_en_US".
        if(s_categoryListMap.containsKey(strKey))
        {
            categoryList = (AttributeCategoryList)s_categoryListMap.get(strKey);
        } else
        {
            Object lock = null;

            // A per-key lock is found or created; creation happens under the class lock and checks
            // again, so two threads missing the same key still end up sharing one lock object.
            if(s_categoryListLockMap.containsKey(strKey))
            {
                lock = s_categoryListLockMap.get(strKey);
            } else
            {
                Class classLock;

                // Same lazy class-lock lookup as in init and onPostRefresh.
                if(s_thisClass == null)
                {
                    classLock = classForName("com.seldevia.web.formext.control.docbase.DocbaseScopeConfigService");
                    s_thisClass = classLock;
                } else
                {
                    classLock = s_thisClass;
                }

                synchronized(classLock)
                {
                    if(!s_categoryListLockMap.containsKey(strKey))
                    {
                        lock = new Object();
                        s_categoryListLockMap.put(strKey, lock);
                    } else
                    {
                        lock = s_categoryListLockMap.get(strKey);
                    }
                }
            }

            // Under the per-key lock the map is checked again, so only the first thread builds the
            // table and later ones reuse it, while a different key builds in parallel under its
            // own lock.
            synchronized(lock)
            {
                if(s_categoryListMap.containsKey(strKey))
                {
                    categoryList = (AttributeCategoryList)s_categoryListMap.get(strKey);
                } else
                {
                    // Whatever buildValueMappingTable returns is cached, including a partial list
                    // after a query failure, until onPostRefresh clears the map.
                    categoryList = buildValueMappingTable(strType);
                    s_categoryListMap.put(strKey, categoryList);
                }
            }
        }

        // On a miss the fallback set at the start is kept; on a hit the category's display name is
        // returned, which buildValueMappingTable already defaulted to the data string when it was
        // blank.
        AttributeCategory category = categoryList.getCategory(strMessageId);

        if(category != null)
        {
            strDisplayString = categoryList.getCategory(strMessageId).getDisplayName();
        }

        return strDisplayString;
    }

    /* handles the refresh event */
    public void onPostRefresh()
    {
        // Runs under the same class lock that guards creation of per-key locks.
        Class classLock;

        if(s_thisClass == null)
        {
            classLock = classForName("com.seldevia.web.formext.control.docbase.DocbaseScopeConfigService");
            s_thisClass = classLock;
        } else
        {
            classLock = s_thisClass;
        }

        synchronized(classLock)
        {
            // Only this instance is removed as a listener; the cleared set makes the next init for
            // any key construct a fresh instance, which registers itself again and adds a new DOM
            // object.
            ConfigService.removeRefreshListener(this);
            s_configurationSet.clear();
            // Clearing the category lists makes getCategoryDisplayString rebuild each table from
            // the repository on next use; the lock maps are kept.
            s_categoryListMap.clear();
        }
    }

    /* Defines constructed DOM tree object  */
    private DocbaseScopeConfigService(String strDocbaseName, String strLocale, String strDdApplication, String strPrimaryAppFolder)
    {
        // Must be assigned before constructDOMObject, which writes it into every application
        // scope.
        m_strPrimaryAppFolder = strPrimaryAppFolder;

        // All repository loading happens here, inside init's per-key lock; the listener is added
        // and the tree handed over only after the tree is complete.
        IConfigElement configElement = constructDOMObject(strDocbaseName, strLocale, strDdApplication);

        ConfigService.addRefreshListener(this);
        // All the queries to dmi_dd_type_info, dm_scope_config, dm_display_config
        // will be queried only once. Once it is constructed, it should directly
        // copied to config service.
        ConfigService.addConfigDOMObject(configElement);
    }

    /* buildValueMappingTable builds the map of property type and value (string + component id). In case */
    /* in which the property will be searched against, the value should be mapped to */
    /* whatever should be displayed. */
    private static AttributeCategoryList buildValueMappingTable(String strType)
    {
        // The returned list is never null: on a query failure the categories gathered so far are
        // returned.
        AttributeCategoryList categoryList = new AttributeCategoryList();

        IDfCollection collection = null;
        IDfSession session = null;
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();

        try
        {
            // Uses the session manager's current docbase rather than any docbase argument, and the
            // finally block releases the session.
            session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

            IDfQuery query = DfcUtils.getClientX().getQuery();
            StringBuffer bufKey = new StringBuffer(128);
            bufKey.append(SUPER_TYPE_QUERY1).append(strType).append(SUPER_TYPE_QUERY2);
            query.setDQL(bufKey.toString());

            collection = query.execute(session, 0);

            // Null values are skipped and the rest are trimmed, and blank ones are dropped; for
            // values " t1" and "" only "t1" is kept.
            List listTypeNames = new ArrayList(7);
            String strSuperType = null;

            while(collection.next())
            {
                strSuperType = collection.getString(R_SUPERTYPE);

                if(strSuperType != null)
                {
                    strSuperType = strSuperType.trim();

                    if(strSuperType.length() > 0)
                    listTypeNames.add(strSuperType);
                }
            }

            // The supertype collection is closed before the mapping queries run, so only one
            // collection is open on the session at a time.
            collection.close();
            collection = null;

            // Types are visited in i_position order, so when two types supply the same data string
            // the first one's display string stays.
            for(int j = 0; j < listTypeNames.size(); j++)
            {
                query = DfcUtils.getClientX().getQuery();
                bufKey = new StringBuffer(128);
                bufKey.append(MAP_DATA_QUERY1).append(listTypeNames.get(j)).append(MAP_DATA_QUERY2);

                query.setDQL(bufKey.toString());

                collection = query.execute(session, 0);

                while(collection.next())
                {
                    String strName = collection.getString(ATTR_MAP_DATA_STRING);

                    // Duplicates are detected on the replaceSpecialCharInStr form of the name,
                    // while the category is created from the raw name.
                    if(!categoryList.contains(DocbaseAttributeList.replaceSpecialCharInStr(strName)))
                    {
                        String strDisplayName = collection.getString(ATTR_MAP_DISPLAY_STRING);

                        // A null or empty display string falls back to the data string itself.
                        if((strDisplayName == null) || (strDisplayName.length() == 0))
                        {
                            strDisplayName = strName;
                        }

                        AttributeCategory category = new AttributeCategory(strName, strDisplayName);
                        categoryList.addCategory(category);
                    }
                }

                collection.close();

                collection = null;
            }
        } catch(DfException e)
        {
            Trace.println("DocbaseScopeConfigService.buildValueMappingTable(...) Warning - failed to get the value mapping table: " + e.getMessage());

            return categoryList;
        } finally
        {
            // Closes a collection left open by an exception; a failure to close is ignored so the
            // session is still released.
            if(collection != null)
            {
                try
                {
                    collection.close();
                } catch(DfException e) { }
            }

            if(session != null)
            {
                sessionMgr.release(session);
            }
        }

        return categoryList;
    }

    /**
     * Loads the configuration for one docbase, locale and application key at most once, until the
     * next refresh clears the loaded set.
     */
    private static void init(String strDocbaseName, String strLocale, String strDdApplication, String strPrimaryAppFolder)
    {
        String strConfigurationKey = createConfigurationKey(strDocbaseName, strLocale, strDdApplication);

        // This fast path reads the synchronized set without holding the per-key lock. A key found here is
        // never loaded again until onPostRefresh clears the set.
        if(!s_configurationSet.contains(strConfigurationKey))
        {
            Object lock = null;

            // Per-key lock lookup mirrors getCategoryDisplayString: one class-wide lock guards
            // creation, and the check is repeated inside it.
            if(s_configurationLockMap.containsKey(strConfigurationKey))
            {
                lock = s_configurationLockMap.get(strConfigurationKey);
            } else
            {
                Class classLock;

                if(s_thisClass == null)
                {
                    classLock = classForName("com.seldevia.web.formext.control.docbase.DocbaseScopeConfigService");
                    s_thisClass = classLock;
                } else
                {
                    classLock = s_thisClass;
                }

                synchronized(classLock)
                {
                    if(!s_configurationLockMap.containsKey(strConfigurationKey))
                    {
                        lock = new Object();
                        s_configurationLockMap.put(strConfigurationKey, lock);
                    } else
                    {
                        lock = s_configurationLockMap.get(strConfigurationKey);
                    }
                }
            }

            synchronized(lock)
            {
                // Rechecked under the lock, so threads that waited on it see the key already
                // loaded and skip building.
                if(!s_configurationSet.contains(strConfigurationKey))
                {
                    // s_bInitializing is kept per thread. A nested init() on the same thread fails
                    // here instead of building a second service partway through the first, while a
                    // second thread loading a different key at the same time builds its own.
                    if(s_bInitializing.get() != null)
                    {
                        throw new RuntimeException("Re-entrant call to init()");
                    }

                    try
                    {
                        s_bInitializing.set(Boolean.TRUE);
                        // The instance is not kept here; its constructor registers it with
                        // ConfigService as a refresh listener and hands over the tree.
                        new DocbaseScopeConfigService(strDocbaseName, strLocale, strDdApplication, strPrimaryAppFolder);
                        // Marked only after construction returns; if construction throws, the key
                        // stays unloaded and the next call tries again, while the finally block
                        // still clears the thread flag.
                        s_configurationSet.add(strConfigurationKey); // mark as loaded
                    } finally
                    {
                        s_bInitializing.remove();
                    }
                }
            }
        }
    }

    /* Generates the id of scopeconfig  */
    private String constructScopeConfigId(String strApplicationName)
    {
        // Builds displayconfig_<docbase>_<locale>[_<app>] from the docbase name the session
        // reports; if getting the session or the name fails, the still-empty buffer yields an
        // empty id.
        StringBuffer bufKey = new StringBuffer(39);
        String strDocbaseName = null;
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;

        try
        {
            session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            strDocbaseName = session.getDocbaseName();
            bufKey.append(DISPLAYCONFIG).append(strDocbaseName).append(UNDERSCORE).append(LocaleService.getLocale().toString());

            if(strApplicationName != null && strApplicationName.length() > 0)
            {
                bufKey.append(UNDERSCORE).append(strApplicationName);
            }
        } catch(DfException e)
        {
            Trace.println("DocbaseScopeConfigService.constructScopeConfigId(...) Warning - failed to get the docbase name: " + e.getMessage());
        } finally
        {
            if(session != null)
            {
                sessionMgr.release(session);
            }
        }

        return bufKey.toString();
    }

    /* Defines, to the lowest extent, the generic structure of DOM object  */
    private IConfigElement constructDOMObject(String strDocbaseName, String strLocale, String strDdApplication)
    {
        // Loads type info, the category map and the scope config map first; each loader keeps its
        // data in instance fields, which this method then only reads.
        initDocbaseDDTypeInfoElementList();

        IXMLParserFactory parserFactory = (new XMLUtilsFactory()).getParserFactory();
        DocumentBuilder parser = parserFactory.getDOMParser();
        Document document = parser.newDocument();
        // The root element, wrapped in a DocbaseConfigObject, is what the constructor hands to
        // ConfigService.
        Element root = document.createElement(DOM_CONFIG);
        root.setAttribute(DOM_VERSION, DOM_CURRENT_VERSION);

        IConfigElement configElement = new DocbaseConfigObject(root);
        int nSizeOfDbDDTypeInfoElementList = m_docbaseDDTypeInfoElementList.size();
        // Holds the application named by the current scope config and is reset after each one, so
        // a scope without an application class never matches.
        String strApplicationName = null;

        for(int i = 0; i < nSizeOfDbDDTypeInfoElementList; i++)
        {
            TypeAndScopeConfigElement typeAndScopeConfigElement = m_docbaseDDTypeInfoElementList.getTypeAndScopeConfigElement(i);

            int nSizeOfTypeAndScopeConfigElement = typeAndScopeConfigElement.size();

            for(int j = 0; j < nSizeOfTypeAndScopeConfigElement; j++)
            {
                String strDocbaseScopeConfigObjectId = typeAndScopeConfigElement.getDocbaseScopeConfigObjectId(j);
                DocbaseScopeConfigElement dbScopeConfigElement = m_docbaseDDTypeInfoElementList.getDocbaseScopeConfigElementMap(
                    strDocbaseScopeConfigObjectId);

                // Ids whose dm_scope_config lookup failed or found no row have no entry and are
                // skipped.
                if(dbScopeConfigElement != null)
                {
                    DDScopeInfo dDScopeInfo = dbScopeConfigElement.getDDScopeInfo();
                    int nSizeOfDdScopeInfo = dDScopeInfo.getSize();

                    // A scope element is built for every loaded scope config but attached to the
                    // tree only when its application matches.
                    IConfigElement scopeElement = new DocbaseConfigObject(DOM_SCOPE, "", strDocbaseName, strLocale);

                    for(int k = 0; k < nSizeOfDdScopeInfo; k++)
                    {
                        DDScopeInfo.DDScopeInfoItem dDScopeInfoItem = dDScopeInfo.getScopeInfo(k);
                        String strScopeClass = dDScopeInfoItem.getScopeClass();
                        String strScopeValue = dDScopeInfoItem.getScopeValue();

                        // For scope_class application, the scope_value is kept as the match name
                        // and the tree gets the primary app folder instead; classes [application,
                        // c2] with values [app1, v2] and folder "f1" give application=f1 and
                        // c2=v2, and the scope matches strDdApplication "app1".
                        if(APPLICATION.equals(strScopeClass))
                        {
                            // If a scope has several application classes, the last one read
                            // decides the match.
                            strApplicationName = strScopeValue;
                            strScopeValue = m_strPrimaryAppFolder;
                        }

                        scopeElement.setAttributeValue(strScopeClass, strScopeValue);
                    }

                    // A null strDdApplication never matches, so the tree built for it holds only
                    // the root.
                    if(strDdApplication != null && strDdApplication.equals(strApplicationName))
                    {
                        configElement.addChildElement(scopeElement);
                        String strType = typeAndScopeConfigElement.getType();
                        // The type attribute is the dmi_dd_type_info type name that referenced
                        // this scope config.
                        scopeElement.setAttributeValue(DOM_TYPE, strType);

                        IConfigElement scopeConfigElement = new DocbaseConfigObject(DOM_SCOPECONFIG, "", strDocbaseName, strLocale);
                        // The id uses strApplicationName, the value before substitution, so it
                        // follows the same displayconfig_ layout as getPrimaryLookupKey.
                        scopeConfigElement.setAttributeValue(DOM_ID, constructScopeConfigId(strApplicationName));
                        scopeElement.addChildElement(scopeConfigElement);

                        insertCategoryElements(dbScopeConfigElement, scopeConfigElement, strDocbaseName, strLocale);
                    }

                    strApplicationName = null;
                }
            }
        }

        return configElement;
    }

    /**
     * Writes one attribute element per visible attribute of list nCategoryType, in list order,
     * with a separator element placed just before any attribute that has a separator; visible a
     * and b, where b has a separator, give attribute a, separator, attribute b.
     */
    private void insertAttributeElement(IConfigElement attributesElement, AttributeCategory category, int nCategoryType,
        String strDocbaseName, String strLocale)
    {
        List listAttribute = category.getAttributeList(nCategoryType).getVisibleAttributeObjects();
        int nSizeOfVisibleAttributes = listAttribute.size();

        for(int i = 0; i < nSizeOfVisibleAttributes; i++)
        {
            Attribute attribute = (Attribute)listAttribute.get(i);

            if(attribute.hasSeparator())
            {
                IConfigElement separatorElement = new DocbaseConfigObject(DOM_SEPARATOR, "", strDocbaseName, strLocale);
                attributesElement.addChildElement(separatorElement);
            }

            IConfigElement attributeElement = new DocbaseConfigObject(DOM_ATTRIBUTE, "", strDocbaseName, strLocale);
            attributeElement.setAttributeValue(DOM_NAME, attribute.getName());
            attributesElement.addChildElement(attributeElement);
        }
    }

    private void insertCategoryElements(DocbaseScopeConfigElement dbScopeConfigElement, IConfigElement scopeConfigElement, String strDocbaseName,
        String strLocale)
    {
        // Iterates the display config ids of the scope config in the order the repeating
        // display_config values were read.
        int nSizeOfCategory = dbScopeConfigElement.categorySize();

        for(int i = 0; i < nSizeOfCategory; i++)
        {
            // A display_config id with no loaded category gives null here; it is skipped, as
            // constructDOMObject skips a scope config id that was not loaded.
            AttributeCategory category = dbScopeConfigElement.getCategory(i);
            if(category == null)
                continue;
            String strCategoryName = category.getName();

            IConfigElement categoryElement = new DocbaseConfigObject(DOM_CATEGORY, "", strDocbaseName, strLocale);
            categoryElement.setAttributeValue(DOM_ID, strCategoryName);
            scopeConfigElement.addChildElement(categoryElement);

            IConfigElement nameElement = new DocbaseConfigObject(DOM_NAME, "", strDocbaseName, strLocale);
            categoryElement.addChildElement(nameElement);

            // The nlsid element receives the category name, which initCategoryMap took from the
            // dm_display_config object_name.
            IConfigElement nlsIdElement = new DocbaseConfigObject(DOM_NLSID, strCategoryName, strDocbaseName, strLocale);
            nameElement.addChildElement(nlsIdElement);

            // 1: attributes visible in normal mode, 2: attributes visible in "more" mode
            IConfigElement attributesElement = new DocbaseConfigObject(DOM_ATTRIBUTES, "", strDocbaseName, strLocale);
            categoryElement.addChildElement(attributesElement);
            insertAttributeElement(attributesElement, category, 1, strDocbaseName, strLocale);

            IConfigElement moreAttributesElement = new DocbaseConfigObject(DOM_MOREATTRIBUTES, "", strDocbaseName, strLocale);
            categoryElement.addChildElement(moreAttributesElement);
            insertAttributeElement(moreAttributesElement, category, 2, strDocbaseName, strLocale);
        }
    }

    /* Loads every dm_display_config object as a category, together with its
     * attributes and their display hints.
     */
    private void initCategoryMap()
    {
        // Runs once per instance; after a DfException the map keeps the categories loaded so far
        // and is not reloaded, since it is no longer null.
        if(m_categoryMap == null)
        {
            IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = null;
            IDfCollection collection = null;

            try
            {
                String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();

                m_categoryMap = new CategoryMap();
                IDfQuery query = DfcUtils.getClientX().getQuery();
                query.setDQL(ALL_OBJECTID_DM_DISPLAY_CONFIG_QUERY);
                session = sessionMgr.getSession(strDocbase);
                collection = query.execute(session, 0);

                String strCategoryName = null;
                String strDisplayConfigObjectId = null;
                DisplayConfigElement displayConfigElement = null;
                // All ids are collected before any attribute query, because the query and session
                // are reused and each collection is closed before the next one runs.
                List displayConfigElementList = new ArrayList(101);

                while(collection.next())
                {
                    strCategoryName = collection.getString(OBJECT_NAME);
                    strDisplayConfigObjectId = collection.getId(R_OBJECT_ID).toString();
                    displayConfigElement = new DisplayConfigElement(strDisplayConfigObjectId, strCategoryName);
                    displayConfigElementList.add(displayConfigElement);
                }

                collection.close();
                collection = null;

                for(int i = 0; i < displayConfigElementList.size(); i++)
                {
                    displayConfigElement = (DisplayConfigElement)displayConfigElementList.get(i);
                    strDisplayConfigObjectId = displayConfigElement.getObjectId();
                    strCategoryName = displayConfigElement.getObjectName();

                    // Category name and display name are both object_name; the category is put in
                    // the map before its attributes load, so a failure midway leaves it with a
                    // partial attribute list.
                    AttributeCategory category = new AttributeCategory(strCategoryName, strCategoryName);
                    m_categoryMap.put(strDisplayConfigObjectId, category);

                    StringBuffer queryBuf = new StringBuffer(128);
                    queryBuf.append(ALL_ATTRIBUTE_NAME_DM_DISPLAY_CONFIG_QUERY1).append(strDisplayConfigObjectId).append(
                        ALL_ATTRIBUTE_NAME_DM_DISPLAY_CONFIG_QUERY2);
                    query.setDQL(queryBuf.toString());
                    collection = query.execute(session, 0);

                    if(Trace.DOCBASESCOPECONFIGSERVICE)
                    {
                        Trace.println("DocbaseScopeConfigService::initCategoryMap(): strDisplayConfigObjectId = " + strDisplayConfigObjectId +
                            ", strCategoryName = " + strCategoryName);
                    }

                    // Positions count only non-blank attribute names in the order rows arrive:
                    // names x, "", y give x at 0 and y at 1.
                    int nPosInCategory = 0;

                    while(collection.next())
                    {
                        String strAttributeName = collection.getString(ATTRIBUTE_NAME);

                        if(strAttributeName != null && strAttributeName.length() > 0)
                        {
                            int nDisplayHint = collection.getInt(ATTRIBUTE_DISPLAY_HINT);

                            if(Trace.DOCBASESCOPECONFIGSERVICE)
                            {
                                Trace.println("\tstrAttributeName = " + strAttributeName + ", nDisplayHint = " + nDisplayHint);
                            }

                            Attribute attribute = new Attribute(strAttributeName, strCategoryName, nDisplayHint, nPosInCategory);
                            category.addAttribute(attribute);
                            nPosInCategory++;
                        }
                    }

                    collection.close();
                    collection = null;
                }
            } catch(DfException e)
            {
                Trace.println("DocbaseScopeConfigService.initCategoryMap(...) Warning - failed to initialize category map: " + e.getMessage());
            } finally
            {
                if(collection != null)
                {
                    try
                    {
                        collection.close();
                    } catch(DfException e) { }
                }

                if(session != null)
                {
                    sessionMgr.release(session);
                }
            }
        }
    }

    private void initDocbaseDDTypeInfoElementList()
    {
        // The list is filled only once per instance; initDocbaseScopeConfigElementMap below runs
        // on every call but guards itself.
        if(m_docbaseDDTypeInfoElementList == null)
        {
            IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = null;
            IDfCollection collection = null;

            try
            {
                String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
                String strLocale = LocaleService.getLocale().toString();

                m_docbaseDDTypeInfoElementList = new DocbaseDDTypeInfoElementList(strDocbase, strLocale);

                IDfQuery query = DfcUtils.getClientX().getQuery();
                StringBuffer bufQuery = new StringBuffer(256);
                bufQuery.append(DD_TYPE_INFO_QUERY1).append(DD_TYPE_INFO_QUERY2);

                query.setDQL(bufQuery.toString());

                session = sessionMgr.getSession(strDocbase);
                collection = query.execute(session, 0);

                int nCount;
                String strDbScopeConfigObjectId = null;
                String strType = null;
                TypeAndScopeConfigElement typeAndScopeConfigElement = null;

                while(collection.next())
                {
                    // Rows without scope_config values are not stored; a row with n values adds
                    // one type entry holding n ids in index order.
                    nCount = collection.getValueCount(SCOPE_CONFIG);

                    if(nCount != 0) // for the seek of saving memory
                    {
                        strType = collection.getString(TYPE_NAME);
                        typeAndScopeConfigElement = new TypeAndScopeConfigElement(strType);

                        if(Trace.DOCBASESCOPECONFIGSERVICE)
                        {
                            Trace.println("DocbaseScopeConfigService::initDocbaseDDTypeInfoElementList(): strType = " + strType);
                        }

                        m_docbaseDDTypeInfoElementList.add(typeAndScopeConfigElement);

                        for(int i = 0; i < nCount; i++)
                        {
                            strDbScopeConfigObjectId = collection.getRepeatingId(SCOPE_CONFIG, i).toString();
                            typeAndScopeConfigElement.addDbScopeConfigObjId(strDbScopeConfigObjectId);

                            if(Trace.DOCBASESCOPECONFIGSERVICE)
                            {
                                Trace.println("\tscope_config[" + i + "]: " + strDbScopeConfigObjectId);
                            }
                        }
                    }
                }
            } catch(DfException e)
            {
                Trace.println("DocbaseScopeConfigService.initDocbaseDDTypeInfoElementList(...) Warning - failed to initialize DDTypeInfoElementList: " +
                    e.getMessage());
            } finally
            {
                if(collection != null)
                {
                    try
                    {
                        collection.close();
                    } catch(DfException e) { }
                }

                if(session != null)
                {
                    sessionMgr.release(session);
                }
            }
        }

        // Called after the try block, so it also runs when the type query failed, and then works
        // over whatever entries were added.
        initDocbaseScopeConfigElementMap();
    }

    /* Gets the values of scope_class and scope_value associated with each dm_scope_config */
    /* object ID referenced by the type info list. The values are added to DDScopeInfo. */
    /* For each docbase scope config element, several ids of display config objects */
    /* may be involved. They are added to the same docbase scope config element. */
    private void initDocbaseScopeConfigElementMap()
    {
        // Categories load first; scope config elements store only display config ids and resolve
        // them through m_categoryMap when the tree is built.
        initCategoryMap();

        if(m_docbaseScopeConfigElementMap == null)
        {
            m_docbaseScopeConfigElementMap = new DocbaseScopeConfigElementMap();

            int nSize = m_docbaseDDTypeInfoElementList.size();
            int nTypeAndScopeConfigElementSize;
            TypeAndScopeConfigElement typeAndScopeConfigElement;
            String strScopeConfigObjectId;

            // Each id is fetched by its own query and session; an id listed by several types is
            // fetched again, and its later entry replaces the earlier one.
            for(int i = 0; i < nSize; i++)
            {
                typeAndScopeConfigElement = m_docbaseDDTypeInfoElementList.getTypeAndScopeConfigElement(i);
                nTypeAndScopeConfigElementSize = typeAndScopeConfigElement.size();

                for(int j = 0; j < nTypeAndScopeConfigElementSize; j++)
                {
                    strScopeConfigObjectId = typeAndScopeConfigElement.getDocbaseScopeConfigObjectId(j);
                    initDocbaseScopeConfigElementMapHelper(strScopeConfigObjectId);
                }
            }
        }
    }

    private void initDocbaseScopeConfigElementMapHelper(String strScopeConfigObjectId)
    {
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        IDfCollection collection = null;

        try
        {
            IDfQuery query = DfcUtils.getClientX().getQuery();
            StringBuffer buf = new StringBuffer(128);
            buf.append(DM_SCOPE_CONFIG_QUERY1).append(strScopeConfigObjectId).append(DM_SCOPE_CONFIG_QUERY2);

            query.setDQL(buf.toString());

            session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            collection = query.execute(session, 0);

            // Each returned row builds a complete element; with several rows, the last put remains
            // in the map.
            while(collection.next())
            {
                if(Trace.DOCBASESCOPECONFIGSERVICE)
                {
                    Trace.println("DocbaseScopeConfigService::initDocbaseScopeConfigElementMapHelper(): object id of the dm_scope_config = " +
                        strScopeConfigObjectId);
                }

                DDScopeInfo ddScopeInfo = new DDScopeInfo();
                // scope_class and scope_value are paired by index, with the count taken from
                // scope_class; the class at index i gets the value at index i.
                int nScopeClassCount = collection.getValueCount(SCOPE_CLASS);

                String strDdScopeClass;
                String strDdScopeValue;

                for(int i = 0; i < nScopeClassCount; i++)
                {
                    strDdScopeClass = collection.getRepeatingString(SCOPE_CLASS, i);
                    strDdScopeValue = collection.getRepeatingString(SCOPE_VALUE, i);
                    ddScopeInfo.addDDScopeInfo(strDdScopeClass, strDdScopeValue);

                    if(Trace.DOCBASESCOPECONFIGSERVICE)
                    {
                        Trace.println("\tscope_class: " + strDdScopeClass + ", scope_value: " + strDdScopeValue);
                    }
                }

                DocbaseScopeConfigElement dbScopeConfigElement = new DocbaseScopeConfigElement(ddScopeInfo);
                // display_config ids are kept in index order, which becomes the category order in
                // the tree.
                int nDisplayConfigCount = collection.getValueCount(DISPLAY_CONFIG);
                String strDisplayConfigId;

                for(int i = 0; i < nDisplayConfigCount; i++)
                {
                    strDisplayConfigId = collection.getRepeatingId(DISPLAY_CONFIG, i).toString();
                    dbScopeConfigElement.addCategoryId(strDisplayConfigId);

                    if(Trace.DOCBASESCOPECONFIGSERVICE)
                    {
                        Trace.println("\tdisplay_config[" + i + "]: " + strDisplayConfigId);
                    }
                }

                m_docbaseScopeConfigElementMap.put(strScopeConfigObjectId, dbScopeConfigElement);
            }
        } catch(DfException e)
        {
            Trace.println(
                "DocbaseScopeConfigService.initDocbaseScopeConfigElementMap(...) Warning - failed to initialize DocbaseScopeConfigElementMap: " +
                e.getMessage());
        } finally
        {
            if(collection != null)
            {
                try
                {
                    collection.close();
                } catch(DfException e) { }
            }

            if(session != null)
            {
                sessionMgr.release(session);
            }
        }
    }

    private static String constructCategoryListKey(String strDocbase, String strLocale, String strType)
    {
        StringBuffer buf = new StringBuffer(64);
        // Unlike createConfigurationKey, the type sits between docbase and locale.
        buf.append(strDocbase).append(UNDERSCORE).append(strType).append(UNDERSCORE).append(strLocale);

        return buf.toString();
    }

    private static String createConfigurationKey(String strDocbaseName, String strLocale, String strDdApplicationName)
    {
        StringBuffer buf = new StringBuffer(64);
        // Order is docbase, locale, application: "db1", "en_US" and "app1" give "db1_en_US_app1",
        // and a null application gives "db1_en_US_null", since StringBuffer appends null as that
        // text.
        buf.append(strDocbaseName).append(UNDERSCORE).append(strLocale).append(UNDERSCORE).append(strDdApplicationName);

        return buf.toString();
    }

    /* Loads a class by name, rethrowing a lookup failure as NoClassDefFoundError */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        } catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /* Includes and manages all configuration information */
    private class DocbaseScopeConfigElement
    {
        /**
         * Holds one dm_scope_config row: its scope class/value pairs and its display config ids in
         * order.
         */
        public DocbaseScopeConfigElement(DDScopeInfo ddScopeInfo)
        {
            m_ddScopeInfo = ddScopeInfo;
        }

        public void addCategoryId(String strDisplayConfigObjectId)
        {
            m_displayConfigObjIdList.add(strDisplayConfigObjectId);
        }

        public DDScopeInfo getDDScopeInfo()
        {
            return m_ddScopeInfo;
        }

        public String getDisplayConfigObjectId(int nIndex)
        {
            return (String)m_displayConfigObjIdList.get(nIndex);
        }

        /**
         * Returns null when the id has no category in the outer instance's m_categoryMap, for
         * example after initCategoryMap failed.
         */
        public AttributeCategory getCategory(int nIndex)
        {
            String strDisplayConfigObjectId = getDisplayConfigObjectId(nIndex);

            return m_categoryMap.get(strDisplayConfigObjectId);
        }

        /**
         * Counts ids, not resolved categories, so callers must handle null from getCategory.
         */
        public int categorySize()
        {
            return m_displayConfigObjIdList.size();
        }

        private DDScopeInfo m_ddScopeInfo = null;
        private List m_displayConfigObjIdList = new ArrayList(7);

    }

    /* Maps the object ID of dm_scope_config onto its scope configuration */
    private class DocbaseScopeConfigElementMap
    {
        /**
         * Returns null for an id that was never put.
         */
        public DocbaseScopeConfigElement get(String strObjectId)
        {
            DocbaseScopeConfigElement dbScopeConfigElement = null;

            Object value = m_dbScopeConfigElement.get(strObjectId);

            if(value != null)
            {
                dbScopeConfigElement = (DocbaseScopeConfigElement)value;
            }

            return dbScopeConfigElement;
        }

        public void put(String strObjectId, DocbaseScopeConfigElement dbScopeConfigElement)
        {
            m_dbScopeConfigElement.put(strObjectId, dbScopeConfigElement);
        }

        private Map m_dbScopeConfigElement = new HashMap(47);
    }

    /**
     * One dmi_dd_type_info row: a type name and its scope_config ids in index order.
     */
    private class TypeAndScopeConfigElement
    {
        private String m_strType;

        public TypeAndScopeConfigElement(String strType)
        {
            m_strType = strType;
        }

        public void addDbScopeConfigObjId(String strDbScopeConfigObjId)
        {
            m_dbScopeConfigObjIdList.add(strDbScopeConfigObjId);
        }

        public String getDocbaseScopeConfigObjectId(int nIndex)
        {
            return (String)m_dbScopeConfigObjIdList.get(nIndex);
        }

        public String getType()
        {
            return m_strType;
        }

        public int size()
        {
            return m_dbScopeConfigObjIdList.size();
        }

        private List m_dbScopeConfigObjIdList = new ArrayList(7);
    }

    /**
     * Ordered type entries for one docbase and locale; lookups of scope config elements go to the
     * outer m_docbaseScopeConfigElementMap, not to data kept here.
     */
    private class DocbaseDDTypeInfoElementList
    {
        private String m_strDocbase;
        private String m_strLocale;

        public DocbaseDDTypeInfoElementList(String strDocbase, String strLocale)
        {
            m_strDocbase = strDocbase;
            m_strLocale = strLocale;
        }

        public DocbaseScopeConfigElement getDocbaseScopeConfigElementMap(String strDbScopeConfigObjectId)
        {
            return m_docbaseScopeConfigElementMap.get(strDbScopeConfigObjectId);
        }

        public TypeAndScopeConfigElement getTypeAndScopeConfigElement(int nIndex)
        {
            return (TypeAndScopeConfigElement)m_typeAndScopeConfigElementList.get(nIndex);
        }

        public String getDocbase()
        {
            return m_strDocbase;
        }

        public String getLocale()
        {
            return m_strLocale;
        }

        /**
         * Gives displayconfig_<docbase>_<locale>, for example displayconfig_db1_en_US.
         */
        public String getId()
        {
            StringBuffer buf = new StringBuffer(); // displayconfig_  _
            buf.append(DISPLAYCONFIG).append(m_strDocbase).append(UNDERSCORE).append(m_strLocale);

            return buf.toString();
        }

        public void add(TypeAndScopeConfigElement typeAndScopeConfigElement)
        {
            m_typeAndScopeConfigElementList.add(typeAndScopeConfigElement);
        }

        public int size()
        {
            return m_typeAndScopeConfigElementList.size();
        }

        private List m_typeAndScopeConfigElementList = new ArrayList(179);
    }

    /**
     * Id and object_name of one dm_display_config object, buffered so the first collection can be
     * closed before the attribute queries run.
     */
    private class DisplayConfigElement
    {
        private String m_strObjectId;
        private String m_strObjectName;

        public DisplayConfigElement(String strObjectId, String strObjectName)
        {
            m_strObjectId = strObjectId;
            m_strObjectName = strObjectName;
        }

        public String getObjectId()
        {
            return m_strObjectId;
        }

        public String getObjectName()
        {
            return m_strObjectName;
        }
    }

    /**
     * Wraps a HashMap from display config id to AttributeCategory; get returns null for an unknown
     * id.
     */
    private class CategoryMap
    {
        public AttributeCategory get(String strDisplayConfigObjectId)
        {
            AttributeCategory category = null;
            Object value = m_categoryMap.get(strDisplayConfigObjectId);

            if(value != null)
            {
                category = (AttributeCategory)value;
            }

            return category;
        }

        public void put(String strDisplayConfigObjectId, AttributeCategory category)
        {
            m_categoryMap.put(strDisplayConfigObjectId, category);
        }

        private Map m_categoryMap = new HashMap(47);
    }
}
