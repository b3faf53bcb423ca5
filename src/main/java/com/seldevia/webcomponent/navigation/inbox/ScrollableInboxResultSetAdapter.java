package com.seldevia.webcomponent.navigation.inbox;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IInboxItem;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.ScrollableResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Decorator around the InboxResultSet. It just wraps the InboxResultSet so
 * it can leveraged the DataGrid's Scrollable interface. 
 * 
 */
public class ScrollableInboxResultSetAdapter extends ScrollableResultSet
{
	public ScrollableInboxResultSetAdapter(InboxResultSet resultSet)
	{
		super(resultSet.getColumnNames());
		m_inboxResultSet = resultSet;
		if (m_inboxResultSet.isQueryingAttachmentInfo())
		{
			// Sized so the HashMap's default 0.75 load factor fits all column entries without
			// rehashing; 8 columns gives (8 + 1) / 0.75 = 12.
			int iSize = (int) ((m_inboxResultSet.getColumnNames().length + 1) / 0.75f);
			m_rowMap = new HashMap(iSize);
		}
		// All rows are buffered here, so m_bInitialized is already true afterwards and later
		// initData calls only sort.
		queryData();
	}
	
	/* (non-Javadoc)
	 * @see com.seldevia.web.form.control.databound.ScrollableResultSet#close()
	 */
	public void close()
	{
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.form.control.databound.ScrollableResultSet#setCursor(int)
	 */
	public void setCursor(int iNewRow)
	{
		// Make sure the InboxResultSet instance is initialized.
		initData();
		
		// Targets at or past the end leave the cursor at size, one past the last row. Negative
		// values are stored unchanged.
		int iSize = m_lisData.size();
		if (iNewRow < iSize)
		{
			m_iRow = iNewRow;
		}
		else
		{
			m_iRow = iSize;
		}

		// Initialize the attachment information for the row in case
		// DocInfo data is queried.
		if ((m_iRow > -1) && (m_iRow < iSize))
		{
			// Only rows in range are read, so a cursor of -1 or at the end touches no item.
			initRowAttachmentInfo();
		}
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.form.control.databound.ScrollableResultSet#getResultsCount()
	 */
	public int getResultsCount()
	{
		initData();
		return m_lisData.size() ;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.form.control.databound.ScrollableResultSet#getObject(int)
	 */
	public Object getObject(int iColumnIndex)
	{
		Object rc = null;
		// Column indexes are 1-based. The row must first be visited through next or setCursor,
		// which turns an IInboxItem entry into an Object[] before this cast.
		rc =  ((Object[]) m_lisData.get(m_iRow)) [iColumnIndex - 1];
		return rc;
	}

	public boolean next()
	{
		initData();
		// m_iRow starts at -1, so the first call lands on row 0.
		m_iRow++;
		boolean bHasNext = (m_iRow < m_lisData.size());
		// Initialize the attachment information for the row in case
		// DocInfo data is queried.
		if (bHasNext)
		{
			initRowAttachmentInfo();
		}
		return bHasNext;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.form.control.databound.ScrollableResultSet#sort(java.lang.String, int, int)
	 */
	public void sort(String strColumn, int iSortDirection, int iSortMode)
	{
		m_strColumn = strColumn;
		m_iSortDirection = iSortDirection;
		m_iSortMode = iSortMode;
		// Sorting is deferred: this only records the request, and the next initData call (next,
		// setCursor or getResultsCount) performs it.
		m_bSorted = false;
	}

	/**
	 * Initialize the attachment information for the current row.
	 */
	private void initRowAttachmentInfo()
	{
		// Rows already turned into arrays fail the instanceof test, so each item is read at most
		// once.
		if (m_queryDocInfo && m_lisData.get(m_iRow) instanceof IInboxItem)
		{
			readInboxItem();
		}
	}

	/**
	 * Read the InboxItem content along with the attribute values.
	 * @return An array containing column data for the row.
	 */
	private Object[] readInboxItem()
	{
	    Object[] rgoRow = null;
		try
		{
			IInboxItem inboxItem = (IInboxItem) m_lisData.get(m_iRow);
			// m_rowMap is reused for every row and only exists when attachment info is queried.
			m_inboxResultSet.readRow(m_rowMap, inboxItem);
			rgoRow = new Object[m_columnCount];
			for (int i=0; i< m_columnCount; i++)
			{
				rgoRow[i] = m_inboxResultSet.getObject(m_rowMap, i+1);
			}
			// The item is replaced by its column array so getObject can cast the entry to
			// Object[].
			m_lisData.set(m_iRow, rgoRow);
		}
		catch (DfException e)
		{
			// The underlying result set is closed before the failure is rethrown unchecked.
			m_inboxResultSet.close();
			throw new WrapperRuntimeException(e);
		}
		return rgoRow;
	}

	/**
	 * Load all data into a buffer.
	 */
	private void queryData()
	{
		// Counts every row read in this pass, whether stored as an item or as an array.
		int iItemPos = 0;
	    try
		{		
	        m_columnCount = super.getMetaData().getColumnCount();
			
			m_queryDocInfo = m_inboxResultSet.isQueryingAttachmentInfo();
			
			if (!m_queryDocInfo)
			{
				while (m_inboxResultSet.next())
				{
					iItemPos++;
			        readRowIntoArray();
				}
			}
			else
			{
				// When DocInfo data is requested, an IInboxItem object representing
				// the row is added to the array. Whether or not the item contains
				// a document is checked. If the item does not contain a document,
				// the data is read into an array.
				while (m_inboxResultSet.nextItem())
				{
					iItemPos++;
					// Item type 4 marks an inbox item.
					if (m_inboxResultSet.getCurrentItemType() == 4)
					{
						try
						{
	 						IInboxItem inboxItem = m_inboxResultSet.getCurrentInboxItem();
	 						// The row contains an IInboxItem instance which can then be used
	 						// to get document related information such as attachments.
							m_lisData.add(inboxItem);
						}
						catch (WrapperRuntimeException wre)
						{
		 					// Exception indicates that item has no document. Read the data
							// into an array.
							m_inboxResultSet.readRow();
					        readRowIntoArray();
						}
					}
					else
					{
						// The current row is non-inbox item data. Read into an array.
						m_inboxResultSet.readRow();
				        readRowIntoArray();
					}
				}
			}
		}
		catch (SQLException e)
		{
			throw new WrapperRuntimeException(e);
		}
		
		/**
		 * For cases that the returned results did not fill up the previous buffer,
		 * we need to remove those old items in the m_lisData.
		 */
		int iOriginalSize = m_lisData.size();
		// Every row read adds one entry, so this trims the list back to exactly iItemPos entries.
		if (iItemPos < iOriginalSize)
		{
			// Removal runs from the end so earlier indexes do not shift while deleting.
			for (int i=iOriginalSize - 1; i >= iItemPos; i--)
			{
				m_lisData.remove(i);
			}
		}

		m_bInitialized = true;
	}

	/**
	 * Read data for a row in the InboxResultSet into an Object array. This Object
	 * array is then added to a list. This list is then used to provide data for the 
	 * scrollable interface.
	 */
	private void readRowIntoArray()
	{
		// The inbox results do not have an item associated with them.
		Object[] rgoRow = new Object[m_columnCount];
		for (int i=0; i< m_columnCount; i++)
		{
			// The underlying result set uses 1-based column indexes.
			rgoRow[i] = m_inboxResultSet.getObject(i+1);
		}
		m_lisData.add(rgoRow);
	}

	/**
	 * Sort the inbox data. Data is loaded into the array
	 * and then sorted.
	 */
	private void sortData()
	{
		try
		{
			// findColumn is 1-based, matching the iCol - 1 array access below.
			int iCol = m_inboxResultSet.findColumn(m_strColumn);
			if (!m_queryDocInfo)
			{
				// Without attachment info every entry is an Object[], so the table can be sorted
				// by column directly.
				Util.sortTable(m_lisData, iCol, m_iSortDirection, m_iSortMode);
			}
			else 
			{
				// List can contain rows with attachment information. For such rows,
				// an instance of IInboxItem exists in the list; the required attribute
				// value is read from it. Other rows hold an array of column values.
				// Build an array to sort.
				int iSize = m_lisData.size();
				// One sort key per row, in list order. Each value must be Comparable or the cast
				// throws ClassCastException.
				Comparable[] rgoColumn = new Comparable[iSize];
				Object oRow;							
				for (int iRow = 0; iRow < iSize; iRow++)
				{
					oRow = m_lisData.get(iRow);
					if (oRow instanceof IInboxItem)
					{
						IInboxItem ii = (IInboxItem) oRow;
						rgoColumn[iRow] = (Comparable) m_inboxResultSet.getAttrValue(ii, iCol);
					}
					else
					{
						rgoColumn[iRow] = (Comparable) ((Object[]) oRow)[iCol -1];
					}
				}
				Util.sortTable(m_lisData, rgoColumn, m_iSortDirection, m_iSortMode);
			}

			m_bSorted = true;
		}
		catch (DfException e)
		{
		    m_inboxResultSet.close();
		    throw new WrapperRuntimeException(e);
		}
	    finally
	    {
	        // The result set is closed after every sort attempt, including successful ones.
	        m_inboxResultSet.close();
	    }
	}

	/**
	 * Load DB data and sort if necessary.
	 */
	private void initData()
	{
		if (!m_bInitialized)
		{
			queryData();
			// Rows will be sorted if sort information is available.
			if (m_strColumn != null)
			{
				m_bSorted = false;
			}
		}
		// m_bSorted starts true, so nothing is sorted until sort() supplies a column.
		if (!m_bSorted)
		{
			if (m_strColumn != null)
			{
				sortData();
			}
		}
	}
	

	private InboxResultSet m_inboxResultSet = null;

	private boolean m_bInitialized = false;

	private List m_lisData = new ArrayList(20);
	
	/**
	 * -1 means positioned before the first row.
	 */
	private int m_iRow = -1;
	
    private int m_columnCount = 0;

	// Specifies whether the inbox results queries task attachment information.
	private boolean m_queryDocInfo;

	private HashMap m_rowMap;

	private boolean m_bSorted = true;
	
	private String m_strColumn = null;
	
	private int m_iSortDirection;
	
	private int m_iSortMode;
		
}
