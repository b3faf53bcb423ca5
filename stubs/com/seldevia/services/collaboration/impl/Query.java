// Stand-in for the collaboration service library: a query over the rows of a data table.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.ServiceRegistry;
import com.seldevia.services.collaboration.IDataTableQuery;
import com.seldevia.services.collaboration.IDataTableResults;
import com.seldevia.services.collaboration.IDataTableRow;
import com.seldevia.services.impl.Dql;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the rows filed in the table; an order by a text column is sorted with the collator when one is given.
 */
class Query implements IDataTableQuery
{
    private final Schema m_schema;
    private String[] m_columnIds;
    private String m_orderBy;
    private Collator m_collator;

    Query(Schema schema)
    {
        m_schema = schema;
    }

    public void setColumnIds(String[] columnIds)
    {
        m_columnIds = columnIds;
    }

    /** The attributes read for each chosen column (both attributes of a due date, comma separated). */
    public String[] getAttributes()
    {
        if (m_columnIds == null)
            return null;
        List<String> out = new ArrayList<String>();
        for (String id : m_columnIds)
        {
            Column c = (Column) m_schema.getColumn(id);
            if (c != null)
                out.add(c.attributes());
        }
        return out.toArray(new String[out.size()]);
    }

    public void setOrderBy(String orderBy)
    {
        m_orderBy = orderBy;
    }

    public void setCollator(Collator collator)
    {
        m_collator = collator;
    }

    public IDataTableResults execute(IDfSession session) throws DfException
    {
        String q = "select r_object_id from " + m_schema.getRowTypeName() + " where " + Dql.format("folder(id(?))", m_schema.m_tableId.getId());
        String attr = null;
        boolean desc = false;
        if (m_orderBy != null && m_orderBy.trim().length() > 0)
        {
            String[] parts = m_orderBy.trim().split("\\s+");
            if (m_schema.getColumn(parts[0]) != null || parts[0].matches("[A-Za-z_][A-Za-z0-9_]*"))
            {
                attr = parts[0];
                desc = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
                if (m_collator == null)
                    q += " order by " + attr + (desc ? " desc" : "");
            }
        }
        List<IDataTableRow> rows = new ArrayList<IDataTableRow>();
        for (IDfPersistentObject o : Dql.objects(session, q))
            rows.add((IDataTableRow) ServiceRegistry.wrap(o));
        if (attr != null && m_collator != null)
        {
            final String a = attr;
            final boolean d = desc;
            Collections.sort(rows, new Comparator<IDataTableRow>()
            {
                public int compare(IDataTableRow x, IDataTableRow y)
                {
                    try
                    {
                        int r = m_collator.compare(x.getString(a), y.getString(a));
                        return d ? -r : r;
                    }
                    catch (DfException e)
                    {
                        return 0;
                    }
                }
            });
        }
        return new Results(rows);
    }

    static class Results implements IDataTableResults
    {
        private final List<IDataTableRow> m_rows;
        private int m_index = -1;

        Results(List<IDataTableRow> rows)
        {
            m_rows = rows;
        }

        public boolean next()
        {
            if (m_index + 1 >= m_rows.size())
            {
                m_index = m_rows.size();
                return false;
            }
            m_index++;
            return true;
        }

        public IDataTableRow getCurrentRow() throws DfException
        {
            if (m_index < 0 || m_index >= m_rows.size())
                throw new DfException("No current row");
            return m_rows.get(m_index);
        }

        public void close()
        {
            m_index = m_rows.size();
        }
    }
}
