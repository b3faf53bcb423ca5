package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Checkbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class SearchCheckbox extends Checkbox implements ISearchControl{

    /**
     * Search criteria change listeners
     */
    private ArrayList m_listCriteriaListener = new  ArrayList();

    // repository search component that the control is part of
    private RepositorySearch m_search;
    /**
     * Restored by clear(), so it must hold the value the control started with.
     */
    private boolean m_fInitialValue = false;

    public SearchCheckbox()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // Read after super.onInit so the value initialised from the arguments is the one captured.
        m_fInitialValue = getValue();
    }

    public void clear()
    {
        setValue(m_fInitialValue);
    }

    /**
     *      Updates the search scopes represented by this control
     *
     *      @return     true if the criteria defined by the control differs from the previous
     */
    public boolean updateSearchScopes()
    {
        // Always false; a checkbox contributes no scope changes.
        return false;
    }

    /**
     * Updates the search criteria represented by this control
     *
     * @return true if the criteria defined by the control differs from the previous
     */
    public boolean updateSearchCriteria()
    {
        // Iterates over a copy so a listener can add or remove listeners during notification
        // without a ConcurrentModificationException. Always returns false, even after notifying.
        for (Iterator it = ((ArrayList)m_listCriteriaListener.clone()).iterator(); it.hasNext();)
            ((ISearchCriteriaListener) it.next()).onSearchCriteriaUpdated(this);
        return false;
    }

    /**
     * Adds a criteria listener to the control
     *
     * @param criteriaListener - the criteria listener
     */
    public void addSearchCriteriaListener(ISearchCriteriaListener criteriaListener)
    {
        // Duplicates are ignored, so each listener is notified once per update. One remove() call
        // is therefore enough to detach it.
        if (!m_listCriteriaListener.contains(criteriaListener))
            m_listCriteriaListener.add(criteriaListener);
    }

    /**
     * Removes a criteria listener from the control
     *
     * @param criteriaListener - the criteria listener
     */
    public void removeSearchCriteriaListener(ISearchCriteriaListener criteriaListener)
    {
        m_listCriteriaListener.remove(criteriaListener);
    }

    /**
     * Binds the criteria of this control into a search query
     *
     * @param queryBuilder - the query builder
     * @param queryExpressionSet - the root expression set to build the query with
     * @param scopeCtrl - the calling search control
     * @param localExpressionSet - the current inner most enclosing expression
     * @param queryScope - the query scope
     * @param queryLogicalOp - the query logical operator
     * @param checkNames - a set of attribute names used by the parent search control to bind
     * @param controlCache - a cache containing binding methods information
     * @return A code for the status of the returned query expression
     */
    public int bindExpression(IDfQueryBuilder queryBuilder, IDfExpressionSet queryExpressionSet,
                                 ISearchControl scopeCtrl, IDfExpression localExpressionSet,
                                 int queryScope, int queryLogicalOp,
                                 Set checkNames, Map controlCache) throws Exception
    {
        // Fixed status code for every input; the query builder and expression sets are left
        // untouched.
        return 400;
    }

    public boolean bindSearchScopes(IDfQueryBuilder queryBuilder, IDfQueryScope localQueryScope,
            int queryScope, int queryLogicalOp, Set checkNames) throws Exception
    {
          // Always false; no scopes or sources are bound by this control.
          return false;
    }

    public boolean bindSearchSources(IDfQueryBuilder queryBuilder, IDfSearchSource localSearchSources,
            int queryScope, int queryLogicalOp, Set checkNames) throws Exception
    {
          return false;
    }

    /**
     *      Sets the repository search component that contains the control
     *
     *      @param     search
     */
    public void setRepositorySearch(RepositorySearch search)
    {
        m_search = search;
    }

    /**
     *      Gets the repository search component that contains the control
     *
     *      @return     the repository search component
     */
    public RepositorySearch getRepositorySearch()
    {
        return m_search;
    }

    /**
     *      Determines whether a control is one that compounds more than one criteria and if it is responsible for a uniting
     *      logical operator between them
     *
     *      @return true if the control compounds more than one logical unit
     */
    public boolean isExpressionSetControl()
    {
    return false;
    }

    /**
     *      Determines the logical operator that will unite two or more sub query criteria generated by the indexed sub
     *      control.
     *
     *      @return     true if the logical operator is OR; otherwise false
     */
    public boolean isLogicalOrOperation()
    {
        return false;
    }

}
