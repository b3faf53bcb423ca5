/*
 * Wraps another data handler and filters its rows in memory. processDataFilterSpec only stores the
 * filter and returns null. initBind then reads the whole source unpaged, copies each matching row
 * into a TableResultSet and serves it through a ScrollableResultSetDataHandler. That inner handler
 * is a cache. Changes to the query, result set, scrollable set, refresh, clearResults or the
 * filter drop it, as does a sort after which the source's m_bSorted is false, and the next
 * initBind rebuilds it. Row, field and paging calls go to the cache, while column types, sort
 * state and field existence come from the source.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.form.control.databound.filter.DataFilterSpec;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class InMemoryDataFilterHandler extends DataHandler
{
	/**
	 * Supplies the unfiltered rows; the constructor rejects null and another
	 * InMemoryDataFilterHandler.
	 */
	private DataHandler m_srchandler					= null;
	/**
	 * resetFiltering reads this, so processDataFilterSpec must run before the first initBind.
	 */
	private DataFilterSpec m_datafilter					= null;
	/**
	 * Null means stale, and initBind rebuilds it before anything reads rows.
	 */
	private ScrollableResultSetDataHandler m_scrollableResultSetDataHandler = null;

	public InMemoryDataFilterHandler(DataHandler dh)
	{
		if (dh == null)
		{
			throw new IllegalStateException("unexpected use of in memory data filter requiring no source handler." );
		}

		if (dh instanceof InMemoryDataFilterHandler)
		{
			throw new IllegalStateException("unexpected double wrapping of in memory data filter." );
		}

		m_srchandler = dh;
		// The filtered view starts on page 0 but inherits the source's page size and paged flag.
		m_iCurrentPage = 0;
		m_iPageSize = m_srchandler.m_iPageSize;
		m_bIsPaged = m_srchandler.m_bIsPaged;
	}

	public void setQuery(String query)
	{
		super.setQuery(query);

		m_srchandler.setQuery(query);

		// New source input makes the filtered rows stale.
		m_scrollableResultSetDataHandler = null;
	}

	public void setResultSet(ResultSet result, Statement stmt)
	{
		super.setResultSet(result, stmt);

		m_srchandler.setResultSet(result, stmt);

		m_scrollableResultSetDataHandler = null;
	}

	public void setScrollableResultSet(ScrollableResultSet srs)
	{
		super.setScrollableResultSet(srs);

		m_srchandler.setScrollableResultSet(srs);

		m_scrollableResultSetDataHandler = null;
	}

	public String getDataField(String columnName) throws DataBoundException
	{
		// Reads from the filtered rows, so the cache built by initBind must exist.
		return m_scrollableResultSetDataHandler.getDataField(columnName);
	}

	/**
	 * @exclude from javadocs
	 */
	public String getDataField(int columnIndex) throws DataBoundException
	{
		return m_scrollableResultSetDataHandler.getDataField(columnIndex);
	}

	/**
	 * @exclude from javadocs
	 */
	public int getColumnType(String columnName)
	{
		// The filtered set has the source's columns in the same order, so types come straight from
		// the source.
		return m_srchandler.getColumnType(columnName);
	}

	/**
	 * @exclude from javadocs
	 */
	public int getColumnType(int columnIndex)
	{
		return m_srchandler.getColumnType(columnIndex);
	}

	public boolean hasPreviousPage()
	{
		return m_scrollableResultSetDataHandler.hasPreviousPage();
	}

	public void setPageSize(int pages)
	{
		// Kept locally as well so a later rebuild applies it.
		m_iPageSize = pages;

		if (m_scrollableResultSetDataHandler != null)
		{
			m_scrollableResultSetDataHandler.setPageSize(m_iPageSize);
		}
	}

	public int getCurrentPage()
	{
		// Takes the page from the cache when there is one; otherwise it returns the last mirrored
		// page.
		if (m_scrollableResultSetDataHandler != null)
			m_iCurrentPage = m_scrollableResultSetDataHandler.getCurrentPage();

		return m_iCurrentPage;
	}

	public int getPageCount()
	{
		return m_scrollableResultSetDataHandler.getPageCount();
	}

	public void refresh()
	{
		super.refresh();

		m_srchandler.refresh();

		// The next initBind re-reads the refreshed source.
		m_scrollableResultSetDataHandler = null;

		//if the source is a scrollable resultset data handler then it has reset its current page
		//to the first in the initbind
		if (m_srchandler instanceof ScrollableResultSetDataHandler)
			m_iCurrentPage = 0;
	}

	/**
	 * @exclude from javadocs
	 */
	protected void buildColumnMap()
	{
	}

	public void clearResults()
	{
		m_srchandler.clearResults();

		m_scrollableResultSetDataHandler = null;
	}

	public void setConnection(Connection conn)
	{
		super.setConnection(conn);
		m_srchandler.setConnection(conn);
	}

	public void setDfSession(IDfSession session)
	{
		super.setDfSession(session);
		m_srchandler.setDfSession(session);
	}

	public boolean hasDataField(String columnName)
	{
		return m_srchandler.hasDataField(columnName);
	}

	public void setPaged(boolean bIsPaged)
	{
		super.setPaged(bIsPaged);

		if (m_scrollableResultSetDataHandler != null)
			m_scrollableResultSetDataHandler.setPaged(bIsPaged);
	}

	public void setCacheSize(int iCacheSize)
	{
		super.setCacheSize(iCacheSize);
	}

	public void sort (String columnName, int iDirection, int iMode)
	{
		super.sort(columnName, iDirection, iMode);

		m_srchandler.sort(columnName, iDirection, iMode);

		// When the source's m_bSorted is false after sorting, the cache is dropped and rebuilt
		// from the source on the next initBind; otherwise the cached rows are kept.
		if (m_srchandler.m_bSorted == false)
		{
			m_scrollableResultSetDataHandler = null;

			//if the source is a query data handler then it has reset its current page
			//to the first in the initbind
			if (m_srchandler instanceof QueryDataHandler)
				m_iCurrentPage = 0;
		}
	}

	public int getSortMode()
	{
		// Sort state lives only in the source handler.
		return m_srchandler.getSortMode();
	}

	public void clearSort()
	{
		m_srchandler.clearSort();
	}

	public String getSortColumnName()
	{
		return m_srchandler.getSortColumnName();
	}

	public int getSortDirection()
	{
		return m_srchandler.getSortDirection();
	}


	//BEGIN IDataboundParams


	public boolean nextRow() throws DataBoundException
	{
		// Walks the filtered rows, so the cache must exist.
		return m_scrollableResultSetDataHandler.nextRow();
	}

	public void firstPage()
	{
		// Without a cache, page 0 is recorded so the next rebuild starts on the first page.
		if (m_scrollableResultSetDataHandler != null)
		{
			m_scrollableResultSetDataHandler.firstPage();
			m_iCurrentPage = m_scrollableResultSetDataHandler.getCurrentPage();
		}
		else
			m_iCurrentPage = 0;
	}

	public void lastPage()
	{
		// Without a cache this does nothing and leaves the mirrored page as it is.
		if (m_scrollableResultSetDataHandler != null)
		{
			m_scrollableResultSetDataHandler.lastPage();
			m_iCurrentPage = m_scrollableResultSetDataHandler.getCurrentPage();
		}
	}

	public void nextPage()
	{
		if (m_scrollableResultSetDataHandler != null)
		{
			m_scrollableResultSetDataHandler.nextPage();
			m_iCurrentPage = m_scrollableResultSetDataHandler.getCurrentPage();
		}
	}

	public void previousPage()
	{
		if (m_scrollableResultSetDataHandler != null)
		{
			m_scrollableResultSetDataHandler.previousPage();
			m_iCurrentPage = m_scrollableResultSetDataHandler.getCurrentPage();
		}
	}

	public boolean hasNextPage()
	{
		return m_scrollableResultSetDataHandler.hasNextPage();
	}

	public int getResultsCount()
	{
		return m_scrollableResultSetDataHandler.getResultsCount();
	}

	public void setCurrentPage(int page)
	{
		if (m_scrollableResultSetDataHandler != null)
		{
			m_scrollableResultSetDataHandler.setCurrentPage(page);
			m_iCurrentPage = m_scrollableResultSetDataHandler.getCurrentPage();
		}
	}

	public boolean isRecordCountKnown()
	{
		return m_scrollableResultSetDataHandler.isRecordCountKnown();
	}


	//END IDataboundParams

	/**
	 * Postpone processing of the filter to allow paging.
	 *
	 * @param filter filter to process
	 */
	protected DataFilterSpec processDataFilterSpec(DataFilterSpec filter)
	{
		// A null filter, or one with zero enabled items, is rejected with IllegalStateException.
		if ( filter == null || filter.getEnabledDataFilterItemCount() == 0 )
		{
			throw new IllegalStateException("unexpected use of In memory data filter requiring no filtering." );
		}

		m_datafilter = filter;
		m_scrollableResultSetDataHandler = null;
		// Returns null so no filter is handed back to the caller; the filtering happens later in
		// resetFiltering.
		return null;
	}

    public void initBind() throws DataBoundException
    {
		// The first bind after a change rebuilds the filtered set, and later binds only rebind the
		// cached handler.
		if (m_scrollableResultSetDataHandler == null)
		{
			resetFiltering();
		}
		else
		{
			m_scrollableResultSetDataHandler.initBind();
		}
    }

	/**
	 * Applies filter to the underlying handler.
	 */
	private void resetFiltering() throws DataBoundException
    {
		//ensure source data handler is at start position and is non-paged.
		m_srchandler.firstPage();
		// Unpaged, so the loop sees every source row rather than one page.
		m_srchandler.setPaged(false);
		m_srchandler.m_bRefresh = true;
        m_srchandler.initBind();

        //get and order the column names of the source data handler
		int nColumns = m_srchandler.m_hashColumns.size();
		String[] columnNames = new String[nColumns];
		Iterator it = m_srchandler.m_hashColumns.keySet().iterator();
		while (it.hasNext())
		{
			String columnName = (String) it.next();
			int orderPos = ((Integer) m_srchandler.m_hashColumns.get(columnName)).intValue();
			// Map values are taken as 1-based positions, so {name:1, size:2} gives the array
			// [name, size].
			columnNames[orderPos - 1] = columnName;
		}
        
        //create in memory result set
		TableResultSet brs = new TableResultSet(columnNames);

		//persist only those rows that pass the filter operation
		List requiredFilteredColumnNames = m_datafilter.getReqiredColumnNames();
		HashMap requiredFieldValues = new HashMap();
		String[] dataRow = new String[nColumns];

		// The loop reads the current row before advancing, treating the source as already on its
		// first row after initBind. With zero results the loop is skipped and the set stays empty.
		if (m_srchandler.getResultsCount() > 0)
		{
			while (true)
			{
				// Only the columns the filter needs are gathered, in one map that is reused and
				// cleared for each row.
				requiredFieldValues.clear();
				for (Iterator it1 = requiredFilteredColumnNames.iterator();it1.hasNext();)
				{
					String columnName = (String) it1.next();
					String fieldValue = m_srchandler.getDataField(columnName);
					requiredFieldValues.put(columnName, fieldValue);
				}
				if (m_datafilter.matches(requiredFieldValues))
				{
					// copy the data
					for (int x =0;x < nColumns;x++)
					{
						// Source fields are 1-based, hence x + 1.
						dataRow[x] = m_srchandler.getDataField(x + 1);
					}
					brs.add(dataRow);
					// the result set keeps the array reference,
					// so use a new array for the next row.
					dataRow = new String[nColumns];
				}
				if (m_srchandler.nextRow() == false)
					break;
			}
		}

		m_scrollableResultSetDataHandler = new ScrollableResultSetDataHandler(brs);
		// The cache gets the mirrored page, page size and paged flag. Reading the page back after
		// initBind picks up the page the inner handler settled on.
		m_scrollableResultSetDataHandler.setCurrentPage(m_iCurrentPage);
		m_scrollableResultSetDataHandler.setPageSize(m_iPageSize);
		m_scrollableResultSetDataHandler.setPaged(m_bIsPaged);
		m_scrollableResultSetDataHandler.m_bRefresh = true;
		m_scrollableResultSetDataHandler.initBind();
		m_iCurrentPage = m_scrollableResultSetDataHandler.getCurrentPage();
    }
}
