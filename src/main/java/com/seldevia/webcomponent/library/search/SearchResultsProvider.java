/*
 * Backs a search results control with a SearchResultSet and keeps that result set's page size and
 * custom query attributes in step with the provider's own settings. A SearchExecutionManager,
 * given at construction or later through setExecutionManager, decides whether the record count is
 * final and whether a further page can be offered while results are still arriving. Sort choices
 * are written into the SearchInfo properties, and on exit the search info and result set are
 * released when control goes back to a different caller form.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.search.result.SearchResultSet;

/**
 *
 * Data provider for the search results
 *
 */
class SearchResultsProvider extends DataProvider
{

    private Component m_component;

    private transient SearchResultSet m_searchResultSet;

    private transient SearchExecutionManager  m_searchExecMgr;

    private SearchInfo m_searchInfo;

    public SearchResultsProvider(
        Component component,
        Control control,
        SearchResultSet searchResultSet,
        SearchExecutionManager searchExecMgr,
        SearchInfo searchInfo)
    {

        super(control);
        m_component = component;
        m_searchResultSet = searchResultSet;
        m_searchExecMgr = searchExecMgr;
        m_searchInfo = searchInfo;

        // This runs after super(control), so getPageSize returns the base provider's value; a null
        // result set is skipped here and in the setters below.
        if (m_searchResultSet != null)
            m_searchResultSet.setPageSize(getPageSize());
    }

    /**
     * Returns true if the count of the search results is known. It only returns
     * false, if the search execution manager has not finished executing the query
     * completely.
     */
    public boolean isRecordCountKnown()
    {
        boolean recordCountKnown = true;
        // With no execution manager the count is treated as final, so the base paging logic is
        // used as is.
        if (m_searchExecMgr != null)
            recordCountKnown = m_searchExecMgr.isExecutionCompleted();
        return recordCountKnown;
    }

    /**
     * While the search is still executing, the search result set size
     * is used to figure out if there are any more pages.
     */
    public boolean hasNextPage()
    {
        boolean hasNextPage = super.hasNextPage();

        // The result set count is read only when a manager is set and still running. For example,
        // with page size 10, an unfinished search and 10 results so far, this returns true even if
        // the base provider found no next page.
        if (m_searchExecMgr != null &&
            ! m_searchExecMgr.isExecutionCompleted() &&
            m_searchResultSet.getResultsCount() >= getPageSize())
        {
            // Still search execution is going on, and there are sufficient resutls to show next page
            hasNextPage = true;
        }
        return hasNextPage;
    }

    /**
     * Returns the type of a column
     * 
     * @param columnName
     *            the column name
     */
    public int getColumnType(String columnName)
    {
        // Column metadata comes entirely from the result set, so these lookups need a non-null
        // result set.
        return m_searchResultSet.getColumnType(columnName);
    }

    /**
     * Returns the type of the column
     * 
     * @param colIndex
     *            the column index
     */
    public int getColumnType(int colIndex)
    {
        return m_searchResultSet.getColumnType(colIndex);
    }

    /**
     * Returns the data field for the column
     * 
     * @param columnName
     *            the column name
     */
    public String getDataField(String columnName)
    {
        return m_searchResultSet.getDataField(columnName);
    }

    /**
     * Returns the data field for the column
     * 
     * @param colIndex
     *            the column index
     */
    public String getDataField(int colIndex)
    {
        return m_searchResultSet.getDataField(colIndex);
    }


    /* 
     * Overrides the generic DataProvider to sort the result set based
     * on provided column attributes and direction
     * 
     * @see com.seldevia.web.form.control.databound.DataProvider#sort(java.lang.String, int, int)
     */
    public void sort(String columnName, int sortDirection, int sortMode)
    {
        super.sort(columnName, sortDirection, sortMode);

        // remember the sort settings in the search properties
        m_searchInfo.getProperties().put("sort_column_name", columnName);
        // Sort values are stored as strings, so direction 1 is saved as "1"; each call overwrites
        // the previous values under the same keys.
        m_searchInfo.getProperties().put("sort_direction", String.valueOf(sortDirection));
        m_searchInfo.getProperties().put("sort_mode", String.valueOf(sortMode));
    }
    
    public void onExit()
    {
        // The base exit logic always runs first, including in a portal environment.
        super.onExit();
        
        // nothing to clean up in a portal environment
        if (EnvironmentService.getEnvironment() != null
                && EnvironmentService.getEnvironment().isPortalEnvironment())
            return;

        Form caller = m_component.getCallerForm();
        // Cleanup happens only when there is a caller, it is not the top form and it is not this
        // component, which means control is going back to another component.
        if (m_searchInfo != null &&
                caller != null &&
                caller != m_component.getTopForm() &&
                caller != m_component)
        {
            // Search has returned from another component.
            // Dereference the results set
            m_searchInfo.cleanUp();
            // The search info is cleaned up before the result set's own onExit is called.
            if (m_searchResultSet != null)
                m_searchResultSet.onExit();
        }
    }

    /*
     * @see com.seldevia.web.form.control.databound.DataProvider#setCustomAttributesInQuery(java.lang.String[])
     */
    public void setCustomAttributesInQuery(String[] attrs)
    {
        // The value re-read from the base provider, rather than the raw argument, is what reaches
        // the result set.
        super.setCustomAttributesInQuery(attrs);

        // pass the new custom attributes in the query on to the result set
        if (m_searchResultSet != null)
            m_searchResultSet.setCustomResultAttributes(super.getCustomAttributesInQuery());
    }

    /*
     * @see com.seldevia.web.form.control.databound.DataProvider#setPageSize(int)
     */
    public void setPageSize(int size)
    {
        super.setPageSize(size);

        // The effective page size from getPageSize is passed on, so any change the base provider
        // makes to the value also applies to the result set.
        if (m_searchResultSet != null)
            m_searchResultSet.setPageSize(getPageSize());
    }

    public void setExecutionManager(SearchExecutionManager searchExecutionManager)
    {
        // Passing null makes isRecordCountKnown return true and hasNextPage fall back to the base
        // logic.
        m_searchExecMgr = searchExecutionManager;
    }
}
