package com.seldevia.web.util;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.search.IDfQueryManager;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchStoreService;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSmartList;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.searchtemplates.IPersistentSearchTemplate;
import com.seldevia.services.searchtemplates.ISearchTemplateService;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SearchUtil
{
    /** Object type of saved searches. */
    private static final String SMART_LIST_TYPE = "dm_smart_list";

    /** Object type of search templates. */
    private static final String SEARCH_TEMPLATE_TYPE = "dm_search_template";

    /** Configuration switch for the extended search options (search monitoring). */
    private static final String CONFIG_EXTENDED_SEARCH_OPTIONS = "application.search.extended_search_options";

    /**
     * The repository is taken from the object id, which may differ from the current docbase. The
     * session is always released, even when loading fails.
     */
    public static IDfSmartListDefinition loadSmartListDefinition(
        String strObjectId, IDfSearchService search)
        throws Exception
    {
        IDfSession session = null;
        IDfSmartListDefinition smartlist = null;
        try
        {
            IDfId idSavedSearchObject = new DfId(strObjectId);
            String strDocbase = DocbaseUtils.getDocbaseNameFromId(idSavedSearchObject);
            session = SessionManagerHttpBinding.getSessionManager().getSession(strDocbase);
            IDfSmartList  obj = (IDfSmartList)session.getObject(idSavedSearchObject);
            smartlist = obj.getSmartListDefinition(search);
        }
        finally
        {
            if(session != null)
            {
                SessionManagerHttpBinding.getSessionManager().release(session);
            }
        }
        return smartlist;
    }

    public static IDfSmartListDefinition getSmartListDefinition(String strContent) throws Exception
    {
        // The bytes are encoded as UTF-8 so they match the decoding used in
        // getSmartListDefinitionAsString.
        ByteArrayInputStream streamUTF8 = new ByteArrayInputStream(strContent.getBytes("UTF-8"));
        IDfSmartListDefinition smartListContent = getSmartListDefinition(streamUTF8);
        streamUTF8.close();
        return smartListContent;
    }

    public static String getSmartListDefinitionAsString(IDfSmartListDefinition dfSmartListDefinition) throws Exception
    {
        // 1024 is only the initial buffer size; the stream grows as needed.
        ByteArrayOutputStream streamUTF8 = new ByteArrayOutputStream (1024);
        IDfSearchService searchService = getSearchService();
        IDfQueryManager queryMgr = searchService.newQueryMgr();
        queryMgr.saveSmartListDefinition(dfSmartListDefinition,streamUTF8);
        return streamUTF8.toString ("UTF-8");
    }

    private static IDfSmartListDefinition getSmartListDefinition (ByteArrayInputStream inputstream) throws Exception
    {
        IDfSearchService searchService = getSearchService();
        IDfQueryManager queryMgr = searchService.newQueryMgr();
        IDfSmartListDefinition smartListContent = queryMgr.loadSmartListDefinition(inputstream);
        return smartListContent;
    }

    public static IDfSearchService getSearchService() throws DfException
    {
        DfClientX clientx = new DfClientX();
        IDfClient client = clientx.getLocalClient();
        // The search service is bound to the current docbase of the HTTP session.
        IDfSearchService idfSearchService = client.newSearchService(SessionManagerHttpBinding.getSessionManager(),
            SessionManagerHttpBinding.getCurrentDocbase());
        return idfSearchService;
    }

    public static String getDisplaySourceName(String sourceName) throws DfException
    {
        String displayName = sourceName;
        IDfSearchSource source = getSearchService().getSourceMap().getSource(sourceName);
        // 100: external source type
        if (source == null || source.getType() == 100)
        {
            int index = sourceName.lastIndexOf('/');
            if (index > -1)
            {
                // A trailing '/' leaves the name unchanged. For example, "a/b/" stays as it is,
                // while "a/b" gives "b".
                if (index+1 < sourceName.length())
                {
                    displayName = getDisplayExternalSource(sourceName);
                }
            }
        }
        return displayName;
    }

    public static String getDisplayExternalSource(String source)
    {
        String displayName = source;
        if (source != null)
        {
            int index = source.lastIndexOf('/');
            if (index > -1)
            {
                if (index+1 < source.length())
                {
                    displayName = source.substring(index+1, source.length());
                }
            }
        }
        return displayName;
    }

    /**
     * @return the service that saves and loads searches, for the current repository
     */
    public static IDfSearchStoreService getSearchStoreService() throws DfException
    {
        return getSearchStoreService(SessionManagerHttpBinding.getCurrentDocbase());
    }

    /**
     * @param strDocbase the repository the searches are saved in or loaded from
     * @return the service that saves and loads searches
     */
    public static IDfSearchStoreService getSearchStoreService(String strDocbase) throws DfException
    {
        IDfClient client = new DfClientX().getLocalClient();
        return (IDfSearchStoreService)client.newService(IDfSearchStoreService.class.getName(),
            SessionManagerHttpBinding.getSessionManager());
    }

    /**
     * @return true if searches can be saved in the repository (it has the saved search type)
     */
    public static boolean isSearchStoreServiceEnabled(String strDocbase)
    {
        return hasType(strDocbase, SMART_LIST_TYPE);
    }

    /**
     * @return the service that creates and instantiates search templates
     */
    public static ISearchTemplateService getSearchTemplateService() throws DfException
    {
        IDfClient client = new DfClientX().getLocalClient();
        return (ISearchTemplateService)client.newService(ISearchTemplateService.class.getName(),
            SessionManagerHttpBinding.getSessionManager());
    }

    /**
     * @return true if search templates can be used in the repository (it has the template type)
     */
    public static boolean isSearchTemplateServiceEnabled(String strDocbase)
    {
        return hasType(strDocbase, SEARCH_TEMPLATE_TYPE);
    }

    /**
     * @param strObjectId id of a saved search
     * @return the saved search, or null if it cannot be loaded
     */
    public static IDfSmartList getSmartListObject(String strObjectId)
    {
        Object loaded = getObject(strObjectId);
        return (loaded instanceof IDfSmartList) ? (IDfSmartList)loaded : null;
    }

    /**
     * @param strObjectId id of a search template
     * @return the search template, or null if it cannot be loaded
     */
    public static IPersistentSearchTemplate getSearchTemplateObject(String strObjectId)
    {
        Object loaded = getObject(strObjectId);
        return (loaded instanceof IPersistentSearchTemplate) ? (IPersistentSearchTemplate)loaded : null;
    }

    /**
     * @return true if the extended search options (monitoring of the search sources) are
     *         switched on in the configuration
     */
    public static boolean isExtendedSearchOptionEnabled()
    {
        Boolean enabled = ConfigService.getConfigLookup().lookupBoolean(CONFIG_EXTENDED_SEARCH_OPTIONS, new Context());
        return enabled != null && enabled.booleanValue();
    }

    /**
     * Loads an object from the repository its id belongs to; null if that fails.
     */
    private static Object getObject(String strObjectId)
    {
        if (strObjectId == null || strObjectId.length() == 0)
        {
            return null;
        }
        IDfSession session = null;
        try
        {
            IDfId id = new DfId(strObjectId);
            String strDocbase = DocbaseUtils.getDocbaseNameFromId(id);
            session = SessionManagerHttpBinding.getSessionManager().getSession(strDocbase);
            return session.getObject(id);
        }
        catch (DfException e)
        {
            return null;
        }
        finally
        {
            if (session != null)
            {
                SessionManagerHttpBinding.getSessionManager().release(session);
            }
        }
    }

    /**
     * Tells whether the repository defines the object type; false if it cannot be asked.
     */
    private static boolean hasType(String strDocbase, String strType)
    {
        if (strDocbase == null || strDocbase.length() == 0)
        {
            return false;
        }
        IDfSession session = null;
        try
        {
            session = SessionManagerHttpBinding.getSessionManager().getSession(strDocbase);
            return session.getType(strType) != null;
        }
        catch (DfException e)
        {
            return false;
        }
        finally
        {
            if (session != null)
            {
                SessionManagerHttpBinding.getSessionManager().release(session);
            }
        }
    }
}
