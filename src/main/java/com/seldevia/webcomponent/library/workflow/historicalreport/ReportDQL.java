/*
 * Splits a DQL query, passed as the "query" init argument, into its SELECT, FROM, WHERE, GROUP BY
 * and ORDER BY parts, keeps them in fields and shows each in a read-only label. getDQL rebuilds
 * the query from those fields and adds any text typed into the additional clauses area as an extra
 * AND condition.
 */
package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;

public class ReportDQL extends Component
{
    /**
     * Each part keeps the spaces around it as setDQL cut it, so rejoining it with bare keywords
     * restores the spacing.
     */
    protected String m_strSelect = "";
    protected String m_strFrom = "";
    protected String m_strWhere = "";
    protected String m_strGroupBy = "";
    protected String m_strOrderBy = "";


    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // An absent or empty query leaves every part as an empty string.
        String dql = args.get("query");
        if (dql != null && dql.length() != 0)
        {
            setDQL(dql);
        }
    }

    public String getDQL()
    {
        String dql = "SELECT" + m_strSelect + "FROM" + m_strFrom + "WHERE" + m_strWhere;

        // Any additional clauses
        TextArea addClauses = (TextArea)getControl("additional_clauses", TextArea.class);
        String value = addClauses.getValue();
        if (value != null && value.length() > 0)
        {
            // Extra text extends the WHERE condition, so it lands before GROUP BY.
            dql += " AND " + value + " ";
        }

        dql += "GROUP BY" + m_strGroupBy;
        dql += "ORDER BY" + m_strOrderBy;

        return dql;
    }

    public void setDQL(String dql)
    {
        // Strip the dql apart
        int aaa = dql.indexOf("SELECT");
        int bbb = dql.indexOf("FROM");
        int ccc = dql.indexOf("WHERE");
        int ddd = dql.indexOf("GROUP BY");
        int eee = dql.indexOf("ORDER BY");
        // indexOf takes the first match of each keyword, and all five must appear; otherwise the
        // fields and labels keep their earlier values.
        if (aaa == -1 || bbb == -1 || ccc == -1 || ddd == -1 || eee == -1)
        {
            return;
        }

        // The offsets 6, 4, 5 and 8 skip each keyword's length, so "SELECT a FROM t" yields " a ".
        m_strSelect = dql.substring(aaa+6, bbb);
        m_strFrom = dql.substring(bbb+4, ccc);
        m_strWhere = dql.substring(ccc+5, ddd);
        m_strGroupBy = dql.substring(ddd+8, eee);
        m_strOrderBy = dql.substring(eee+8);

        // Show the different parts in readonly labels
        Label select = (Label)getControl("select_readonly", Label.class);
        Label from = (Label)getControl("from_readonly", Label.class);
        Label where = (Label)getControl("where_readonly", Label.class);
        Label groupBy = (Label)getControl("group_by_readonly", Label.class);
        Label orderBy = (Label)getControl("order_by_readonly", Label.class);

        select.setLabel(m_strSelect);
        from.setLabel(m_strFrom);
        where.setLabel(m_strWhere);
        groupBy.setLabel(m_strGroupBy);
        orderBy.setLabel(m_strOrderBy);
    }
}
