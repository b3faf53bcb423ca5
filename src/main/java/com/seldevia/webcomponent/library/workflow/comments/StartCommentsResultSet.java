/*
 * Presents the notes of one workflow attachment as a forward-only, read-only JDBC ResultSet with
 * four columns: text, author, date and persistence. Each call to next() moves an index over the
 * attachment's notes and calls readRow, which copies the current note's four values into a map
 * keyed by column name. getObject(int) turns a 1-based column index into a name through
 * m_columnNames and reads that map. The inner metadata class reads the same name array to report
 * the column count and names. Most other ResultSet and metadata members throw, so callers must use
 * next(), getObject(int) and the metadata's getColumnCount/getColumnName.
 */
package com.seldevia.webcomponent.library.workflow.comments;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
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
 * A ResultSet which delivers comments.
 */
public class StartCommentsResultSet implements ResultSet, Serializable
{
    /**
     * ---------------------------------------------
     * NOTE: If adding a comment field: you must add
     * its column name below and data extraction
     * in method readRow().
     * <p>
     * If you fail to do any of the above then
     * ResultSet.getObject(column index) will
     * not return your field.
     * ---------------------------------------------
     */
    protected String[] m_columnNames;

    /**
     * Created once in the constructor and returned unchanged by getMetaData(). The inner class
     * reads the enclosing instance's m_columnNames, so it always reports the same columns that
     * getObject(int) resolves.
     */
    private ResultSetMetaData m_metadata;
    /**
     * Holds the current row, keyed by column name. readRow overwrites all four keys on each
     * successful next(). Before the first next() the map is empty, so getObject returns null.
     * After next() returns false, readRow is not called again, so the map still holds the last row
     * read.
     */
    private HashMap m_rowMap;
    /**
     * Source of the notes, read by index in readRow. The constructor rejects null, so this is
     * never null once construction succeeds.
     */
    private StartWorkflowState.AttachmentState m_attachment;

    /**
     * Taken once from the attachment in the constructor. next() compares against this value and
     * does not query the attachment again, so the row count is fixed when the result set is built.
     */
    private int m_iNoteCount;
    /**
     * Zero-based index of the current note. -1 means the cursor is before the first row. Because
     * next() increments before it checks, the first call reads note 0.
     */
    private int m_iNoteIndex = -1;

    /**
     * The array position gives the JDBC column index minus one: 1 is text, 2 author, 3 date, 4
     * persistence. The same array instance is assigned to every object, so changing an element in
     * place would change the columns for all instances.
     */
    private static final String[] s_columnNames =
            {"text", "author", "date", "persistence"};

    /**
     * Binds the result set to one attachment, captures its note count and builds the metadata
     * view. No note is read here; rows are loaded only by next().
     */
    public StartCommentsResultSet(StartWorkflowState.AttachmentState attachState)
    {
        // A null attachment is reported as a WrapperRuntimeException wrapping a
        // NullPointerException, rather than as a bare NullPointerException from the getNoteCount
        // call below.
        if (attachState == null)
            throw new WrapperRuntimeException(new NullPointerException());

        m_attachment = attachState;
        // Assigns the shared static array rather than a copy. The protected field is what
        // getObject(int) and the metadata read, so both depend on this assignment happening before
        // any other use.
        m_columnNames = s_columnNames;

        // Sizes the map so the four columns never force a resize. (4 + 1) / 0.75 is 6.67, which
        // truncates to 6. HashMap rounds capacity up to a power of two, 8, giving a threshold of 6
        // at the default 0.75 load factor, which is above the four entries.
        m_rowMap = new HashMap(((int)((m_columnNames.length + 1) / 0.75F)));

        m_iNoteCount = attachState.getNoteCount();
        // Must follow the m_columnNames assignment, because the metadata reads that field whenever
        // it is queried.
        m_metadata = new StringArrayResultSetMetaData();
    }

    /**
     * Advances the cursor and loads the next note into the row map. With two notes, successive
     * calls see index 0 (true), index 1 (true) and index 2 (false). Later calls keep incrementing
     * the index and keep returning false without touching the map.
     */
    public boolean next()
    {
        m_iNoteIndex++;
        // The row exists only while the index is below the count captured at construction. With
        // zero notes, the first call already returns false.
        boolean hasNote = m_iNoteIndex < m_iNoteCount;
        if (hasNote)
        {
            try
            {
                // Runs only when a note exists at the new index. This guarantees readRow never
                // asks the attachment for an index outside 0 to count-1.
                readRow();
            }
            catch (DfException e)
            {
                // DfException is checked, and this next() declares no exceptions. A note that
                // fails to load therefore leaves as an unchecked WrapperRuntimeException, with the
                // index already advanced past it.
                throw new WrapperRuntimeException(e);
            }
        }
        return hasNote;
    }

    /**
     * Holds no resources, so closing releases nothing. The index and the row map stay as they
     * were, and next() and getObject still work after close.
     */
    public void close()
    {
        //noop
    }

    /**
     * Converts the 1-based JDBC index to a name and reads the current row. getObject(3) looks up
     * "date". Index 0 or 5 throws ArrayIndexOutOfBoundsException from the array access rather than
     * returning null. Before the first successful next(), every valid index returns null.
     */
    public Object getObject(int columnIndex)
    {
        String columnName = m_columnNames[columnIndex - 1];
        return m_rowMap.get(columnName);
    }

    /**
     * Returns the one instance created in the constructor, so every caller shares it.
     */
    public ResultSetMetaData getMetaData()
    {
        return m_metadata;
    }

    /**
     * Copies the four values of the note at m_iNoteIndex into the row map, replacing the previous
     * row. The literal keys must match the entries of s_columnNames exactly, or getObject(int)
     * will find nothing for that column.
     */
    private void readRow() throws DfException
    {
        // next() has already checked that the index is within the captured count before this call.
        StartWorkflowState.AttachmentNoteState note = m_attachment.getNote(m_iNoteIndex);
        m_rowMap.put("text", note.getNoteText());
        m_rowMap.put("author", note.getNoteWriter());
        m_rowMap.put("date", note.getNoteCreationDate());
        m_rowMap.put("persistence", note.isPersistent());
    }

    /**
     * AbstractMethodError is an Error, so this is unchecked and is not caught by handlers for
     * Exception. Most stubs wrap it in WrapperRuntimeException. getURL and the int/String
     * updateRef, updateBlob, updateClob and updateArray throw it directly.
     */
    private static class NotImplementedError extends AbstractMethodError
    {
        public NotImplementedError()
        {
            super("Method not implemented");
        }
    }

    /**
     * A non-static inner class, so it reads the enclosing instance's m_columnNames. Its serialized
     * form also carries a reference to that enclosing instance. Only getColumnCount, getColumnName
     * and the wrapper methods return values.
     */
    private class StringArrayResultSetMetaData implements ResultSetMetaData, Serializable
    {
        public StringArrayResultSetMetaData()
        {
            //noop
        }

        /**
         * Returns 4 with the shared column array.
         */
        public int getColumnCount()
        {
            return m_columnNames.length;
        }

        /**
         * This and the other descriptive metadata methods throw a wrapped NotImplementedError.
         * Type, size, label and nullability information is not available to callers.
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

        public String getColumnLabel(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        /**
         * Same 1-based mapping as getObject(int), but bounds-checked. getColumnName(2) returns
         * "author", and 0 or 5 returns null instead of throwing.
         */
        public String getColumnName(int index)
        {
            String name = null;
            if (index > 0 && index <= m_columnNames.length)
                name = m_columnNames[index -1];
            return name;
        }

        public int getColumnType(int column)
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
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Returns this object when it implements the requested type, for example
        // ResultSetMetaData.class or Serializable.class. Any other type throws
        // UnsupportedOperationException rather than SQLException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // True exactly when unwrap with the same argument would return this object instead of
        // throwing.
        return iface.isInstance(this);
      }
    }

    /**
     * Cursor positioning other than next() is not supported. This and the other positioning
     * methods throw, so the rows can be walked once, front to back.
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
     * Throws instead of doing nothing, so generic JDBC code that routinely clears warnings will
     * fail on this result set.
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
     * Lookup by name is not available. A caller that knows a column name must find its index
     * through getMetaData().getColumnName and then call getObject(int).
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
     * The typed getters, by index or by label, all throw. Only getObject(int) returns row data.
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

    /**
     * Throws even for the persistence column. Its value is read through getObject(4).
     */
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
     * Neither concurrency nor result set type can be queried. The cursor is forward-only and
     * read-only only as far as the working methods show.
     */
    public int getConcurrency()
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public String getCursorName()
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    /**
     * Throws even for the date column. The note's creation date is read through getObject(3) in
     * whatever type the note returned.
     */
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

    public float getFloat(int columnIndex)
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

    public long getLong(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public long getLong(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    /**
     * Only the plain int overload of getObject is implemented. The label and type-map variants
     * throw.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public Object getObject(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map)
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
     * The current position is kept in m_iNoteIndex but is not exposed. This throws rather than
     * reporting a row number.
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

    public Statement getStatement()
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    /**
     * Throws even for the text and author columns. Those values are read through getObject(1) and
     * getObject(2).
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
     * Throws NotImplementedError itself, not wrapped. A handler that catches only
     * WrapperRuntimeException or Exception will not catch it.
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
     * The update methods for Ref, Blob, Clob and Array, by index or label, also throw the bare
     * Error rather than the wrapped form.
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
     * Throws rather than returning null, so warnings cannot be polled.
     */
    public SQLWarning getWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void insertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    /**
     * None of the position tests work. The end of the rows is detected only by next() returning
     * false.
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
     * Fetch tuning is not supported. Rows come from the in-memory attachment one at a time through
     * next().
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
     * This and the other update, insert and delete methods throw a wrapped NotImplementedError.
     * Nothing written through this interface reaches the attachment's notes.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateBigDecimal(String columnLabel, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateBoolean(int columnIndex, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateBoolean(String columnLabel, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateByte(int columnIndex, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateByte(String columnLabel, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateBytes(int columnIndex, byte[] x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateBytes(String columnLabel, byte[] x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateCharacterStream(int columnIndex, Reader x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateCharacterStream(String columnLabel, Reader reader, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateDate(int columnIndex, Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateDate(String columnLabel, Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateDouble(int columnIndex, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateDouble(String columnLabel, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateFloat(int columnIndex, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateFloat(String columnLabel, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateInt(int columnIndex, int x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateInt(String columnLabel, int x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateLong(int columnIndex, long x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateLong(String columnLabel, long x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateNull(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateNull(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateObject(int columnIndex, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateObject(int columnIndex, Object x, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateObject(String columnLabel, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

    public void updateObject(String columnLabel, Object x, int scale)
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

    public void updateShort(String columnLabel, short x)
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
     * Throws, so null checks must be made on the object that getObject(int) returns.
     */
    public boolean wasNull()
    {
        throw new WrapperRuntimeException(new NotImplementedError());

    }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // Members from later java.sql.ResultSet versions throw UnsupportedOperationException, a
    // different exception type from the older stubs' wrapped NotImplementedError.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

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
   * Row identifiers are not available. Rows have no identity beyond their position in the
   * attachment's note list.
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

  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Throws even though close() does nothing and the result set remains usable after it.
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
   * Same rule as the metadata version: unwrap(ResultSet.class) or unwrap(Serializable.class)
   * returns this object, and any type this class does not implement throws
   * UnsupportedOperationException.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  /**
   * Agrees with unwrap: true only for types this object is an instance of.
   */
  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}
