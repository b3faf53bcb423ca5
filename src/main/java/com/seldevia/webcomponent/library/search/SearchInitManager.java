package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfPassThroughQuery;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfQueryManager;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSearchSourceMap;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.RepositoryPath;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.environment.preferences.searchsources.SearchSourceService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for initalizing (based on arguments) the search manager.
 */
class SearchInitManager
{
    /**
     * The constructor does all the work. Once it returns, m_searchInfo is non-null, holds a smart
     * list definition, and has been locked and cleaned up.
     */
    private Component m_comp;
    private ArgumentList m_args;

    private SearchInfo m_searchInfo;

    // indicates whether a new query should be executed,
    // or saved results will be used
    private boolean m_isExecutedSearch = false;

    /**
     * Constructor
     *
     * @param comp
     *            the current component (main search)
     * @param args
     *            the arguments passed to the component via onInit
     */
    public SearchInitManager(Component comp, ArgumentList args)
    {
        m_comp = comp;
        m_args = args;

        // buildQuery runs exactly one init method. That method replaces m_searchInfo and sets
        // m_isExecutedSearch, so the definition check below must come after it.
        buildQuery(m_args);
        // Every query type has to leave a smart list definition behind. If none is present,
        // construction stops with IllegalArgumentException.
        if (null == m_searchInfo.getSmartListDefinition())
            throw new IllegalArgumentException(
                    "the query definition is not specified");


        // lock sessions
        m_searchInfo.lock();

        // reset conditions and values
        m_searchInfo.cleanUp();
    }

    /**
     * Dispatches on the "queryType" argument. Comparisons are case-sensitive, and any value
     * outside the seven listed throws. Only the "queryId" branch validates the query argument; the
     * others pass it on as given.
     */
    private void buildQuery(ArgumentList args)
    {
        String queryType = args.get("queryType");
        String query     = args.get("query");

        // no query type or the "string" query type: the query is a set of keywords
        if (null == queryType || queryType.equals("string"))
        {
            // When queryType is absent, this branch is taken, so a bare "query" argument is
            // treated as a full-text keyword search.
            initQueryFromKeywords(query);
        }
        else if ("objectId".equals(queryType))
        {
            initSavedDefinition(query);
        }
        else if ("lastQuery".equals(queryType))
        {
            initLastQuery();
        }
        else if ("savedResults".equals(queryType))
        {
            initSavedResults(query);
        }
        else if ("querydef".equals(queryType))
        {
            initQueryFromXMLDef(query);
        }
        else if ("dql".equals(queryType))
        {
            initPassThroughQuery(query);
        }
        else if ("queryId".equals(queryType))
        {
            initAdvancedQuery(query);
        }
        else
            throw new IllegalArgumentException(
                    "Unsupported queryType argument : " + queryType);
    }

    /**
     * Looks up an existing SearchInfo by its query id and always runs it anew. Blank or
     * whitespace-only ids are rejected before the lookup.
     */
    private void initAdvancedQuery(String query)
    {
        m_isExecutedSearch = true;
        if (query == null || query.trim().length() <= 0)
            throw new IllegalArgumentException(
                    "the query id is invalid. queryId = " + query);

        m_searchInfo = SearchInfo.getInstance(query);
    }

    /**
     * to create a pass through query based on dql string
     * @param query
     *            the dql/ftdql query String from which a pass through query is to
     *            be loaded.
     */
    private void initPassThroughQuery(String query)
    {
        m_isExecutedSearch = true;
        m_searchInfo = new SearchInfo();

        IDfQueryManager qm = m_searchInfo.getSearchService().newQueryMgr();
        try
        {
            // Only default locations whose source resolves to type 1 are selected. A location
            // whose source is missing from the map is dropped by the filter.
            IDfPassThroughQuery ptq = qm.newPassThroughQuery(query);
            // a ptq should be executed within local docbase only (source type 1).
            addSimpleSearchFilteredLocations(ptq, new SearchSourceTypeFilter(1));

            // The pass-through query is wrapped in a smart list so the constructor's definition
            // check applies to it like every other type.
            IDfSmartListDefinition smartlist = qm.newSmartListDefinition();
            smartlist.setQueryDefinition(ptq);

            m_searchInfo.setSmartListDefinition(smartlist);
            m_searchInfo.setQueryDescription(m_searchInfo.getQueryDescription());
        }
        catch (DfException e)
        {
            // DfException is rethrown unchecked, so the constructor fails instead of returning a
            // partly built SearchInfo.
            throw new WrapperRuntimeException(e);
        }
    }

    private void initLastQuery()
    {
        // Starts as reuse of the stored results. It is switched to true below only when the stored
        // search has no result set.
        m_isExecutedSearch = false;

        // check if the query id supplied via arguments is valid
        m_searchInfo = SearchInfo.getInstance(SearchInfo.getLastSearchId());
        // The last search id may no longer resolve to a SearchInfo; that case is rejected.
        if (null == m_searchInfo)
            throw new IllegalArgumentException(
                    "the query id is invalid. queryId = "
                            + SearchInfo.getLastSearchId());

        // in case no results from saved search,
        // then indicate that a new query should be executed
        if (null == m_searchInfo.getResultsSet())
        {
            m_isExecutedSearch = true;
        }

        if (m_searchInfo.getQueryDescription() == null || m_searchInfo.getObjectId() == null)
            m_searchInfo.setQueryDescription(m_searchInfo.getQueryDescription());

    }

    /**
     * Loads a saved search by object id and shows its stored results without re-running the query.
     */
    private void initSavedResults(String query)
    {
        m_isExecutedSearch = false;
        m_searchInfo = new SearchInfo();

        // The unsupported-type WrapperRuntimeException is not a DfException. It passes the catch
        // below unchanged and keeps its localized message.
        try
        {
            // check if a saved search is supported (could be a fulltext search)
            if (!m_searchInfo.isSupportedSmartList(query))
                throw new WrapperRuntimeException(m_comp
                        .getString("MSG_UNSUPPORTED_SEARCH_TYPE"));

            m_searchInfo.setSavedSearch(query);

            if (m_searchInfo.getQueryDescription() == null)
                m_searchInfo.setQueryDescription(m_searchInfo.getQueryDescription());
        }
        catch (DfException e)
        {
            // Any DfException while loading is reported as an invalid saved search object.
            throw new WrapperRuntimeException("Invalid saved search object", e);
        }
    }

    /**
     * The query argument is an XML smart list definition parsed by SearchUtil.
     */
    private void initQueryFromXMLDef(String query)
    {
        m_isExecutedSearch = true;
        m_searchInfo = new SearchInfo();
        try
        {
            IDfSmartListDefinition dlm = SearchUtil
                    .getSmartListDefinition(query);
            m_searchInfo.setSmartListDefinition(dlm);

            if (m_searchInfo.getQueryDescription() == null || m_searchInfo.getObjectId() == null)
                m_searchInfo.setQueryDescription(m_searchInfo.getQueryDescription());
        }
        catch (IOException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch (Exception e)
        {
            // This catch also takes runtime exceptions, so every parsing failure leaves as
            // WrapperRuntimeException.
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     *  To create a query object based on a dm_smartlist object.
     *  
     * @param query
     *            the object ID of a saved search (dm_smartlist object)
     */
    private void initSavedDefinition(String query)
    {
        // Same loading as initSavedResults, but here the saved definition is executed again.
        m_isExecutedSearch = true;
        m_searchInfo = new SearchInfo();

        try
        {
            if (!m_searchInfo.isSupportedSmartList(query))
                throw new WrapperRuntimeException(m_comp
                        .getString("MSG_UNSUPPORTED_SEARCH_TYPE"));

            m_searchInfo.setSavedSearch(query);
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     *   To create a query object based on a set of keywords in the query text box.
     
     * @param query
     *            query string to be searched as a fulltext expression
     */
    private void initQueryFromKeywords(String query)
    {
        m_isExecutedSearch = true;
        m_searchInfo = new SearchInfo();

        try
        {
            // set the object type
            // default to 'sysobject' (when no TYPE parameter is supplied)
            String objTypeClause = m_comp.lookupString("type");

            // An empty "type" value counts as absent as well.
            if (objTypeClause == null || objTypeClause.length() == 0)
                objTypeClause = "dm_sysobject";

            IDfQueryManager qm = m_searchInfo.getSearchService().newQueryMgr();

            // add types
            IDfQueryBuilder qb = qm.newQueryBuilder(objTypeClause);

            // add locations
            addSimpleSearchLocations(qb);

            // add expressions
            qb.getRootExpressionSet().addFullTextExpression(query);

            // create the smartlist definition
            IDfSmartListDefinition dlm = qm.newSmartListDefinition();
            dlm.setQueryDefinition(qb);

            // set the smartlist definition for given search criteria
            m_searchInfo.setSmartListDefinition(dlm);
            m_searchInfo.setQueryDescription(m_searchInfo.getQueryDescription());
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Every default location is selected as a source, including ones missing from the source map.
     * For a query builder, a path scope is added only for type 1 sources.
     */
    private void addSimpleSearchLocations(IDfQueryDefinition queryDef) throws DfException
    {
        boolean isQb = queryDef.isQueryBuilder();

        IDfSearchSourceMap sources = queryDef.getMetadataMgr().getSourceMap();

        List<String[]> locations = getKeywordsSearchLocations();
        for (String[] location : locations)
        {
            // add the location to source map to the queryBuilder
            queryDef.addSelectedSource(location[0]);
            if (isQb)
            {
                IDfSearchSource s = sources.getSource(location[0]);
                if (s != null && s.getType() == 1)
                {
                    // The cast relies on isQueryBuilder() having returned true.
                    addLocationScope((IDfQueryBuilder) queryDef, location);
                }
            }
        }
    }

    /***
     * To filter source type before add selected source as search location
     * @param queryDef
     * @param filter
     *            the filter to filter out whose source type should not be added.
     * @throws DfException
     */
    private void addSimpleSearchFilteredLocations(IDfQueryDefinition queryDef, ISearchSourceFilter filter) throws DfException
    {
        // Unlike addSimpleSearchLocations, the source is looked up before selection so the filter
        // can veto it. A null filter accepts every location, including unknown sources.
        boolean isQb = queryDef.isQueryBuilder();

        IDfSearchSourceMap sources = queryDef.getMetadataMgr().getSourceMap();

        List<String[]> locations = getKeywordsSearchLocations();
        for (String[] location : locations)
        {
            // add the location to source map to the queryBuilder
            IDfSearchSource s = sources.getSource(location[0]);

            if (filter == null ||  filter.accept(s))
            {
                queryDef.addSelectedSource(location[0]);
                if (isQb)
                {
                    if (s != null && s.getType() == 1)
                    {
                        addLocationScope((IDfQueryBuilder) queryDef, location);
                    }
                }
            }
        }
    }

    /**
     * return the default source locations for a simple search
     *
     * @return the source locations. Each value is an array of two strings -
     *         repository name and its location
     */
    private List getKeywordsSearchLocations()
    {
        // "defaultsources" is matched case-insensitively against preferred_sources,
        // visible_docbases or all_sources. Null or any other value leaves the list empty. Each
        // entry is {source name, path or null}.
        List<String[]> list = new ArrayList<String[]>();
        try
        {
            String defsources = m_comp.lookupString("defaultsources");
            if (defsources != null
                    && defsources
                            .equalsIgnoreCase("preferred_sources"))
            {
                // obtain user's preffered search sources
                List<RepositoryPath> paths = SearchSourceService.getInstance().getApplicableSearchSources();

                for (RepositoryPath path : paths)
                {
                    list.add(new String[] { path.getRepositoryName(),
                            path.getPath() });
                }

                // Favorite external sources are appended only when the search source option equals
                // 3.
                if (SearchSourceService.getInstance()
                        .getSearchSourceOption() == 3)
                {
                    for (Object source : SearchSourceService.getInstance()
                            .getFavoriteExternalSearchSources())
                    {
                        // Only the first element of each favorite is used, as the name; no path is
                        // attached.
                        list.add(new String[] { ((String[]) source)[0], null });
                    }
                }
            }
            else if (defsources != null
                    && (
                           defsources.equalsIgnoreCase("visible_docbases") ||
                           defsources.equalsIgnoreCase("all_sources"))
                    )
            {
                 // search all primary local docbases
                List<Repository> visibleDocbases = VisibleRepositoryService.getInstance().getVisibleRepositories(false);
                for (Repository repo : visibleDocbases)
                {
                    list.add(new String[] { repo.getRepositoryName(), null });
                }

                // add external sources
                if (defsources.equalsIgnoreCase("all_sources"))
                {
                    // m_searchInfo must already be assigned here. Every init method sets it before
                    // building locations.
                    IDfEnumeration sources = m_searchInfo.getSearchService()
                            .getSourceMap().getAvailableSources();
                    IDfSearchSource source;
                    while (sources.hasMoreElements())
                    {
                        source = (IDfSearchSource) sources.nextElement();
                        // Type 1 sources are skipped; every other type is appended by name without
                        // a path.
                        if (source.getType() != 1)
                        {
                            list.add(new String[] { source.getName(), null });
                        }
                    }
                }
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }

        // if no locations have been found
        if (list.size() == 0)
        {
            // default location should be the current docbase
            String defdocbase = SessionManagerHttpBinding.getCurrentDocbase();
            // Guarantees at least one location. Example: "defaultsources" unset gives [{current
            // docbase, null}].
            list.add(new String[] { defdocbase, null });
        }
        return list;
    }

    private void addLocationScope(IDfQueryBuilder qb, String[] location)
            throws DfException
    {
        // Entries without a path, or with an empty path, add no location scope.
        if (location.length > 1 && location[1] != null
                && location[1].length() > 0)
        {
            qb.addLocationScope(location[0], location[1], true);
        }
    }

    public SearchInfo getSearchInfo()
    {
        return m_searchInfo;
    }

    /**
     * True means the query runs now; false means stored results are shown.
     */
    public boolean isExecutedSearch()
    {
        return m_isExecutedSearch;
    }

}
