package com.seldevia.web.form.control.databound;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.form.control.databound.filter.DataFilterSpec;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Base class for pager data handlers.
 */
public abstract class DataHandler implements IDataboundParams
{
    // Database connection
    protected Connection m_conn = null;

    // Recordset and associated statement
    protected ResultSet m_resultSet = null;
    /**
     * Base class for handlers that supply rows and paging state to a data-bound control. The
     * connection, session, query and result-set setters do nothing here; a subclass overrides the
     * ones it supports.
     */
    protected Statement m_statement = null;

    protected ScrollableResultSet m_scrollableResultSet = null;

    // Query string
    protected String m_strQuery = null;

    public abstract void initBind () throws DataBoundException;

    /**
     * JDBC-style API to assign a connection object.
     *
     */
    public void setConnection (Connection conn)
    {

    }

    /**
     * Documentum API to assign a session object.
     *
     */
    public void setDfSession (IDfSession sess)
    {

    }

    /**
     * SQL query to execute if the underlying DataHandler supports SQL operations.
     *
     */
    public void setQuery (String strQuery)
    {

    }

    /**
     * Prebuilt ResultSet.
     *
     */
    public void setResultSet (ResultSet rs, Statement stmt)
    {

    }

    /**
     * Prebuilt ResultSet.
     *
     */
    public void setScrollableResultSet (ScrollableResultSet srs)
    {

    }

    /**
     * Clear the current results.
     *
     */
    public abstract void clearResults ();

    /**
     * Advance to the next record in the result set.
     *
     */
    public abstract boolean nextRow () throws DataBoundException;

    /**
     * Check if the specified field is within the scope of the resultset
     */
    public boolean hasDataField (String strField)
    {
        boolean blHasField = false;
        // Until buildColumnMap has filled the map, every field reports as absent.
        if (m_hashColumns != null) {
            blHasField = m_hashColumns.containsKey (strField);
        }

        return blHasField;
    }

    /**
     * Get property (column) value by name.
     *
     * @param  strPropertyName  Property (column) name or alias to retrieve.
     *
     * @return  String           Property value.
     */
    public abstract String getDataField (String strPropertyName) throws DataBoundException;

    /**
     * Get property (column) value by index.
     *
     * @param  iZeroBasedColumnIndex  Column index to retrieve.
     *
     * @return  String           Property value.
     */
    public abstract String getDataField (int iZeroBasedColumnIndex) throws DataBoundException;

    /**
     * Get property (column) internal type by name.
     *
     * @param  strPropertyName  Property (column) name or alias to retrieve type of.
     *
     * @return  int              Property type.
     */
    public abstract int getColumnType (String strPropertyName);

    /**
     * Get property (column) internal type by index.
     *
     * @param  iZeroBasedColumnIndex  Column index to retrieve type of.
     *
     * @return  int                   Column type.
     */
    public abstract int getColumnType (int iZeroBasedColumnIndex);

    /**
     * Turns on/off paging.
     *
     */
    public void setPaged (boolean bIsPaged)
    {
        m_bIsPaged = bIsPaged;
    }

    /**
     * Sets the page size.
     *
     */
    public abstract void setPageSize (int iPageSize);

    /**
     * Jump to a specific page.
     *
     */
    public abstract void setCurrentPage (int iToPage);

    /**
     * Get the current page number.
     *
     */
    public abstract int getCurrentPage ();

    /**
     * Get the total number of pages in the result set.
     *
     */
    public abstract int getPageCount ();

    /**
     * Advance to the first record set.
     *
     */
    public abstract void firstPage ();

    /**
     * Advance to the last record set.
     *
     */
    public abstract void lastPage ();

    /**
     * Advance to the next record set.
     *
     */
    public abstract void nextPage ();

    /**
     * Return to the previous record set.
     *
     */
    public abstract void previousPage ();

    /**
     * Check if a next record set exists.
     *
     */
    public abstract boolean hasNextPage ();

    /**
     * Check if a previous record set exists.
     *
     */
    public abstract boolean hasPreviousPage ();

    /**
     * Returns the total number of records in the recordset.
     *
     */
    public abstract int getResultsCount ();

    /**
     * Sets the cache size.
     *
     */
    public void setCacheSize (int iSize)
    {
        m_iCacheSize = iSize;
    }

    /**
     * Return whether the data field record count is known.
     * @return true if record count is known, false otherwise
     */
    public abstract boolean isRecordCountKnown ();

    /**
     * Apply sort action to result set.
     *
     */
    public void sort (String strSortColumnName, int iSortDir, int iSortMode)
    {
        // The column name must not be null, because equals is called on it. Only a change of
        // column, direction or mode clears m_bSorted. Repeating the same sort keeps the current
        // order.
        if (iSortDir != m_iSortDir || iSortMode != m_iSortMode ||
            !strSortColumnName.equals (m_strSortColumnName))
        {
            m_strSortColumnName = strSortColumnName;
            m_iSortDir = iSortDir;
            m_iSortMode = iSortMode;
            m_bSorted = false;
        }
    }

    /**
     * Get sort mode.
     *
     * @return  int  Sort mode.
     */
    public int getSortMode ()
    {
        return m_iSortMode;
    }

    /**
     * Reset the sort column name.
     */
    public void clearSort ()
    {
        // Direction, mode and the sorted flag are left as they are.
        m_strSortColumnName = null;
    }

    /**
     * Return the sort field name.
     *
     */
    public String getSortColumnName ()
    {
        return m_strSortColumnName;
    }

    /**
     * Return the sort direction.
     *
     */
    public int getSortDirection ()
    {
        return m_iSortDir;
    }

    /**
     * Mark the results for reloading.
     *
     */
    public void refresh ()
    {
        // This only sets the flag; nothing is reloaded here.
        m_bRefresh = true;
    }

    /**
     * Hook to adjust the data filter spec; returns it unchanged by default.
     *
     */
    protected DataFilterSpec processDataFilterSpec (DataFilterSpec spec)
    {
        // Subclasses may override this to change the spec. The base returns the same instance.
        return spec;
    }


    /**
     * Populate a hashtable of converted column names
     *
     */
    protected abstract void buildColumnMap () throws DataBoundException, SQLException;


    protected HashMap m_hashColumns = null;


    // Data-binder variables
    protected String  m_strSortColumnName = null;
    protected int     m_iSortDir = 0;
    /**
     * Starts as true, so no sort is pending until sort() changes something.
     */
    protected boolean m_bSorted = true;
    protected int     m_iSortMode = 0;

    protected boolean m_bIsPaged = false;
    /**
     * Defaults are 10 rows per page, a one-based current page of 1, and a single page.
     */
    protected int     m_iPageSize = 10;
    protected int     m_iCurrentPage = 1;
    protected int     m_iPageCount = 1;
    protected int     m_iColumnCount = 0;

    protected int     m_iRowCounter = 0;
    /**
     * Starts at -1, a value no real count can take.
     */
    protected int     m_iResultsCount = -1;
    /**
     * Has no initializer, so it is 0 until setCacheSize is called.
     */
    protected int     m_iCacheSize;

    protected boolean m_bRefresh = false;
}
