/*
 * Presents the task list of a workflow task as a forward-only JDBC ResultSet with two string
 * columns: a task number and its owner. The constructor loads the workflow object through the
 * session. It then picks either the task's next-tasks list or its previous-tasks list. next()
 * advances an index over that list, and readRow() resolves each task number against the router's
 * repeating attributes, storing the row in a map keyed by column name. getObject(int) and the
 * lazily built metadata both use the column-name array to turn 1-based positions into names. Apart
 * from next(), close(), getObject(int), getMetaData() and the two wrapper checks, every ResultSet
 * method throws.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.IDfRouter;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.web.common.WrapperRuntimeException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the current row is held, in the row map, so the set is read once from front to back and
 * cannot be revisited.
 */
public class NextRouterTasksResultSet
        implements ResultSet {
    /**
     * Selector values for the constructor's type argument: 0 reads the task's next-tasks list and
     * 1 its previous-tasks list; any other int makes the constructor throw.
     */
    public static final int FORWARD_TASKS = 0;
    public static final int REJECT_TASKS  = 1;

    /**
     * Holds only the current row, keyed by column name. It stays empty until the first successful
     * next(), and each readRow() overwrites both keys.
     */
    private HashMap m_rowMap;
    /**
     * The constructor assigns the static array, so every instance shares the same array object;
     * getObject(int) and the metadata map 1-based positions through it.
     */
    protected String[] m_columnNames;
    /**
     * Created on the first getMetaData() call and reused afterwards.
     */
    private ResultSetMetaData m_metadata;
    private IDfRouter m_router;
    /**
     * The list being walked, chosen once in the constructor; its getCount() is read again on every
     * next() call.
     */
    private IDfList m_nextActivities;
    /**
     * Starts at -1, before the first row, so the first next() moves to position 0. It grows by one
     * on every next() call, including calls made after the end is reached.
     */
    private int m_listIndex = -1;

    /**
     * Column 1 is task_number and column 2 is task_owner; readRow() writes these same names as
     * keys into the row map.
     */
    private static final String[] s_columnNames = { "task_number", "task_owner" };


    /**
     * Requires type to be FORWARD_TASKS or REJECT_TASKS. A DfException from the session or task
     * calls reaches the caller unwrapped, unlike in next(), which converts it.
     */
    public NextRouterTasksResultSet( IDfSession session, IRouterTask task, int type )
            throws DfException {
        // The workflow object is fetched and cast before the type is checked. An unknown type
        // still costs this lookup, and an object that is not an IDfRouter fails with
        // ClassCastException before the type is examined.
        m_router = (IDfRouter) session.getObject( task.getWorkflowId() );

        if ( type == FORWARD_TASKS ) {
            m_nextActivities = task.getNextTasksList();
        } else if ( type == REJECT_TASKS ) {
            m_nextActivities = task.getPreviousTasksList();
        } else {
            // Unchecked, so the caller gets it without a throws clause for it.
            throw new WrapperRuntimeException( "Unknown task type: " + type );
        }

        m_columnNames = s_columnNames;
        // Starts empty, so getObject(int) returns null if it is called before the first next().
        m_rowMap = new HashMap();
    }


    /**
     * Advances the cursor and loads the new row. Example with a list of two task numbers: the
     * first call moves the index from -1 to 0 and reads entry 0. The second moves to 1 and reads
     * entry 1. The third moves to 2, finds 2 < 2 false and returns false without touching the row
     * map, which therefore still holds entry 1's values.
     */
    public boolean next() {
        try {
            // The increment comes before the bounds test, so once the end is reached each further
            // call still increments and returns false.
            m_listIndex++;

            boolean hasNext = m_listIndex < m_nextActivities.getCount();

            if ( hasNext ) {
                // The row is loaded only when the index is in range, because index getCount() lies
                // past the last list entry.
                readRow();
            }

            return hasNext;
        }

        catch ( DfException e ) {
            // close() is empty, so this call releases nothing. The DfException is then rethrown as
            // an unchecked WrapperRuntimeException because next() declares no checked exception.
            close();
            throw new WrapperRuntimeException( e );
        }
    }


    /**
     * There is nothing to release, since the set holds only object references. Called from next()
     * on failure and from every NotImplementedError constructor.
     */
    public void close() {
    }


    /**
     * Column positions are 1-based: 1 yields the task number and 2 the owner, as last stored by
     * readRow(). A position outside 1..2 throws ArrayIndexOutOfBoundsException from the array
     * access instead of returning a value.
     */
    public Object getObject( int columnIndex ) {
        String columnName = m_columnNames[columnIndex - 1];
        return m_rowMap.get( columnName );
    }


    /**
     * Creates at most one metadata object per result set. It is an inner instance, so it reads
     * this set's column names.
     */
    public ResultSetMetaData getMetaData() {
        if ( m_metadata == null ) {
            m_metadata = new StringArrayResultSetMetaData();
        }
        return m_metadata;
    }


    /**
     * Builds the current row from the list entry at m_listIndex. The list supplies only the task
     * number; the owner comes from locating that number among the router's task_number values and
     * reading task_owner at the same position. This treats the two attributes as parallel
     * repeating lists: if the number is found at position 2, the owner is the task_owner value at
     * position 2.
     */
    private void readRow()
            throws DfException {
        String taskNumber = m_nextActivities.getString( m_listIndex );
        // Must run before the owner lookup, which reads task_owner at the position returned here.
        int taskIndex = m_router.findString( "task_number", taskNumber );

        // Both keys are written on every call, so no value from an earlier row remains once a new
        // row is read.
        m_rowMap.put( "task_number", taskNumber );
        m_rowMap.put( "task_owner", m_router.getRepeatingString( "task_owner", taskIndex ) );
    }


    /**
     * This method and most of those below throw a WrapperRuntimeException around a new
     * NotImplementedError. Only forward movement with next() is supported, so absolute and
     * relative positioning are unavailable.
     */
    public boolean absolute( int row ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void afterLast() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void beforeFirst() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void cancelRowUpdates() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * Even clearing warnings throws, so code that calls it as routine cleanup must catch the
     * exception.
     */
    public void clearWarnings() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void deleteRow() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * Name-to-position lookup is not offered; callers use the fixed positions 1 and 2.
     */
    public int findColumn( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean first() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Array getArray( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Array getArray( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public InputStream getAsciiStream( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public InputStream getAsciiStream( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public BigDecimal getBigDecimal( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public BigDecimal getBigDecimal( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public BigDecimal getBigDecimal( int columnIndex, int scale ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public BigDecimal getBigDecimal( String columnName, int scale ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public InputStream getBinaryStream( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public InputStream getBinaryStream( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Blob getBlob( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Blob getBlob( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean getBoolean( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean getBoolean( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public byte getByte( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public byte getByte( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public byte[] getBytes( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public byte[] getBytes( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Reader getCharacterStream( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Reader getCharacterStream( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Clob getClob( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Clob getClob( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * Concurrency, cursor name and similar capability queries throw too, so a caller cannot probe
     * the set without catching the exception.
     */
    public int getConcurrency() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public String getCursorName() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Date getDate( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Date getDate( int columnIndex, Calendar cal ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Date getDate( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Date getDate( String columnName, Calendar cal ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public double getDouble( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public double getDouble( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public int getFetchDirection() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public int getFetchSize() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public float getFloat( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public float getFloat( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public int getInt( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public int getInt( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public long getLong( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public long getLong( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * Only the single-argument getObject(int) returns data. This overload with a type map throws,
     * and so do the name-based ones below.
     */
    public Object getObject( int columnIndex, Map typeMap ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * Throws even though the row map is keyed by column name; read through getObject(int) instead.
     */
    public Object getObject( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Object getObject( String columnName, Map typeMap ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Ref getRef( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Ref getRef( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * The position is kept in m_listIndex but is not exposed here.
     */
    public int getRow() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public short getShort( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public short getShort( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Statement getStatement() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * All typed getters throw, getString included, although both stored values come from string
     * reads. Read through getObject(int) and cast.
     */
    public String getString( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public String getString( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Time getTime( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Time getTime( int columnIndex, Calendar cal ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Time getTime( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Time getTime( String columnName, Calendar cal ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Timestamp getTimestamp( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Timestamp getTimestamp( int columnIndex, Calendar cal ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Timestamp getTimestamp( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public Timestamp getTimestamp( String columnName, Calendar cal ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * The result-set type is not reported either, though the set behaves as forward-only.
     */
    public int getType() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public InputStream getUnicodeStream( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public InputStream getUnicodeStream( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * This method and the next nine throw NotImplementedError directly instead of wrapping it, so
     * callers receive an Error rather than a WrapperRuntimeException.
     */
    public java.net.URL getURL( int columnIndex ) {
        throw new NotImplementedError();
    }


    public java.net.URL getURL( String columnName ) {
        throw new NotImplementedError();
    }


    public void updateRef( int columnIndex, Ref x ) {
        throw new NotImplementedError();
    }


    public void updateRef( String columnName, Ref x ) {
        throw new NotImplementedError();
    }


    public void updateBlob( int columnIndex, Blob x ) {
        throw new NotImplementedError();
    }


    public void updateBlob( String columnName, Blob x ) {
        throw new NotImplementedError();
    }


    public void updateClob( int columnIndex, Clob x ) {
        throw new NotImplementedError();
    }


    public void updateClob( String columnName, Clob x ) {
        throw new NotImplementedError();
    }


    public void updateArray( int columnIndex, Array x ) {
        throw new NotImplementedError();
    }


    public void updateArray( String columnName, Array x ) {
        throw new NotImplementedError();
    }


    /**
     * From here the wrapped form returns. No warnings are collected, so there is nothing to hand
     * back.
     */
    public SQLWarning getWarnings() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * Row inserts, updates, deletes and refreshes all throw; the set only reads.
     */
    public void insertRow() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * Position tests throw, so the only way to detect the end is next() returning false.
     */
    public boolean isAfterLast() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean isBeforeFirst() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean isFirst() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean isLast() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean last() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void moveToCurrentRow() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void moveToInsertRow() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean previous() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void refreshRow() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean relative( int rows ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean rowDeleted() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean rowInserted() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public boolean rowUpdated() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * Fetch hints are refused with an exception, not silently ignored.
     */
    public void setFetchDirection( int direction ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void setFetchSize( int rows ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * Every column update method throws, whether it takes a position or a name.
     */
    public void updateAsciiStream( int columnIndex, InputStream x, int length ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateAsciiStream( String columnName, InputStream x, int length ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateBigDecimal( int columnIndex, BigDecimal x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateBigDecimal( String columnName, BigDecimal x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateBinaryStream( int columnIndex, InputStream x, int length ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateBinaryStream( String columnName, InputStream x, int length ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateBoolean( int columnIndex, boolean x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateBoolean( String columnName, boolean x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateByte( int columnIndex, byte x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateByte( String columnName, byte x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateBytes( int columnIndex, byte[] x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateBytes( String columnName, byte[] x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateCharacterStream( int columnIndex, Reader x, int length ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateCharacterStream( String columnName, Reader reader, int length ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateDate( int columnIndex, Date x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateDate( String columnName, Date x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateDouble( int columnIndex, double x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateDouble( String columnName, double x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateFloat( int columnIndex, float x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateFloat( String columnName, float x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateInt( int columnIndex, int x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateInt( String columnName, int x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateLong( int columnIndex, long x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateLong( String columnName, long x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateNull( int columnIndex ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateNull( String columnName ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateObject( int columnIndex, Object x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateObject( int columnIndex, Object x, int scale ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateObject( String columnName, Object x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateObject( String columnName, Object x, int scale ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateRow() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateShort( int columnIndex, short x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateShort( String columnName, short x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateString( int columnIndex, String x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateString( String columnName, String x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateTime( int columnIndex, Time x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateTime( String columnName, Time x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateTimestamp( int columnIndex, Timestamp x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    public void updateTimestamp( String columnName, Timestamp x ) {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * No null tracking is kept; a null stored by readRow() comes back as null from getObject(int).
     */
    public boolean wasNull() {
        throw new WrapperRuntimeException( new NotImplementedError() );
    }


    /**
     * An Error subclass, so when it is thrown unwrapped it passes through catch blocks for
     * Exception. Being a non-static inner class, it needs an enclosing result set, and its
     * constructor calls that set's close(), which does nothing.
     */
    private class NotImplementedError
            extends AbstractMethodError {
        public NotImplementedError() {
            super( "Method not implemented" );
            close();
        }
    }

    /**
     * Non-static, so it reads the enclosing set's m_columnNames directly. It answers only the
     * column count and column names.
     */
    private class StringArrayResultSetMetaData
            implements ResultSetMetaData {
        public StringArrayResultSetMetaData() {
        }


        public int getColumnCount() {
            // Equals 2 while m_columnNames is the static two-name array.
            return m_columnNames.length;
        }


        public String getColumnName( int column ) {
            String name = null;

            // Out-of-range positions, including 0, yield null instead of throwing, unlike
            // getObject(int) on the enclosing set.
            if ( column > 0 && column <= m_columnNames.length ) {
                name = m_columnNames[column - 1];
            }

            return name;
        }


        /**
         * The error is created on the enclosing result set, whose empty close() runs during its
         * construction.
         */
        public String getCatalogName( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public String getColumnClassName( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public int getColumnDisplaySize( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        /**
         * Callers that ask for column labels instead of names get an exception; getColumnName is
         * the supported lookup.
         */
        public String getColumnLabel( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        /**
         * No SQL type is reported for any column.
         */
        public int getColumnType( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public String getColumnTypeName( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public int getPrecision( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public int getScale( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public String getSchemaName( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public String getTableName( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public boolean isAutoIncrement( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public boolean isCaseSensitive( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public boolean isCurrency( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public boolean isDefinitelyWritable( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public int isNullable( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public boolean isReadOnly( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public boolean isSearchable( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public boolean isSigned( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


        public boolean isWritable( int column ) {
            throw new WrapperRuntimeException( new NotImplementedError() );
        }


      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Returns this metadata object when it is an instance of the requested type, for example
        // ResultSetMetaData itself. Any other type throws UnsupportedOperationException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // Returns true in exactly the cases where unwrap returns instead of throwing.
        return iface.isInstance(this);
      }
    }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These later overloads throw UnsupportedOperationException, a third failure type beside the
    // wrapped and the direct NotImplementedError.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Stream-based updates with long lengths, or with no length, are refused like the older update
   * methods.
   */
  public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Row identifiers are not tracked, so neither reading nor updating one is possible.
   */
  public java.sql.RowId getRowId(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(int columnIndex, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(String columnLabel, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Holdability is not reported.
   */
  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Throws instead of answering, so it cannot be used to test state. In any case close() has no
   * effect, so the set never changes state on closing.
   */
  public boolean isClosed()
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(String columnLabel, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(int columnIndex, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The national-character and XML getters throw as well; values are read only through
   * getObject(int).
   */
  public java.sql.NClob getNClob(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(String columnLabel, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns this set when it is an instance of the requested type, such as ResultSet. Any other
   * type throws UnsupportedOperationException.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  /**
   * Returns true in exactly the cases where unwrap returns instead of throwing.
   */
  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}
