// Stand-in for the repository client library: the rows of a query, read one at a time with next().
package com.seldevia.fc.client;

import java.io.ByteArrayInputStream;

import com.seldevia.fc.common.DfException;

public interface IDfCollection extends IDfTypedObject
{
    public static final int DF_INITIAL_STATE = 0;
    public static final int DF_READY_STATE = 1;
    public static final int DF_CLOSED_STATE = 2;
    public static final int DF_NO_MORE_ROWS_STATE = 3;

    public boolean next() throws DfException;

    public void close() throws DfException;

    public int getState();

    public int getStateEx();

    /** the current row as a detached typed object */
    public IDfTypedObject getTypedObject() throws DfException;

    /** the content of the current row's object, for the given format index (see IDfSysObject.getCollectionForContent) */
    public ByteArrayInputStream getBytesBuffer(String api, String bufferAttr, String lengthAttr, int index) throws DfException;

    /** the number of rows, where the collection knows it */
    public default int getCount() throws DfException
    {
        throw new DfException("DM_API_E_NOT_SUPPORTED", "This collection does not know its row count");
    }
}
