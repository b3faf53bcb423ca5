package com.seldevia.webcomponent.library.async;

import com.seldevia.job.IJobProgressEvent;
import com.seldevia.job.StatusListener;
import com.seldevia.job.StatusState;
import com.seldevia.web.form.control.databound.IDataboundParams;
import com.seldevia.web.form.control.databound.ScrollableResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This is an in-memory result set over a snapshot of job statuses. The cursor starts before the
 * first row at -1.
 */
public class JobStatusResultSet extends ScrollableResultSet
{
    // Store the internal results
    private ArrayList m_messageList;
    
    // Store the index inside the results
    private int m_indexInResultSet = -1;

    // Typed columns
    private static final int TIME_COLUMN = 0;
    private static final int ID_COLUMN = 1;
    private static final int NAME_COLUMN = 2;
    private static final int STATUS_COLUMN = 3;
    private static final int MESSAGE_COLUMN = 4;
    
    /**
     * Construct a result set.
     * 
     * @param statuses  the optional list of status messages
     * 
     */    
    public JobStatusResultSet(StatusListener.JobCurrentStatus statuses[])
    {
        // The order of these names must match the column constants: time is 0 and message is 4.
        super(new String[] { "time", "id", "name", "status", "message" });
        m_messageList = new ArrayList();

        if (statuses != null)
        {
            int n = statuses.length;
            for (int i = 0; i < n; i++)
            {
                // The array is copied into a list so sort can reorder rows without changing the
                // caller's array. A null array gives an empty result set.
                m_messageList.add(statuses[i]);
            }
        }
    }

    public void close()
    {
	}

    public Object getObject(int columnIndex)
    {
        // next or setCursor must be called first. At index -1, get throws
        // IndexOutOfBoundsException.
        StatusListener.JobCurrentStatus jobStatus = (StatusListener.JobCurrentStatus)m_messageList.get(m_indexInResultSet);
        // Callers pass 1-based indexes, so 1 maps to the time column at index 0.
        return getElement(jobStatus, columnIndex - 1);
    }

    // Return an element
    private Object getElement(StatusListener.JobCurrentStatus jobStatus, int columnIndex)
    {
        String element = null;
        IJobProgressEvent event = jobStatus.getJobProgressEvent();
        // The event is dereferenced, so it must be non-null. A null state gives an empty status
        // string.
        StatusState state = event.getState();

		switch (columnIndex)
		{
        case TIME_COLUMN:
            element = jobStatus.getFormattedElapsedTime();
            break;

        case ID_COLUMN:
            element = jobStatus.getJobId();
            break;

        case NAME_COLUMN:
            element = jobStatus.getJobName();
            break;
                    
        case STATUS_COLUMN:
	        element = (state != null) ? state.asString(event.getLocale()) : "";
            break;
                
        case MESSAGE_COLUMN:
            element = event.getMessage();
            break;
        }

        // Missing values become "", so the grid and the comparator always receive a String.
        if (element == null)
        {
            element = "";
        }	
	    return element;
	}

    public int findColumn(String columnName)
    {
        // findColumn returns a 0-based index, which the comparator passes straight to getElement.
        int columnIndex = -1;

        // loop through the columns so we can calculate the position ourselves
        for (int i=0 ;i < m_columnNames.length ;i++)
        {
            // if we find the correct name
            if (columnName.equals(m_columnNames[i]))
            {
                columnIndex = i;
                break;
            }
        }
        
        if (columnIndex == -1)
        {
            // An unknown column name fails immediately, including when a sort is requested on it.
            throw new IllegalArgumentException("Column: " + columnName + " not found");
        }
        
        return columnIndex;
    }
    
    /**
     * Move the cursor one record.
     * 
     * @return true if there is a next record
     *
     */
    public boolean next()
    {
        // The cursor stops at the last row. An empty list returns false on the first call.
        if (m_indexInResultSet < (m_messageList.size() - 1))
        {
			m_indexInResultSet++;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Position the cursor at the indicated position in the resultset. Better
     * be a valid position, or this will break!
     * 
     * @param cursorPos  the cursor position to set
     * 
     */
    public void setCursor(int cursorPos)
    {
        // An index at or past the size is ignored, and the cursor is left where it was.
        if (cursorPos < m_messageList.size())
        {
            m_indexInResultSet = cursorPos;
        }
    }

    /**
     * Get the results count.
     * 
     * @return the results count
     * 
     */
    public int getResultsCount()
    {
		return m_messageList.size();
    }

    /**
     * Sort the results.
     * 
     * @param columnId  the column to sort on
     * @param direction  the sort direction
     * @param sortMode  the sort mode
     * 
     */
    public void sort(String columnId, int direction, int sortMode)
    {
        // The list is sorted in place, but the cursor index is not reset, so it then points at
        // whatever row moved into that slot.
        Collections.sort(m_messageList, new RowComparator(columnId, direction, sortMode));
    }
    
    private class RowComparator implements Comparator, IDataboundParams
    {
    	private int m_iColumn = -1;
        private int m_iSortDirection = 0;
        private int m_iSortMode = 1;
        
        RowComparator(String columnId, int direction, int sortMode)
        {
            m_iColumn = findColumn(columnId);
            m_iSortDirection = direction;
            m_iSortMode = sortMode;
        }
        
        public int compare(Object left, Object right)
        {
            Object leftKey = getElement((StatusListener.JobCurrentStatus)left, m_iColumn);
            Object rightKey = getElement((StatusListener.JobCurrentStatus)right, m_iColumn);
            int result = 0;
    
            // in case the object is null
            if (leftKey == null)
            {
                leftKey = "";
            }
            if (rightKey == null)
            {
                rightKey = "";
            }
            
            // sort modes 1 and 0 use the base result set comparison
            if ((m_iSortMode == 1) || (m_iSortMode == 0))
            {
                // Modes 0 and 1 delegate to the base class comparison, with the mode passed
                // through.
                result = JobStatusResultSet.this.compare(m_iSortMode, leftKey, rightKey);
            }
                // sort mode 2 compares the values as numbers
            else if ((m_iSortMode == 2) && (leftKey instanceof Number) && (rightKey instanceof Number))
            {
                double left_number = ((Number) leftKey).doubleValue();
                double right_number = ((Number) rightKey).doubleValue();
                // For example, 2.5 against 3 gives -1, and equal values give 0.
                result = (left_number < right_number ? -1 : (left_number > right_number ? 1 : 0));
            }
        
            // reverse the result if descending.
            if (m_iSortDirection == 1)
            {
                // Direction 1 flips the sign, so -1 becomes 1. Any other direction sorts
                // ascending.
                result = 0 - result;
            }
            
            return result;
        }
    }
}
