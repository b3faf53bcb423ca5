/*
 * Turns the per-task rows of RuntimeTaskStatusResultSet, wrapped in a ScrollableResultSetAdapter,
 * into one row per workflow. next() advances the adapter, copies the workflow columns into
 * m_rowMap, then consumes each following row with the same workflow id. For each such row it
 * appends that task's date sent, name and task name to the current values, separated by m_delim.
 * m_iPos tracks the adapter's cursor so that peekNext can restore it after looking ahead.
 */
package com.seldevia.webcomponent.library.workflow.status;

import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

public class RuntimeWorkflowStatusResultSet extends RuntimeStatusResultSet {

	private HashMap m_columnIndex;
	private ScrollableResultSet m_resSet;
	/**
	 * Starting at -1 makes the first nextRow() land on position 0, the adapter's first row;
	 * hasNext and peekNext are only correct if every advance goes through nextRow.
	 */
	private int m_iPos = -1;	// Cursor Position into m_resSet.
	
	private static final String[] s_columnNames = {
		"w.objectName",
		"w.runtimeState",
		"w.object_name",
		"w.r_object_id",
		"w.r_runtime_state",
		"w.supervisor_name",
		"w.r_start_date",
		"t.date_sent",
		"t.name",
		"t.task_name"
		};

    public RuntimeWorkflowStatusResultSet(Component initializer, NlsResourceClass nlsResourceClass, String i18nAttrDelim, int filterFlags) throws DfException {
    	super(s_columnNames, nlsResourceClass, i18nAttrDelim, filterFlags);
    	// The inner set gets no delimiter, because the merging of task values happens here.
    	m_resSet = new ScrollableResultSetAdapter(new RuntimeTaskStatusResultSet(initializer, nlsResourceClass, filterFlags));
    	// The column index must exist before readRow, since every getObject call looks up its
    	// column through findColumnIndex.
    	buildColumnIndex(m_resSet.getMetaData());
    }
    
    public boolean next() {
    	try {
	    	boolean canProceed = nextRow();
	    	if(canProceed)
	    		readRow();
	    	return canProceed;
		} catch (DfException ex) {
			close();
    		throw new WrapperRuntimeException(ex);
		}
    }
    
    public void close() {
    	if(m_resSet != null)
    		m_resSet.close();
    }
    
    private boolean nextRow() {
    	++m_iPos;
    	return m_resSet.next();
    }
    
    private void readRow() throws DfException {
		m_rowMap.put("w.object_name", m_resSet.getObject(findColumnIndex("w.object_name")));
		m_rowMap.put("w.objectName", m_resSet.getObject(findColumnIndex("w.objectName")));
		Object workflowId = m_resSet.getObject(findColumnIndex("w.r_object_id"));
		m_rowMap.put("w.r_object_id", workflowId);
		m_rowMap.put("w.r_runtime_state", m_resSet.getObject(findColumnIndex("w.r_runtime_state")));
		m_rowMap.put("w.runtimeState", m_resSet.getObject(findColumnIndex("w.runtimeState")));
		m_rowMap.put("w.supervisor_name", m_resSet.getObject(findColumnIndex("w.supervisor_name")));
		m_rowMap.put("w.r_start_date", m_resSet.getObject(findColumnIndex("w.r_start_date")));
		// The date is stored as a formatted string so later dates can be concatenated onto it; a
		// null date becomes an empty string.
		m_rowMap.put("t.date_sent",  getShortDateStr((Date)m_resSet.getObject(findColumnIndex("t.date_sent"))));
		m_rowMap.put("t.name", m_resSet.getObject(findColumnIndex("t.name")));
		m_rowMap.put("t.task_name", m_resSet.getObject(findColumnIndex("t.task_name")));

        // This chunk adds multiple activities to the mapped object (same workflow can have multiple unfinished tasks).
        // The name is singular here, but is actually anticipating the general case.
    	while(hasNext() && workflowId.equals(peekNext("w.r_object_id"))) {
			// Only rows that are adjacent in the inner set merge. For example, three consecutive
			// rows for one workflow with "\n" as delimiter give one row whose t.name is "a\nb\nc".
			appendRowValues();
    	}
    }
    
    private void appendRowValues() throws DfException {
    	if(nextRow()) {
    		appendColumnValue("t.date_sent");
    		appendColumnValue("t.name");
    		appendColumnValue("t.task_name");
    	}
    }
    
    private void appendColumnValue(String columnName) {
		// The cast holds because readRow stored t.date_sent as a string and the inner set supplies
		// names as strings.
		String currentValue = (String)m_rowMap.get(columnName);
		Object newValue = m_resSet.getObject(findColumnIndex(columnName));
		if(newValue instanceof Date)
			currentValue += m_delim + getShortDateStr((Date)newValue);
		else
			currentValue += m_delim + (String)newValue;
		m_rowMap.put(columnName, currentValue);
    }
    
    private String getShortDateStr(Date date) {
    	if(date != null)
    		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, m_locale).format(date);
    	else
    		return "";
    }
    
    // Utility method to return value of next nested object without changing the cursor
    // position on the main result set. This will scroll to the next position of the
    // nested object. We'll return the cursor of the nested object to its original position.
    // This is only designed for use within nested objects (tasks).
    private Object peekNext(String columnName) {
    	// hasNext is checked before this call, so this step stays within the results;
    	// setCursor(m_iPos) then moves the adapter back to the current row.
    	m_resSet.next();
    	Object returnObj = m_resSet.getObject(findColumnIndex(columnName));
    	m_resSet.setCursor(m_iPos);
    	return returnObj;
    }
    
    private boolean hasNext() {
    	// With 5 results at positions 0 to 4, this is true only while m_iPos is below 4.
    	return (m_iPos < m_resSet.getResultsCount()-1);
    }
    
	private void buildColumnIndex(ResultSetMetaData metaData) {
		try {
	        int currentColumn = -1;
	        int columnCount = metaData.getColumnCount();
	    	
	        // This capacity will hopefully avoid a need for a rehash.
	    	m_columnIndex = new HashMap((int)((columnCount + 1) / 0.75f));
	    	
	    	for(int columnIndex=1; columnIndex<=columnCount; ++columnIndex) {
	    		String columnName = metaData.getColumnName(columnIndex);
	    		// Indexes are 1-based, as ResultSetMetaData numbers them.
	    		m_columnIndex.put(columnName, new Integer(columnIndex));
	    	}
		} catch (SQLException ex) {
			throw new WrapperRuntimeException(ex);
		}
	}
	
	private int findColumnIndex(String columnName) {
        int currentColumn = -1;
        // An unknown column name yields -1.
        Integer currentColumnMinusOne = (Integer)m_columnIndex.get(columnName);
        if(currentColumnMinusOne != null)
        	currentColumn = currentColumnMinusOne.intValue();
        return currentColumn;
	}
}
