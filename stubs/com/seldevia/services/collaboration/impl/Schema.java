// Stand-in for the collaboration service library: the columns of a data table, kept on the table object.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableRowDisplay;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.services.impl.Dql;

import java.util.ArrayList;
import java.util.List;

/**
 * Kept on the dmc_datatable folder: row_type, col_ids, col_names, col_types, col_choices, col_multi,
 * col_members, col_defaults, col_policies (same positions; lists joined by a separator), title_col.
 * The rows are objects of the table's own row type (a sub type of dmc_datatable_row made with the table,
 * one attribute per column) filed in the table folder.
 */
class Schema implements IDataTableSchema
{
    static final String SEP = "\u0001";

    IDfId m_tableId;
    String m_rowType;
    String m_title;
    final List<Column> m_columns = new ArrayList<Column>();
    int m_next = 1;

    static Schema load(IDfPersistentObject table) throws DfException
    {
        Schema s = new Schema();
        s.m_tableId = table.getObjectId();
        s.m_rowType = table.getString("row_type");
        s.m_title = table.getString("title_col");
        for (int i = 0; i < table.getValueCount("col_ids"); i++)
        {
            Column c = new Column(table.getRepeatingString("col_ids", i), table.getRepeatingString("col_names", i),
                                  table.getRepeatingInt("col_types", i));
            c.m_choices = split(table.getRepeatingString("col_choices", i));
            c.m_multi = table.getRepeatingBoolean("col_multi", i);
            c.m_members = split(table.getRepeatingString("col_members", i));
            c.m_default = table.getRepeatingString("col_defaults", i);
            c.m_policy = table.getRepeatingId("col_policies", i);
            c.m_stored = true;
            s.m_columns.add(c);
            s.m_next = Math.max(s.m_next, number(c.m_id) + 1);
        }
        return s;
    }

    private static int number(String id)
    {
        try
        {
            return Integer.parseInt(id.substring(id.lastIndexOf('_') + 1));
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    private static String[] split(String joined)
    {
        return (joined == null || joined.length() == 0) ? null : joined.split(SEP, -1);
    }

    private static String join(String[] values)
    {
        if (values == null)
            return "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
                b.append(SEP);
            b.append(values[i]);
        }
        return b.toString();
    }

    void writeTo(IDfPersistentObject table) throws DfException
    {
        table.setString("row_type", m_rowType == null ? "" : m_rowType);
        table.setString("title_col", m_title == null ? "" : m_title);
        for (String a : new String[] {"col_ids", "col_names", "col_types", "col_choices", "col_multi", "col_members", "col_defaults", "col_policies"})
            table.removeAll(a);
        for (Column c : m_columns)
        {
            table.appendString("col_ids", c.m_id);
            table.appendString("col_names", c.m_name == null ? "" : c.m_name);
            table.appendInt("col_types", c.m_type);
            table.appendString("col_choices", join(c.m_choices));
            table.appendBoolean("col_multi", c.m_multi);
            table.appendString("col_members", join(c.m_members));
            table.appendString("col_defaults", c.m_default == null ? "" : c.m_default);
            table.appendId("col_policies", c.getBusinessPolicy());
        }
    }

    /** The attribute definitions of the columns not stored yet, for CREATE / ALTER TYPE. */
    List<String> newAttributeDefs()
    {
        List<String> out = new ArrayList<String>();
        for (Column c : m_columns)
        {
            if (c.m_stored)
                continue;
            out.add(c.m_id + " " + c.attrType() + (c.isRepeating() ? " repeating" : ""));
            if (c.m_type == 13)
                out.add(c.m_id + "_done boolean");
        }
        return out;
    }

    void markStored()
    {
        for (Column c : m_columns)
            c.m_stored = true;
    }

    public String getRowTypeName()
    {
        return m_rowType;
    }

    public IDfList enumColumns() throws DfException
    {
        DfList l = new DfList();
        for (Column c : m_columns)
            l.append(c);
        return l;
    }

    public IDataTableColumn getColumn(String columnId)
    {
        for (Column c : m_columns)
        {
            if (c.m_id.equals(columnId))
                return c;
        }
        return null;
    }

    public IDataTableColumn getColumnByType(int type)
    {
        for (Column c : m_columns)
        {
            if (c.m_type == type)
                return c;
        }
        return null;
    }

    private Column newColumn(String name, int type)
    {
        return new Column("col_" + (m_next++), name, type);
    }

    public IDataTableColumn addColumn(String name, int type)
    {
        Column c = newColumn(name, type);
        m_columns.add(c);
        return c;
    }

    public IDataTableColumn insertColumn(String name, int type, int index)
    {
        Column c = newColumn(name, type);
        m_columns.add(Math.max(0, Math.min(index, m_columns.size())), c);
        return c;
    }

    public void removeColumn(IDataTableColumn column)
    {
        m_columns.remove(column);
        if (column != null && column.getClass() == Column.class && ((Column) column).m_id.equals(m_title))
            m_title = null;
    }

    public IDataTableColumn getTitleColumn()
    {
        return (m_title == null) ? null : getColumn(m_title);
    }

    public void setTitleColumn(IDataTableColumn column) throws DfException
    {
        m_title = (column == null) ? null : column.getId();
    }

    public IDataTableRowDisplay getDisplayConfig(IDfSession session, String scope, String application) throws DfException
    {
        String label = (m_tableId == null) ? "" : session.getObject(m_tableId).getString("object_name");
        List<String> ids = new ArrayList<String>();
        for (Column c : m_columns)
            ids.add(c.m_id);
        return new RowDisplay("datatable", label, ids);
    }

    /** Writes the columns onto the table; the attributes of new columns are added to the row type. */
    public void save(IDfSession session) throws DfException
    {
        if (m_tableId == null)
            throw new DfException("The schema belongs to no data table yet");
        for (Column c : m_columns)
        {
            if (c.m_stored)
                continue;
            if (c.m_type == 13)
                Dql.exec(session, "alter type " + m_rowType + " add " + c.m_id + " time, " + c.m_id + "_done boolean publish");
            else
                Dql.exec(session, "alter type " + m_rowType + " add " + c.m_id + " " + c.attrType() + (c.isRepeating() ? " repeating" : "") + " publish");
        }
        IDfPersistentObject table = session.getObject(m_tableId);
        writeTo(table);
        table.save();
        markStored();
    }

    static class RowDisplay implements IDataTableRowDisplay
    {
        private final String m_name;
        private final String m_label;
        private final List<String> m_attrs;

        RowDisplay(String name, String label, List<String> attrs)
        {
            m_name = name;
            m_label = label;
            m_attrs = attrs;
        }

        public String getName()
        {
            return m_name;
        }

        public String getLabel()
        {
            return m_label;
        }

        public int getAttributeCount()
        {
            return m_attrs.size();
        }

        public String getAttributeName(int index)
        {
            return m_attrs.get(index);
        }
    }
}
