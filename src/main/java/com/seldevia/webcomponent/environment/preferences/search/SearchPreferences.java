package com.seldevia.webcomponent.environment.preferences.search;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.environment.preferences.search.cluster.SmartNavigationPreferences;
import com.seldevia.webcomponent.environment.preferences.searchsources.SearchSourcesPreferences;

/**
 * Groups the smart navigation and search sources preference components into one page.
 */
public class SearchPreferences extends Component
{
	public static final String SEARCH_SOURCES_PREF_CONTROL = "searchsourcescomponent";
	public static final String SEARCH_SOURCES_PREF_COMPONENT_NAME = "searchsources_preferences";
    public static final String CLUSTER_PREF_CONTROL = "clustercomponent";
    public static final String CLUSTER_PREF_COMPONENT_NAME = "smartnavigation_preferences";

	public SearchPreferences()
	{
		//nothing to do 
	}

	public void onInit(ArgumentList args)
    {
        super.onInit(args);
    }

	public boolean onCommitChanges()
	{
        SmartNavigationPreferences cluster = (SmartNavigationPreferences) getControl(CLUSTER_PREF_CONTROL, SmartNavigationPreferences.class);
        SearchSourcesPreferences sources = (SearchSourcesPreferences) getControl(SEARCH_SOURCES_PREF_CONTROL, SearchSourcesPreferences.class);
        
        // Short-circuits: if the cluster preferences fail, the search sources preferences are not
        // committed. A part never initialized (its page not drawn) holds no changes and is not committed.
        return (!cluster.isInitialized() || cluster.onCommitChanges()) && (!sources.isInitialized() || sources.onCommitChanges());
	}    
}
