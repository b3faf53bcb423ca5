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
 *  RenameJobRequestResultSet
 *
 */
public class RenameJobRequestResultSet extends ScrollableResultSet 
{
	/** the current row in the result set */
	private int m_nRow = -1;
	
	/** a list of dm_job_request instances */
	private ArrayList m_jobRequestList = null;
	
	/** The list of attribute names */
	private String [] m_attributeNames = null;

	/**
	 * Argument key names chosen by the target; they stay null for a target that is neither user
	 * nor group.
	 */
	private String m_oldNameAttributeLabel = null;
	private String m_newNameAttributeLabel = null;
	
	private static final String OLD_GROUP_NAME = "OldGroupName" ;
	private static final String NEW_GROUP_NAME = "NewGroupName" ;
	private static final String OLD_USER_NAME = "OldUserName" ;
	private static final String NEW_USER_NAME = "NewUserName" ;
	
	private static final String USER_RENAME = "UserRename";
	private static final String GROUP_RENAME = "GroupRename";
	
/**
 * constructor.  construct a result set over the rename job requests of the target
 * 
 * @param argumentNames - the list of argument names
 * @param renameTarget - either user or group
 * @param session - the current database session
 */	
public  RenameJobRequestResultSet(
							String [] argumentNames, 
							String renameTarget, 
							IDfSession session)
{
	super (argumentNames);
	m_attributeNames = null;
		
	if (argumentNames != null)
	{
		m_attributeNames = new String [argumentNames.length];
		if (argumentNames.length > 0)
			System.arraycopy(argumentNames, 0, m_attributeNames, 0, argumentNames.length);
	}

	// renameTarget must not be null, or equals throws here.
	if (renameTarget.equals(RenameJobRequestList.USERS))
	{
		m_oldNameAttributeLabel = OLD_USER_NAME;
		m_newNameAttributeLabel = NEW_USER_NAME;
	}
	else if (renameTarget.equals(RenameJobRequestList.GROUPS))
	{
		m_oldNameAttributeLabel = OLD_GROUP_NAME;
		m_newNameAttributeLabel = NEW_GROUP_NAME;	
	}	
	
	// initialize the list
	initializeJobRequestList(renameTarget, session);
}

   private void initializeJobRequestList(String renameTarget, IDfSession session)
   {	     	
   	String jobTypeName = null;
   	// Any target other than "user" queries group renames, even though the labels above were left
   	// null for it.
   	if (renameTarget.equals(RenameJobRequestList.USERS))
   		jobTypeName = USER_RENAME;
   	else
   		jobTypeName = GROUP_RENAME;
   		
   	m_jobRequestList = new ArrayList();
   	try
   	{    		
	   	IDfQuery query = DfcUtils.getClientX().getQuery();

		StringBuffer dql = new StringBuffer(512);
		// Selects every version of the chosen request type, ordered by object id as the initial
		// row order.
		dql.append("SELECT r_object_id FROM dm_job_request(ALL) where object_name = '");
		dql.append(jobTypeName);
		dql.append("' ORDER BY r_object_id");
				 
		query.setDQL(dql.toString());
		IDfCollection jobResults = query.execute(session, IDfQuery.DF_READ_QUERY);

	    if (jobResults != null)
	    {
	    	while (jobResults.next())
	    	{
	    		IDfSysObject jobRequest = (IDfSysObject) session.getObject(jobResults.getId("r_object_id"));				
	    		m_jobRequestList.add(jobRequest);
	    	}
	    	jobResults.close();
	    }		    	
	}
	catch (DfException ex)
	{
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
public Object getObject(
	int nColIndex 
) {

	Object value = null;
	// adjust for the 0 based index array
	if (nColIndex > 0 && nColIndex <= m_attributeNames.length)
	{
		// Requires a current row; with m_nRow at -1 or past the end the list lookup throws.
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
	// Past the end m_nRow keeps growing, and each further call still returns false.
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
	// Only an upper bound is checked; a negative row is stored and fails at the next getObject.
	if (nRow < getResultsCount())
		m_nRow = nRow;
}

public void sort(
			String columnName, 
			int sortDirection, 
			int sortMode)
{

	// Sorts the list in place and leaves m_nRow unchanged, so the current row becomes whichever
	// object landed at that index.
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
	   	// Missing values become empty strings so the text comparison never sees null.
	   	if (val1 == null) {
		 	val1 = "";
	   	}
	   	if (val2 == null) {
		 	val2 = "";
	   	}
	   	// sort modes 0 and 1 are text comparisons, 2 is numeric
	   	if ((m_iSortMode == 0) || (m_iSortMode == 1)) {
		 	iResult = RenameJobRequestResultSet.this.compare(m_iSortMode, val1, val2);
	   	}
	   	else if (m_iSortMode == 2) {
		 	// Values are always strings, so numeric mode never reorders rows.
		 	if ((val1 instanceof Number) && (val2 instanceof Number)) {
			   	double dVal1 = ((Number) val1).doubleValue();
			   	double dVal2 = ((Number) val2).doubleValue();
					iResult = (dVal1 < dVal2) ? -1 : ((dVal1 > dVal2) ? 1: 0);
		   	}
	   	}

	   	// direction 1 is descending
	   	if(m_iSortDirection == 1) {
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
		if (attributeName.equals("r_object_id")) 
		{
			value = jobRequest.getObjectId().toString(); //just get the object id
		} 
		else if (attributeName.equals("oldname")) 
		{
			// With a null label for an unknown target, or a missing key, findString finds no match
			// and the value read fails or is empty.
			int index = jobRequest.findString ("arguments_keys", m_oldNameAttributeLabel);
			value = jobRequest.getRepeatingString ("arguments_values", index);
		}
		else if (attributeName.equals("newname")) 
		{
			int index = jobRequest.findString ("arguments_keys", m_newNameAttributeLabel);
			value = jobRequest.getRepeatingString ("arguments_values", index);
		}
		else if (attributeName.equals("reportonly")) 
		{
			// report_only and unlock_locked_obj are the literal argument keys, shared by user and
			// group requests.
			int index = jobRequest.findString ("arguments_keys", "report_only");
			value = jobRequest.getRepeatingString ("arguments_values", index);
		}
		else if (attributeName.equals("unlockobjects")) 
		{
			int index = jobRequest.findString ("arguments_keys", "unlock_locked_obj");
			value = jobRequest.getRepeatingString ("arguments_values", index);
		}
		else if (attributeName.equals("requestcompleted"))
		{
			value = jobRequest.getString("request_completed");
		}
		else if (attributeName.equals("reportavailable"))
		{
			// The report column holds the quoted literal 'y' when content is attached, otherwise
			// null.
			IDfId reportId = jobRequest.getContentsId ();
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
