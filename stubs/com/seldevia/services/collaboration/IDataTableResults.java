// Stand-in for the collaboration service library: the rows found by a data table query.
package com.seldevia.services.collaboration;

import com.seldevia.fc.common.DfException;

public interface IDataTableResults
{
    boolean next() throws DfException;

    IDataTableRow getCurrentRow() throws DfException;

    void close() throws DfException;
}
