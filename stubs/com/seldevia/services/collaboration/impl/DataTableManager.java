// Stand-in for the collaboration service library: the data table module (schemas, tables, queries, imports).
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IDataTableImport;
import com.seldevia.services.collaboration.IDataTableManager;
import com.seldevia.services.collaboration.IDataTableQuery;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;

import java.util.List;

/**
 * A table is a dmc_datatable folder; its rows are objects of a row type made for it (CREATE TYPE, a sub type of
 * dmc_datatable_row with one attribute per column) filed in the folder.
 */
public class DataTableManager extends AbstractService implements IDataTableManager
{
    public IDataTableSchema newSchema()
    {
        return new Schema();
    }

    public IDataTableSchema fetchSchema(String rowTypeName) throws DfException
    {
        IDfPersistentObject table = Dql.first(session(), "dmc_datatable where row_type = ?", rowTypeName);
        if (table == null)
            throw new DfException("No data table has rows of type " + rowTypeName);
        return Schema.load(table);
    }

    public IDfId createDatatable(String name, String folderId, IDataTableSchema schema, String description) throws DfException
    {
        IDfSession session = session();
        Schema sc = (Schema) schema;
        IDfSysObject table = (IDfSysObject) session.newObject("dmc_datatable");
        table.setObjectName(name);
        if (description != null)
            table.setTitle(description);
        table.link(folderId);
        String rowType = "dmc_dtrow_" + table.getObjectId().getId();
        StringBuilder ddl = new StringBuilder("create type ").append(rowType).append(" (");
        List<String> defs = sc.newAttributeDefs();
        for (int i = 0; i < defs.size(); i++)
            ddl.append(i > 0 ? ", " : "").append(defs.get(i));
        ddl.append(") with supertype dmc_datatable_row publish");
        if (defs.isEmpty())
            ddl = new StringBuilder("create type ").append(rowType).append(" with supertype dmc_datatable_row publish");
        Dql.exec(session, ddl.toString());
        sc.m_rowType = rowType;
        sc.m_tableId = table.getObjectId();
        sc.writeTo(table);
        table.save();
        sc.markStored();
        return table.getObjectId();
    }

    public IDataTableQuery newQuery(IDataTableSchema schema)
    {
        return new Query((Schema) schema);
    }

    /**
     * Makes a row for each record of the import; the import's column names must name columns of the table.
     */
    public void importRows(IDataTableImport importer, IDfId tableId) throws DfException
    {
        IDfSession session = session(tableId);
        Schema schema = Schema.load(session.getObject(tableId));
        CsvImport in = (CsvImport) importer;
        List<String> header = in.header();
        Column[] cols = new Column[header.size()];
        for (int i = 0; i < header.size(); i++)
        {
            for (Column c : schema.m_columns)
            {
                if (c.getName() != null && c.getName().equalsIgnoreCase(header.get(i).trim()))
                    cols[i] = c;
            }
            if (cols[i] == null)
                throw new DfException("DMC_DATATABLE_E_COLUMN_NOT_FOUND", "No column " + header.get(i) + " in the data table");
        }
        try
        {
            for (List<String> record : in.records())
            {
                IDfSysObject row = (IDfSysObject) session.newObject(schema.getRowTypeName());
                row.link(tableId.getId());
                for (int i = 0; i < cols.length && i < record.size(); i++)
                    setCell(row, cols[i], record.get(i));
                if (schema.m_title != null && row.getString(schema.m_title).length() > 0)
                    row.setObjectName(row.getString(schema.m_title));
                row.save();
            }
        }
        catch (RuntimeException e)
        {
            throw new DfException("DMC_DATATABLE_E_IMPORT_FAILED", "The import failed: " + e.getMessage());
        }
    }

    private static void setCell(IDfSysObject row, Column c, String value) throws DfException
    {
        if (value == null || value.length() == 0)
            return;
        switch (c.getType())
        {
            case 2:
            case 13:
                row.setTime(c.getId(), new DfTime(value));
                break;
            case 3:
                row.setDouble(c.getId(), Double.parseDouble(value.trim()));
                break;
            case 4:
            case 5:
            case 6:
                row.setInt(c.getId(), Integer.parseInt(value.trim()));
                break;
            case 7:
            case 8:
                if (c.isRepeating())
                {
                    for (String v : value.split(";"))
                        row.appendString(c.getId(), v.trim());
                }
                else
                    row.setString(c.getId(), value);
                break;
            case 9:
            case 10:
            case 11:
                break;
            default:
                row.setString(c.getId(), value);
                break;
        }
    }
}
