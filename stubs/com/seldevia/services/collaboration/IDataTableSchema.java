// Stand-in for the collaboration service library: the columns of a data table.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDataTableSchema
{
    String getRowTypeName() throws DfException;

    IDfList enumColumns() throws DfException;

    IDataTableColumn getColumn(String columnId) throws DfException;

    IDataTableColumn getColumnByType(int type) throws DfException;

    IDataTableColumn addColumn(String name, int type) throws DfException;

    IDataTableColumn insertColumn(String name, int type, int index) throws DfException;

    void removeColumn(IDataTableColumn column) throws DfException;

    IDataTableColumn getTitleColumn() throws DfException;

    void setTitleColumn(IDataTableColumn column) throws DfException;

    IDataTableRowDisplay getDisplayConfig(IDfSession session, String scope, String application) throws DfException;

    void save(IDfSession session) throws DfException;
}
