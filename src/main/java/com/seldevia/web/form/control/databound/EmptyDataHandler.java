/*
 * Stands in for a data set with no rows. Connection, query, result set and paging inputs are
 * ignored, every row and page query reports nothing, and field reads give an empty string.
 * initBind only installs an empty column map for the base class.
 */
package com.seldevia.web.form.control.databound;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Class that implements binding to an empty set of data.  A type of IDataboundParams
 * implementation.
 */
class EmptyDataHandler extends DataHandler implements IDataboundParams
{
    public void initBind() throws DataBoundException {
        // A fresh empty map, so the base class finds no columns.
        m_hashColumns = new HashMap();
    }

    public void setConnection(Connection connection) {
    }

    public void setQuery(String query) {
    }

    public void setResultSet(ResultSet result, Statement statement) {

    }

    public void setScrollableResultSet(ScrollableResultSet srs) {
    }

    public void clearResults() {

    }

    public boolean nextRow() throws DataBoundException {
        // There is never a row, so a read loop ends before its first pass.
        return false;
    }

    public String getDataField(int columnIndex) throws DataBoundException {
        // The index or name is ignored; every field reads as an empty string.
        return "";
    }

    public String getDataField(String columnName) throws DataBoundException {
        return "";
    }

    public void setPageSize(int pageSize) {
    }

    public void setCurrentPage(int page) {
    }

    public int getCurrentPage() {
        // With no rows, the current page and page count are both 0.
        return 0;
    }

    public int getPageCount() {
        return 0;
    }

    public void firstPage() {
    }

    public void lastPage() {
    }

    public void nextPage() {
    }

    public void previousPage() {
    }

    public boolean hasNextPage() {
        return false;
    }

    public boolean hasPreviousPage() {
        return false;
    }

    public int getResultsCount() {
        return 0;
    }

    public boolean isRecordCountKnown() {
        // The count is known and is zero, so callers need no further counting.
        return true;
    }

    public int getColumnType(int columnIndex) {
        // Every column reports type 0.
        return 0;
    }

    public int getColumnType(String columnName) {
        return 0;
    }

    protected void buildColumnMap() throws DataBoundException, SQLException {

    }
}
