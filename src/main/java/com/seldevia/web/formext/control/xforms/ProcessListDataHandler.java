package com.seldevia.web.formext.control.xforms;

import com.seldevia.bpm.processlist.IProcessList;
import com.seldevia.bpm.processlist.IProcessListAttrDescriptor;
import com.seldevia.bpm.processlist.IProcessListFactory;
import com.seldevia.datalist.common.IAttrDescriptor;
import com.seldevia.datalist.common.IDataRow;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.databound.DataBoundException;
import com.seldevia.web.form.control.databound.DataHandler;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides data from a documentum IProcessList for controls to display. Consumer of data provides the IProcessList, this handler provides data access for the DataBound controls
 * to access.
 */
public class ProcessListDataHandler extends DataHandler {
	/**
	 * Starts true so the first initBind() builds the column map. clearResults() and setPageSize()
	 * set it back to true to force a rebuild.
	 */
	private boolean m_bResultSetClosed = true;

	protected int[] m_columnTypes = null;

	private IProcessList m_processList = null;

	private Iterator<IDataRow> m_Iterator = null;

	private String[] m_columnNames = null;

	private Map<String, IAttrDescriptor> m_attrDescriptors = null;

	private IDataRow m_currentRow = null;

	private int m_resultCount = 0;

	private IProcessListFactory m_processListFactory = null;

	/**
	 * Constructs our data handler with the process list provided.
	 */
	public ProcessListDataHandler(IProcessList processList) {
		super();

		setProcessList(processList);
	}

	/**
	 * Prepares our result set (IProcessList) for data access.
	 */
	@Override
	public void initBind() throws DataBoundException {
		try {
			// A refresh rebuilds the column map but keeps the current page. Only a closed result
			// set sends the handler back to page 0.
			if (m_bResultSetClosed || m_bRefresh) {
				try {
					if (m_processList == null)
						throw new DataBoundException("ProcessListDataHandler::initBind() ScrollableResultSet is not set!");

					buildColumnMap();

					if (!m_bRefresh)
						m_iCurrentPage = 0;
				} catch (SQLException e) {
					clearResults();

					throw new DataBoundException("ProcessListDataHandler::initBind() Error manipulating ResultSet: " + e.getMessage());
				}

				// Set only after the column map has been built, so a failed build is retried on
				// the next initBind().
				m_bResultSetClosed = false;
			}

			//
			// Go to current page.
			//
			if (!m_bSorted) {
				// Fetches the current page for us.
				sortProcessList(m_strSortColumnName, m_iSortDir, m_iSortMode);
				resetPaging();
				m_bSorted = true;
			} else
				getPageFromProcessList(m_iCurrentPage);

			//
			// Keep the current page within range.
			//
			if (m_iCurrentPage < 0)
				m_iCurrentPage = 0;
			else if (m_iCurrentPage >= m_iPageCount)
				m_iCurrentPage = m_iPageCount - 1;

			// nextRow() uses this counter to stop at the page boundary, so it must be zeroed
			// before the first row is read.
			m_iRowCounter = 0;

			//
			// Move to the first row of the page.
			//
			nextRow();
		} finally {
			// Runs even when binding throws, so a refresh request is used up by a single
			// initBind() attempt.
			m_bRefresh = false;
		}
	}

	/**
	 * Retrieves the specified page from the process list.
	 */
	private void getPageFromProcessList(int page) {
		try {
			// The list's pages are numbered from 1 while m_iCurrentPage counts from 0, so page 0
			// here fetches list page 1.
			m_Iterator = m_processList.getPage(page + 1);
			m_resultCount = m_processList.getNumberOfRowsInCache();
			// Ceiling division over the rows cached so far: 45 rows at page size 20 gives (44 /
			// 20) + 1 = 3 pages. Zero rows gives (-1 / 20) + 1 = 1, because integer division
			// truncates toward zero.
			m_iPageCount = (getResultsCount() - 1) / m_iPageSize + 1;
		} catch (DfException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Set our process list as our paged data provider.
	 */
	public void setProcessList(IProcessList processList) {
		if (processList == null)
			throw new IllegalArgumentException("IProcessList cannot be null!");

		// Passing the same list again keeps the descriptors and the bound state. Only a different
		// list forces a rebuild.
		if (!processList.equals(m_processList)) {
			clearResults();

			if (Trace.DATABOUND)
				Trace.println("ProcessListDataHandler: New resultset specified...");

			m_processList = processList;

			m_attrDescriptors = new Hashtable<String, IAttrDescriptor>();

			for (IAttrDescriptor descriptor : (Collection<IAttrDescriptor>) (Collection) m_processList.getViewSpec().getAvailableAttributes()) {
				IProcessListAttrDescriptor listDescriptor = (IProcessListAttrDescriptor) descriptor;

				String key;

				// Docbase attributes are keyed "table.attr" and all others by the bare attribute
				// name. A later descriptor with an equal key replaces the earlier one.
				if (listDescriptor.getType().isDocbaseType()) {
					key = listDescriptor.getType().getTableName() + "." + listDescriptor.getAttr();
				} else {
					key = listDescriptor.getAttr();
				}

				m_attrDescriptors.put(key, listDescriptor);
			}
		}
	}

	/**
	 * Marks the results as closed so that the column map is rebuilt during the next initBind().
	 */
	@Override
	public void clearResults() {
		if (Trace.DATABOUND)
			Trace.println("ProcessListDataHandler: clearing; closing resultset, emptying cache...");

		m_bResultSetClosed = true;
	}

	/**
	 * Causes the ProcessListDataHandler to refresh the cache during its next initBind(). This method can be called to request that live data is checked before reusing cached data.
	 */
	@Override
	public void refresh() {
		if (Trace.DATABOUND)
			Trace.println("ProcessListDataHandler: refresh requested.");

		super.refresh();
	}

	/**
	 * Moves to the next row. In paged data sources this stops at the end of the current page.
	 */
	@Override
	public boolean nextRow() throws DataBoundException {
		boolean hasRow = false;

		// When paging is on, this stops after m_iPageSize rows even if the iterator holds more.
		if (!m_bIsPaged || m_iRowCounter < m_iPageSize) {
			hasRow = m_Iterator.hasNext();

			if (hasRow) {
				m_currentRow = m_Iterator.next();
				m_iRowCounter++;
			}
		}

		return hasRow;
	}

	/**
	 * Obtains the value of the specified column of the DataHandler. The column must exist in the ResultSet.
	 */
	@Override
	public String getDataField(String columnName) throws DataBoundException {
		Integer index = (Integer) m_hashColumns.get(columnName);

		if (index == null)
			throw new DataBoundException("ProcessListDataHandler::getDataField() Unable to find column name: " + columnName);

		return getDataField(index.intValue());
	}

	/**
	 * Obtains the value of the specified column number of the DataHandler. The index 1 represents the first column.
	 */
	@Override
	public String getDataField(int columnNum) throws DataBoundException {
		if (columnNum < 1 || columnNum > m_iColumnCount)
			throw new DataBoundException("ProcessListDataHandler::getDataField() Unable to find column index: " + columnNum);

		// The column name is used to look the descriptor up again, so m_columnNames and
		// m_attrDescriptors must come from the same setProcessList() call.
		IAttrDescriptor descriptor = (IAttrDescriptor) m_attrDescriptors.get(m_columnNames[columnNum - 1]);

		String attribute = descriptor.getAttr();

		IObjectType type = descriptor.getType();

		Object value = (Object) m_currentRow.getValue(type, attribute);

		// Dates become epoch milliseconds, lists become comma-joined text, and null becomes an
		// empty string, so the result is never null.
		if (value instanceof java.util.Date)
			value = Long.toString(((java.util.Date) value).getTime());
		else if (value instanceof ArrayList)
			value = getRepeatingValues((ArrayList) value);
		else if (value == null)
			value = "";

		return value.toString();
	}

	/**
	 * Returns the type of the specified column name.
	 */
	@Override
	public int getColumnType(String columnName) {
		// 5 is returned for unknown names. Every known column gets the type set in
		// buildColumnMap().
		int type = 5;

		Integer index = (Integer) m_hashColumns.get(columnName);

		if (index != null)
			type = m_columnTypes[index.intValue() - 1];

		return type;
	}

	/**
	 * Returns the type of the specified column number.
	 */
	@Override
	public int getColumnType(int columnNum) {
		int type = 5;

		if (columnNum >= 1 && columnNum <= m_iColumnCount)
			type = m_columnTypes[columnNum - 1];

		return type;
	}

	/***************************************************************************
																								 *	Data Pagination Methods
	 **************************************************************************/

	/**
	 * Moves the DataHandler to the first page.
	 */
	@Override
	public void firstPage() {
		setCurrentPage(0);
	}

	/**
	 * Moves the DataHandler to the last page.
	 */
	@Override
	public void lastPage() {
		// This is an oversized page number. initBind() clamps it to the last cached page.
		setCurrentPage(99999);
	}

	/**
	 * Moves the DataHandler to the next sequential page.
	 */
	@Override
	public void nextPage() {
		setCurrentPage(m_iCurrentPage + 1);
	}

	/**
	 * Moves the DataHandler to the previous sequential page.
	 */
	@Override
	public void previousPage() {
		setCurrentPage(m_iCurrentPage - 1);
	}

	/**
	 * Indicates whether there is another data page available after the current page.
	 * 
	 * @return true if there is another page available; false otherwise.
	 */
	@Override
	public boolean hasNextPage() {
		try {
			// While the list has not cached every page, the total is unknown, so another page is
			// assumed to exist.
			return (!m_processList.isAllPagesCached()) || (m_iCurrentPage < m_iPageCount - 1);
		} catch (DfException e) {
			return false;
		}
	}

	/**
	 * Indicates whether there is a data page available before the current page.
	 * 
	 * @return true if there is a page available; false otherwise.
	 */
	@Override
	public boolean hasPreviousPage() {
		boolean hasPrevious = false;

		if (m_iCurrentPage > 0)
			hasPrevious = true;

		return hasPrevious;
	}

	/**
	 * Sets the number of records in a page.
	 */
	@Override
	public void setPageSize(int newPageSize) {
		if (newPageSize > 0 && newPageSize != m_iPageSize) {
			m_iPageSize = newPageSize;

			// The list is reset before the new size is applied, and the handler is marked closed
			// so the next initBind() rebuilds from page 0.
			m_processList.reset();
			m_processList.setPageSize(m_iPageSize);

			m_bResultSetClosed = true;
		}
	}

	/**
	 * Gets the total number of records aquired by the DataHandler.
	 * 
	 * @return the number of records returned.
	 */
	@Override
	public int getResultsCount() {
		return m_resultCount;
	}

	/**
	 * Moves the DataHandler to the specified page.
	 */
	@Override
	public void setCurrentPage(int pageNo) {
		m_iCurrentPage = pageNo;

		getPageFromProcessList(m_iCurrentPage);
	}

	/**
	 * Returns the current page of the DataHandler.
	 */
	@Override
	public int getCurrentPage() {
		return m_iCurrentPage;
	}

	/**
	 * Gets the total number of pages of the DataHandler.
	 * 
	 * @return the total number of pages across the dataset.
	 */
	@Override
	public int getPageCount() {
		return m_iPageCount;
	}

	/**
	 * Indicates whether the dataset has a known record count.
	 * 
	 * @return true if the amount of records is available.
	 */
	@Override
	public boolean isRecordCountKnown() {
		try {
			return m_processList.isAllPagesCached();
		} catch (DfException e) {
			return false;
		}
	}

	/**
	 * Recompute paging and page size.
	 */
	private void resetPaging() {
		// Adjust the current page if the current page is beyond the end page.
		if (m_iCurrentPage > m_iPageCount - 1)
			m_iCurrentPage = m_iPageCount - 1;
	}

	/**
	 * Builds m_hashColumns, a Map of ColumnName-to-ColumnNumber of this query. Also builds m_columnTypes, a list of the types at each column position.
	 */
	@Override
	protected void buildColumnMap() throws DataBoundException, SQLException {
		m_iColumnCount = m_attrDescriptors.size();

		m_columnNames = new String[m_iColumnCount];

		if (m_iColumnCount < 1)
			throw new DataBoundException("ProcessListDataHandler: no column data returned from query!");

		m_columnTypes = new int[m_iColumnCount];

		m_hashColumns = new HashMap<String, Integer>(17, 1.0f);

		int column = 1;

		// Column numbers follow the Hashtable's key order. That order is not fixed, so callers
		// should bind by name rather than by position.
		for (String name : m_attrDescriptors.keySet()) {
			m_hashColumns.put(name, column);
			m_columnNames[column - 1] = name;

			// Every column is given type 2, whatever the attribute's actual type.
			m_columnTypes[column - 1] = 2;

			column++;
		}
	}

	/**
	 * Sorts the process list.
	 */
	public void sortProcessList(String columnName, int iDir, int iSortMode) {
		ISortSpec spec = getProcessListFactory().createSortSpec();

		IAttrDescriptor descriptor = (IAttrDescriptor) m_attrDescriptors.get(columnName);

		// An unknown or null sort column leaves the sort spec empty, but the list is still reset
		// and refetched. iDir 0 sorts ascending.
		if (descriptor != null)
			spec.addSortAttribute(descriptor, iDir == 0, true);

		m_processList.reset();
		m_processList.setSortSpec(spec);

		getPageFromProcessList(m_iCurrentPage);
	}

	/**
	 * Get the process list factory.
	 */
	private IProcessListFactory getProcessListFactory() {
		// The factory is created once, on first use, from the session manager and docbase bound to
		// the current HTTP request.
		if (m_processListFactory == null) {
			try {
				IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();

				m_processListFactory = (IProcessListFactory) DfClient.getLocalClient().newModule(SessionManagerHttpBinding.getCurrentDocbase(),
						IProcessListFactory.class.getName(), sessionManager);
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}
		}

		return m_processListFactory;
	}

	/**
	 * Build comma delimited string of repeating values.
	 */
	private String getRepeatingValues(ArrayList values) {
		StringBuffer temp = new StringBuffer();

		if (values != null && values.size() > 0) {
			for (int i = 0; i < values.size(); i++) {
				Object value = values.get(i);

				// Dates are written as epoch milliseconds, matching single-valued fields. Items
				// are separated by a comma with no surrounding spaces.
				if (value instanceof java.util.Date) {
					if (i > 0)
						temp.append(",").append(Long.toString(((java.util.Date) value).getTime()));
					else
						temp.append(Long.toString(((java.util.Date) value).getTime()));
				} else {
					if (i > 0)
						temp.append(",").append(value);
					else
						temp.append(value);
				}
			}
		}

		return temp.toString();
	}
}
