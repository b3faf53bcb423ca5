/*
 * Drives a ScrollableResultSet page by page for a DataHandler. When the set is closed or a refresh
 * is pending, initBind prepares it, builds the column-name and type maps and computes the page
 * count; it then sorts if needed, clamps the current page and moves the cursor to the page's first
 * row. nextRow then reads at most one page of rows, and getDataField converts the current row's
 * values to strings. The paging setters only store values, and initBind must run before any field
 * is read so that the maps and the cursor exist.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Trace;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

final class ScrollableResultSetDataHandler extends DataHandler
{
  /**
   * True until initBind has prepared the set; clearResults and a change of page size set it again
   * to force a new preparation.
   */
  private boolean m_bResultSetClosed = true;
  protected int[] m_columnTypes = null;

  public ScrollableResultSetDataHandler(ScrollableResultSet scrollableResultSet)
  {
    setScrollableResultSet(scrollableResultSet);
  }

  public void initBind()
    throws DataBoundException
  {
    try
    {
      if (this.m_bResultSetClosed || this.m_bRefresh) {
        try
        {
          if (this.m_scrollableResultSet == null) {
            throw new DataBoundException("ScrollableResultSetDataHandler::initBind() ScrollableResultSet is not set!");
          }

          this.m_scrollableResultSet.prepare();
          buildColumnMap();
          // For example, 25 rows with a page size of 10 give 24 / 10 + 1 = 3 pages, while 0 rows
          // give -1 / 10 + 1 = 1 page, because integer division truncates toward zero.
          this.m_iPageCount = ((this.m_scrollableResultSet.getResultsCount() - 1) / this.m_iPageSize + 1);
          resetPaging();
        }
        catch (SQLException sqle) {
          clearResults();
          throw new DataBoundException("ScrollableResultSetDataHandler::initBind() Error manipulating ResultSet: " + sqle.getMessage(), sqle);
        }

        this.m_bResultSetClosed = false;
      }

      // Sorting runs after preparation so that a freshly prepared set gets ordered, and it runs
      // only when a sort column is set.
      if ((!this.m_bSorted) || (this.m_bRefresh)) {
        if (this.m_strSortColumnName != null) {
          this.m_scrollableResultSet.sort(this.m_strSortColumnName, this.m_iSortDir, this.m_iSortMode);
          this.m_bSorted = true;
        }
      }

      // setCurrentPage stores any value, so the page is clamped here; for example, page 5 of 3
      // pages becomes page 2.
      if (this.m_iCurrentPage < 0)
        this.m_iCurrentPage = 0;
      else if (this.m_iCurrentPage >= this.m_iPageCount)
        this.m_iCurrentPage = (this.m_iPageCount - 1);

      // Page 2 with size 10 sets the cursor to 19, and nextRow then reads the page's first row;
      // the counter restarts so the page limit counts from here.
      this.m_scrollableResultSet.setCursor(this.m_iCurrentPage * this.m_iPageSize - 1);
      this.m_iRowCounter = 0;
      nextRow();
    }
    finally
    {
      // Cleared even when a step fails, so a failed refresh is not repeated on the next call.
      this.m_bRefresh = false;
    }
  }

  public void setScrollableResultSet(ScrollableResultSet scrollableResultSet)
  {
    if (scrollableResultSet == null) {
      throw new IllegalArgumentException("ScrollableResultSet cannot be null!");
    }

    // The old set is closed before the field is replaced, because clearResults closes whatever
    // m_scrollableResultSet holds at that moment.
    clearResults();

    if (Trace.DATABOUND) {
      Trace.println("ScrollableResultSetDataHandler: New resultset specified...");
    }

    this.m_scrollableResultSet = scrollableResultSet;
  }

  public void clearResults()
  {
    if (Trace.DATABOUND) {
      Trace.println("ScrollableResultSetDataHandler: clearing; closing resultset, emptying cache...");
    }

    closeResultSet();

    this.m_bResultSetClosed = true;
  }

  public void refresh() {
    if (Trace.DATABOUND) {
      Trace.println("ScrollableResultSetDataHandler: refresh requested.");
    }

    super.refresh();

    closeResultSet();
  }

  public boolean nextRow()
    throws DataBoundException
  {
    boolean result = false;

    // When paging is on, this stops after m_iPageSize calls without touching the set, counting the
    // call made in initBind; the counter also rises when next() returns false.
    if ((!this.m_bIsPaged) || (this.m_iRowCounter < this.m_iPageSize)) {
      result = this.m_scrollableResultSet.next();
      this.m_iRowCounter += 1;
    }

    return result;
  }

  public String getDataField(String columnName)
    throws DataBoundException
  {
    Integer columnIndex = (Integer)this.m_hashColumns.get(columnName);
    if (columnIndex == null) {
      throw new DataBoundException("ScrollableResultSetDataHandler::getDataField() Unable to find column name: " + columnName);
    }

    return getDataField(columnIndex.intValue());
  }

  public String getDataField(int columnIndex)
    throws DataBoundException
  {
    if ((columnIndex < 1) || (columnIndex > this.m_iColumnCount)) {
      throw new DataBoundException("ScrollableResultSetDataHandler::getDataField() Unable to find column index: " + columnIndex);
    }

    Object value = this.m_scrollableResultSet.getObject(columnIndex);

    // A java.util.Date, including its subclasses, becomes its millisecond count; for example, one
    // second after the epoch gives "1000".
    if ((value instanceof Date)) {
      value = Long.valueOf(((Date)value).getTime()).toString();
    }
    else if (value == null) {
      value = "";
    }

    return value.toString();
  }

  public int getColumnType(String columnName)
  {
    // An unknown name or index falls back to 5; a known column gets the code that buildColumnMap
    // stored, which is 2 with the base getMetaData.
    int type = 5;

    Integer columnIndex = (Integer)this.m_hashColumns.get(columnName);
    if (columnIndex != null) {
      type = this.m_columnTypes[(columnIndex.intValue() - 1)];
    }

    return type;
  }

  public int getColumnType(int columnIndex)
  {
    int type = 5;

    if ((columnIndex >= 1) && (columnIndex <= this.m_iColumnCount)) {
      type = this.m_columnTypes[(columnIndex - 1)];
    }

    return type;
  }

  public void firstPage()
  {
    setCurrentPage(0);
  }

  public void lastPage()
  {
    setCurrentPage(this.m_iPageCount - 1);
  }

  public void nextPage()
  {
    setCurrentPage(this.m_iCurrentPage + 1);
  }

  public void previousPage()
  {
    setCurrentPage(this.m_iCurrentPage - 1);
  }

  public boolean hasNextPage()
  {
    return this.m_iCurrentPage < this.m_iPageCount - 1;
  }

  public boolean hasPreviousPage()
  {
    boolean result = false;

    if (this.m_iCurrentPage > 0) {
      result = true;
    }

    return result;
  }

  public void setPageSize(int pageSize)
  {
    if ((pageSize > 0) && (pageSize != this.m_iPageSize)) {
      this.m_iPageSize = pageSize;
      // Forces initBind to prepare the set again and recompute the page count; a size that is not
      // positive or is unchanged is ignored.
      this.m_bResultSetClosed = true;
    }
  }

  public int getResultsCount()
  {
    return this.m_scrollableResultSet.getResultsCount();
  }

  public void setCurrentPage(int currentPage)
  {
    this.m_iCurrentPage = currentPage;
  }

  public int getCurrentPage()
  {
    return this.m_iCurrentPage;
  }

  public int getPageCount()
  {
    return this.m_iPageCount;
  }

  public boolean isRecordCountKnown()
  {
    return true;
  }

  private void closeResultSet()
  {
    if (this.m_scrollableResultSet != null)
      this.m_scrollableResultSet.close();
  }

  private void resetPaging()
  {
    // A first bind starts at page 0, while a refresh keeps the current page but pulls it back to
    // the last page if the set has shrunk.
    if (!this.m_bRefresh) {
      this.m_iCurrentPage = 0;
    }
    else if (this.m_iCurrentPage > this.m_iPageCount - 1)
      this.m_iCurrentPage = (this.m_iPageCount - 1);
  }

  protected void buildColumnMap()
    throws DataBoundException, SQLException
  {
    ResultSetMetaData metaData = this.m_scrollableResultSet.getMetaData();

    this.m_iColumnCount = metaData.getColumnCount();
    if (this.m_iColumnCount < 1) {
      throw new DataBoundException("ScrollableResultSetDataHandler: no column data returned from query!");
    }

    this.m_columnTypes = new int[this.m_iColumnCount];
    // A duplicate column name maps to its last index, because put overwrites the earlier entry.
    this.m_hashColumns = new HashMap(17, 1.0F);

    for (int i = 1; i <= this.m_iColumnCount; i++) {
      this.m_hashColumns.put(metaData.getColumnName(i), Integer.valueOf(i));
      this.m_columnTypes[(i - 1)] = metaData.getColumnType(i);
    }
  }
}
