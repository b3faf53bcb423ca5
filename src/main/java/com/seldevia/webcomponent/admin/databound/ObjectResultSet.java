package com.seldevia.webcomponent.admin.databound;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ScrollableResultSet;

import java.util.ArrayList;

/**
 * This class implements a resultset interface for an IDfTypedObject. e.g. dm_user
 *
 */
public class ObjectResultSet extends ScrollableResultSet
{
    private IDfTypedObject  m_typedObject = null;
    private String []       m_attributeNames = null;
    private String          m_startsWithName = null;
    private int             m_mode = -1;
    /**
     * In jump-to mode, this holds the value indices that match the prefix; next() walks through
     * them with m_iteratorIndex.
     */
    private ArrayList       m_rowIndex = null;
    private int             m_iteratorIndex = 0;
    private int             JUMP_TO_MODE = 0;
    private int             SHOW_ALL_MODE = 1;
    /**
     * Starts at -1, so the first next() moves to row 0.
     */
    private int             m_nRow = -1;

    /**
     * construct an object result set instance using the attribute names provided
     */
    public ObjectResultSet(IDfTypedObject typedObject, String[] attributeNames)
    {
        super(attributeNames);
        m_typedObject = typedObject;
        // The names are copied, so later changes to the caller's array do not affect column
        // lookup.
        m_attributeNames = null;
        if (attributeNames != null)
        {
            m_attributeNames = new String[attributeNames.length];
            if ((attributeNames.length > 0)) {
                System.arraycopy(attributeNames,0,m_attributeNames,0,attributeNames.length);
            }
        }
        m_mode = SHOW_ALL_MODE;
    }
    
    /**
     * construct an object result set instance using the attribute names provided and starts with filter
     */
    public ObjectResultSet(IDfTypedObject typedObject, String[] attributeNames, String startsWithName)
    {
        super(attributeNames);
        m_typedObject = typedObject;
        m_attributeNames = null;
        if (attributeNames != null)
        {
            m_attributeNames = new String[attributeNames.length];
            if ((attributeNames.length > 0)) {
                System.arraycopy(attributeNames,0,m_attributeNames,0,attributeNames.length);
            }
        }
        m_startsWithName = startsWithName;

        m_mode = JUMP_TO_MODE;
    }

    /**
     * override the close method
     */
    public void close()
    {
    }
    
    /**
     * get the object basad on position column
     */
    public Object getObject(int nColumn)
    {
        // Columns are 1-based as in JDBC; column 1 reads m_attributeNames[0] at the current row,
        // and an out-of-range column gives null.
        if ((nColumn > 0) && (nColumn <= m_attributeNames.length)) {
            return (Object)getAttributeValue(m_attributeNames[nColumn-1]);
        }
        return null;
    }
    
    /**
     * get next item
     */
    public boolean next() 
    {
        boolean bResult = false;
        // In jump-to mode, this increment is overwritten by the next matching index from
        // m_rowIndex.
        m_nRow = m_nRow + 1;
        if (m_mode == SHOW_ALL_MODE)
        {
            bResult = (m_nRow < getResultsCount())?true:false;
        }
        else
        {
            // m_rowIndex is filled only by getResultsCount(), so in jump-to mode next() returns
            // false until the count has been computed.
            if ((m_rowIndex != null) && (m_iteratorIndex < m_rowIndex.size()))
            {
                m_nRow = ((Integer)m_rowIndex.get(m_iteratorIndex)).intValue();
                m_iteratorIndex = m_iteratorIndex + 1;
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * set the cursor, if the position is within the result count
     */
    public void setCursor(int position)
    {
        if (position < getResultsCount()) {
            if (m_mode == JUMP_TO_MODE) {
                // map the filtered position to its value index and continue next() from there
                m_iteratorIndex = Math.max(position + 1, 0);
                m_nRow = (position >= 0) ? ((Integer)m_rowIndex.get(position)).intValue() : position;
            } else {
                m_nRow = position;
            }
        }
    }
    
    /**
     * return total result count of the collection
     */
    public int getResultsCount() {
        int nResultsCount = 0;
        
        try {
            if (m_mode == SHOW_ALL_MODE) {
                nResultsCount = getTotalCount();
            }
            else {
                // Only the first attribute is filtered, case-insensitively, by prefix; for values
                // alice, Bob, albert and prefix "AL", the rows are indices 0 and 2 and the count
                // is 2.
                int nCount = m_typedObject.getValueCount(m_attributeNames[0]);
                if (nCount > 0) {
                    // Each call rebuilds the list, but m_iteratorIndex is not reset.
                    m_rowIndex = new ArrayList();  //holds the items that satisfy the "jumpto" filter.
                    for (int i = 0; i < nCount; i++) {
                        IDfValue attrNameValue = m_typedObject.getRepeatingValue(m_attributeNames[0], i);
                        String attrNameValueString = attrNameValue.asString();
                        if (attrNameValueString.toLowerCase().startsWith(m_startsWithName.toLowerCase())) {
                            nResultsCount = nResultsCount + 1;
                            m_rowIndex.add(new Integer(i));
                        }
                    }
                }
            }
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        
        return nResultsCount;
    }
    
    /**
     * get attribute value from a typed object
     */
    private String getAttributeValue(String attrName) {
        String attrValue = null;
        
        try {
            // Any repository error while reading a value gives a null cell instead of an
            // exception.
            IDfValue   attrValueObj = m_typedObject.getRepeatingValue(attrName, m_nRow);
            if (attrValueObj != null)
                attrValue = attrValueObj.asString();
        } catch (DfException e) {
        }
        
        return attrValue;
    }
    /**
     * sorting is not supported; does nothing.
     */
    public void sort(String columnName, int direction, int type) 
    {
    }

    /**
     * get the current row of the result set
     */
    protected int getCurrentRow()
    {
        return m_nRow;
    }
    
    /**
     * get the largest value count among all the attributes
     */
    private int getTotalCount()
    {
        int iVal = 0;
        try
        {
            int nCount = 0;
            for (int i = 0; i < m_attributeNames.length; i++)
            {            
                int iValTemp = m_typedObject.getValueCount(m_attributeNames[i]);
                if (iValTemp > nCount) 
                    nCount = iValTemp;
            }
            iVal = nCount;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return iVal ;
    }
}
