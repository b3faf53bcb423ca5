/*
 * Holds a table of rows in memory and exposes it through the ScrollableResultSet cursor interface,
 * with row reads, column lookup by name, sorting and a small ResultSetMetaData view. The
 * constructors accept rows as Lists or Object arrays, store each row as an array, and infer a type
 * code for each column from the first non-null value seen in that column across the rows. The
 * cursor starts before the first row, next() advances it, and getObject() reads 1-based columns of
 * the current row. The metadata view reads the column names and the column type list of its owning
 * instance, so it also sees types found from rows added after it was created.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.ScrollableResultSet;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class XFormsReadOnlyTableResultSet  - add XFormsReadOnlyTable supports to ScrollableResultSet
 */
public class XFormsReadOnlyTableResultSet extends ScrollableResultSet
{  
  
  private List m_columnNames;
  
  /**
   * One type code per column, sized by the first row added, holding null where no non-null value
   * has been seen yet in that column.
   */
  private List m_columnTypes;
  
  // index starts from 0.
  private List<Integer> m_missingColumnTypes;
  
  public  ResultSetMetaData  getMetaData()
  {
    // A new view is built on each call, and it refers to the column name array rather than a copy
    // of it.
    return new ReadonlyTableResultSetMetaData(m_arrCol);
  }
  
  /**
   * @param arrCol
   */

  private XFormsReadOnlyTableResultSet(String[] arrCol)
  {
    // The instance initializer below runs after this super call returns, so m_lisData and m_nRow
    // are set up before any rows are added.
    super(arrCol);
    m_arrCol = null;

    if (arrCol != null)
    {
      // The names are copied, so later changes to the caller's array do not change the column
      // lookup.
      m_arrCol = new String[arrCol.length];
      if (arrCol.length > 0)
        System.arraycopy(arrCol, 0, m_arrCol, 0, arrCol.length);
    }
  }

  /**
   * @param lisData
   * @param arrCol
   */

  public XFormsReadOnlyTableResultSet(List lisData, String[] arrCol)
  {
    this(arrCol);
    // A null list throws NullPointerException here, and any row that is neither a List nor an
    // Object[] stops construction with IllegalArgumentException.
    Iterator it = lisData.iterator();
    while (it.hasNext())
    {
      Object objData = it.next();
      if (objData instanceof List)
      {
        // List rows are turned into arrays, so rows added through the constructors are stored as
        // Object[].
        add(((List) objData).toArray());
        continue;
      }
      if (!(objData instanceof Object[]))
        throw new IllegalArgumentException("List contains object " + objData
            + " which is neither a List nor an array");
      add((Object[]) objData);
    }

  }
  
  public XFormsReadOnlyTableResultSet(List lisData, String[] arrCol, Vector columnNames)
  {
    this(lisData, arrCol);
    // The Vector is kept as passed, without a copy.
    m_columnNames = columnNames;    
  }

  /**
   * @param arrData
   * @param arrCol
   */

  public XFormsReadOnlyTableResultSet(Object[] arrData, String[] arrCol)
  {
    this(arrCol);
    // Takes the same route as the List constructor, with each element of arrData being one row.
    for (int nIdx = 0; nIdx < arrData.length; nIdx++)
    {
      Object objData = arrData[nIdx];
      if (objData instanceof List)
      {
        add(((List) objData).toArray());
        continue;
      }
      if (!(objData instanceof Object[]))
        throw new IllegalArgumentException("Array contains object " + objData
            + " which is neither a List nor an array");
      add((Object[]) objData);
    }

  }

  private void add(Object[] arrData)
  {
    m_lisData.add(arrData);
    // Each row also refines the column types, so rows must be added through this method to keep
    // m_columnTypes current.
    setupColumnTypes(arrData);
  }

  private void add(List listData)
  {
    m_lisData.add(listData);
    // The list itself is stored as the row, and its types are read from an array copy.
    setupColumnTypes(listData.toArray());
  }
  
  private void setupColumnTypes(Object[] dataAry)
  {
    // Once no positions are missing, every later row is skipped at once.
    if (m_missingColumnTypes != null && m_missingColumnTypes.size() == 0) // all types have been retrieved already
      return;
    
    if (m_columnTypes == null) // no type has been retrieved yet
    {
      m_columnTypes = new Vector();
      m_missingColumnTypes = new Vector<Integer>();
      
      // The first row fixes the number of columns; for example [null, 5, "a"] gives types [null,
      // 1, 2] and missing positions [0].
      for (int i = 0; i < dataAry.length; i++)
      {
        Object value = dataAry[i];
        Object type = getColumnTypeFromObject(value);
        m_columnTypes.add(type);
        
        if (type == null)
        {
          // Only non-null type should be retrieved
          // keep the position index so that we can make sure we'll come back for it later
          m_missingColumnTypes.add(i);
        }
      }
    }
    else
    {
      // Go through missing type positions to see if there are any new values in data
      for (int i = m_missingColumnTypes.size() - 1; i >= 0 ; i--)
      {
        int columnIndex = m_missingColumnTypes.get(i);
        Object type = getColumnTypeFromObject(dataAry[columnIndex]);
        if (type != null)
        {
          // Continuing the example, a later row starting with "x" sets position 0 to 2 and empties
          // the missing list.
          m_columnTypes.set(columnIndex, type);
          m_missingColumnTypes.remove(i);
        }
      }
    }
  }
  
  // Maps a data value to its column type code; null values have no type yet.
  private Object getColumnTypeFromObject(Object value)
  {
    if (value == null)
    {
      return null;
    }
    else if (value instanceof Date)
    {
      // The codes are boxed Integers; Float and Double share one code, and any class not tested
      // here, such as String, gets 2.
      return 4;
    }
    else if (value instanceof Integer)
    {
      return 1;
    }
    else if (value instanceof Float)
    {
      return 5;
    }
    else if (value instanceof Double)
    {
      return 5;
    }
    else if (value instanceof Boolean)
    {
      return 0;
    }
    else
    {
      return 2;
    }
  }

  /* (non-Javadoc)
   * @see com.seldevia.web.form.control.databound.ScrollableResultSet#findColumn(java.lang.String)
   */
  public int findColumn(String strColumn)
  {
    int nColumn = -1;
    // Compares names exactly and case-sensitively, returning the 0-based position of the first
    // match or throwing when none matches.
    for (int nIdx = 0; nIdx < m_arrCol.length; nIdx++)
    {
      if (!strColumn.equals(m_arrCol[nIdx]))
        continue;
      nColumn = nIdx;
      break;
    }

    if (nColumn == -1)
      throw new IllegalArgumentException("Column: " + strColumn + " not found");
    else
      return nColumn;
  }

  /* (non-Javadoc)
   * @see com.seldevia.web.form.control.databound.ScrollableResultSet#close()
   */
  public void close()
  {
  }

  /* (non-Javadoc)
   * @see com.seldevia.web.form.control.databound.ScrollableResultSet#sort(java.lang.String, int, int)
   */
  public void sort(String strColumn, int iSortDirection, int iSortMode)
  {
    int sortColumnIndex = findColumn(strColumn);
    
    if(sortColumnIndex == -1)
    {
      throw new WrapperRuntimeException("Specified column does not exist: " + strColumn);
    }
    
    // The column index is passed shifted by one, so a column found at position 0 is passed as 1,
    // and the rows in m_lisData are reordered in place.
    Util.sortTable(m_lisData, sortColumnIndex+1, iSortDirection, iSortMode);
  }
  
  /* (non-Javadoc)
   * @see com.seldevia.web.form.control.databound.ScrollableResultSet#getResultsCount()
   */
  public int getResultsCount()
  {
    return m_lisData.size();
  }

  /* (non-Javadoc)
   * @see com.seldevia.web.form.control.databound.ScrollableResultSet#getObject(int)
   */
  public Object getObject(int columnIndex)
  {

    Object objItem = null;
    // Reads the row under the cursor, so next() or setCursor() must have moved it off -1 first;
    // columnIndex is 1-based, so column 1 reads element 0.
    Object objData = m_lisData.get(m_nRow);
    if (objData instanceof List)
      objItem = ((List) objData).get(columnIndex - 1);
    else
    {
      if (!(objData instanceof Object[]))
        throw new IllegalStateException("Object " + objItem
            + " found which is neither a List nor an array");
      objItem = ((Object[]) objData)[columnIndex - 1];
    }
    return objItem;
  }

  /* (non-Javadoc)
   * @see com.seldevia.web.form.control.databound.ScrollableResultSet#setCursor(int)
   */
  public void setCursor(int iPosition)
  {
    // A position at or past the row count is ignored and leaves the cursor where it was.
    if (iPosition < m_lisData.size())
      m_nRow = iPosition;
  }

  public boolean next()
  {
    // With the cursor starting at -1, the first call lands on row 0; for 3 rows the calls return
    // true, true, true, then false.
    m_nRow++;
    return m_nRow < m_lisData.size();
  }

  private String[] m_arrCol;
  private List m_lisData;
  private int m_nRow;

  {
    m_arrCol = null;
    // Runs before the constructor bodies, giving every instance an empty row list and a cursor
    // before the first row.
    m_lisData = new ArrayList(10);
    m_nRow = -1;
  }
  
  /**
   * Answers only the column count, names and types, and the other metadata methods throw.
   */
  private class ReadonlyTableResultSetMetaData implements ResultSetMetaData
  {
    private String[] m_columnNames;
    
    public ReadonlyTableResultSetMetaData(String[] columnNames)
    {
      m_columnNames = columnNames;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getCatalogName(int)
     */
    public String getCatalogName(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnClassName(int)
     */
    public String getColumnClassName(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnCount()
     */
    public int getColumnCount()
    {
      // Counts the names given at construction, whatever length the data rows have.
      return m_columnNames.length;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnDisplaySize(int)
     */
    public int getColumnDisplaySize(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnLabel(int)
     */
    public String getColumnLabel(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnName(int)
     */
    public String getColumnName(int column)
    {
      String strColumnName = null;
      
      // Columns are 1-based; a column at or below 0 or past the last name yields null instead of
      // throwing.
      if(column>0 && column <= m_columnNames.length)
      {
        strColumnName = m_columnNames[column-1];
      }
      
      return strColumnName;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnType(int)
     */
    public int getColumnType(int column)
    {
      // With no rows added the list is null and 2 is returned; a column past the first row's
      // length throws from the list lookup.
      if (m_columnTypes != null && m_columnTypes.get(column-1) != null )
      {
        // The stored code is a boxed Integer, so its text parses back to the same value.
        return Integer.parseInt(m_columnTypes.get(column-1).toString());
      }
      // A column whose values were all null reports 2, the same code given to unrecognised value
      // classes.
      return 2;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnTypeName(int)
     */
    public String getColumnTypeName(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getPrecision(int)
     */
    public int getPrecision(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getScale(int)
     */
    public int getScale(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getSchemaName(int)
     */
    public String getSchemaName(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getTableName(int)
     */
    public String getTableName(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isAutoIncrement(int)
     */
    public boolean isAutoIncrement(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isCaseSensitive(int)
     */
    public boolean isCaseSensitive(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isCurrency(int)
     */
    public boolean isCurrency(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isDefinitelyWritable(int)
     */
    public boolean isDefinitelyWritable(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isNullable(int)
     */
    public int isNullable(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isReadOnly(int)
     */
    public boolean isReadOnly(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isSearchable(int)
     */
    public boolean isSearchable(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isSigned(int)
     */
    public boolean isSigned(int column)
    {
      throw new NotImplementedError();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isWritable(int)
     */
    public boolean isWritable(int column)
    {
      throw new NotImplementedError();
    };

    public <T> T unwrap(Class<T> iface)
    {
      // Like the other unsupported methods, the JDBC wrapper calls throw rather than report that
      // no wrapping is supported.
      throw new NotImplementedError();
    }

    public boolean isWrapperFor(Class<?> iface)
    {
      throw new NotImplementedError();
    }
    
  }

}
