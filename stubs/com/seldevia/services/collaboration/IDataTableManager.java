// Stand-in for the collaboration service library: the data table module of a repository (schemas, tables, queries, imports).
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDataTableManager extends IDfService
{
    IDataTableSchema newSchema() throws DfException;

    IDataTableSchema fetchSchema(String rowTypeName) throws DfException;

    IDfId createDatatable(String name, String folderId, IDataTableSchema schema, String description) throws DfException;

    IDataTableQuery newQuery(IDataTableSchema schema) throws DfException;

    void importRows(IDataTableImport importer, IDfId tableId) throws DfException;
}
