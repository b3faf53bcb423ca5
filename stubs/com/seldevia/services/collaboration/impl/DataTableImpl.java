// Stand-in for the collaboration service library: a data table (dmc_datatable), a folder of rows.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IDataTableQuery;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.services.collaboration.IDataTableSummarySettings;
import com.seldevia.services.impl.TypedObjectImpl;

/**
 * The summary settings are kept on the table: settings_user (empty for the default) and settings_cols (the
 * column ids, joined), same positions.
 */
public class DataTableImpl extends TypedObjectImpl
{
    public IDataTableSchema getSchema() throws DfException
    {
        return Schema.load(obj());
    }

    public IDataTableQuery newQuery() throws DfException
    {
        return new Query(Schema.load(obj()));
    }

    /** The settings of a user (the default ones when the user has none or for null). */
    public IDataTableSummarySettings getDataTableSettings(IDfUser user) throws DfException
    {
        return new Settings(obj(), user == null ? "" : user.getUserName());
    }

    static class Settings implements IDataTableSummarySettings
    {
        private final IDfPersistentObject m_table;
        private final String m_user;

        Settings(IDfPersistentObject table, String user)
        {
            m_table = table;
            m_user = user;
        }

        public String[] getSummaryColumns() throws DfException
        {
            int i = m_table.findString("settings_user", m_user);
            if (i < 0 && m_user.length() > 0)
                i = m_table.findString("settings_user", "");
            if (i < 0)
                return null;
            String cols = m_table.getRepeatingString("settings_cols", i);
            return (cols == null || cols.length() == 0) ? new String[0] : cols.split(Schema.SEP, -1);
        }

        public void setSummaryColumns(String[] columnIds) throws DfException
        {
            StringBuilder b = new StringBuilder();
            for (int i = 0; columnIds != null && i < columnIds.length; i++)
            {
                if (i > 0)
                    b.append(Schema.SEP);
                b.append(columnIds[i]);
            }
            int i = m_table.findString("settings_user", m_user);
            if (i >= 0)
                m_table.setRepeatingString("settings_cols", i, b.toString());
            else
            {
                m_table.appendString("settings_user", m_user);
                m_table.appendString("settings_cols", b.toString());
            }
            m_table.save();
        }
    }
}
