package com.seldevia.webcomponent.library.subscription;

import com.seldevia.web.form.query.Clause;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocatorQuery;

/**
 * Defines a query object that is used to include the clause
 * needed to keep the current user from being returned in the search results.
 */
public class SubscribeOthersLocatorQuery extends UserOrGroupLocatorQuery
{
    protected String prepareWhereClauseSnippet()
    {
        ParsedExpression pe;
        Clause dynamicClause;
        
        // This clause leaves the current session user out of the results, since subscribing others
        // should not list yourself.
        pe = new ParsedExpression("a.user_name != USER");
        dynamicClause = new Clause(pe, "AND");
        m_vectWhereClauses.add(dynamicClause);

        // The clause is added to m_vectWhereClauses before the base class builds the snippet, so
        // it is included.
        return super.prepareWhereClauseSnippet();
    }
}
