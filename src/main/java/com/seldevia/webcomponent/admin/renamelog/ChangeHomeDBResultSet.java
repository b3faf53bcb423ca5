package com.seldevia.webcomponent.admin.renamelog;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.IDataboundParams;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 *  ChangeHomeDBResultSet
 *
 */
public class ChangeHomeDBResultSet extends ScrollableResultSet 
{
	/** the current row in the result set */
	private int m_nRow = -1;
	
	/** a list of dm_job_request instances */
	private ArrayList m_jobRequestList = null;
	
	/** The list of attribute names */
	private String [] m_attributeNames = null;
	
	/**
	 * Keys looked up in the repeating arguments_keys attribute; the value at the same index in
	 * arguments_values is the argument's value.
	 */
	private static final String USER_NAME = "UserName" ;
	private static final String NEW_HOME_DOCBASE = "NewHomeDocbase" ;
	
	/**
	 * Only dm_job_request objects whose object_name equals this are listed.
	 */
	private static final String JOB_OBJECT_NAME = "UserChgHomeDb";
		
/**
 * constructor.  construct a result set over the change home docbase job requests
 * 
 * @param argumentNames - the list of argument names
 * @param session - the current database session
 */	
public  ChangeHomeDBResultSet(
							String [] argumentNames, 
							IDfSession session)
{
	super (argumentNames);
	// Keeps its own copy of the column names so later changes to the caller's array do not alter
	// which attribute a column index reads.
	m_attributeNames = null;
		
	if (argumentNames != null)
	{
		m_attributeNames = new String [argumentNames.length];
		if (argumentNames.length > 0)
			System.arraycopy(argumentNames, 0, m_attributeNames, 0, argumentNames.length);
	}
		
	// initialize the list
	initializeJobRequestList(session);
}

   /**
    * Loads every matching job request up front, so the row count and sorting work on an in-memory
    * list rather than a live query.
    */
   private void initializeJobRequestList(IDfSession session)
   {	     	
   	m_jobRequestList = new ArrayList();
   	try
   	{    		
	   	IDfQuery query = DfcUtils.getClientX().getQuery();

		StringBuffer dql = new StringBuffer(512);
		// The (ALL) form selects every version of each request, and ordering by r_object_id gives
		// a stable initial row order before any sort.
		dql.append("SELECT r_object_id FROM dm_job_request(ALL) where object_name = '");
		dql.append(JOB_OBJECT_NAME);
		dql.append("' ORDER BY r_object_id");
				 
		query.setDQL(dql.toString());
		IDfCollection jobResults = query.execute(session, IDfQuery.DF_READ_QUERY);

	    if (jobResults != null)
	    {
	    	while (jobResults.next())
	    	{
	    		// Each row is fetched as a full object so later column reads need no further
	    		// query.
	    		IDfSysObject jobRequest = (IDfSysObject) session.getObject(jobResults.getId("r_object_id"));				
	    		m_jobRequestList.add(jobRequest);
	    	}
	    	// The collection is closed only after a normal loop; a DfException during iteration
	    	// skips this close.
	    	jobResults.close();
	    }		    	
	}
	catch (DfException ex)
	{
		// DfException is checked, so it is wrapped to pass through a constructor that declares
		// none.
		throw new WrapperRuntimeException (ex);
	}		
}	
/**
 * closes the result set
 */
public void close()
{
}

/**
 * gets the attribute object at the given index
 * 
 * @param nColIndex 1 based column index
 * @return the attribute value, or null if the index is out of range
 */
public Object getObject(int nColIndex )
{
	Object value = null;
	// adjust for the 0 based index array
	if (nColIndex > 0 && nColIndex <= m_attributeNames.length)
	{
		// m_nRow must already point at a row; before the first next() it is -1 and the list lookup
		// throws.
		value = getAttributeValue((IDfSysObject)m_jobRequestList.get(m_nRow), m_attributeNames[nColIndex - 1]);
	}
	return value;
}

/**
 * returns the number of rows in the resultset
 * 
 * @return the row count
 */
public int getResultsCount ()
{
	int count = 0;
	if (m_jobRequestList != null)
		count = m_jobRequestList.size();
		
	return count;
}

public boolean next ()
{
	boolean nextRecordAvailable = false;
	m_nRow++;
	// After the last row m_nRow stays one past the end, so further calls keep returning false
	// while still advancing.
	nextRecordAvailable = (m_nRow < m_jobRequestList.size()) ? true : false;

	return nextRecordAvailable;
}

/**
 * sets the current cursor position to the given row number
 * 
 * @param nRow
 */
public void setCursor(int nRow)
{
	// Only an upper bound is checked, so a negative row is accepted and breaks the next getObject
	// call.
	if (nRow < getResultsCount())
		m_nRow = nRow;
}

public void sort(
			String columnName, 
			int sortDirection, 
			int sortMode)
{

	// Sorting reorders the shared list in place without moving m_nRow, so the cursor then points
	// at whatever row now sits at that index.
	Collections.sort(m_jobRequestList, new RowComparator(columnName, sortDirection, sortMode));
}

/**
 * private comparator class used to sort rows of the ArrayList
 */
private class RowComparator implements Comparator, IDataboundParams
{
	private String m_strColumn = null;
	private int m_iSortDirection = 0;
	private int m_iSortMode = 1;

	RowComparator(
				String strColumn, 
				int iSortDirection, 
				int iSortMode)
	{
	   	m_strColumn = strColumn;
		m_iSortDirection = iSortDirection;
		m_iSortMode = iSortMode;
	}
	
	/** 
	* Implements Comparator.compare. This method extracts values 
	* based on column name of each object, and compare values.
	* Comparison results are inversed based on sort direction,
	* and are returned to ArrayList.sort or Collections.sort.
	*/
	public int compare(
					Object row1, 
					Object row2)
	{
	   	int iResult = 0;

	   	Object val1 = getElement(row1, m_strColumn);
	   	Object val2 = getElement(row2, m_strColumn);
	   	// Null values compare as empty strings, so rows missing an argument sort together at the
	   	// text minimum.
	   	if (val1 == null) {
		 	val1 = "";
	   	}
	   	if (val2 == null) {
		 	val2 = "";
	   	}
	   	// sort modes 0 and 1 are text comparisons, 2 is numeric
	   	if ((m_iSortMode == 0) || (m_iSortMode == 1)) {
		 	iResult = ChangeHomeDBResultSet.this.compare(m_iSortMode, val1, val2);
	   	}
	   	else if (m_iSortMode == 2) {
		 	// getAttributeValue only returns strings, so numeric mode leaves every pair equal and
		 	// the order unchanged.
		 	if ((val1 instanceof Number) && (val2 instanceof Number)) {
			   	double dVal1 = ((Number) val1).doubleValue();
			   	double dVal2 = ((Number) val2).doubleValue();
					iResult = (dVal1 < dVal2) ? -1 : ((dVal1 > dVal2) ? 1: 0);
		   	}
	   	}

	   	// direction 1 is descending
	   	if(m_iSortDirection == 1) {
		   	// Negation is safe here because iResult is only ever -1, 0, 1 or the text comparison
		   	// result.
		   	iResult = -iResult;
	   	}
		return iResult;
	}
	
    /**
     * Gets the element
     * @param row
     * @param strColumn
     * @return the column value of the job request, or null
     */
	private Object getElement(
						Object row, 
						String strColumn)
	{
		Object oElement = null;
		if (row instanceof IDfSysObject) 
		{
			IDfSysObject jobRequest = (IDfSysObject) row;
			oElement = getAttributeValue(jobRequest, strColumn);
		}
		return oElement;
	}
}	

/**
 * gets the attribute value
 * 
 * @param jobRequest the job request
 * @param attributeName
 * @return the attribute value
 */
private String getAttributeValue (
								IDfSysObject jobRequest, 
								String attributeName)
{
	String value = null;
	try
	{
		// Column names are matched exactly and case-sensitively; any other name yields null.
		if (attributeName.equals("r_object_id")) 
		{
			value = jobRequest.getObjectId().toString(); //just get the object id
		} 
		else if (attributeName.equals("username")) 
		{
			// If the key is absent, findString gives a negative index, and getRepeatingString then
			// either fails with DfException or returns no value.
			int index = jobRequest.findString ("arguments_keys", USER_NAME);
			value = jobRequest.getRepeatingString ("arguments_values", index);
		}
		else if (attributeName.equals("newhomedocbase")) 
		{
			int index = jobRequest.findString ("arguments_keys", NEW_HOME_DOCBASE);
			value = jobRequest.getRepeatingString ("arguments_values", index);
		}
		else if (attributeName.equals("requestcompleted"))
		{
			value = jobRequest.getString("request_completed");
		}
		else if (attributeName.equals("reportavailable"))
		{
			IDfId reportId = jobRequest.getContentsId ();
			// The report flag is the literal text 'y' with its quotes, or null when no content is
			// attached.
			if (reportId != null && !reportId.isNull ())
				value = "'y'";
			else
				value = null;
		}
	}
	catch (DfException ex) 
	{
		throw new WrapperRuntimeException (ex);
	}

	return value;
}

}
