package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Trace;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements a data handler for a set row/column database query.
 * Keeps track of the current row and column.
 */

public class QueryDataHandler extends DataHandler
{

	/** Constructor */
	public QueryDataHandler(Connection conn, String strQuery)
	{
		setConnection(conn);
		setQuery(strQuery);
	}


	/** 
	 *	Perform methods necessary to initialize bind, called by Repeater
	 *	base class. Basically, open the result set, do the sort, and set the
	 *	first page.
	 *
	 * @exception DataBoundException	Thrown if all hell breaks loose. Check the message.
	 */
	public void initBind() throws DataBoundException
	{
		try
		{
			// The result set is rebuilt only on first bind or after refresh(); otherwise the
			// existing cache is reused and only sorting and paging below run again.
			if ((m_cache == null) || m_bRefresh)
			{
				try
				{
					// query from the actual data source
					if (m_conn == null || m_strQuery == null || m_strQuery.length() == 0)
						throw new DataBoundException("QueryDataHandler::initBind() Connection or Query not been set!");			

					queryResultSet(m_strQuery);
					buildColumnMap();
					// A refresh keeps the page the user was on; a first bind starts at page zero.
					if ( !m_bRefresh )
						m_iCurrentPage = 0;

					// The cache constructor reads the first block from m_resultSet, so the query
					// and column map must already be in place.
					m_cache = new ResultCache(); // might throw if problem
				}
				catch(SQLException ex)
				{
					// Drops the query string as well, so a later initBind throws until setQuery is
					// called again.
					clearResults();								// clear out cruft
					throw new DataBoundException("QueryDataHandler::initBind() Error executing query: " + ex.getMessage(), ex);
				}
			}

			// Sorting runs once per bind unless a refresh rebuilt the cache; m_bSorted is cleared
			// by clearResults and setPageSize.
			if (((m_bSorted == false) || m_bRefresh) && (m_strSortColumnName != null))
			{
				// An unknown sort column skips the sort but still resets paging and marks the data
				// sorted.
				Integer iColIndex = (Integer)m_hashColumns.get(m_strSortColumnName);
				if (iColIndex != null)
					m_cache.sort(iColIndex.intValue(), m_iSortDir, m_iSortMode);
				resetPaging();
				m_bSorted = true;
			}

			// setPage clamps an out-of-range page to the last one, so m_iCurrentPage is replaced
			// with the page actually reached.
			m_iCurrentPage = m_cache.setPage(m_iCurrentPage);		// move row pointer to first row of page
			m_iRowCounter = 0;										// keep track of where we are on a page
			nextRow();												// put cursor at first row of page
		}
		finally
		{
			// Cleared even when an exception escapes, so a failed refresh is not retried on the
			// next bind.
			m_bRefresh = false;
		}
	}


	/** Set the query for this object. This will clear any existing query and
	 *	resultset that exists for this object. If this query is set to something
	 *	different than the previous query, initBind must be called by the Repeater.
	 *	If this query is being set to exactly the old query, then the object
	 *	can reuse the existing resultset.
	 *
	 * @param strQuery	The (new) query string to use.
	 */
	public void setQuery(String strQuery)
	{
		// Setting the same query again keeps the cached rows; any other value, including null,
		// discards them.
		if ((m_strQuery == null) || (!m_strQuery.equals(strQuery)))
		{
			clearResults();	// clear any existing state
			if (Trace.DATABOUND)
				Trace.println("QueryDataHandler: New query specified: " + strQuery);
			m_strQuery = strQuery;	
		}
	}


	/** Set the connection for this handler. This dude does not try to close it.
	 *
	 * @param conn				The connection object to use.
	 */
	public void setConnection(Connection conn)
	{
		m_conn = conn;
	}


	/**
	 *	Clears any existing state this data handler has and sets it back
	 *  to a non-initialized state.
	 */
	public void clearResults()
	{
		if (Trace.DATABOUND)
			Trace.println("QueryDataHandler: clearing; closing resultset, emptying cache...");

		// Because the query is nulled here, setQuery must assign m_strQuery after calling this,
		// not before.
		m_strQuery = null;
		m_cache = null;

		m_bSorted = false;
		m_bRefresh = false;

		closeResultSet();
	}


	/**
	 *	Called by the Repeater to denote a refresh every time the bind()
	 *  method is called but only once on refresh.
	 */
	public void refresh()
	{
		if (Trace.DATABOUND)
			Trace.println("QueryDataHandler: refresh requested.");

		super.refresh();	// sets refresh flag
		// The cache survives; only the cursor is closed, and initBind re-runs the query because
		// the refresh flag is set.
		closeResultSet();	// close resultset so query will be re-run
	}


	/**
	 *	Advance the internal cursor being used by the handler. Returns a boolean
	 *	indicating whether or not the cursor was successfully adavnced. This
	 *	method will cause more records in the resultset to be cached if appropriate.
	 *
	 * @return	Returns true if there are more rows.
	 * @exception	Thrown if there is a problem.
	 */
	public boolean nextRow() throws DataBoundException
	{
		boolean	bSuccess = false;

		// When paged, at most m_iPageSize rows are served per page; the counter is reset by
		// initBind.
		if ((!m_bIsPaged) || (m_iRowCounter < m_iPageSize))
		{
			bSuccess = m_cache.next();
			m_iRowCounter++;

			// calculate page count
			m_iPageCount = ((m_cache.getSize()-1) / m_iPageSize)+1;
		}

		return bSuccess;
	}


	/**
	 *	Retreive the field out of the internal cursor in the handler.
	 *
	 * @return	Returns the field data for this particular (named) column.
	 * @exception	Thrown if there is a problem.
	 */
	public String getDataField(String strField) throws DataBoundException
	{
		Integer iColIndex = (Integer)m_hashColumns.get(strField);
		if (iColIndex == null)
			throw new DataBoundException("QueryDataHandler::getDataField() Unable to find column name: " + strField);

		return m_cache.getColumn(iColIndex.intValue());
	}


	/**
	 *	Retreive the field out of the internal cursor in the handler.
	 *
	 * @return	Returns the field data for this particular (indexed) column.
	 * @exception	Thrown if there is a problem.
	 */
	public String getDataField(int iColIndex) throws DataBoundException
	{
		// Columns are 1-based as in JDBC, so valid indexes run from 1 to m_iColumnCount.
		if ((iColIndex < 1) || (iColIndex > m_iColumnCount))
			throw new DataBoundException("QueryDataHandler::getDataField() Unable to find column index: " + iColIndex);

		return m_cache.getColumn(iColIndex);
	}

	
	/**
	 * @param strField Field name for the column.
	 * @return The SQL (cached) type of the column.
	 */
	public int getColumnType(String strField)
	{
		// Returned for unknown column names so callers always get a value.
		int iType = 5;	// default column type

		Integer i = (Integer)m_hashColumns.get(strField);
		if (i != null)
			iType = m_columnTypes[i.intValue()-1];	// jdbc column index base 1

		return iType;    
	}


	/**
	 * @param Field index for the column. 1=first column.
	 * @return The SQL (cached) type of the column.
	 */
	public int getColumnType(int iCol)
	{
		int iType = 5;	// default column type; all DataHandler classes must return a value

		if ((iCol >= 1) && (iCol <= m_iColumnCount))
			iType = m_columnTypes[iCol-1];	// jdbc column index base 1

		return iType;
	}


	/**
	 *	Move to the first page of data. Effectively resets the internal cursor
	 *	as well as the page row counter.
	 */
	public void firstPage()
	{
		setCurrentPage(0);
	}


	/**
	 *	Move to the last page of data. Effectively resets the internal cursor
	 *	as well as the page row counter.
	 */
	public void lastPage()
	{
		// setPage clamps any page past the data to the last page, so a large number reaches the
		// end.
		setCurrentPage(99999);			// the cache will do the right thing with number out of range
	}


	/**
	 *	Move to the next page of data. Effectively resets the internal cursor
	 *	as well as the page row counter.
	 */
	public void nextPage()
	{
		setCurrentPage(m_iCurrentPage+1);
	}


	/**
	 *	Move to the previous page of data. Effectively resets the internal cursor
	 *	as well as the page row counter.
	 */
	public void previousPage()
	{
		setCurrentPage(m_iCurrentPage-1);
	}


	/**
	 *	Can we go to the next page? Check the cached result set.
	 */
	public boolean hasNextPage()
	{
		// A next page exists if rows remain unread in the database or beyond the current page in
		// the cache.
		return (m_cache.nextBlockAvailable() || m_cache.nextPageAvailable());
	}


	/**
	 *	Can we go to the previous page?
	 */
	public boolean hasPreviousPage()
	{
		boolean	bPrev = false;

		if (m_iCurrentPage > 0)
			bPrev = true;

		return bPrev;
	}


	/**
	 *	Set the page size to use when paging. This will adjust the cache size
	 *	if necessary.
	 */
	public void setPageSize(int iSize)
	{
		// Zero, negative or unchanged sizes are ignored, so paging state is only reset on a real
		// change.
		if ((iSize > 0) && (iSize != m_iPageSize))
		{
			m_iPageSize = iSize;
			
			// reset cache size
			if (m_iPageSize > m_iCacheSize)
				setCacheSize(m_iPageSize);

			m_iCurrentPage = 0;
			m_bSorted = false;
		}
	}


	/**
	 *	Get NUMBER OF RESULTS in the entire recordset. This number may be
	 *  the size returned by the database query result set or the size of
	 *  the internal record set cache.
	 */
	public int getResultsCount()
	{
		// -1 means no query has been run yet, as distinct from an empty result (0).
		int	nSize = -1;

		if (m_cache != null)
			nSize = m_cache.getSize();

		return nSize;
	}


	/**
	 *	Set the current page to work with when paging. This is called by the
	 *	repeater when it is rendering to actually force the handler to move
	 *  to the appropriate page.
	 */
	public void setCurrentPage(int iPage)
	{
		m_iCurrentPage = iPage;
	}


	/** Get the current page of data. Note that this is likely to force
	 *  cache updates whenever called.
	 *
	 * @return	Returns the current page number in use.
	 */
	public int getCurrentPage()
	{
		return m_iCurrentPage;
	}


	/**
	 *	Get the page count. This will return the current number of pages
	 *	that exist in the cache set.
	 */
	public int getPageCount()
	{
		return m_iPageCount;
	}


	/** Is the exact count of records known? For this handler, return true if the 
	 *  result set has been totally cached.
	 */
	public boolean isRecordCountKnown()
	{
		boolean bIsKnown = false;

		if (m_cache != null)
			bIsKnown = !m_cache.nextBlockAvailable();	// don't know exact count if more records are available

		return bIsKnown;
	}


	/**
	 *	Used to close the resultset and statement at the right time.
	 */
	protected void closeResultSet()
	{
		try
		{
			if (m_resultSet != null)
			{
				// Each reference is nulled right after closing so a second call does nothing and
				// cacheNextBlock can tell the cursor is gone.
				m_resultSet.close();
				m_resultSet = null;
			}

			if (m_statement != null)
			{
				m_statement.close();
				m_statement = null;
			}
		}
		catch(SQLException ex)
		{
			if (Trace.DATABOUND)
				Trace.println("Error occuring trying to close resultset or statement: " + ex.getMessage());
		}
	}


	/**
	 *	Resets paging behavior on the open recordset. This is called whenever
	 *  a resort or re-open of the data takes place.
	 */
	protected void resetPaging()
	{
		// On refresh the current page is kept but clamped to the last page, e.g. page 5 with 3
		// pages becomes page 2.
		if (!m_bRefresh)
			m_iCurrentPage = 0;
		else if (m_iCurrentPage > (m_iPageCount-1))
			m_iCurrentPage = (m_iPageCount-1);
	}


	/**
	 *	Figures out how many columns/what kind to allocate per row for this
	 *	recordset.
	 */
	protected void buildColumnMap() throws SQLException
	{
		// figure out the columns and save as we go
		ResultSetMetaData	rsMD = m_resultSet.getMetaData();

		m_iColumnCount = rsMD.getColumnCount();
		if (m_iColumnCount < 1)
			throw new DataBoundException("QueryDataHandler: no column data returned from query!");

		m_columnTypes = new int[m_iColumnCount];
		// Load factor 1.0 lets 17 columns fit before the map resizes.
		m_hashColumns = new HashMap(17, 1.0f);
		for(int i = 1; i <= m_iColumnCount; i++)	// jdbc is indexed base 1 -- sometimes
		{
			// A duplicate column name overwrites the earlier index, so only the last such column
			// is reachable by name.
			m_hashColumns.put(rsMD.getColumnName(i), i);
			m_columnTypes[i-1] = rsMD.getColumnType(i);
		}

		if (Trace.DATABOUND)
			Trace.println("Mapped " + m_hashColumns.size() + " columns.");
	}


	/**
	 *	Actually query the data base with the passed in query. Caches the
	 *	statement and resultset generated from the specified query.
	 */
	private void queryResultSet(String strQuery) throws SQLException
	{
		// create a statement and attempt to read in the column data at this point
		m_statement = m_conn.createStatement();

		m_resultSet = m_statement.executeQuery(strQuery);
	}



	////////////////////////////////// ResultCache /////////////////////////////////////


	/**
	 *	This class allows the qdh to use associative caching instead of the very
	 *  expensive ResultSet.last() method.
	 */
	protected class ResultCache implements Serializable
	{
		public ResultCache() throws DataBoundException
		{
			// With no open result set the cache has no row list, and getSize would fail.
			if (m_resultSet != null)
			{
				m_results = new ArrayList(m_iCacheSize);
				try
				{
					// This read-ahead positions the cursor on the first row, which cacheNextBlock
					// expects to be already read.
					if (m_resultSet.next())
						cacheNextBlock(m_iCacheSize);
					else
					{
						// empty resultset
						m_bIsEmpty = true;
						closeResultSet();			// all done
					}
				}
				catch(SQLException ex)
				{
					closeResultSet();
					throw new DataBoundException("QueryDataHandler::ResultCache() " + ex.getMessage(), ex);
				}

				// Leaves the cursor before the first row so the first next() lands on row 0.
				resetCursor();						// move cursor to first real row
			}
		}


		/**
		 *	Resets the cursor back to "BOF" position.
		 */
		public void resetCursor()
		{
			m_iRowIndex = -1;
		}


		/**
		 *	Returns the current cursor position in the page.
		 */
		public int getCursor()
		{
			return m_iRowIndex;
		}


		/**
		 *	Move the cursor to the next row in the cached table. Will cause the cache
		 *	to refresh under certain conditions.
		 */
		public boolean next() throws DataBoundException
		{
			boolean				bSuccess = false;

			m_iRowIndex += 1;			// move cursor one forward

			// Loads further blocks until the requested row is cached or the database has no more
			// rows.
			while ((m_iRowIndex >= getSize()) && m_bNextBlockAvail)
				cacheNextBlock(m_iCacheSize);

			// set result flag
			if (m_iRowIndex < getSize())
			{
				m_row = getRow(m_iRowIndex);
				bSuccess = true;
			}

			// set can go next page flag
			m_bNextPageAvail = (((m_iRowIndex+m_iPageSize)) < getSize());

			return bSuccess;
		}


		/**
		 *	Get a row of data at the specified location.
		 *
		 * @param iRow						Row number to get.
		 * @exception	Returns an array of string data...
		 */
		public String[] getRow(int iRow)
		{
			String[]	strRow = null;

			strRow = (String[])m_results.get(iRow);

			return strRow;
		}


		/**
		 *	Move the internal cursor to just before the top row of the specified page.
		 * 
		 * @param iPage						Page to move cursor to.
		 * @return	The page actually moved to.
		 */
		public int setPage(int iPage)
		{
			// check to see if we need to load some more data
			int	iTopRowInPage = iPage * m_iPageSize;

			// Loads enough rows to reach the requested page plus one more cache block.
			if (((iTopRowInPage+m_iPageSize) > getSize()) && m_bNextBlockAvail)
				cacheNextBlock(iTopRowInPage-getSize()+m_iCacheSize);

			// check and adjust for wrong row number
			if (iTopRowInPage >= getSize())
				iTopRowInPage = (((getSize()-1) / m_iPageSize) * m_iPageSize);

			// set page count
			m_iPageCount = ((getSize()-1) / m_iPageSize)+1;

			// move cache cursor
			if (iTopRowInPage >= 0)
				m_iRowIndex = (iTopRowInPage-1);		// go to just before top row because will increment pointer

			return (iTopRowInPage / m_iPageSize);
		}


		/**
		 *	Get the column vaule at the current row.
		 */
		public String getColumn(int iColumn)
		{
			String	strResult = "";

			if (m_row != null)
				strResult = m_row[iColumn-1];	// jdbc result base index starts at 1

			return strResult;
		}


		/**
		 *	Return the size of the cache.
		 */
		public int getSize()
		{
			return m_results.size();
		}


		/**
		 *	Return decimal number representing the size of a cache block/page.
		 */
		public int getCacheBlockSize()
		{
			return m_iCacheSize;
		}


		/** 
		 *	Is there another block of data that can be cached?
		 */
		public boolean nextBlockAvailable()
		{
			return m_bNextBlockAvail;
		}


		/**
		 *	Is there another page of data (within our current block)? Check
		 *  to see if m_iRowIndex+m_iPageSize is less than current size.
		 */
		public boolean nextPageAvailable()
		{
			boolean	retval;
			
			//
			// this test will return the opposite of what we want if we graph so put in flag that
			// is set by the repeater itself
			//
			if (m_iRowCounter == 1)					// if repeater is at first row in page
				retval = (((m_iRowIndex+m_iPageSize)) < getSize());
			else if (m_iRowIndex < (getSize()-1))	// page has been loaded-look for next value
				retval = true;
			else
				retval = false;

			return retval;
		}


		/**
		 *	Sort the internal cached array using a quicksort.
		 *
		 * @param iColumn						Column to sort on.
		 * @param iDir							Direction: DB_SORT_ASC/DEC
		 * @exception	Can throw if problem.
		 */
		public void sort(int iColumn, int iDir, int sortMode)
		{
			long	btime = 0, etime = 0;

			// first ensure that we have all records swapped in-need the last record
			if (m_bNextBlockAvail)
			{
				if (Trace.DATABOUND)
					btime = System.currentTimeMillis();

				// A sort needs every row in memory, so the rest of the result set is read first.
				cacheNextBlock(-1);		// -1 indicates go ahead and load everything
				if (Trace.DATABOUND)
				{
					etime = System.currentTimeMillis();
					Trace.println("Time to retrieve " + getSize() + " rows: " + (etime-btime) + "ms");
				}
			}

			if (Trace.DATABOUND)
				btime = System.currentTimeMillis();

			// The direction comes from the outer handler's m_iSortDir, not from the iDir argument;
			// 0 means ascending.
			boolean isAscending = (m_iSortDir == 0);
			new QuickSort(m_results, iColumn - 1, isAscending, sortMode).sort();

			if (Trace.DATABOUND)
			{
				etime = System.currentTimeMillis();
				Trace.println("Time to perform qsort on " + getSize() + " items: " + (etime-btime) + "ms");
			}
		}


		/**
		 *	Method to load a block of rows from the result set. Assumes that
		 *  a read-ahead was done so that we can check to see if m_resultSet.isLast()!
		 * 
		 * @param nRows						Number of rows to load. -1 indicates load everything.
		 * @exception	Thrown if big problem with DB looping.
		 */
		protected void cacheNextBlock(int nRows) throws DataBoundException
		{
			boolean		bBlockAvailable = false;

			// first row will already have been read--otherwise this is a NO-OP
			if (!m_bIsEmpty)
			{
				try
				{
					// The cursor is closed after every block, so later blocks re-run the query and
					// skip the rows already cached.
					if (m_resultSet == null)
					{
						// resultset has been "forgotten", so we must re-run the query and walk to the next
						// row that we need to read (yuck!). We will produce an identical resultset at is the
						// same query every time. The statement must be re-initialized also. The resultset is
						// forgotten automatically if the connection is removed due to inactivity. This is great
						// for connection pooling because we don't have to return the result set (hopefully).
						if (Trace.DATABOUND)
							Trace.println("QueryDataHandler::cacheNextPage() re-querying and walking through resultset to row " + getSize());

						queryResultSet(m_strQuery);
						buildColumnMap();
	
						// figure out where we are in the resultset
						int		i = getSize();
						ResultSet	rs = m_resultSet;
	
						// Reads size+1 rows so the cursor ends on the first uncached row, matching
						// the read-ahead state.
						for(int j = 0; j <= i; j++)
							if (!rs.next())
								break;
					}

					// create each array of string data up to cache size
					if (Trace.DATABOUND)
						Trace.println("QueryDataHandler::cacheNextPage() trying to cache next block of results size: " + nRows);
					// When not paged, or with -1, the loop runs until the result set is exhausted,
					// whatever nRows is.
					for(int i = 0; ((nRows == -1) || (i < nRows) || !m_bIsPaged); i++)	// shady logic...
					{
						String[]	results = new String[m_iColumnCount];

						ResultSet	rs = m_resultSet;

						for(int j = 1; j <= m_iColumnCount; j++)		// jdbc returns base 1
						{
							// read each result in
							Object value = rs.getObject(j);
							// First check if it's a date. Set it as a long returned by getTime()
							if (value instanceof Date)
							{
								// Dates are stored as epoch milliseconds so they can be sorted
								// numerically.
								long timeValue = ((Date)value).getTime ();
								value = new Long (timeValue);
							}

							// SQL NULL becomes an empty string, so callers never receive null.
							if (value != null)
								results[j-1] = value.toString();
							else
								results[j-1] = "";
						}

						// now we've got a good row; append to the cache
						cacheRow(results);

						// was that the last row?
						bBlockAvailable = rs.next();
						// The row after the one just cached is already read here, which keeps the
						// read-ahead rule for the next block.
						if (!bBlockAvailable)
							break;			// terminate
					}
				}
				catch(SQLException ex)
				{
					throw new DataBoundException("QueryDataHandler::cacheNextPage() " + ex.getMessage(), ex);
				}
				finally
				{
					// Always close the result in the finally clause now.
					closeResultSet();
				}
			}

			// An empty result set leaves this false, so no further loads are tried.
			m_bNextBlockAvail = bBlockAvailable;

			return;
		}


		/**
		 *	Method called to cache one row of retrieved data. At this level in the
		 *  class hierarchy, this method will add the row to the end of the
		 *  internal cache. Subclasses may override to use more complex caches.
		 *
		 * @param row						Array of string data to append to cache for row.
		 * @exception	Can throw.
		 */
		protected void cacheRow(String[] row)
		{
			m_results.add(row);
		}


		protected ArrayList		m_results;				// String array storage

		protected String[]		m_row = null;			// row value cursor
		protected int			m_iRowIndex;			// internal row pointer

		protected boolean		m_bIsEmpty = false;		// was result set empty?

		protected boolean		m_bNextBlockAvail = false;	// are rows available?
		protected boolean		m_bNextPageAvail = false;	// is there one page remaining?
	}


	//////////////////////////////////// properties /////////////////////////////////////

	protected ResultCache	m_cache = null;					// cache of result block data

	protected int			m_columnTypes[] = null;		// column data types
	
	protected final int CACHE_ALL = -1;					// cache all rows in the query

}
