package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Contract for a control that binds its part of the search to a query builder, by matching
 * existing sources, scopes and expressions.
 */
public interface ISearchControl extends Serializable
{

    /**
     * Populates the query parameters from the scope based on the matching mode
     * 
     * @param qBuilder IDfQueryBuilder
     * @param exprSet IDfExpressionSet
     * @throws DfException
     */
    public void buildQuery(IDfQueryBuilder qBuilder, IDfExpressionSet exprSet)
        throws DfException;
    
    public void clear();

    public boolean updateSearchScopes();

    public boolean updateSearchCriteria();

    public void addSearchCriteriaListener(ISearchCriteriaListener listener);

    public void removeSearchCriteriaListener(ISearchCriteriaListener listener);

    /**
     * Sets the RepositorySearch parent
     * 
     * @param searchparent
     */
    public void setRepositorySearch(RepositorySearch searchparent);
    
    public RepositorySearch getRepositorySearch();

    /**
     * Checks whether this control manages an IDfExpressionSet object.
     * If false, then it manages an IDfExpression object.
     * 
     * @return true if an IDfExpressionSet object is managed
     */
    public boolean isExpressionSetControl();
    
    /**
     * Returns whether the operation for the IDfSearchSource or IDfExpressionSet
     * for populating is logical operation or not.
     * 
     * @return true if a logical operation, false otherwise 
     */
    public boolean isLogicalOrOperation();
    
    public boolean bindSearchSources(IDfQueryBuilder qbuilder,
                   IDfSearchSource searchSource,
                   int nMatchMode,
                   int nMatchType,
                   Set setProcessed)
    throws Exception;
    
    public boolean bindSearchScopes(IDfQueryBuilder qBuilder,
                  IDfQueryScope queryScope,
                  int nMatchMode,
                  int nMatchType,
                  Set setProcessed)
    throws Exception;

    int bindExpression(IDfQueryBuilder qBuilder,
                                      IDfExpressionSet evRoot,
                                      ISearchControl searchSource,
                                      IDfExpression expSrc,
                                      int nMatchMode,
                                      int nMatchType,
                                      Set setProcessed,
                                      Map mapContext)
    throws Exception;


    /**
     * Match modes passed to the bind methods.
     */
    public static int MATCH_EXPLICIT_FIXED = 100;
    public static int MATCH_IMPLICIT_FIXED = 200;
    public static int MATCH_SELECTABLE = 300;
    public static int MATCH_EDITABLE = 400;
    public static int MATCH_CLONE = 500;
    public static int MATCH_POPULATEANY = 600;
    
    /**
     * Return codes from bindExpression. They share numbers with the match modes, so the two sets
     * must not be mixed in comparisons.
     */
    public static int MATCHRET_SKIPED = 400;
    public static int MATCHRET_MATCHED = 500;
    public static int MATCHRET_NOTMATCHED = 600;
    
}
