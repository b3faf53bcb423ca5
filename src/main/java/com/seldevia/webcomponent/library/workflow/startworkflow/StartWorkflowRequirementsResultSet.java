/*
 * Presents the requirements that a workflow start still has to meet as a one-column, forward-only
 * JDBC result set of localized message strings. The constructor reads a StartWorkflowState once,
 * resolves up to three messages through an NLS resource class in the locale captured at that
 * moment, and queues them. Each next() call moves the head of that queue into a one-entry row map,
 * and getObject(int) reads the row from that map. Metadata comes from an inner class that reads
 * the same column-name array. Nearly every other ResultSet member throws an unchecked error, and
 * no method declares SQLException.
 */
package com.seldevia.webcomponent.library.workflow.startworkflow;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only next(), getObject(int), getMetaData(), close() and the wrapper checks do useful work.
 * Callers must walk rows with next() and read column 1 through getObject(int), because the typed
 * getters and label lookups all throw.
 */
public class StartWorkflowRequirementsResultSet implements ResultSet
{
    /**
     * Holds the current row, keyed by column name. Each next() overwrites the single "requirement"
     * entry, and nothing ever clears it, so it keeps the last row after the queue runs out.
     */
    private HashMap m_rowMap;
    /**
     * Points at the shared static array, not a copy. getObject(int) and the metadata class both
     * index into it, so its names must match the key that readRow() writes.
     */
    protected String[] m_columnNames;
    /**
     * Rows still to be returned, in order. The constructor fills it once and next() drains it from
     * the front; it is never refilled.
     */
    private LinkedList m_reqList = new LinkedList();
    /**
     * Locale captured in the constructor and used for every message lookup, so the rows do not
     * follow any later locale change.
     */
    private Locale m_locale;
    /**
     * May arrive as null. In that case getNlsResourceClass() builds a default bundle the first
     * time a message is needed.
     */
    private NlsResourceClass m_nlsclass;
    /**
     * The one column this result set exposes; its text is also the row-map key used by readRow().
     */
    private static final String s_columnNames[] = {
            "requirement"
        };

    /**
     * Steps run in a fixed order: reject a null state, set the columns and resource class, size
     * the row map, capture the locale, then build the messages. buildRequirements() relies on both
     * m_locale and m_nlsclass already being set.
     */
    public StartWorkflowRequirementsResultSet(StartWorkflowState state, NlsResourceClass nlsclass)
    {
        // Rejects a null state before any field is set, so buildRequirements() and
        // hasMandatoryAttachments() never receive null.
        if(state == null)
            throw new WrapperRuntimeException(new NullPointerException());
        m_columnNames = s_columnNames;
        m_nlsclass = nlsclass;
        // Sizes the map for the column count plus one, divided by the default load factor. With
        // one column this gives (1 + 1) / 0.75 = 2.67, cast down to 2, which is enough room for
        // the single key.
        m_rowMap = new HashMap((int)((float)(m_columnNames.length + 1) / 0.75F));
        // Must run before buildRequirements() on the next line, because the messages are resolved
        // immediately in this locale.
        m_locale = LocaleService.getLocale();
        buildRequirements(state);
    }

    /**
     * Returns whether a row was loaded, and consumes that row. With two queued messages, the first
     * call returns true with message one, the second returns true with message two, and the third
     * returns false while getObject(1) still yields message two.
     */
    public boolean next()
    {
        // An empty queue, meaning no requirement applied, makes the very first call return false
        // without touching the row map.
        boolean result = m_reqList.size() > 0;
        if(result)
            readRow();
        return result;
    }

    /**
     * Releases nothing and changes no state. next() and getObject(int) keep working after it, and
     * NotImplementedError also calls it.
     */
    public void close()
    {
    }

    /**
     * The column index is 1-based. Index 1 maps to "requirement", while 0 or 2 throws
     * ArrayIndexOutOfBoundsException from the array access. Before the first next() the map is
     * empty, so the result is null.
     */
    public Object getObject(int columnIndex)
    {
        // Looks the value up by name rather than by position, which is why the readRow() key and
        // the array entry must agree.
        String colName = m_columnNames[columnIndex - 1];
        return m_rowMap.get(colName);
    }

    /**
     * Returns a fresh inner-class instance on each call. It reads m_columnNames from this result
     * set, so it always reflects the current array.
     */
    public java.sql.ResultSetMetaData getMetaData()
    {
        return new StrArrayRSMetaData();
    }

    /**
     * Takes from the front of the queue, so rows come out in the order buildRequirements() added
     * them. It must only be called when the queue is non-empty; next() checks this, and
     * removeFirst on an empty LinkedList throws NoSuchElementException.
     */
    private void readRow()
    {
        Object value = m_reqList.removeFirst();
        // The literal key equals s_columnNames[0]. If it diverged, getObject(1) would look up a
        // missing key and return null.
        m_rowMap.put("requirement", value);
    }

    /**
     * Adds at most three rows in a fixed order: the attachment message first, then performers,
     * then aliases. If a state needs only performers and aliases, the rows are the performers
     * message followed by the aliases message.
     */
    private void buildRequirements(StartWorkflowState state)
    {
        // Goes through the getter rather than the field so that a null resource class passed to
        // the constructor is replaced before the first lookup.
        NlsResourceClass nlsclass = getNlsResourceClass();
        if(hasMandatoryAttachments(state))
            m_reqList.add(nlsclass.getString("MSG_REQ_ADD_ATTACHMENT", m_locale));
        if(state.isSetPerformerRequired())
            m_reqList.add(nlsclass.getString("MSG_REQ_SELECT_PERFORMERS", m_locale));
        if(state.isResolveDefaultAliasRequired())
            m_reqList.add(nlsclass.getString("MSG_REQ_RESOLVE_ALIASES", m_locale));
    }

    /**
     * Creates the default bundle at most once and then reuses it. An instance passed to the
     * constructor is never replaced.
     */
    private NlsResourceClass getNlsResourceClass()
    {
        if(m_nlsclass == null)
            m_nlsclass = new NlsResourceBundle(com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowRequirementsResultSet.class.getName() + "NlsProp");
        return m_nlsclass;
    }

    /**
     * True if at least one attachment is not optional. An empty attachment list gives false, so no
     * attachment row is added.
     */
    private boolean hasMandatoryAttachments(StartWorkflowState state)
    {
        List attachments = state.getAttachments();
        int size = attachments.size();
        // Returns at the first non-optional entry without checking the rest. Each element is cast
        // to StartWorkflowState.AttachmentState, so an element of any other type raises
        // ClassCastException.
        for(int ix = 0; ix < size; ix++)
            if(!((StartWorkflowState.AttachmentState)attachments.get(ix)).isOptional())
                return true;

        return false;
    }

    /**
     * Cursor moves other than next() are not supported. Every positioning method from here on
     * throws a NotImplementedError wrapped in WrapperRuntimeException.
     */
    public boolean absolute(int row)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void afterLast()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void beforeFirst()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void cancelRowUpdates()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Even clearing warnings throws, so generic cleanup code that calls it on every result set
     * will fail on this one.
     */
    public void clearWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void deleteRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Throws, so no label can be turned into an index; callers must pass 1 directly.
     */
    public int findColumn(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean first()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * The typed getters that follow all throw, including getString below, even though every value
     * is a String. Only getObject(int) returns data.
     */
    public Array getArray(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Array getArray(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getAsciiStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getAsciiStream(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public BigDecimal getBigDecimal(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public BigDecimal getBigDecimal(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getBinaryStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getBinaryStream(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Blob getBlob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Blob getBlob(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean getBoolean(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean getBoolean(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public byte getByte(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public byte getByte(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public byte[] getBytes(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public byte[] getBytes(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Reader getCharacterStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Reader getCharacterStream(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Clob getClob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Clob getClob(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Queries about the result set's own configuration throw as well, including concurrency,
     * cursor name, fetch settings and type.
     */
    public int getConcurrency()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public String getCursorName()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Date getDate(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Date getDate(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Date getDate(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Date getDate(String columnLabel, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public double getDouble(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public double getDouble(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getFetchDirection()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getFetchSize()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public float getFloat(int ix)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public float getFloat(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getInt(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getInt(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public long getLong(int ix)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public long getLong(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Throws even though the plain getObject(int) works; the type-map variant never falls back to
     * it.
     */
    public Object getObject(int columnIndex, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Throws because the label-based path goes through no column lookup. Only the index-based
     * getObject(int) is served.
     */
    public Object getObject(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Object getObject(String columnLabel, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Ref getRef(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Ref getRef(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Throws; no row counter is kept, since rows are removed from the queue as they are read.
     */
    public int getRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public short getShort(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public short getShort(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Statement getStatement()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Throws despite the values being strings. Callers needing text must call getObject(1) and
     * cast or convert the result.
     */
    public String getString(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public String getString(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Time getTime(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Time getTime(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Time getTime(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Time getTime(String columnLabel, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Timestamp getTimestamp(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Timestamp getTimestamp(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getType()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getUnicodeStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getUnicodeStream(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * From here through updateArray, the error is thrown bare instead of inside
     * WrapperRuntimeException. Code that catches only the wrapper type will not catch these.
     */
    public URL getURL(int columnIndex)
    {
        throw new NotImplementedError();
    }

    public URL getURL(String columnLabel)
    {
        throw new NotImplementedError();
    }

    /**
     * The update methods here throw the bare error as well. That error extends
     * AbstractMethodError, so a catch of Exception does not stop it.
     */
    public void updateRef(int columnIndex, Ref x)
    {
        throw new NotImplementedError();
    }

    public void updateRef(String columnLabel, Ref x)
    {
        throw new NotImplementedError();
    }

    public void updateBlob(int columnIndex, Blob x)
    {
        throw new NotImplementedError();
    }

    public void updateBlob(String columnLabel, Blob x)
    {
        throw new NotImplementedError();
    }

    public void updateClob(int columnIndex, Clob x)
    {
        throw new NotImplementedError();
    }

    public void updateClob(String columnLabel, Clob x)
    {
        throw new NotImplementedError();
    }

    public void updateArray(int columnIndex, Array x)
    {
        throw new NotImplementedError();
    }

    public void updateArray(String columnLabel, Array x)
    {
        throw new NotImplementedError();
    }

    /**
     * Throws rather than returning null, so code that checks for warnings after reading must skip
     * this result set.
     */
    public SQLWarning getWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * The result set is read-only. Insert, update, delete and refresh methods all throw, and the
     * queue can only be changed through next().
     */
    public void insertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Position checks throw too. The only way to detect the end is a false return from next().
     */
    public boolean isAfterLast()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isBeforeFirst()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isFirst()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isLast()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean last()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void moveToCurrentRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void moveToInsertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean previous()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void refreshRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean relative(int rows)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean rowDeleted()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean rowInserted()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean rowUpdated()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Fetch tuning has no effect to offer and throws. Rows are already built in memory by the
     * constructor.
     */
    public void setFetchDirection(int direction)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void setFetchSize(int rows)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Each JDBC 2 update method from here to updateTimestamp throws the wrapped error, whether
     * given an index or a label.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateAsciiStream(String columnName, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBigDecimal(String columnName, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBinaryStream(String columnName, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBoolean(int columnIndex, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBoolean(String columnName, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateByte(int columnIndex, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateByte(String columnName, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBytes(int columnIndex, byte[] x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBytes(String columnName, byte[] x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateCharacterStream(String columnName, Reader reader, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateDate(int columnIndex, Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateDate(String columnName, Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateDouble(int columnIndex, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateDouble(String columnName, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateFloat(int columnIndex, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateFloat(String columnName, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateInt(int columnIndex, int x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateInt(String columnName, int x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateLong(int columnIndex, long x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateLong(String columnName, long x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Throws like the other updates. A row value can only be set by readRow() inside next().
     */
    public void updateNull(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateNull(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Both index and label forms of updateObject throw, including the variants that take a scale
     * or length.
     */
    public void updateObject(int columnIndex, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateObject(String columnName, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateObject(String columnName, Object x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateShort(int columnIndex, short x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateShort(String columnName, short x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateString(int columnIndex, String x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateString(String columnLabel, String x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTime(int columnIndex, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTime(String columnLabel, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTimestamp(int columnIndex, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTimestamp(String columnLabel, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Throws, so callers must test the getObject(1) result for null directly instead of asking
     * wasNull().
     */
    public boolean wasNull()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Extends AbstractMethodError, so it is an Error rather than an Exception and needs no throws
     * clause. It is an inner class, so it can only be created where an enclosing instance exists.
     */
    private class NotImplementedError extends java.lang.AbstractMethodError
    {

        public NotImplementedError()
        {
            super("Method not implemented");
            // Calls the enclosing result set's close(), whose body is empty, so building the error
            // has no other effect.
            close();
        }
    }

    /**
     * A non-static inner class, so it reads the outer instance's m_columnNames and reports the
     * same single column.
     */
    private class StrArrayRSMetaData
        implements java.sql.ResultSetMetaData
    {

        /**
         * Returns 1 with the static column array.
         */
        public int getColumnCount()
        {
            return m_columnNames.length;
        }

        /**
         * Accepts 1-based indexes and returns null outside 1..length, where getObject(int) would
         * throw instead.
         */
        public String getColumnName(int index)
        {
            String colName = null;
            if(index > 0 && index <= m_columnNames.length)
                colName = m_columnNames[index - 1];
            return colName;
        }

        /**
         * Ignores the index, so any index, even an out-of-range one, reports the same type.
         */
        public int getColumnType(int index)
        {
            // the JDBC type code for every column
            byte colType = java.sql.Types.CHAR;
            return colType;
        }

        /**
         * The remaining metadata queries throw the wrapped error. Only the column count, name and
         * type are answered.
         */
        public String getCatalogName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public String getColumnClassName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public int getColumnDisplaySize(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        /**
         * Throws even though getColumnName() can answer. Tools that ask for labels first must use
         * names instead.
         */
        public String getColumnLabel(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public String getColumnTypeName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public int getPrecision(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public int getScale(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public String getSchemaName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public String getTableName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public boolean isAutoIncrement(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public boolean isCaseSensitive(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public boolean isCurrency(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public boolean isDefinitelyWritable(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public int isNullable(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public boolean isReadOnly(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public boolean isSearchable(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public boolean isSigned(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public boolean isWritable(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        /**
         * Takes no arguments and needs none; every answered query reads the outer instance
         * directly.
         */
        public StrArrayRSMetaData()
        {
        }

      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Returns this instance cast when it implements the requested type, for example
        // ResultSetMetaData. Any other type throws UnsupportedOperationException rather than
        // SQLException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // Agrees with unwrap(): true exactly when unwrap() would return instead of throwing.
        return iface.isInstance(this);
      }
    }


  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // Throws UnsupportedOperationException, a different type from the errors used above, so catch
    // blocks must cover both to handle every stub.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The stream-based update methods that follow, with or without a length, all throw the same
   * unsupported exception.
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

  /**
   * The Blob and Clob updates taking streams or readers also throw, as do the earlier ones taking
   * Blob or Clob objects.
   */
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
   * Row identifiers cannot be read or updated; the rows exist only as queued strings.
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
   * Throws rather than reporting a holdability value.
   */
  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Throws, so a closed state cannot be queried. Since close() changes nothing, the result set
   * stays usable anyway.
   */
  public boolean isClosed()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * National-character updates, including the NClob and character-stream variants below, all throw
   * the unsupported exception.
   */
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
   * NClob, SQLXML and national-string reads all throw, even where the value is plain text.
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

  /**
   * Throws like getString(); getObject(1) remains the only reader.
   */
  public String getNString(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Character-stream reads in the national form throw as well.
   */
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
   * Returns this result set when it implements the requested type, such as ResultSet. Any other
   * type throws UnsupportedOperationException.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // True only for types this class implements, matching the cases where unwrap() succeeds.
    return iface.isInstance(this);
  }
}
