/*
 * A one-column scrollable result set over a List. The cursor starts before the first element, next
 * advances it, and getObject returns the element at the cursor for column 1 only. sort reorders
 * that same list in place with ElementComparator, so anything else holding the list sees the new
 * order.
 */
package com.seldevia.web.form.control.databound;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListResultSet extends ScrollableResultSet
{
    private List m_lisData = null;
    /**
     * -1 means the cursor is before the first row, so next must be called once before reading.
     */
    private int m_nRow = -1;

    public ListResultSet(List list, String strColumnName)
    {
        super(new String[]{strColumnName});
        m_lisData = list;
    }

    public void close()
    {
        // nothing to do
    }

    public void setCursor(int nRow)
    {
        // Rows at or past the end are ignored and leave the cursor where it was.
        if (nRow < m_lisData.size())
            m_nRow = nRow;
    }

    public int getResultsCount()
    {
        return m_lisData.size();
    }

    public Object getObject(int nColumnIndex)
    {
        // Only column 1 exists; any other index throws.
        if (nColumnIndex != 1)
            throw new IllegalArgumentException("Invalid column index: " + nColumnIndex);

        if (m_nRow < m_lisData.size())
            return m_lisData.get(m_nRow);

        return null;
    }

    public boolean next()
    {
        m_nRow++;
        // With two elements, successive calls return true, true, then false.
        return m_nRow < m_lisData.size();
    }

    public void sort(String strColumnName, int nOrder, int nType)
    {
        // Column name is ignored, since there is only one column.
        Collections.sort(m_lisData, new ElementComparator(nOrder, nType));
    }


    //===================================================================================//
    //===================================================================================//
    private class ElementComparator implements Comparator, IDataboundParams
    {
        private int m_iSortDirection = 0;
        /**
         * Mode 1 is the default, but the constructor always overwrites it.
         */
        private int m_iSortMode = 1;

        ElementComparator(int nOrder, int nType)
        {
            m_iSortDirection = nOrder;
            m_iSortMode = nType;
        }

        public int compare(Object o1, Object o2)
        {
            int iValue = 0;
            // Null elements compare as empty strings.
            if (o1 == null)
                o1 = "";
            if (o2 == null)
                o2 = "";

            // modes 0 and 1 use the result set's comparison, mode 2 compares numbers
            if ((m_iSortMode == 0) || (m_iSortMode == 1))
                iValue = ListResultSet.this.compare(m_iSortMode, o1, o2);
            else
            if ((m_iSortMode == 2) && (o1 instanceof Number) && (o2 instanceof Number))
            {
                double d1 = ((Number) o1).doubleValue();
                double d2 = ((Number) o2).doubleValue();

                if (d1 < d2)
                    iValue = -1;
                else
                if (d1 > d2)
                    iValue = 1;
            }

            // direction 1 reverses the order
            if (m_iSortDirection == 1)
                iValue = -iValue;

            // Mode 2 with a non-Number value, or any mode other than 0 to 2, leaves the value at 0
            // so the pair counts as equal.
            return iValue;
        }

    }

}
