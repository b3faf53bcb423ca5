package com.seldevia.web.formext.control.xforms;

import com.seldevia.bpm.tasklist.ITaskList;
import com.seldevia.bpm.tasklist.ITaskListAttrDescriptor;
import com.seldevia.bpm.tasklist.ITaskListFactory;
import com.seldevia.bpm.tasklist.ITaskListObjectType;
import com.seldevia.datalist.common.IAttrDescriptor;
import com.seldevia.datalist.common.IDataRow;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * From a ITaskList, this object can be used to populate HTML
 * elements via ScrollDataTable, for instance.
 */
public class TaskListDataHandler extends DataHandler
{
    /**
     * Separator placed between repeating-attribute values in a field string, e.g. "a|,|b|,|c".
     */
    private static final String REPEATING_DELIMITER = "|,|";

    /** used to manage state of collection wrapper */
    private boolean m_bResultSetClosed = true;

    /**
     * Holds one type code per column, in the same 1-based order as m_columnNames; buildColumnMap
     * fills every entry with 2.
     */
    protected int[] m_columnTypes = null;

    /** cache the results of a query for paging */
    private ITaskList m_taskList = null;

    /** scrollable iterator to drive returning records */
    private Iterator<IDataRow> m_Iterator = null;

    /** numbered column names */
    private String[] m_columnNames = null;

    /**
     * A hashtable of IAttrDescriptor that are needed in populating
     * the rows when getDataField(String columnName) is called.
     */
    private Map<String, IAttrDescriptor> m_attrDescriptors = null;

    /** the current row */
    private IDataRow m_currentRow = null;

    /** stored this so that the getter can retrieve from memory */
    private int m_resultCount = 0;

    /**
     * This is the constructor for the TaskListDataHandler.
     * @param taskList
     */
    public TaskListDataHandler(ITaskList taskList)
    {
        setTaskList(taskList);
    }

    /**
     * Prepares a data cursor for reading from the task list.
     *
     * @exception com.seldevia.web.form.control.databound.DataBoundException
     */
    public void initBind() throws DataBoundException
    {
        try
        {
            // The column map is rebuilt only on the first bind after clearResults or when a
            // refresh is requested.
            if (m_bResultSetClosed || m_bRefresh)
            {
                try
                {
                    // These calls ensure that all the parameters required
                    // for manipulation of the TaskList are in place
                    if (m_taskList == null)
                    {
                        throw new DataBoundException("TaskListDataHandler::initBind() ScrollableResultSet is not set!"); //$NON-NLS-1$
                    } // END IF

                    // builds the rowset column lookup table
                    buildColumnMap();

                    // pre-clear the page pointer
                    if (!m_bRefresh)
                    {
                        // A refresh keeps the current page; a fresh bind starts again at page 0.
                        m_iCurrentPage = 0;
                    }
                } // END TRY
                catch (SQLException ex)
                {
                    clearResults();
                    throw new DataBoundException("TaskListDataHandler::initBind() Error manipulating ResultSet: " //$NON-NLS-1$
                            + ex.getMessage());
                } // END CATCH
                // this mode is in progress until clearResults()
                // gets called again
                this.m_bResultSetClosed = false;
            } // END IF

            // Get the first result set.
            if ((m_bSorted && !m_bRefresh) || (m_strSortColumnName == null))
            {
                getPageFromTaskList(this.m_iCurrentPage);
            } // END IF
            else
            {
                resetPaging();

                // this call fetches the next page/resultset
                sortTaskList(m_strSortColumnName, m_iSortDir, m_iSortMode);
                m_bSorted = true;
            } // END ELSE

            // check boundaries on page indicator
            if (m_iCurrentPage >= m_iPageCount)
            {
                m_iCurrentPage = m_iPageCount - 1;
            }

            // clear the row counter
            m_iRowCounter = 0;

            // Note, it is assumed the current selection is
            // on the first row of the first page.
            // The current selection needs to be set by the
            // fetch functions.
            nextRow();
        } // END TRY
        finally
        {
            // Always turn off refresh mode.
            m_bRefresh = false;
        } // END FINALLY
    } // END initBind()

    /**
     * This function retrieves a specific page from the task list
     *
     * @param   pageNo is the page number to retrieve
     */
    private void getPageFromTaskList(int pageNo)
    {
        try
        {
            // The task list numbers pages from 1 while this handler counts from 0, so page 0 here
            // is page 1 there.
            this.m_Iterator = m_taskList.getPage(pageNo + 1);
            // The task list may return a page other than the one asked for, so the current page is
            // read back from it.
            this.m_iCurrentPage = m_taskList.getCurrentPageNumber() - 1;
            this.m_resultCount = m_taskList.getNumberOfRowsInCache();
            this.m_iPageCount = m_taskList.getNumberOfPagesInCache();
        } // END TRY
        catch (DfException e)
        {
            throw new RuntimeException(e);
        } // END CATCH
    } //END getPageFromTaskList()

    /**
     * Called to set the scrollable resultset wrapper. This method will clear
     * any previous results.
     *
     * @param   taskList the task list to set
     */
    public void setTaskList(ITaskList taskList)
    {
        if (taskList == null)
        {
            throw new IllegalArgumentException(
                    "ITaskList cannot be null!"); //$NON-NLS-1$
        } // END IF

        // Passing the same task list again keeps cached results and the descriptor map; only a
        // different list clears them.
        if (!taskList.equals(this.m_taskList)) //  new column query
        {
            // delegate to clear the wrapper contents
            clearResults();

            if (Trace.DATABOUND)
            {
                Trace.println("TaskListDataHandler: New resultset specified..."); //$NON-NLS-1$
            } // END IF

            this.m_taskList = taskList;
            // The list takes the handler's current page size; setPageSize later re-applies it
            // after a reset.
            this.m_taskList.setPageSize(m_iPageSize);

            // create a map of names -> descriptors
            m_attrDescriptors = new Hashtable<String, IAttrDescriptor>();
            for (IAttrDescriptor attrDescriptor : (Collection<IAttrDescriptor>) (Collection) this.m_taskList.getViewSpec().getAvailableAttributes())
            {
                ITaskListAttrDescriptor tap = (ITaskListAttrDescriptor) attrDescriptor;
                ITaskListObjectType tat = (ITaskListObjectType) tap.getType();
                String name;

                // Column keys: repository types use "table.attr", complex SDTs "type^attr",
                // primitive SDTs "/name", and anything else the bare attribute name. getDataField
                // and sortTaskList look columns up by these keys.
                if (tap.getType().isDocbaseType())
                {
                    name = tap.getType().getTableName() + '.' + tap.getAttr();
                } // END IF

                // TO DO: SDT Code needs to be optimized:
                // Ideally, there would be code here to assemble a function call to handle fetching
                // the fully qualified object type value
                else if (tat.isSDTComplex())
                {
                    name = tat.getSDTName() + '^' + tap.getSDTName();
                }
                else if (tat.isSDTPrimitive())
                {
                    name = '/' + tap.getSDTName();
                }
                else
                {
                    name = tap.getAttr();
                } // END ELSE

                m_attrDescriptors.put(name, tap);
            } // END FOR
        } // END IF
    }

    /**
     * Called to clear any results and reset to default.
     */
    public void clearResults()
    {
        if (Trace.DATABOUND)
        {
            Trace.println("TaskListDataHandler: clearing; closing resultset, emptying cache..."); //$NON-NLS-1$
        }

        // MUST be called to set the state to begin bind
        m_bResultSetClosed = true;
    }

    /**
     * Sets the state to perform a query refresh.
     */
    public void refresh()
    {
        if (Trace.DATABOUND)
        {
            Trace.println("TaskListDataHandler: refresh requested."); //$NON-NLS-1$
        }

        super.refresh();
    }

    /**
     * Advance to the next row in the cursor
     *
     * @exception com.seldevia.web.form.control.databound.DataBoundException
     * @return   true if the result has another row
     */
    public boolean nextRow() throws DataBoundException
    {
        boolean hasNext = false;

        // check for page size
        if (!m_bIsPaged || (m_iRowCounter < m_iPageSize))
        {
            // Stops after m_iPageSize rows when paging is on, even if the iterator has more rows.
            hasNext = m_Iterator.hasNext();

            if (hasNext)
            {
                this.m_currentRow = m_Iterator.next();

                // increment row count
                m_iRowCounter++;
            } // END IF
        } // END IF

        return hasNext;
    } // END nextRow()

    public String getDataField(String columnName) throws DataBoundException
    {
        // Index start at 1
        Integer iColumnNum = (Integer) (m_hashColumns.get(columnName)); // O(1)

        if (iColumnNum == null)
        {
            throw new DataBoundException(
                    "TaskListDataHandler::getDataField() Unable to find column name: " //$NON-NLS-1$
                    + columnName);
        } // END IF

        return getDataField(iColumnNum.intValue());
    }

    /**
     * From the current select statement, get the data for this column.
     *
     * @param columnNum go get the data from
     *    note that this value is 1-based, like ResultSet, not 0-based like an array
     * @exception com.seldevia.web.form.control.databound.DataBoundException
     */
    public String getDataField(int columnNum) throws DataBoundException
    {
        String strValue = null;

        if ((columnNum >= 1) && (columnNum <= m_iColumnCount))
        {
            Object value;
            // Column numbers are 1-based, so column 1 is m_columnNames[0].
            String name = m_columnNames[columnNum - 1];

            // get the descriptor
            IAttrDescriptor attrDesc = (IAttrDescriptor) (m_attrDescriptors.get(name));
            String attrName = attrDesc.getAttr();

            // use the convenient ITaskListObjectType instead of IAttrTypeDescriptor
            ITaskListObjectType typeDesc = (ITaskListObjectType) attrDesc.getType();

            // for the SDT types, use getSDTName() instead
            if (typeDesc.isSDT())
            {
                // cast as task list descriptor for getSDTName()
                attrName = ((ITaskListAttrDescriptor) attrDesc).getSDTName();
            }

            // using the type and attribute name the current row can be used to return the data
            value = m_currentRow.getValue(typeDesc, attrName);

            // Object type handler
            if (value instanceof java.util.Date)
            {
                // Dates are rendered as epoch milliseconds, e.g. 1970-01-01T00:00:01Z becomes
                // "1000".
                value = Long.toString(((java.util.Date) value).getTime());
            } // END IF
            else if (value instanceof java.util.ArrayList)
            {
                value = getRepeatingValues((java.util.ArrayList) value);
            } // END ELSE IF
            else if (null == value)
            {
                // A null value becomes an empty string, so this method never returns null for a
                // valid column.
                value = ""; //$NON-NLS-1$
            } // END ELSE IF
            strValue = value.toString();
        } // END IF
        else
        {
            throw new DataBoundException(
                    "TaskListDataHandler::getDataField() Unable to find column index: " //$NON-NLS-1$
                    + columnNum);
        } // END ELSE

        return strValue;
    } // END getDataField()

    /**
     * Returns the type of the field for the column identified by
     * given name.  The field types are defined in java.sql.types.
     *
     * @param columnName
     * @return   field type
     */
    public int getColumnType(String columnName)
    {
        // 5 is returned for an unknown column name.
        int type = 5;

        // Index start at 1
        Integer iColumnNum = (Integer) (m_hashColumns.get(columnName)); // O(1)

        if (iColumnNum != null)
        {
            type = m_columnTypes[iColumnNum.intValue() - 1];
        } // END IF

        return type;
    }

    /**
     * Returns the type of the field for the column identified by
     * given index. The field types are defined in java.sql.types.
     *
     * @param   columnIndex is the one-based number of the column
     * @return   the field type
     *
     */
    public int getColumnType(int columnIndex)
    {
        int type = 5;

        if ((columnIndex >= 1) && (columnIndex <= m_iColumnCount))
        {
            type = m_columnTypes[columnIndex - 1];
        } // END IF

        return type;
    }

    /** move the page to the first one */
    public void firstPage()
    {
        setCurrentPage(0);
    }

    /** move the page to the last one */
    public void lastPage()
    {
        // Asks for a page number beyond any real page; getPageFromTaskList then takes the page the
        // task list actually returns.
        setCurrentPage(99999);
    }

    /** advance the page */
    public void nextPage()
    {
        setCurrentPage(this.m_iCurrentPage + 1);
    } // END nextPage()

    /** go back a page */
    public void previousPage()
    {
        setCurrentPage(this.m_iCurrentPage - 1);
    } // END previousPage()

    /**
     * Check for next page
     *
     * @return   true if either they have not finished reading the last page
     *                          or there are more pages, false otherwise
     */
    public boolean hasNextPage()
    {
        try
        {
            // While not all pages are cached, another page is assumed to exist. If the check
            // fails, the answer is no next page.
            return !this.m_taskList.isAllPagesCached() || (m_iCurrentPage < (m_iPageCount - 1));
        }
        catch (DfException e)
        {
            return false;
        }
    }

    /**
     * Check for previous page
     *
     * @return   true if on page 2 or later, false otherwise
     */
    public boolean hasPreviousPage()
    {
        boolean hasPrev = false;

        if (m_iCurrentPage > 0)
        {
            hasPrev = true;
        } // END IF
        return hasPrev;
    }

    /**
     * Set the page size; a page with the new size is fetched on the next bind.
     *
     * @param pageSize size of page requested
     */
    public void setPageSize(int pageSize)
    {
        // Ignores sizes of zero or less and repeats of the current size, so the list is not reset
        // needlessly.
        if ((pageSize > 0) && (pageSize != this.m_iPageSize))
        {
            // set the page size for the object
            this.m_iPageSize = pageSize;

            // reset the task list so that it can be requeried incase this method
            // was called after the fact
            m_taskList.reset();
            m_taskList.setPageSize(this.m_iPageSize);

            // flag the resultset closed so the next bind fetches a page with
            // the new page size
            m_bResultSetClosed = true;
        } // END IF
    } // END setPageSize()

    /**
     * Get count of records in the task list cache.
     *
     * @return   the record count
     */
    public int getResultsCount()
    {
        return m_resultCount;
    }

    /**
     * Set to a directed page. Fetches the resultset.
     *
     * @param page the page that needs to be retrieved
     */
    public void setCurrentPage(int page)
    {
        this.m_iCurrentPage = page;
        getPageFromTaskList(this.m_iCurrentPage);
    } // setCurrentPage

    /**
     * Query current page
     *
     * @return   the current page
     */
    public int getCurrentPage()
    {
        return m_iCurrentPage;
    }

    /**
     * Query number of pages
     *
     * @return   the page count
     */
    public int getPageCount()
    {
        return m_iPageCount;
    }

    /**
     * Query is the record count is known
     *
     * @return   true if the record count is known, false otherwise
     */
    public boolean isRecordCountKnown()
    {
        try
        {
            return this.m_taskList.isAllPagesCached();
        }
        catch (DfException e)
        {
            return false;
        }

    }

    /**
     * private method used to allow setting the page without
     * having to pull out of the current range
     */
    private void resetPaging()
    {
        // put the page back in range
        if (m_iCurrentPage > (m_iPageCount - 1))
        {
            m_iCurrentPage = (m_iPageCount - 1);
        } // END IF
    }

    /**
     * This builds column map for the resultset.
     */
    protected void buildColumnMap() throws DataBoundException, SQLException
    {
        // Columns are all available view attributes. Their order follows the Hashtable key
        // iteration, so column numbers are not guaranteed stable.
        m_iColumnCount = m_attrDescriptors.size();
        m_columnNames = new String[m_iColumnCount];
        // The names array is allocated before this check, so it is left empty when no columns
        // exist.
        if (m_iColumnCount < 1)
        {
            throw new DataBoundException(
                    "TaskListDataHandler: no column data returned from query!"); //$NON-NLS-1$
        } // END IF

        m_columnTypes = new int[m_iColumnCount];

        // numbered-name map
        m_hashColumns = new HashMap(17, (float) 1.0);
        int i = 1;
        for (String columnName : m_attrDescriptors.keySet())
        {
            m_hashColumns.put(columnName, new Integer(i));
            m_columnNames[i - 1] = columnName;
            m_columnTypes[i - 1] = 2;
            i++;
        } // END FOR
    }

    /**
     * Sorts the task list on the given column and re-fetches the current page.
     */
    public void sortTaskList(String a_strColumnName, int a_iSortDir, int a_iSortMode)
    {
        // get the descriptor so we can use it to sort
        ISortSpec sortSpec = getTaskListFactory().createSortSpec();
        // An unknown column name gives an empty sort spec, which is still applied after the reset.
        IAttrDescriptor attrDesc = (IAttrDescriptor) (this.m_attrDescriptors.get(a_strColumnName));

        if (attrDesc != null)
        {
            // Sort direction 0 is passed as true, and every other direction as false.
            sortSpec.addSortAttribute(attrDesc, ((a_iSortDir == 0) ? true : false), true);
        } // END IF

        // reset the task list so that it can be requeried incase this
        // method was called after the fact
        this.m_taskList.reset();

        // actually set the sort on the task list
        this.m_taskList.setSortSpec(sortSpec);

        // re-fetch the current page with the new sort
        getPageFromTaskList(m_iCurrentPage);
    }

    /**
     * Service to keep from re-grabbing the DfService from the Session Manager
     */
    private ITaskListFactory m_taskListFactory = null;

    private ITaskListFactory getTaskListFactory()
    {
        // Created once on first use and cached for the life of this handler.
        if (m_taskListFactory == null)
        {
            try
            {
                // get the session manager
                IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();

                // create a factory object
                m_taskListFactory = (ITaskListFactory) DfClient.getLocalClient().newService(
                        ITaskListFactory.class.getName(), sessionManager);
            }
            catch (DfException ex)
            {
                // wrap this up!
                throw new WrapperRuntimeException(ex);
            }
        }

        return m_taskListFactory;
    }

    /**
     * This method returns the repeating attributes joined with "|,|";
     * dates are written as milliseconds
     * @param value - the ArrayList to join
     * @return String - the joined string
     */
    private String getRepeatingValues(ArrayList value)
    {
        int i = 0;
        StringBuffer temp = new StringBuffer();

        // A null or empty list yields an empty string.
        if ((value != null) && (value.size() > 0))
        {
            for (i = 0; i < value.size(); i++)
            {
                // check for Date instead of String
                Object item = value.get(i);
                if (item instanceof java.util.Date)
                {
                    if (i > 0)
                        temp.append(REPEATING_DELIMITER).append(Long.toString(((java.util.Date) item).getTime()));
                    else
                        temp.append(Long.toString(((java.util.Date) item).getTime()));
                }
                else
                {
                    if (i > 0)
                    {
                        temp.append(REPEATING_DELIMITER).append(item);
                    } // END IF
                    else
                    {
                        temp.append(item);
                    } // END ELSE
                } // END ELSE
            } // END FOR
        }
        return temp.toString();
    }
}
