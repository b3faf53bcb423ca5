/*
 * Adapts a JDBC ResultSet to the databound ScrollableResultSet. The constructor copies every row
 * into memory as an Object array and closes the JDBC result set straight away. The cursor and the
 * getters then work only on that in-memory list. sort() only records the request. The actual sort
 * happens the next time next, setCursor or getResultsCount runs initData.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.ScrollableResultSet;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ScrollableResultSetAdapter extends ScrollableResultSet
{
  private ResultSet m_resultSet = null;
  private ResultSetMetaData m_metaData = null;
  protected boolean m_bInitialized = false;
  /**
   * One Object[] per row, with values in column order; getObject reads them with a 1-based column
   * number.
   */
  private List m_lisData = new ArrayList(10);
  /**
   * Starts before the first row, so the first next() moves the cursor to row 0.
   */
  private int m_iRow = -1;
  /**
   * False after sort() until sortData runs; together with m_strColumn, it tells initData whether
   * to sort.
   */
  private boolean m_bSorted = true;
  private String m_strColumn = null;
  private int m_iSortDirection, m_iSortMode;

  public ScrollableResultSetAdapter(ResultSet resultSet)
  {
    // The column names must be read before the base constructor runs, which is why
    // buildColumnArray is static.
    super(buildColumnArray(resultSet));
    m_resultSet = resultSet;
    m_metaData = super.getMetaData();
    // All rows are read here, so the ResultSet passed in is closed once construction ends.
    initFromResultSet();
  }

  /**
   * Nothing to release here: initFromResultSet already closed the JDBC result set.
   */
  public void close()
  {
  }

  public void setCursor(int iRow)
  {
    initData();
    int iDataSize = m_lisData.size();
    // Out-of-range rows are clamped to the row count. With 5 rows, setCursor(9) leaves the cursor
    // at 5, past the last row, where getObject returns null.
    if(iRow < iDataSize)
    {
      m_iRow = iRow;
    }
    else
    {
      m_iRow = iDataSize;
    }
  }

  
  public int getResultsCount()
  {
    initData();
    return m_lisData.size();
  }

  public Object getObject(int iColumn)
  {
    Object objReturn = null;
    // Returns null once the cursor has moved past the last row instead of indexing beyond the
    // list.
    if((m_lisData.size() - 1) >= m_iRow)
    {
      objReturn = ((Object[])m_lisData.get(m_iRow))[iColumn - 1];
    }
    return objReturn;
  }

  public boolean next()
  {
    initData();
    m_iRow++;
    // With 3 rows, the first three calls return true (rows 0 to 2) and the fourth moves to 3 and
    // returns false.
    return m_iRow < m_lisData.size();
  }

  public void sort(String strColumn, int iDirection, int iComparator)
  {
    m_strColumn = strColumn;
    m_iSortDirection = iDirection;
    m_iSortMode = iComparator;
    // Marking the data unsorted defers the sort. The column name is checked only when sortData
    // runs, and an unknown name then throws.
    m_bSorted = false;
  }

  private void initFromResultSet()
  {
    int iCount = 0;
    try
    {
      // The column count comes from the base class metadata, so every row array has one slot per
      // column name.
      int iColumns = super.getMetaData().getColumnCount();
      do
      {
        if(!m_resultSet.next())
        {
          break;
        }
        iCount++;
        Object objValues[] = new Object[iColumns];
        for(int iColumn = 0; iColumn < iColumns; iColumn++)
        {
          objValues[iColumn] = m_resultSet.getObject(iColumn + 1);
        }

        m_lisData.add(objValues);
      } while(true);
    }
    catch(SQLException e)
    {
      throw new WrapperRuntimeException(e);
    }
    finally
    {
      // The result set is closed whether reading succeeded or failed; an error from closing it is
      // dropped so it does not hide a read failure.
      try
      {
        m_resultSet.close();
        m_resultSet = null;
      }
      catch(SQLException e) { }
    }

    int iSize = m_lisData.size();
    // Removes list entries beyond the iCount rows read in this pass, so the list holds exactly
    // those rows.
    if(iCount < iSize)
    {
      for(int iElement = iSize - 1; iCount <= iElement; iElement--)
      {
        m_lisData.remove(iElement);
      }
    }
    // After this, initData never reads from the result set again.
    m_bInitialized = true;
  }

  protected void sortData()
  {
    int iColIndex = findColumnIndex(m_strColumn);
    // The 1-based index from findColumnIndex is passed to Util.sortTable, which reorders the row
    // arrays in place.
    Util.sortTable(m_lisData, iColIndex, m_iSortDirection, m_iSortMode);
    m_bSorted = true;
  }

  protected void initData()
  {
    if(!m_bInitialized)
    {
      initFromResultSet();
      // A sort requested before loading is applied to the freshly loaded rows.
      if(m_strColumn != null)
      {
        m_bSorted = false;
      }
    }
    if(!m_bSorted && m_strColumn != null)
    {
      sortData();
    }
  }

  private int findColumnIndex(String strColumn)
  {
    try
    {
      int iColumn = -1;
      int iColumns = m_metaData.getColumnCount();
      for(int iElement = 0; iElement < iColumns; iElement++)
      {
        // Names are compared with equals, so the match is exact and case-sensitive; the first
        // matching column wins.
        if(strColumn.equals(m_metaData.getColumnName(iElement + 1)))
        {
          iColumn = iElement + 1;
          break;
        }
      }

      if(iColumn == -1)
      {
        throw new WrapperRuntimeException((new StringBuilder())
            .append("Specified column does not exist: ")
            .append(strColumn).toString());
      }
      else
      {
        return iColumn;
      }
    }
    catch(SQLException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  private static String[] buildColumnArray(ResultSet resultSet)
  {
    String columnNames[] = (String[])null;
    try
    {
      if(resultSet == null)
      {
        // A null result set is reported as a wrapped NullPointerException before any metadata
        // call.
        throw new WrapperRuntimeException(new NullPointerException());
      }
      ResultSetMetaData metaData = resultSet.getMetaData();
      int iColumns = metaData.getColumnCount();
      columnNames = new String[iColumns];
      for(int iElement = 0; iElement < iColumns; iElement++)
      {
        // Column names are stored 0-based here but read through JDBC's 1-based column numbers.
        columnNames[iElement] = metaData.getColumnName(iElement + 1);
      }

    }
    catch(SQLException e)
    {
      throw new WrapperRuntimeException(e);
    }
    return columnNames;
  }
}
