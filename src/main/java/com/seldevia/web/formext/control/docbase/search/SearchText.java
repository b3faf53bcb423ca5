/*
 * Base text field for search forms that keeps a list of criteria listeners, a link to its
 * RepositorySearch and the value it held at init. clear restores that initial value. When the
 * field is enabled, updateSearchCriteria notifies each listener. The scope, source and expression
 * methods are inert defaults, returning false or 400 for bindExpression, which subclasses override
 * to take part in a query.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class SearchText extends Text
    implements ISearchControl
{

    public SearchText()
    {
        m_listCriteriaListener = new ArrayList();
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // Captured after super.onInit so it holds the value the field was initialised with, which
        // clear later restores.
        m_strInitialValue = getValue();
    }

    public void clear()
    {
        setValue(m_strInitialValue);
    }

    public boolean updateSearchScopes()
    {
        return false;
    }

    public boolean updateSearchCriteria()
    {
        if(isEnabled())
        {
            ISearchCriteriaListener searchCriteriaListener;
            // Notifies over a clone, so a listener may add or remove listeners during notification
            // without disturbing the loop. The method returns false whether or not any listener
            // was called.
            for(Iterator stream = ((ArrayList)m_listCriteriaListener.clone()).iterator(); 
                stream.hasNext(); 
                searchCriteriaListener.onSearchCriteriaUpdated(this))
                searchCriteriaListener = (ISearchCriteriaListener)stream.next();

        }
        return false;
    }

    public void addSearchCriteriaListener(ISearchCriteriaListener listener)
    {
        // Duplicates are ignored, so a listener registered twice is still called once per update.
        if(!m_listCriteriaListener.contains(listener))
            m_listCriteriaListener.add(listener);
    }

    public void removeSearchCriteriaListener(ISearchCriteriaListener listener)
    {
        m_listCriteriaListener.remove(listener);
    }

    public void setRepositorySearch(RepositorySearch search)
    {
        m_search = search;
    }

    public RepositorySearch getRepositorySearch()
    {
        return m_search;
    }

    public boolean bindSearchScopes(IDfQueryBuilder queryBuilder, IDfQueryScope scope, int state, int phase, Set queryset)
        throws Exception
    {
        return false;
    }

    public boolean bindSearchSources(IDfQueryBuilder queryBuilder, IDfSearchSource source, int state, int phase, Set queryset)
        throws Exception
    {
        return false;
    }

    public int bindExpression(IDfQueryBuilder qb, IDfExpressionSet setExpression, ISearchControl currentControl, IDfExpression controlsExpression, 
            int state, int phase, Set queryset, Map resultToTypeMap)
        throws Exception
    {
        // 400 is the same code SearchSizeAttribute returns for an expression that did not bind.
        int rv = 400;
        return rv;
    }

    public boolean isExpressionSetControl()
    {
        return false;
    }

    public boolean isLogicalOrOperation()
    {
        return false;
    }

    private ArrayList m_listCriteriaListener;
    private RepositorySearch m_search;
    private String m_strInitialValue;
}
