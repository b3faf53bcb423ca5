package com.seldevia.web.formext.control.xforms;

import com.seldevia.datalist.common.IAttrDescriptor;
import com.seldevia.datalist.common.IDataRow;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.foldercontent.IFolderContent;
import com.seldevia.services.foldercontent.IFolderContentFactory;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.databound.DataBoundException;
import com.seldevia.web.form.control.databound.DataHandler;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Adapts an IFolderContent to the DataHandler contract. Column indexes are 1-based and every
 * column is reported with type 2.
 */
public class FolderContentDataHandler extends DataHandler {
	private IFolderContent m_folderContent;
	private Iterator<IDataRow> m_Iterator;	
	private IDataRow m_currentRow;
	private Map<String, IAttrDescriptor> m_attrDescriptors;
	private IFolderContentFactory m_folderContentFactory;
	private boolean m_bResultSetClosed;
	protected int m_columnTypes[];
	private String[] m_columnNames;	
	private int m_resultCount;
	private static final String REPEATING_DELIMITER = "|,|";

	/**
	 * Creates a data handler bound to the given folder content.
	 */
	public FolderContentDataHandler(IFolderContent folderContent) {
		m_folderContent = null;
		m_Iterator = null;
		m_currentRow = null;
		m_attrDescriptors = null;
		m_folderContentFactory = null;
		// Starts closed so that the first initBind() builds the column map.
		m_bResultSetClosed = true;
		m_columnTypes = null;
		m_columnNames = null;
		m_resultCount = 0;

		setFolderContent(folderContent, true);
	}
	
	/**
	 * This method is called by DataPortlet, DataList and DataCombo controls in order to initiate the data query.
	 * This method must be called once before doing  the server side processing.
	 * 
	 */
	public void initBind() throws DataBoundException 
	{
		try
		{		
			// The column map is rebuilt only after clearResults() or a refresh request; otherwise
			// only the sort and the page are reloaded.
			if (m_bResultSetClosed || m_bRefresh)
			{
				try
				{		
					if (m_folderContent == null)
						throw new DataBoundException("FolderContentDataHandler::initBind() ScrollableResultSet is not set!");
												
					// rebuild the column map anytime the DataHandler is (re)initialized
					buildColumnMap();
				
					// if this is not a refresh, set page index to first page
					if (!m_bRefresh)
					{
						// A fresh bind starts at page 0, while a refresh keeps the current page.
						m_iCurrentPage = 0;
					}				
				}
				catch (SQLException e)
				{
					clearResults();								
					throw new DataBoundException("FolderContentDataHandler::initBind() Error manipulating ResultSet: " + e.getMessage());
				}					
				// Marked open only after buildColumnMap() succeeds, so a failed build is retried
				// on the next bind.
				m_bResultSetClosed = false;
			}	
	
			// refresh the sort spec and jump to position within the new resultset
			sortFolderContent(m_strSortColumnName, m_iSortDir, m_iSortMode);
	
			// adjust the current page index, if necessary
			resetPaging();
	
			// adjust the current page index
			if (m_iCurrentPage >= m_iPageCount)
				m_iCurrentPage = m_iPageCount - 1;
	
			// reset the record counter
			m_iRowCounter = 0;			
			
			// attempt to advance to first row
			nextRow();	
		}
		finally
		{		
			// Cleared even when the bind throws, so a failed refresh is not retried as a refresh.
			m_bRefresh = false;
		}
	}

	/**
	 * Marks the results as closed so that the next initBind() rebuilds them.
	 */
	public void clearResults()
	{
		if (Trace.DATABOUND)
			Trace.println("FolderContentDataHandler: clearing; closing resultset, emptying cache...");
		
		m_bResultSetClosed = true;
	}	

	/**
	* This method must be called to advance to the first row and also each time that
	* you want to advance to next ro.
	*/
	public boolean nextRow() throws DataBoundException
	{
		boolean bHasNextRow = false;
		
		// Advance to next row
		if (!m_bIsPaged || m_iRowCounter < m_iPageSize) {
			// When paging, this stops after m_iPageSize rows even if the iterator has more. The
			// iterator is loaded by getPageFromFolderContent().
			bHasNextRow = m_Iterator.hasNext();
			if (bHasNextRow) {
				m_currentRow = m_Iterator.next();
				m_iRowCounter++;
			}
		}
		
		return bHasNextRow;
	}

	/**
	* @param strColName Name of the column for which to retreive a field
	* @return the field value as a string
	*/
	public String getDataField(String strColName) throws DataBoundException
	{
		// extract the column index from the attribute table and look up the data field via the index
		Integer iColIndex = (Integer) m_hashColumns.get(strColName);
		
		// column name has not been mapped yet, make sure its valid
		if (iColIndex == null)
		{
			// prepend the DM type name
			String strSIName = "dm_sysobject." + strColName;
			
			// Docbase-type attributes are keyed as table.attribute, so "object_name" falls back to
			// "dm_sysobject.object_name".
			iColIndex = (Integer) m_hashColumns.get(strSIName);
			
			if (iColIndex == null)
			{
				// if this is the first time asking for this column, but it doesnt exist
				throw new DataBoundException("FolderContentDataHandler::getDataField() Unable to find column name: " + strColName);
			}
		}
				
		return getDataField(iColIndex.intValue());
	}

	/**
	* @param iColIndex the column index for which to retreive a data value from [1 to N], not 0 based
	* @return the field value as a string
	*/
	public String getDataField(int iColIndex) throws DataBoundException
	{
		// reject column indexes outside the column map
		if (iColIndex < 1 || iColIndex > m_iColumnCount)
			throw new DataBoundException("FolderContentDataHandler::getDataField() Unable to find column index: " + iColIndex);
		
		// Dates become epoch milliseconds, lists are joined with "|,|", and null becomes "".
		IAttrDescriptor attrDescriptor = m_attrDescriptors.get(m_columnNames[iColIndex - 1]);
		String attrName = attrDescriptor.getAttr();
		IObjectType objectType = attrDescriptor.getType();
		Object columnValue = m_currentRow.getValue(objectType, attrName);
		if(columnValue instanceof Date) {
			columnValue = Long.toString(((Date)columnValue).getTime());
		} else if (columnValue instanceof ArrayList) {
			columnValue = getRepeatingValues((ArrayList)columnValue);
		} else if (columnValue == null){
			columnValue = "";
		}
		return columnValue.toString();
	}

	/**
	 * @param strColName column name as mapped in this object
	 * @return int Type of the column as set in the Map of this object,
	 *             or 5 if the column does not exist in the map
	 */
	public int getColumnType(String strColName)
	{
		// Unmapped column names return 5.
		int iRetValue = 5;
		Integer iColIndex = (Integer) m_hashColumns.get(strColName);

		// attempt to lookup the type from the column map
		if (iColIndex != null)
		{				
			iRetValue =	m_columnTypes[iColIndex.intValue() - 1];
		}

		return iRetValue;
	}	

	/**
	 * @param iColIndex the column index for which to retreive a data value from [1 to N], not 0 based
	 * @return int Type of the column as set in the array of this object,
	 *             or 5 if the column is out of range
	 */
	public int getColumnType(int iColIndex)
	{
		int iRetValue = 5;

		if (! (iColIndex < 1 || iColIndex > m_iColumnCount))
		{
			// Go out and get the type
			iRetValue =	m_columnTypes[iColIndex - 1];
		}

		return iRetValue;
	}
	/**
	 * Set the number of records per page. 
	 * The page indexes are 0-based.
	 */    
	public void setPageSize(int iPageSize) 
	{
		// check if setting is the same
		if (iPageSize > 0 && iPageSize != m_iPageSize)
		{
			// Values of 0 or less, and an unchanged size, are ignored. A change drops the cached
			// pages and forces the next initBind() to rebuild.
			m_iPageSize = iPageSize;
			m_folderContent.reset();  // reset the cache
			m_folderContent.setPageSize(m_iPageSize);
			m_bResultSetClosed = true;
		}
	}
	/**
	 * Sets the current page for a paged dataset and loads it.
	 */    
	public void setCurrentPage(int num)
	{
		// There is no range check here; the 0-based index is turned into a 1-based page number
		// when the page is loaded.
		m_iCurrentPage = num;
		getPageFromFolderContent(m_iCurrentPage);
	}
	public int getCurrentPage() {
		return m_iCurrentPage;
	}
	public int getPageCount() {
		return m_iPageCount;
	}
    /**
     * Displays the first page of the result.
     */    
    public void firstPage() 
    {
    	setCurrentPage(0);
    }

    /**
     * Displays the last page of the result.
     */    
    public void lastPage()
    {
    	setCurrentPage(99999);
    }

    /**
     * Displays the next page of the result.
     */    
    public void nextPage()
    {
    	setCurrentPage(m_iCurrentPage + 1); 
    }

    /**
     * Displays the previous page of the result.
     */    
    public void previousPage() 
    {
    	setCurrentPage(m_iCurrentPage - 1);    	
    }

    /**
     * Returns whether there may be a page after the current one.
     */    
    public boolean hasNextPage() 
    {
    	try {
    		// Returns true while not all pages are cached, because the total is still unknown; a
    		// DfException counts as no next page.
    		return (!m_folderContent.isAllPagesCached()) || (m_iCurrentPage < (m_iPageCount - 1));  
    	} catch (DfException ignored) {
    		return false;
    	}
    }
    
    /**
     * Returns whether there is a page before the current one.
     */    
    public boolean hasPreviousPage()
    {
        boolean hasPage = false;
        if (m_iCurrentPage > 0) hasPage = true;
        return hasPage;
    }
    
    /**
     * Returns the number of rows currently in the folder content cache.
     */    
    public int getResultsCount()
    {
    	return m_resultCount;	
    }

    /**
     * Returns whether or not the total record count in the data set is known.
     */
	public boolean isRecordCountKnown() {
		try {
    		return m_folderContent.isAllPagesCached();
		} catch (DfException ignored) {
			return false;
		}
	}

	/**
	 * (Re)generates the columnlist, mapping names to indexes.
	 */
	protected void buildColumnMap() throws DataBoundException, SQLException 
	{
		// Column order follows the descriptor map's key iteration order, not the order of the view
		// spec.
		m_iColumnCount = m_attrDescriptors.size();
		m_columnNames = new String[m_iColumnCount];

		if (m_iColumnCount < 1)
			throw new DataBoundException("FolderContentDataHandler: no column data returned from query!");

		m_columnTypes = new int[m_iColumnCount];
		// Names and indexes are filled in the same loop, so m_hashColumns and m_columnNames always
		// agree after a build.
		m_hashColumns = new HashMap<String,Integer>(17, 1);
		
		int colCounter = 1;
		for(String attributeName : m_attrDescriptors.keySet()) {
			m_hashColumns.put(attributeName, colCounter);
			m_columnNames[colCounter - 1] = attributeName;
			m_columnTypes[colCounter - 1] = 2;
			colCounter++;
		}
	}
	
    /**
     * Requests a refresh of the data.
     */
    public void refresh()
    {
    	if (Trace.DATABOUND)
    		Trace.println("FolderContentDataHandler: refresh requested.");	
        
    	super.refresh();
    }

	/**
	 * This method allows the user to specify a new folder content to rebind the Data Handler to.
	 * If bClear is true, the content is rebound even if it equals the current one.
	 */
	public void setFolderContent(IFolderContent folderContent, boolean bClear)
	{
		if (folderContent == null)
			throw new IllegalArgumentException("IFolderContent cannot be null!");
	
		// Equal content is rebound only when bClear is true; otherwise the existing descriptors
		// and results are kept.
		if (!folderContent.equals(m_folderContent) || bClear)
		{
			clearResults();
			
			if(Trace.DATABOUND)
				Trace.println("FolderContentDataHandler: New resultset specified...");
			
			m_folderContent = folderContent;
	
			// Hashtable rejects null keys and values, so an attribute with a null name would throw
			// here.
			m_attrDescriptors = new Hashtable<String, IAttrDescriptor>();
			for(Object o : m_folderContent.getViewSpec().getAvailableAttributes()) {
				IAttrDescriptor attr = (IAttrDescriptor)o;
				// docbase type attributes are keyed with their table name
				Object attrName = null;
				if(attr.getType().isDocbaseType()) {
					// A docbase type with table "t" and attribute "a" is keyed as "t.a", the form
					// the "dm_sysobject." fallback relies on.
					attrName = attr.getType().getTableName() + "." + attr.getAttr();
				} else {
					attrName = attr.getAttr();
				}
				m_attrDescriptors.put((String)attrName, attr);				
			}
		}
	}

	public void sortFolderContent(String columnName, int dir, int mode) {
		
		if(m_attrDescriptors != null && columnName != null) {
			ISortSpec sortSpec = getFolderContentFactory().createSortSpec();
			// An unknown column yields an empty sort spec, but the content is still reset and
			// re-sorted.
			Object attr = m_attrDescriptors.get(columnName);
			if(attr != null) {
				sortSpec.addSortAttribute((IAttrDescriptor)attr, dir == 0, true);
			}
			m_folderContent.reset();
			m_folderContent.setSortSpec(sortSpec);
		  
		}
		// The page is reloaded on every call, even when no sort was applied.
		getPageFromFolderContent(m_iCurrentPage);
	}

	private void getPageFromFolderContent(int pageNumber) {
		try {
			// IFolderContent pages are 1-based, so page index 0 requests page 1.
			m_Iterator = m_folderContent.getPage(pageNumber+1);
			m_resultCount = m_folderContent.getNumberOfRowsInCache();
			// This is a ceiling over the cached rows only: 25 rows at page size 10 give 24/10+1 =
			// 3, and 0 rows give 1 because -1/10 is 0. m_iPageSize must not be 0.
			m_iPageCount = (getResultsCount() - 1) / m_iPageSize + 1; 
		} catch (DfException e) {
			throw new RuntimeException(e);
		}
	}
	
    private void resetPaging() 
    {
		// adjust the current page index, if necessary
		if (m_iCurrentPage > m_iPageCount - 1)
			m_iCurrentPage = m_iPageCount - 1;    	
    }
    
    private String getRepeatingValues(ArrayList columnArrayValue) {
    	StringBuffer repeatingValues = new StringBuffer();
    	
		// A null or empty list yields "".
		if(columnArrayValue != null && (columnArrayValue.size() > 0)) {
			//repeating attribute list
			for(int i = 0; i< columnArrayValue.size(); i++) {
				Object attrType = columnArrayValue.get(i);
				if(attrType instanceof Date) {
					// The delimiter goes only between elements, so [a, b] becomes "a|,|b"; dates
					// are written as epoch milliseconds.
					if(i > 0) {
						repeatingValues.append(REPEATING_DELIMITER).append((Long.toString(((Date)attrType).getTime())));
					} else {
						repeatingValues.append(Long.toString(((Date)attrType).getTime()));
					}
				} else {
					if(i > 0) {
						repeatingValues.append(REPEATING_DELIMITER).append(attrType);
					} else {
						repeatingValues.append(attrType);
					}
				}
			}
		}
		return repeatingValues.toString();
    }
    
	protected IFolderContentFactory getFolderContentFactory() {
		// The factory is created on first use and reused afterwards.
		if(m_folderContentFactory == null) {
			try {
				IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
				m_folderContentFactory = (IFolderContentFactory) DfClient.getLocalClient().newService(IFolderContentFactory.class.getName(), sessionManager);
			} catch(DfException e) {
				throw new WrapperRuntimeException(e);
			}
		}
		return m_folderContentFactory;
	}
}
