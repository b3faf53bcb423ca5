// Stand-in for the repository client library: the rows of a query, read with next().
package com.seldevia.fc.client.impl;

import java.io.ByteArrayInputStream;
import java.util.List;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.repository.AttrData;
import com.seldevia.fc.repository.ResultRows;

public class DfCollection extends DfTypedObject implements IDfCollection
{
    private final ResultRows m_rows;
    private int m_index = -1;
    private int m_state = DF_INITIAL_STATE;

    public DfCollection(ResultRows rows, DfSession session)
    {
        super(null, session);
        m_rows = rows;
    }

    public boolean next() throws DfException
    {
        if (m_state == DF_CLOSED_STATE)
            throw new DfException("DM_API_E_COLLECTION_CLOSED", "The collection is closed");
        if (m_index + 1 < m_rows.size())
        {
            m_index++;
            m_data = (AttrData)m_rows.get(m_index);
            m_state = DF_READY_STATE;
            return true;
        }
        m_data = null;
        m_index = m_rows.size();
        m_state = DF_NO_MORE_ROWS_STATE;
        return false;
    }

    public void close()
    {
        m_state = DF_CLOSED_STATE;
        m_data = null;
    }

    public int getState()
    {
        return m_state;
    }

    public int getStateEx()
    {
        return m_state;
    }

    /** the number of rows */
    public int getCount()
    {
        return m_rows.size();
    }

    /** the result columns (known before the first row and after the last, also without rows) */
    private List columns()
    {
        return m_data != null ? m_data.getDefs() : m_rows.getColumns();
    }

    public int getAttrCount() throws DfException
    {
        return columns().size();
    }

    public IDfAttr getAttr(int index) throws DfException
    {
        List defs = columns();
        if (index < 0 || index >= defs.size())
            throw new DfException("DM_API_E_BADINDEX", "No attribute at index " + index);
        return (IDfAttr)defs.get(index);
    }

    public int findAttrIndex(String attrName) throws DfException
    {
        List defs = columns();
        for (int i = 0; i < defs.size(); i++)
            if (((IDfAttr)defs.get(i)).getName().equalsIgnoreCase(attrName))
                return i;
        return -1;
    }

    public IDfTypedObject getTypedObject() throws DfException
    {
        return new DfTypedObject(new AttrData(data()), m_session);
    }

    /**
     * The content of the current row. A row of getCollectionForContent() names its content object (r_object_id);
     * other rows name an object whose primary content is read.
     */
    public ByteArrayInputStream getBytesBuffer(String api, String bufferAttr, String lengthAttr, int index) throws DfException
    {
        if (m_session == null)
            throw new DfException("DM_API_E_NO_SESSION", "No session");
        return m_session.readContent(getObjectId().getId(), index);
    }
}
