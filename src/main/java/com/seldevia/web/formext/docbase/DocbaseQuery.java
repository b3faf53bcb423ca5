/*
 * Assembles a repository query statement that, besides the inherited select, from, where and
 * order-by parts, can carry a full-text search clause and a topic-search clause. Callers add
 * clauses through the add methods; each is stored as a Clause pairing an expression with the
 * joining operator passed as a string. prepare() then joins all snippets in a fixed order and
 * stores the result in m_strStatement. Each snippet method returns an empty string when its list
 * is empty, so unused parts leave only extra spaces. The remove methods empty the lists so the
 * object can be reused.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.web.form.query.Clause;
import com.seldevia.web.form.query.Expression;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.Query;

import java.util.ArrayList;

public class DocbaseQuery extends Query
{
    public static final String PREDICATE_FOLDER = "FOLDER";
    public static final String PREDICATE_CABINET = "CABINET";
    public static final String PREDICATE_TYPE = "TYPE";
    public static final String FUNCTION_ID = "ID";
    public static final String SEARCH_DOCUMENT_CONTAINS = "SEARCH DOCUMENT CONTAINS";
    public static final String SEARCH_TOPIC = "SEARCH TOPIC";
    /**
     * Leading keyword of the search snippet; defaults to the document-contains form and can be
     * replaced, for example by SEARCH_TOPIC, through setSearchClauseFormat.
     */
    protected String m_strSearchClauseFormat;
    protected ArrayList m_vectSearchClauses;
    protected ArrayList m_vectVerityWhereClauses;

    public DocbaseQuery()
    {
        m_strSearchClauseFormat = "SEARCH DOCUMENT CONTAINS";
        m_vectSearchClauses = new ArrayList(5);
        m_vectVerityWhereClauses = new ArrayList(5);
    }

    public void prepare()
    {
        StringBuffer stmt = new StringBuffer(1024);
        stmt.append("SELECT");
        stmt.append(" "); 
        // In count mode the whole select list is replaced by count (*), so permit, type and value
        // columns are left out.
        if(!m_bCountResults)
        {
            stmt.append(getSelectForPermitSnippet());
            stmt.append(" ");
            stmt.append(getSelectType());
            stmt.append(" ");
            stmt.append(prepareSelectValuesSnippet());
        } 
        else
        {
            stmt.append("count (*)");
        }
        stmt.append(" ");
        stmt.append("FROM");
        stmt.append(" ");
        stmt.append(getFromClause());
        stmt.append(" ");
        // Search and topic snippets sit between FROM and the where snippet, in that order;
        // prepareUnions receives the buffer after the order-by snippet.
        stmt.append(prepareSearchClauseSnippet());
        stmt.append(" ");
        stmt.append(prepareVerityWhereClauseSnippet());
        stmt.append(" ");
        stmt.append(prepareWhereClauseSnippet());
        stmt.append(" ");
        stmt.append(prepareOrderBySnippet());
        prepareUnions(stmt);
        m_strStatement = stmt.toString();
    }

    public void setSearchClauseFormat(String format)
    {
        m_strSearchClauseFormat = format;
    }

    public String getSearchClauseFormat()
    {
        return m_strSearchClauseFormat;
    }

    public void addSearchClause(String anding, VerityExpression expression)
    {
        m_vectSearchClauses.add(new Clause(expression, anding));
    }

    public void removeAllSearchClauses()
    {
        m_vectSearchClauses.clear();
    }

    public String prepareSearchClauseSnippet()
    {
        String operand = "";
        String anding = null;
        Clause criteria = null;
        LogicalOperator oper = null;
        StringBuffer searchClause = new StringBuffer(128);
        if(m_vectSearchClauses.size() > 0)
        {
            // Example: clauses with expressions a and b, where the second clause's operator
            // renders as AND, give SEARCH DOCUMENT CONTAINS 'a AND b'; the first clause's operator
            // is never read.
            searchClause.append(m_strSearchClauseFormat);
            searchClause.append(" '");
            for(int i = 0; i < m_vectSearchClauses.size(); i++)
            {
                criteria = (Clause)m_vectSearchClauses.get(i);
                // addSearchClause takes only VerityExpression, so entries added through it pass
                // this cast; each expression is appended exactly as getExpression() returns it.
                VerityExpression expression = (VerityExpression)criteria.getExpression();
                oper = criteria.getOperator();
                if(i > 0)
                {
                    searchClause.append(" ");
                    searchClause.append(oper.sqlValue());
                    searchClause.append(" ");
                }
                searchClause.append(expression.getExpression());
            }
            searchClause.append('\'');
        }
        return searchClause.toString();
    }

    public void addVerityWhereClause(String anding, Expression expression)
    {
        m_vectVerityWhereClauses.add(new Clause(expression, anding));
    }

    public String prepareVerityWhereClauseSnippet()
    {
        int index = 0;
        String operand = "";
        String anding = null;
        Clause criteria = null;
        LogicalOperator oper = null;
        StringBuffer verityWhereClause = new StringBuffer(128);
        if(m_vectVerityWhereClauses.size() > 0)
        {
            // Unlike the search snippet, the keyword here is fixed, each expression goes through
            // Expression.quote and operators are wrapped in angle brackets. Example: expressions x
            // and y joined by AND give SEARCH TOPIC ' qx <AND> qy', where qx and qy are the quoted
            // forms and a space follows the opening quote.
            verityWhereClause.append("SEARCH TOPIC");
            verityWhereClause.append(" '");
            for(int i = 0; i < m_vectVerityWhereClauses.size(); i++)
            {
                criteria = (Clause)m_vectVerityWhereClauses.get(i);
                Expression expression = criteria.getExpression();
                oper = criteria.getOperator();
                if(i > 0)
                {
                    verityWhereClause.append(" ");
                    
                    verityWhereClause.append("<");
                    verityWhereClause.append(oper.sqlValue());
                    verityWhereClause.append(">");
                }
                verityWhereClause.append(" ");
                verityWhereClause.append(Expression.quote(expression.getExpression()));
            }
            verityWhereClause.append('\'');
        }
        return verityWhereClause.toString();
    }

    public void removeAllWhereClauses()
    {
        // Clears topic clauses along with the inherited where clauses; search clauses are left in
        // place.
        super.removeAllWhereClauses();
        m_vectVerityWhereClauses.clear();
    }

    public void removeAllClauses()
    {
        // Adds clearing of search clauses to whatever the superclass clears.
        super.removeAllClauses();
        removeAllSearchClauses();
    }

    public int verityWhereClauseCount()
    {
        return m_vectVerityWhereClauses.size();
    }

    public int searchClauseCount()
    {
        return m_vectSearchClauses.size();
    }
}
