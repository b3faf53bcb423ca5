// Stand-in for the repository server: the rows of a statement (AttrData) together with its result columns, which
// are known even when there are no rows.
package com.seldevia.fc.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResultRows extends ArrayList
{
    private final List m_columns;

    /** no rows yet; columns: the AttrDef of each result column, in order */
    public ResultRows(List columns)
    {
        m_columns = Collections.unmodifiableList(new ArrayList(columns));
    }

    /** one row, whose attributes are the columns */
    public static ResultRows of(AttrData row)
    {
        ResultRows rows = new ResultRows(row.getDefs());
        rows.add(row);
        return rows;
    }

    /** the AttrDef of each result column */
    public List getColumns()
    {
        return m_columns;
    }
}
