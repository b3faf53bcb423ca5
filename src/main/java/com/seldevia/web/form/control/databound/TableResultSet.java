/*
 * Holds an in-memory table of rows, each a List or an Object[], with a list of column names, and
 * reads it through a forward cursor. Rows come in through the constructors or add. They are read
 * by moving the cursor with next or setCursor and then calling getObject. sort reorders them in
 * place with a RowComparator built from a column name. Sorting reorders the rows under the current
 * cursor position without moving the cursor.
 */
package com.seldevia.web.form.control.databound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TableResultSet extends ScrollableResultSet
{
    public TableResultSet(String[] colNames)
    {
        super(colNames);
        m_arrCol = null;
        if(colNames != null)
        {
            // The names are copied, so later changes to the caller's array do not change column
            // lookup; a null array leaves m_arrCol null.
            m_arrCol = new String[colNames.length];
            if(colNames.length > 0)
                System.arraycopy(colNames, 0, m_arrCol, 0, colNames.length);
        }
    }

    /**
     * Each element must be a List or an Object[]; any other element throws
     * IllegalArgumentException, and rows before it stay added.
     */
    public TableResultSet(List list, String colNames[])
    {
        this(colNames);
        for(Iterator it = list.iterator(); it.hasNext();)
        {
            Object dataRow = it.next();
            if(dataRow instanceof List)
            {
                add((List)dataRow);
                continue;
            }
            if(dataRow instanceof Object[])
                add((Object[])dataRow);
            else
                throw new IllegalArgumentException("List contains object " + dataRow + " which is neither a List nor an array");
        }
    }

    public TableResultSet(Object data[], String colNames[])
    {
        this(colNames);
        for(int i = 0; i < data.length; i++)
        {
            Object dataRow = data[i];
            if(dataRow instanceof List)
                add((List)dataRow);
            else
            if(dataRow instanceof Object[])
                add((Object[])dataRow);
            else
                throw new IllegalArgumentException("Array contains object " + dataRow + " which is neither a List nor an array");
        }
    }

    public void add(Object dataRow[])
    {
        m_lisData.add(dataRow);
    }

    public void add(List dataRow)
    {
        m_lisData.add(dataRow);
    }

    /**
     * Returns the zero-based position of the first column whose name equals colName; for example,
     * columns {"id","name"} give 1 for "name". An unknown name throws IllegalArgumentException.
     */
    public int findColumn(String colName)
    {
        int col = -1;
        for(int index = 0; index < m_arrCol.length; index++)
        {
            if(!colName.equals(m_arrCol[index]))
                continue;
            col = index;
            break;
        }

        if(col == -1)
            throw new IllegalArgumentException("Column: " + colName + " not found");
        else
            return col;
    }

    public void close()
    {
    }

    /**
     * A row index at or past the row count is ignored, and the cursor keeps its old position.
     */
    public void setCursor(int row)
    {
        if(row < m_lisData.size())
            m_nRow = row;
    }

    public int getResultsCount()
    {
        return m_lisData.size();
    }

    /**
     * col is one-based, so getObject(2) reads index 1 of the current row; the cursor must already
     * point at a row, for example after next returned true.
     */
    public Object getObject(int col)
    {
        Object val = null;
        Object dataRow = m_lisData.get(m_nRow);
        if(dataRow instanceof List)
            val = ((List)dataRow).get(col - 1);
        else
        if(dataRow instanceof Object[])
            val = ((Object[])dataRow)[col - 1];
        else
            throw new IllegalStateException("Object " + val + " found which is neither a List nor an array");
        return val;
    }

    /**
     * The cursor starts at -1, so the first call moves it to row 0 and returns false only when
     * there are no rows.
     */
    public boolean next()
    {
        m_nRow++;
        return m_nRow < m_lisData.size();
    }

    /**
     * nOption is passed as the sort direction and nMode as the sort mode; an unknown column name
     * throws from findColumn before any row is moved.
     */
    public void sort(String sCol, int nOption, int nMode)
    {
        Collections.sort(m_lisData, new RowComparator(sCol, nOption, nMode));
    }

    private String m_arrCol[] = null;
    private List m_lisData = new ArrayList(10);
    private int m_nRow = -1;

    /**
     * Compares two rows by the cell at one zero-based column index, which is resolved once when
     * the comparator is built.
     */
    private class RowComparator
        implements Comparator, IDataboundParams
    {

        public int compare(Object o1, Object o2)
        {
            Object oR1 = getElement(o1, m_iColumn);
            Object oR2 = getElement(o2, m_iColumn);
            int val = 0;
            // Null cells are compared as empty strings.
            if(oR1 == null)
                oR1 = "";
            if(oR2 == null)
                oR2 = "";
            // Modes 0 and 1 use the enclosing result set's compare with that mode. Mode 2 compares
            // as doubles only when both cells are Numbers; for example, 3 and 7.5 give -1. Any
            // other case leaves 0, and since Collections.sort is stable, such rows keep their
            // relative order.
            if(m_iSortMode == 1 || m_iSortMode == 0)
                val = TableResultSet.this.compare(m_iSortMode, oR1, oR2);
            else
            if(m_iSortMode == 2 && (oR1 instanceof Number) && (oR2 instanceof Number))
            {
                double dval1 = ((Number)oR1).doubleValue();
                double dval2 = ((Number)oR2).doubleValue();
                val = dval1 < dval2 ? -1 : dval1 > dval2 ? 1 : 0;
            }
            // Direction 1 negates the result for descending order, turning the -1 above into 1;
            // any other value keeps ascending order.
            if(m_iSortDirection == 1)
                val = -val;
            return val;
        }

        /**
         * Returns null for a row that is neither a List nor an Object[].
         */
        private Object getElement(Object o, int column)
        {
            Object value = null;
            if(o instanceof List)
                value = ((List)o).get(column);
            else
            if(o instanceof Object[])
                value = ((Object[])o)[column];
            return value;
        }

        RowComparator(String sColumn, int nSortDirection, int nSortMode)
        {
            m_iColumn = -1;
            m_iSortDirection = 0;
            m_iSortMode = 1;
            m_iColumn = findColumn(sColumn);
            m_iSortDirection = nSortDirection;
            m_iSortMode = nSortMode;
        }

        private int m_iColumn;
        private int m_iSortDirection;
        private int m_iSortMode;
    }

}
