// Stand-in for the collaboration service library: a query over the rows of a data table.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.text.Collator;

public interface IDataTableQuery
{
    void setColumnIds(String[] columnIds) throws DfException;

    String[] getAttributes() throws DfException;

    void setOrderBy(String orderBy) throws DfException;

    void setCollator(Collator collator);

    IDataTableResults execute(IDfSession session) throws DfException;
}
