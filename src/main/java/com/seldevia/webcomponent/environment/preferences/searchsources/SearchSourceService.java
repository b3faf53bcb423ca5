/*
 * Works out which search sources a user's searches cover and saves the user's choices as
 * user-scoped preferences. A stored option value of 1, 2 or 3 selects the visible repositories,
 * the current repository alone, or a saved favorites list, and getApplicableSearchSources
 * dispatches on it. Repository favorites are saved as RepositoryPath strings joined by "//".
 * External sources are saved as name/display-name pairs joined by separate row and column markers.
 * A single instance is built in the static initializer and returned by getInstance; it holds no
 * instance state, so every setting lives in the preference store.
 */
package com.seldevia.webcomponent.environment.preferences.searchsources;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.RepositoryPath;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.web.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchSourceService
{

    /**
     * Private, so the only instance is the one the static initializer creates.
     */
    private SearchSourceService()
    {
    }

    public static synchronized SearchSourceService getInstance()
    {
        // The static initializer runs before any static method can be called, so this field is
        // already set here.
        return s_SearchSourceService;
    }

    /**
     * Returns null when the option matches none of the three constants; callers must handle that
     * case.
     */
    public List getApplicableSearchSources()
    {
        List searchSources = null;
        // In a portal environment an option of 1 already comes back as 2, so the
        // visible-repositories branch is not taken there.
        int searchSourceOption = getSearchSourceOption();
        if(searchSourceOption == SEARCH_FAVORITE_REPOSITORIES)
            searchSources = getVisibleSearchSources();
        else
        if (searchSourceOption == SEARCH_CURRENT_REPOSITORIES)
            searchSources = getCurrentSearchSource();
        else
        if (searchSourceOption == SEARCH_FAVORITE_SEARCH_SOURCES)
            searchSources = getFavoriteSearchSources();
        return searchSources;
    }

    /**
     * Each visible repository is wrapped in a RepositoryPath that has only its repository set; the
     * cast requires the list to hold Repository objects.
     */
    public List getVisibleSearchSources()
    {
        List searchSources = new ArrayList(20);
        List docbaseNames = VisibleRepositoryService.getInstance().getVisibleRepositories(false);
        for(int i = 0; i < docbaseNames.size(); i++)
        {
            RepositoryPath searchSource = new RepositoryPath();
            searchSource.setRepository((Repository)docbaseNames.get(i));
            searchSources.add(searchSource);
        }

        return searchSources;
    }

    /**
     * Builds the same repository-only paths as getVisibleSearchSources, but from every available
     * repository rather than the visible ones.
     */
    public List getAvailableSearchSources()
    {
        List docbaseNames = VisibleRepositoryService.getInstance().getAvailableRepositories();
        List searchSources = new ArrayList(20);
        for(int i = 0; i < docbaseNames.size(); i++)
        {
            RepositoryPath source = new RepositoryPath();
            source.setRepository((Repository)docbaseNames.get(i));
            searchSources.add(source);
        }

        return searchSources;
    }

    /**
     * Each element is a two-entry String array holding the source name and its display name, the
     * same shape that setFavoriteExternalSearchSources takes.
     */
    public List getAvailableExternalSearchSources()
    {
        ArrayList searchSources = new ArrayList(20);
        try
        {
            // The search service is bound to the HTTP session's session manager and current
            // docbase, so results depend on the caller's session.
            IDfSearchService searchService = (new DfClientX()).getLocalClient().newSearchService(SessionManagerHttpBinding.getSessionManager(), SessionManagerHttpBinding.getCurrentDocbase());
            IDfEnumeration sources = searchService.getSourceMap().getAvailableSources(100);
            while(sources.hasMoreElements()) 
            {
                IDfSearchSource nextSource = (IDfSearchSource)sources.nextElement();
                String addSource[] = {
                    nextSource.getName(), SearchUtil.getDisplayExternalSource(nextSource.getName())
                };
                searchSources.add(addSource);
            }
            return searchSources;
        }
        catch(DfException ex)
        {
            // The checked DfException is rethrown unchecked, so callers get no partial list.
            throw new WrapperRuntimeException("Failed  to get external source list", ex);
        }
    }

    /**
     * A stored user value wins; if none is stored, the configured default applies. For example,
     * with nothing stored and a config value of "favorite_docbases", value is 1, which in a portal
     * environment is then returned as 2.
     */
    public int getSearchSourceOption()
    {
        IPreference preferences = EnvironmentService.getEnvironment().getPreferenceContract();
        Integer srcOption = null;
        try
        {
            srcOption = preferences.lookupInteger(DOCBASE_SEARCH_SOURCE_OPTION, EnvironmentConfigScope.USER);
            int value = srcOption != null ? srcOption.intValue() : getDefaultSearchSourceOption();
            if(EnvironmentService.getEnvironment().isPortalEnvironment() && value == SEARCH_FAVORITE_REPOSITORIES)
            {
                // 2 equals SEARCH_CURRENT_REPOSITORIES.
                return 2;
            } else
            {
                return value;
            }
        }
        catch(EnvironmentPreferenceException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    public void setSearchSourceOption(int value)
    {
        // Only 1 to 3 are accepted; for example, 0 or 4 throws before anything is written.
        if(value > SEARCH_FAVORITE_SEARCH_SOURCES || value < SEARCH_FAVORITE_REPOSITORIES)
            throw new IllegalArgumentException("search source option can be set to value between 1 to" + SEARCH_FAVORITE_SEARCH_SOURCES);
        Integer valueAsInt = Integer.valueOf(value);
        if(valueAsInt != null)
        {
            IPreference preferences = EnvironmentService.getEnvironment().getPreferenceContract();
            try
            {
                preferences.writeInteger(DOCBASE_SEARCH_SOURCE_OPTION, valueAsInt, EnvironmentConfigScope.USER);
            }
            catch(EnvironmentPreferenceException ex)
            {
                throw new WrapperRuntimeException(ex);
            }
        }
    }

    /**
     * A missing or empty preference yields an empty list rather than null.
     */
    public List getFavoriteSearchSources()
    {
        String sSources = getSearchSourcesPreference(FAVORITE_SEARCH_SOURCES_STR);
        List searchSources = null;
        if(sSources != null && sSources.length() > 0)
            searchSources = stringToSearchSourceList(sSources);
        if(searchSources == null)
            searchSources = new ArrayList(0);
        return searchSources;
    }

    public void setFavoriteSearchSources(List searchSources)
    {
        // A null list becomes a null string, which setSearchSourcesPreference skips, so the old
        // value stays; an empty list becomes "" and clears it.
        String sSources = searchSourceListToString(searchSources);
        setSearchSourcesPreference(FAVORITE_SEARCH_SOURCES_STR, sSources);
    }

    /**
     * Only the stored names are used; the display names are rebuilt on read by stringToSourceList.
     */
    public List getFavoriteExternalSearchSources()
    {
        String sSources = getSearchSourcesPreference(EXTERNAL_SEARCH_SOURCES_STR);
        List searchSources = null;
        if(sSources != null && sSources.length() > 0)
            searchSources = stringToSourceList(sSources, EXTERNAL_SEARCH_SOURCES_ROW_SEPARATOR, EXTERNAL_SEARCH_SOURCES_COLUMN_SEPARATOR);
        if(searchSources == null)
            searchSources = new ArrayList(0);
        return searchSources;
    }

    /**
     * A null list likewise leaves the stored preference unchanged.
     */
    public void setFavoriteExternalSearchSources(List searchSources)
    {
        String sourceString = listToString(searchSources, EXTERNAL_SEARCH_SOURCES_ROW_SEPARATOR, EXTERNAL_SEARCH_SOURCES_COLUMN_SEPARATOR);
        setSearchSourcesPreference(EXTERNAL_SEARCH_SOURCES_STR, sourceString);
    }

    public static int getDefaultSearchSourceOption()
    {
        // Anything other than "favorite_docbases" (compared case-insensitively), including a
        // missing value, gives SEARCH_CURRENT_REPOSITORIES.
        Context context = new Context(Context.getApplicationContext());
        String value = ConfigService.getConfigLookup().lookupString("component[id=searchsources_preferences].preferences.preference[id=searchsourceoption]", context);
        if("favorite_docbases".equalsIgnoreCase(value))
            return SEARCH_FAVORITE_REPOSITORIES;
        else
            return SEARCH_CURRENT_REPOSITORIES;
    }

    /**
     * Returns a one-element list whose path carries only the current docbase name.
     */
    private List getCurrentSearchSource()
    {
        String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        Repository docbase = new Repository();
        docbase.setRepositoryName(currentDocbase);
        RepositoryPath repositoryPath = new RepositoryPath();
        repositoryPath.setRepository(docbase);
        List searchSources = new ArrayList(1);
        searchSources.add(repositoryPath);
        return searchSources;
    }

    private String getSearchSourcesPreference(String prefname)
    {
        IPreference preferences = EnvironmentService.getEnvironment().getPreferenceContract();
        String searchSources = null;
        try
        {
            searchSources = preferences.lookupString(prefname, EnvironmentConfigScope.USER);
        }
        catch(EnvironmentPreferenceException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return searchSources;
    }

    /**
     * A null value means nothing is written; errors from the store are rethrown unchecked.
     */
    private void setSearchSourcesPreference(String prefname, String prefSearchSources)
    {
        if(prefSearchSources != null)
        {
            IPreference preferences = EnvironmentService.getEnvironment().getPreferenceContract();
            try
            {
                preferences.writeString(prefname, prefSearchSources, EnvironmentConfigScope.USER);
            }
            catch(EnvironmentPreferenceException ex)
            {
                throw new WrapperRuntimeException(ex);
            }
        }
    }

    /**
     * Paths are joined with "//" between entries only; for example, paths rendering as "a" and "b"
     * give "a//b", and an empty list gives "".
     */
    private static String searchSourceListToString(List searchSources)
    {
        String result = null;
        String SEPARATOR = "//";
        StringBuffer sb = new StringBuffer(256);
        if(searchSources != null)
        {
            for(int i = 0; i < searchSources.size(); i++)
            {
                if(i > 0)
                    sb.append(SEPARATOR);
                sb.append(((RepositoryPath)searchSources.get(i)).asString());
            }

            result = sb.toString();
        }
        return result;
    }

    /**
     * Reverses searchSourceListToString by splitting on "//" and rebuilding each piece through the
     * RepositoryPath string constructor.
     */
    private static List stringToSearchSourceList(String searchSources)
    {
        ArrayList sourceList = new ArrayList(20);
        String SEPARATOR = "//";
        if(searchSources != null)
        {
            String addSources[] = StringUtil.split(searchSources, SEPARATOR);
            for(int i = 0; i < addSources.length; i++)
                sourceList.add(new RepositoryPath(addSources[i]));

        }
        return sourceList;
    }

    /**
     * Each row is written as its name, plus the column marker and display name if present, with
     * the row marker only between rows. For example, {"x","X"} and {"y"} give "x*#$X%^&y".
     */
    private static String listToString(List searchSources, String rowSeparator, String colSeparator)
    {
        String result = null;
        StringBuffer sb = new StringBuffer(256);
        if(searchSources != null)
        {
            for(int i = 0; i < searchSources.size(); i++)
            {
                // Each element must be a String array; any other type throws ClassCastException.
                String addSource[] = (String[])(String[])searchSources.get(i);
                sb.append(addSource[0]);
                if(addSource.length > 1)
                {
                    sb.append(colSeparator);
                    sb.append(addSource[1]);
                }
                if(i < searchSources.size() - 1)
                    sb.append(rowSeparator);
            }

            result = sb.toString();
        }
        return result;
    }

    /**
     * Each row is split on the column marker and only its first part is kept; the display name is
     * recomputed by SearchUtil rather than read back.
     */
    private static List stringToSourceList(String searchSources, String rowSeparator, String colSeparator)
    {
        ArrayList sourceList = new ArrayList(20);
        if(searchSources != null)
        {
            String addSources[] = StringUtil.split(searchSources, rowSeparator);
            for(int i = 0; i < addSources.length; i++)
            {
                String nextSource[] = StringUtil.split(addSources[i], colSeparator);
                String addSource[] = {
                    nextSource[0], SearchUtil.getDisplayExternalSource(nextSource[0])
                };
                sourceList.add(addSource);
            }

        }
        return sourceList;
    }

    /**
     * Same value as the local SEPARATOR used when storing repository favorites.
     */
    public static final String DOCBASE_SEARCH_SOURCES_SEPARATOR = "//";
    /**
     * Set once by the static initializer below.
     */
    private static SearchSourceService s_SearchSourceService = null;
    private static final String FAVORITE_SEARCH_SOURCES_STR = "docbasesearchsources";
    private static final String EXTERNAL_SEARCH_SOURCES_STR = "externalsearchsources";
    private static final String DOCBASE_SEARCH_SOURCE_OPTION = "docbasesearchsourceoption";
    /**
     * Multi-character markers that separate external-source rows and the name and display-name
     * columns inside a row.
     */
    private static final String EXTERNAL_SEARCH_SOURCES_ROW_SEPARATOR = "%^&";
    private static final String EXTERNAL_SEARCH_SOURCES_COLUMN_SEPARATOR = "*#$";
    /**
     * setSearchSourceOption takes the first and last of these three values as its valid range.
     */
    public static final int SEARCH_FAVORITE_REPOSITORIES = 1;
    public static final int SEARCH_CURRENT_REPOSITORIES = 2;
    public static final int SEARCH_FAVORITE_SEARCH_SOURCES = 3;
    /**
     * Config path for the default option; getDefaultSearchSourceOption uses the same literal.
     */
    private static final String SEARCHSOURCE_OPTION_PREFERENCE = "component[id=searchsources_preferences].preferences.preference[id=searchsourceoption]";
    private static final String CURRENT_DOCBASE_OPTION = "current_docbase";
    private static final String FAVORITES_DOCBASES_OPTION = "favorite_docbases";

    static 
    {
        // Eager creation at class load gives getInstance a ready instance.
        s_SearchSourceService = new SearchSourceService();
    }
}
