/*
 * Wraps a JDBC ResultSet so a form control can read it as pages of string values. initBind reads
 * the column names and types from the metadata, then builds a ResultCache that copies every row
 * into memory as a String array and closes the result set and its statement. It then moves the
 * cache cursor to the start of the current page and steps onto that page's first row. Callers read
 * columns by name or by 1-based index, and call nextRow until it returns false at the end of the
 * page. Page moves only record a page number, so initBind must run again before the new page's
 * data can be read. The inner cache works directly on the outer handler's fields: m_resultSet,
 * m_iColumnCount, m_iPageSize, m_iPageCount and m_iRowCounter.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Trace;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles java.sql.ResultSet-derived resultsets.  Supports paging.  Uses a cache
 * which stores the full results, placing some restrictions on the use of the handler.
 */
final class ResultSetDataHandler extends DataHandler
{
  /**
   * The cache for this result set.  Loaded in initBind.
   */
  private ResultCache  m_cache = null;

  /**
   * The type of the columns in the resultset; built in buildColumnMap().
   */
  protected int[] m_columnTypes = null;

  /**
   * Constructor for a new bound value object.  The statement is stored so
   * that open cursors on the database-side can be closed as needed.
   * @param rs the resultset with data.
   * @param stmt the statement used by this resultset.
   */
  public ResultSetDataHandler(ResultSet rs, Statement stmt)
  {
    super();

    // Sanity check.
    if(rs == null) throw new IllegalArgumentException("ResultSet cannot be null!");

    // Construction uses the same path as rebinding, so any result set and statement the handler
    // already holds are closed before the new ones are stored.
    this.setResultSet(rs, stmt);

  }

  /**
   * Initializes all binding information for the input resultset, caching
   * the results.  Sets the pointer to the first record of the current page.
   */
  public void initBind() throws DataBoundException
  {
    // The outer try/finally clears m_bRefresh on every exit, including exceptions, so one refresh
    // request causes exactly one rebuild.
    try
    {
      //////////
      // If the cache isn't built, then build it; otherwise, a simple refresh will
      // have taken place on the cache.
      //////////
      if(m_cache == null || m_bRefresh == true)
      {
        try
        {
          // A rebuild needs a live result set, because the previous cache closed and nulled the
          // old one; only setResultSet supplies a new one.
          if(m_resultSet == null)
            throw new DataBoundException("ResultSetDataHandler::initBind() ResultSet is not set!");

          // Build the column map.
          this.buildColumnMap();

          // Whether refreshing or building from scratch, the cache is built anew.
          m_cache = new ResultCache(m_iCacheSize);

          // Reset the paging information based on a "clean" layout for the resultset.
          this.resetPaging();

        }
        catch(SQLException e)
        {
          // Only an SQLException reaches this cleanup, which drops the partly built cache and
          // closes the cursor. A DataBoundException from buildColumnMap or the cache passes
          // through without it.
          this.clearResults();
          throw new DataBoundException("ResultSetDataHandler::initBind() Error manipulating ResultSet: " +
                                          e.getMessage(), e);
        }
      }

      //////////
      // Since the cache is loaded, simply move the cursor to the proper page position.
      //////////
      m_iCurrentPage = m_cache.setPage(m_iCurrentPage);

      //////////
      // Reset the row counter for the current page.
      //////////
      m_iRowCounter = 0;

      // Place the pointer at the first record and exit
      this.nextRow();
    }
    finally
    {
      // Runs even if the rebuild failed, so the next initBind does not see a stale refresh flag.
      m_bRefresh = false;
    }
  }

  /**
   * Resets the internal pointer to the resultset and this handler.  Note
   * that any resultset currently in use by the handler is closed.
   * @param rs the new resultset to bind against.
   * @param stmt the statement used by the new resultset.
   */
  public void setResultSet(ResultSet rs, Statement stmt)
  {
    // Clear any existing resultset and close it.
    this.clearResults();

    // Log, of course.
    if(Trace.DATABOUND) Trace.println("ResultSetDataHandler: New resultset specified...");

    // Set the pointer.
    m_resultSet = rs;
    // The statement is kept only so closeResultSet can close it together with the result set once
    // caching finishes.
    m_statement = stmt;

  }

  /**
   * Clears all results; closes the cache, the resultset and associated
   * statement.
   */
  public void clearResults()
  {
    // Log, of course.
    if(Trace.DATABOUND) Trace.println("ResultSetDataHandler: clearing; closing resultset, emptying cache...");

    // Close the objects that are open.
    m_cache = null;
    // Dropping the cache forces the next initBind to rebuild it, which needs the result set that
    // setResultSet supplies.
    this.closeResultSet();

  }

  /**
   * Requests a refresh and closes the current resultset.
   */
  public void refresh()
  {
    // Log, of course.
    if(Trace.DATABOUND) Trace.println("ResultSetDataHandler: refresh requested.");

    // Notify the base class.
    super.refresh();

    // Close any previous resultset; force it to be recached from the database.
    this.closeResultSet();

  }

  /**
   * Attempts to go to the next row.
   * @return <code>true</code> if the next row is available; <code>false</code> otherwise.
   */
  public boolean nextRow() throws DataBoundException
  {
    // Stays false when a paged handler has already handed out m_iPageSize rows, and in that case
    // the cursor does not move.
    boolean bHasRow = false;

    // If we have a next row, then get it.
    if(!m_bIsPaged || m_iRowCounter < m_iPageSize)
    {
      // Example with page size 10: initBind leaves the counter at 1, nine more calls can return
      // true, and the tenth returns false without advancing.
      bHasRow = m_cache.next();
      // The counter goes up even when the cache has run out of rows. After a short last page, the
      // cache index then sits one past the end.
      m_iRowCounter++;

      // re-generate the page count
      m_iPageCount = (m_cache.getSize() - 1)/m_iPageSize + 1;
    }

    // And continue...
    return bHasRow;
  }

  /**
   * Retrieves the value for the specified column name
   * @param columnName the name of the column.  The value returned is for the current
   * row (as the cursor is positioned).
   * @return the value of the column as a string.
   */
  public String getDataField(String columnName) throws DataBoundException
  {
    // Get the column index in the resultset from the hash table.
    Integer colIndex = (Integer)m_hashColumns.get(columnName);

    // When two columns share a name, the map holds only the later index, so a name lookup always
    // resolves to the last such column.
    if(colIndex == null)
      throw new DataBoundException("ResultSetDataHandler::getDataField() Unable to find column name: " + columnName);

    // Now get the field data for this index.
    return m_cache.getColumn(colIndex.intValue());

  }

  /**
   * Retrieves the value for the specified column index.
   * @param columnIndex the index of the column to get data for
   * @return the data for the specified column
   */
  public String getDataField(int columnIndex) throws DataBoundException
  {
    // Sanity check.
    if(columnIndex < 1 || columnIndex > m_iColumnCount)
      throw new DataBoundException("ResultSetDataHandler::getDataField() Unable to find column index: " + columnIndex);

    // Return the data for that column.
    return m_cache.getColumn(columnIndex);
  }

  /**
   * Returns the data type for the indicated column.
   * @param columnName the name of the column
   * @return the resultset data type for the column.
   */
  public int getColumnType(String columnName)
  {
    // Get the column index in the resultset from the hash table.
    int ret = 5;
    // Unknown names fall back to the fixed value 5 rather than throwing, unlike getDataField.
    Integer colIndex = (Integer)m_hashColumns.get(columnName);
    // The map stores 1-based indexes while m_columnTypes is 0-based, which is why one is
    // subtracted.
    if(colIndex != null)
      ret = m_columnTypes[colIndex.intValue() - 1];

    return ret;

  }

  /**
   * Returns the data type for the indicated column.
   * @param columnIndex the index of the column
   * @return the resultset data type for the column.
   */
  public int getColumnType(int columnIndex)
  {
    // Look up the type if the index is in range.
    int ret = 5;
    // An out-of-range index returns the same fallback value 5 as an unknown name.
    if(columnIndex >= 1 && columnIndex <= m_iColumnCount)
      ret = m_columnTypes[columnIndex - 1];

    return ret;

  }

  /**
   * Moves to the first page of records in this handler
   */
  public void firstPage()
  {
    // Only the page number changes here; the data stays on the old page until initBind runs.
    this.setCurrentPage(0);
  }

  /**
   * Moves to the last page of records in this handler
   */
  public void lastPage()
  {
    // The cache clamps this page number to the last page.
    this.setCurrentPage(99999);
  }

  /**
   * Moves to the next page of records in this handler
   */
  public void nextPage()
  {
    // No upper bound is checked here. ResultCache.setPage clamps a page past the end to the last
    // page during initBind.
    this.setCurrentPage(m_iCurrentPage+1);
  }

  /**
   * Moves to the previous page of records in this handler
   */
  public void previousPage()
  {
    // Going below page 0 gives -1, which setPage turns back into page 0.
    this.setCurrentPage(m_iCurrentPage-1);
  }

  /**
   * Returns <code>true</code> if the next page of records is available.
   * @return <code>true</code> if the next page of records is available; <code>false</code> otherwise.
   */
  public boolean hasNextPage()
  {
    // Needs a built cache, so it must not be called before initBind.
    return m_cache.nextPageAvailable();
  }

  /**
   * Returns <code>true</code> if the previous page of records is available.
   * @return <code>true</code> if the previous page of records is available; <code>false</code> otherwise.
   */
  public boolean hasPreviousPage()
  {
    boolean bRet = false;

    // Checks the stored page number, which may be a request that initBind has not clamped yet.
    if(m_iCurrentPage > 0)
      bRet = true;

    return bRet;
  }

  /**
   * Set the maximum page size of the resultset.  Values that are not positive
   * are ignored.
   * @param pageSize the max number of records in the page.
   */
  public void setPageSize(int pageSize)
  {
    // Only set the page size, if its legal.
    if(pageSize > 0)
      m_iPageSize = pageSize;

  }

  /**
   * Returns the total number of results in the result set.
   * @return the total number of results in the result set.
   */
  public int getResultsCount()
  {
    // Counts every cached row, not just the current page, and is only valid once initBind has
    // built the cache.
    return m_cache.getSize();
  }

  /**
   * Sets the current page in the results.  Note that to move immediately
   * to a page and <b>get the data</b>, you must call setCurrentPage(), <b>then</b>
   * load the data by calling initBind().
   * @param page the page to move to (zero-indexed).
   */
  public void setCurrentPage(int page)
  {
    // Example: page 2 with page size 10 makes the next initBind start at cached row 20.
    m_iCurrentPage = page;
  }

  /**
   * Gets the current page number in the results (zero-indexed).
   * @return the current page number in the results.
   */
  public int getCurrentPage()
  {
    return m_iCurrentPage;
  }

  /**
   * Returns the number of pages in the resultset.
   * @return the number of pages.
   */
  public int getPageCount()
  {
    // This count is recomputed by nextRow and setPage. Before the first initBind it holds whatever
    // value the base class gave it.
    return m_iPageCount;
  }

  /**
   * Returns a boolean indicating whether the size of the record set
   * is known.
   * @return <code>true</code> if the record count is known; <code>false</code> otherwise.
   */
  public boolean isRecordCountKnown()
  {
    // Always true, because the cache reads the whole result set before any row is served.
    return true;
  }

  /**
   * Helper to close the resultset after caching is complete.
   */
  private void closeResultSet()
  {
    // Close any resultset, nulling it, too.
    try
    {
      // Nulling each field after closing it prevents a second close, and it is the signal initBind
      // checks for a missing result set.
      if(m_resultSet != null)
      {
        m_resultSet.close();
        m_resultSet = null;
      }

      if(m_statement != null)
      {
        m_statement.close();
        m_statement = null;
      }
    }
    catch(SQLException e)
    {
      // Log this and continue.
      if(Trace.DATABOUND) Trace.println("Error occuring trying to close resultset or statement: " + e.getMessage());
    }

  }

    /**
   * Helper function to configure the paging information based on the results returned
   * from this execution of the query.
   */
  private void resetPaging()
  {
    // If not refreshing, reset to the first page, as we're rebuilding the data from
    // scratch.
    if(m_bRefresh == false)
    {
      // Reset the pager to the first page.
      m_iCurrentPage = 0;
    }
    else
    {
      // otherwise, we must make sure that the current page position is
      // still valid.  We set to the last page if we're over!
      if(m_iCurrentPage > m_iPageCount - 1)
        m_iCurrentPage = m_iPageCount - 1;
    }

  }

  /**
   * Builds a hashtable used for column name-to-index resolution.  This must
   * be called from initBind.  All metadata for the resultset is available
   * after the call to this function.
   * @throws SQLException thrown if there is a problem querying the database
   */
  protected void buildColumnMap() throws DataBoundException, SQLException
  {
    // Get the meta data.
    ResultSetMetaData rsMData = m_resultSet.getMetaData();

    // Get the column count, and throw an exception if there are none.
    m_iColumnCount = rsMData.getColumnCount();
    if(m_iColumnCount < 1)
      throw new DataBoundException("ResultSetDataHandler: no column data returned from query!");

    // Column type support.
    boolean bTypeSupport = true;
    // Entries that are never filled stay 0, the default for a new int array.
    m_columnTypes = new int[m_iColumnCount];

    // Create the map for column index resolution from name, with an initial
    // capacity of 17 and a load factor of 1.
    m_hashColumns = new HashMap(17, 1);

    // Fill up the data.
    for(int i = 1; i <= m_iColumnCount; i++)
    {
      // Get the column name and reference it in the hash table.
      m_hashColumns.put(rsMData.getColumnName(i), i);

      // If we are supporting sql types...
      if(bTypeSupport == true)
      {
        // ... then try to get the column type, but quit trying if we get an error.
        try
        {
          // Get the type number.
          m_columnTypes[i - 1] = rsMData.getColumnType(i);
        }
        catch(Throwable t)
        {
          // do nothing; we don't support the column types.
          bTypeSupport = false;
        }
      }
    }

  }

  /**
   * <p>Implements a cache for result sets.  All rows of the result set are read
   * into the cache as strings and the result set is closed afterwards.  Note that
   * this list is only accessible from the resultset handler to which it is bound,
   * and is inaccessible by external classes.</p>
   */
  private final class ResultCache implements Serializable
  {
    /**
     * The cached rows.  It is populated once per query by the cache() method.
     */
    private ArrayList m_results;

    /**
     * The current row.  Populated by the cache() and next() methods.
     */
    private String[] m_row = null;

    /**
     * The index of the current row in the cache.
     */
    private int m_iRowIndex;

    /**
     * Indicates whether the cache is empty.
     */
    private boolean m_bIsEmpty = false;

    /**
     * Informs that the next page is available.
     */
    private boolean m_bNextPageAvail = false;

    /**
     * ctor.
     * @param initialCapacity the initial capacity of the cache.
     */
    public ResultCache(int initialCapacity) throws DataBoundException
    {
      // Initialize the array list.
      m_results = new ArrayList(initialCapacity);

      // The first next() moves onto row one. cache() reads that current row before advancing, so
      // it is not skipped.
      try
      {
        // If there is a first result, populate the cache with all data.
        if (m_resultSet.next())
          cache();
        else
          m_bIsEmpty = true;
      }
      catch(SQLException e)
      {
        // close the resultset
        closeResultSet();
        // The cursor is closed before the error is passed on, so a failed load holds no database
        // resources.
        throw new DataBoundException("ResultSetHandler::ResultCache() " + e.getMessage(), e);
      }

      // Reset the cursor for the cache.
      this.resetCursor();
    }

    /**
     * Resets the cursor.
     */
    public void resetCursor()
    {
      // Starting at -1 makes the first next() land on index 0.
      m_iRowIndex = -1;
    }

    /**
     * Gets the current cursor.
     * @return the currently positioned cursor.
     */
     public int getCursor()
     {
       return m_iRowIndex;
     }

    /**
     * Moves the cursor to the next cached row.
     * @return <code>true</code> if a row is available at the new position.
     */
    public boolean next() throws DataBoundException
    {
      // Increment the cursor and position the next row, if available.
      boolean bReturn = false;
      // The index is advanced even past the end, so after the last row it equals the row count,
      // while m_row keeps the last row it loaded.
      m_iRowIndex++;

      // If the cursor is still within the cached results, we move to that row.
      if(m_iRowIndex < m_results.size())
      {
        // If we have a result at this point, then get it; we also say so.
        m_row = (String[])m_results.get(m_iRowIndex);
        bReturn = true;
      }

      // update the flag for a next page availability
      m_bNextPageAvail =  (m_iRowIndex + m_iPageSize) < m_results.size();

      // All done; return whether we have a row or not.
      return bReturn;

    }

    /**
     * Tries to position the cursor at the given page boundary, and recaching
     * the index of the row in the cache.
     * @param page the page to set the active page to.  Values past the end
     * set the last page.
     * @return the page number actually set
     */
    public int setPage(int page)
    {
      // Example with 25 rows and page size 10: page 5 gives row 50, which is at or past 25, so it
      // becomes (24/10)*10 = 20 and page 2 is returned. An empty cache gives ((-1)/10)*10 = 0,
      // which is page 0.
      int pageRow = page * m_iPageSize;

      // Validate all pages.
      if(pageRow >= m_results.size())
        // position on the last row in the result list
        pageRow = ((m_results.size() - 1)/m_iPageSize)*m_iPageSize;
      else if(pageRow < 0)
        // page numbers less than zero set the first page
        pageRow = 0;

      //update the page count
      m_iPageCount = (getSize() - 1)/m_iPageSize + 1;

      //position the cursor right before the first page row
      m_iRowIndex = pageRow - 1;

      // return the adjusted page number
      return pageRow/m_iPageSize;

    }

    /**
     * Returns the data for the given column for the current row.
     * @param iColIndex the column to return (1-index); no sanity checking.
     * @return the data for the given column, current row.
     */
    public String getColumn(int iColIndex)
    {
      // Reads the row last loaded by next(), or by cache() if next() has not run yet. The index is
      // 1-based, and no bounds check is made.
      return m_row[iColIndex-1];
    }

    /**
     * Returns the number of rows in the cache.
     * @return the number of rows in the cache.
     */
    public int getSize()
    {
      return m_results.size();
    }

    /**
     * Returns <code>true</code> if the next page is available
     * @return <code>true</code> if the next page is available
     */
    public boolean nextPageAvailable()
    {
      // With only the page's first row read, the method asks whether the row one page further on
      // exists. Example: index 10, page size 10, 25 rows gives 20 < 25, which is true. Once more
      // rows have been read, it returns true only while the cursor has not run past the cached
      // rows.
      boolean bRet;

      // if we're moving pointer one by one within the page
      if(m_iRowCounter == 1)
        // check whether the next page will exceed cache size
        bRet = (m_iRowIndex + m_iPageSize) < m_results.size();
      else
        // check if there is another row in cache
        bRet =  m_iRowIndex < m_results.size();

      return bRet;
    }

    /**
     * Loads all remaining records from the resultset into the cache, starting
     * at the current row, and closes the resultset afterwards.
     */
    private void cache() throws DataBoundException
    {
      boolean moreRows = true;


      // if we have a resultset and data is available in it...
      if(m_resultSet != null && (!m_bIsEmpty))
      {
        if(Trace.DATABOUND) Trace.println("ResultSetHandler::cache() caching results...");

        // The finally block closes the result set and statement whether caching succeeds or fails.
        // From then on, every value comes only from m_results.
        try
        {
          // Populate it.
          while(moreRows)
          {
            // Create a new row for each row in the resultset.
            m_row = new String[m_iColumnCount];

            // Walk the columns.
            for (int count = 1; count <= m_iColumnCount; count++)
            {
              Object dObject = m_resultSet.getObject(count);

              // SQL null becomes an empty string, so callers cannot tell a null from an empty text
              // value.
              if(!(dObject instanceof java.util.Date))
              {
                if (dObject != null)
                  m_row[count - 1] = dObject.toString();
                else
                  m_row[count - 1]="";
              }
              else
              {
                // java.sql Date, Time and Timestamp values extend java.util.Date, so they are
                // stored as milliseconds since the epoch, not as their toString text.
                Long lDate = new Long(((java.util.Date)dObject).getTime());
                m_row[count - 1] = lDate.toString();
              }
            }

            // Add the row.
            m_results.add(m_row);

            // Check for the next row.
            if(!m_resultSet.next())
              moreRows = false;
          }
        }
        catch(SQLException e)
        {
          // Wraps the SQL error with its cause. The rows read before the failure stay in
          // m_results.
          throw new DataBoundException("ResultSetHandler::cacheNextPage() " + e.getMessage(), e);
        }
        finally
        {
          // Close the resultset and reset the connection pointer.
          closeResultSet();
        }
      }
    }
  }// end inner class ResultCache

}
