/*
 * Builds the non-container half of a sysobject locator query as a SELECT statement, keeping its
 * own list of filter where clauses apart from the inherited where clauses. Callers add filter
 * clauses with addFilterWhereClause. getNonContainerStatement then adds fixed select values, sets
 * the base view expression and from clause, and appends SELECT, the select list, FROM and the
 * combined WHERE text to the caller's buffer. The WHERE text writes the inherited clauses first
 * and the filter clauses after them, each list in insertion order.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.form.query.Clause;
import com.seldevia.web.form.query.Expression;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.formext.docbase.TypeUtil;

import java.util.ArrayList;

public class UnfilteredContainerSysObjectLocatorQuery extends
    SysObjectLocatorQuery
{
    /**
     * Vector of filter expression that include filters which should not be
     * applied to container lines.
     */
    protected ArrayList m_vectFilterWhereClauses = new ArrayList(5);

    /**
     * Construct an un-filtered container sysobject locator query.
     */
    public UnfilteredContainerSysObjectLocatorQuery()
    {
    }

    /**
     * Add a where clause expression
     *
     * @param logicalExpr an operator (AND, OR, etc.)
     * @param filterWhereClause an filter expression
     */
    protected void addFilterWhereClause(String logicalExpr,
        Expression filterWhereClause)
    {
        // The operator is stored with the clause, but it is written only when the clause is not
        // the first in the combined WHERE.
        m_vectFilterWhereClauses.add(new Clause(filterWhereClause, logicalExpr));
    }

    /**
     * Prepare the where clause expression
     *
     * @return String String containing the valid where clause
     */
    protected String prepareFilterWhereClauseSnippet()
    {
        // Despite its name, this becomes true once any clause has been written, so every later
        // clause is prefixed with its operator and the first clause's operator is dropped.
        boolean firstTime = false;
        Clause clause = null;
        Expression whereExpr = null;
        LogicalOperator operator = null;
        StringBuffer buffer = new StringBuffer((int) 100);

        int numWhereClauses = m_vectWhereClauses.size();
        int numFilterClauses = m_vectFilterWhereClauses.size();
        // When both lists are empty the result is an empty string, not a bare WHERE. For example,
        // a where clause a=1 followed by a filter clause b=2 whose operator renders as OR gives
        // "WHERE a=1 OR b=2".
        if ((numWhereClauses > 0) || (numFilterClauses > 0))
        {
            buffer.append("WHERE");

            for (int i = 0; i < numWhereClauses; i++)
            {
                clause = (Clause) m_vectWhereClauses.get(i);
                whereExpr = clause.getExpression();
                operator = clause.getOperator();
                if (firstTime)
                {
                    buffer.append(" ");
                    buffer.append(operator.sqlValue());
                }
                else
                {
                    firstTime = true;
                }

                buffer.append(" ");
                buffer.append(whereExpr.getExpression());
            }

            // Filter clauses continue the same sequence, so the first filter clause gets its
            // operator whenever a where clause came before it.
            for (int i = 0; i < numFilterClauses; i++)
            {
                clause = (Clause) m_vectFilterWhereClauses.get(i);
                whereExpr = clause.getExpression();
                operator = clause.getOperator();
                if (firstTime)
                {
                    buffer.append(" ");
                    buffer.append(operator.sqlValue());
                }
                else
                {
                    firstTime = true;
                }

                buffer.append(" ");
                buffer.append(whereExpr.getExpression());
            }
        }

        return buffer.toString();
    }

    /**
     * Construct the Non-Container SQL statement
     *
     * @param sqlBuf StringBuffer to which the sql statement is appended
     * @param nonContainerExpr where condition for Non-Container
     */
    protected void getNonContainerStatement(StringBuffer sqlBuf,
        String nonContainerExpr)
    {
        String docbaseType = this.getViewDocbaseType();
        String selectableDocbaseType = this.getSelectableDocbaseType();

        // Invalid, excluded and container types return without writing anything, which leaves
        // sqlBuf unchanged.
        if (TypeUtil.isValidType(docbaseType) == false)
        {
            // TODO: Log this an error
            return;
        }

        if (isTypeExcluded(docbaseType) == true)
        {
            return;
        }

        if (isContainerType(docbaseType) == true)
        {
            return;
        }

        // These select values must be added before prepareSelectValuesSnippet runs below, or they
        // would be missing from the select list.
        this.addSelectValue("'0'", "isfolder");
        this.addSelectValue("100", "idunion");

        // No locator type controls this, so must check docbase type.
        if (selectableDocbaseType != null)
        {
            // A type is selectable when it is the selectable type itself or one of its subtypes;
            // when no selectable type is set, nothing is marked selectable.
            if ((docbaseType.equals(selectableDocbaseType) == true)
                    || (TypeUtil.isSubtypeOf(docbaseType, selectableDocbaseType) == true))
            {
                this.addSelectValue("'y'", "selectable");
            }
            else
            {
                this.addSelectValue("''", "selectable");
            }
        }
        else
        {
            this.addSelectValue("''", "selectable");
        }

        this.addSelectValue("''", "navigatable");
        this.addSelectValue("'y'", "notnavigatable");

        String clause = getBaseView(docbaseType);
        // Combines the type's base view with nonContainerExpr, which must be non-null; an empty
        // string means no extra condition. For example, base view a=1 with expression b=2 gives
        // (a=1 and b=2 ), and both empty clears the base view expression.
        if ((clause == null) || (clause.length() == 0))
        {
            clause = nonContainerExpr;
        }
        else if (nonContainerExpr.length() > 0)
        {
            clause = clause + " and " + nonContainerExpr + " ";
        }

        if (clause.length() > 0)
        {
            this.setBaseViewExpression(new ParsedExpression("(" + clause + ')'));
        }
        else
        {
            this.setBaseViewExpression(null);
        }

        sqlBuf.append("SELECT");
        sqlBuf.append(" ");
        sqlBuf.append(getSelectForPermitSnippet());
        sqlBuf.append(" ");
        sqlBuf.append(this.getSelectType());
        sqlBuf.append(" ");
        sqlBuf.append(prepareSelectValuesSnippet());
        // When all versions are visible, the type is written as type(all) o instead of type o; the
        // alias o is the same either way.
        if (this.areAllVersionsVisible() == true)
        {
            this.setFromClause(docbaseType + "(all) o");
        }
        else
        {
            this.setFromClause(docbaseType + " o");
        }
        sqlBuf.append(" ");
        sqlBuf.append("FROM");
        sqlBuf.append(" ");
        sqlBuf.append(this.getFromClause());
        sqlBuf.append(" ");
        // Only the filter snippet supplies the WHERE text here, and the statement ends with a
        // trailing space.
        sqlBuf.append(prepareFilterWhereClauseSnippet());
        sqlBuf.append(" ");

    } // getNonContainerStatement
}
