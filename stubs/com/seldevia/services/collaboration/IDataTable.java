// Stand-in for the collaboration service library: a data table (a folder whose rows are repository objects of its row type).
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;

public interface IDataTable extends IDfFolder
{
    IDataTableSchema getSchema() throws DfException;

    IDataTableQuery newQuery() throws DfException;

    IDataTableSummarySettings getDataTableSettings(IDfUser user) throws DfException;
}
