/*
 * Exposes a single row of name-keyed values through the JDBC ResultSet interface, so code written
 * against ResultSet can read column values by 1-based index and list the column names. The
 * constructor fixes the column-name array and sizes the shared row map. getObject(int) turns an
 * index into a name and looks that name up in the map, and the inner metadata object reads the
 * same name array for counts and names. A bit-mask filter built from the SHOW_ constants, a
 * delimiter, a locale and a lazily created message bundle are kept for subclasses through
 * protected fields and helpers. Apart from the unwrap and isWrapperFor pairs, the remaining
 * interface methods throw: most throw a WrapperRuntimeException around a private Error, a few
 * throw that Error directly, and the later JDBC additions throw UnsupportedOperationException.
 */
package com.seldevia.webcomponent.library.workflow.status;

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
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A generic class which implements the java.sql.ResultSet interface over a map of column name to
 * column value for the current row. Only getObject(int) and getMetaData() are supported.
 */
public abstract class RuntimeStatusResultSet implements ResultSet
{
    /**
     * Stores the filter mask, the message source (which may be null, since getNlsResourceClass
     * supplies a default later), the delimiter and the current locale, then sizes the row map from
     * the column count. The names are cloned before the map is sized because the sizing reads
     * their length. Worked sizing with 3 names: (3 + 1) / 0.75f is about 5.33, which is cast to 5.
     * HashMap rounds that up to a table of 8 with a resize threshold of 6, so storing 3 values
     * causes no rehash.
     */
    public RuntimeStatusResultSet(String[] columnNames, NlsResourceClass nlsResourceClass, String delim, int filter)
    {
        m_filter = filter;
        m_nlsclass = nlsResourceClass;
        m_delim = delim;
        // The locale is read once here. A later change to the locale returned by LocaleService is
        // not seen by this instance unless a subclass reassigns the protected field.
        m_locale = LocaleService.getLocale();
        // The array clone is a shallow copy. A caller who edits its own array after construction
        // cannot rename or reorder the columns seen by getObject and the metadata.
        m_columnNames = columnNames == null ? null : (String[])columnNames.clone();
        // The metadata is a non-static inner instance bound to this result set. It reads
        // m_columnNames at call time rather than holding its own copy.
        m_metadata = new StringArrayResultSetMetaData();
        // override the capacity so that the map doesn't grow after we put the column names into the map
        m_rowMap = new HashMap((int)((m_columnNames.length + 1) / .75f));
     }

    ////////////////////////////////////////////////////////
    ////////////////// Our implementation //////////////////
    ////////////////////////////////////////////////////////

    public Object getObject(int columnIndex)
    {
        // just pass through to our key-value map for now
        String key = m_columnNames[columnIndex-1];
        // The index is 1-based, as in JDBC, so index 1 reads the name at m_columnNames[0]. Index
        // 0, or an index above the column count, throws ArrayIndexOutOfBoundsException; the
        // metadata's getColumnName returns null in that case instead. Example with names {"A","B"}
        // and map {A=x}: getObject(1) returns x, getObject(2) returns null because B has no entry,
        // and getObject(3) throws. A missing entry and a stored null look the same to the caller,
        // because wasNull is not available. This class never writes to m_rowMap, so the values
        // returned are whatever other code has stored under each name.
        return m_rowMap.get(key);
    }

    public ResultSetMetaData getMetaData()
    {
        // Each call returns the same metadata instance. That instance is a live view of the
        // column-name array rather than a snapshot.
        return m_metadata;

    }
    protected boolean isFilterValue(int val) 
    {  
        // This is true only when every bit of val is set in the mask. Example with filter 0x05
        // (creator plus send-to distribution): val 0x01 gives 5 & 1 = 1, so true. Val 0x02 gives
        // 0, so false. The combined val 0x03 gives 5 & 3 = 1, which is not 3, so false. A val of 0
        // always yields true.
        return ((m_filter & val) == val);       
    }
    protected int getFilter()
    {
        // Returns the raw mask so subclasses can test several SHOW_ flags at once instead of
        // calling isFilterValue once per flag.
        return m_filter;
    }
    protected NlsResourceClass getNlsResourceClass()
    {
        // When the constructor was given null, a bundle named by s_bundleName is created on the
        // first call and stored. Later calls then return that same object instead of building a
        // new one.
        if(m_nlsclass==null)
            m_nlsclass = new NlsResourceBundle(s_bundleName);

        return m_nlsclass;
    }
    ////////////////////////////////////////////////////////
    ////////////////// not implemented /////////////////////
    ////////////////////////////////////////////////////////

    public boolean absolute(int param)
    {
        // The older ResultSet members throw this pattern: a NotImplementedError, which is an
        // AbstractMethodError and therefore an Error, wrapped in WrapperRuntimeException. No
        // throws clause is declared, so the wrapper must be unchecked, and handlers that catch
        // only SQLException will not intercept it. Cursor positioning such as absolute, first,
        // last and previous all fail this way, so callers cannot move the row that the map holds.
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

    public void clearWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void deleteRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int findColumn(String colName)
    {
        // findColumn throws, so a column name has to be turned into an index by looping over
        // getMetaData().getColumnName(i) for i from 1 to getColumnCount().
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean first()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Array getArray(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Array getArray(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getAsciiStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getAsciiStream(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public BigDecimal getBigDecimal(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public BigDecimal getBigDecimal(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public BigDecimal getBigDecimal(String columnName, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getBinaryStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getBinaryStream(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Blob getBlob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Blob getBlob(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean getBoolean(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean getBoolean(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public byte getByte(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public byte getByte(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public byte[] getBytes(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public byte[] getBytes(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Reader getCharacterStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Reader getCharacterStream(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Clob getClob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Clob getClob(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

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

    public Date getDate(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Date getDate(String columnName, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public double getDouble(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public double getDouble(String columnName)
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

    public float getFloat(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getInt(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getInt(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public long getLong(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public long getLong(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * The type-map variant throws even though the plain getObject(int) works. Callers passing a
     * custom type map must switch to the single-argument form.
     */
    public Object getObject(int columnIndex, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Reading by name throws even though m_rowMap is keyed by column name. Name-based reads must
     * first find the index through the metadata and then call getObject(int).
     */
    public Object getObject(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Object getObject(String colName, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Ref getRef(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Ref getRef(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public short getShort(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public short getShort(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Statement getStatement()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * The typed getters, including getString, all throw. Callers needing text or numbers must call
     * getObject(int) and convert the returned object themselves.
     */
    public String getString(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public String getString(String columnName)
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

    public Time getTime(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Time getTime(String columnName, Calendar cal)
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

    public Timestamp getTimestamp(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Timestamp getTimestamp(String columnName, Calendar cal)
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

    public InputStream getUnicodeStream(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * This method, like the updateRef, updateBlob, updateClob and updateArray variants below,
     * throws the NotImplementedError itself without the wrapper. Because it is an Error, it passes
     * through handlers that catch Exception.
     */
    public URL getURL(int columnIndex)
    {
        throw new NotImplementedError();
    }

    public URL getURL(String value)
    {
        throw new NotImplementedError();
    }

    public void updateRef(int columnIndex, Ref value)
    {
        throw new NotImplementedError();
    }

    public void updateRef(String colName, Ref value)
    {
        throw new NotImplementedError();
    }

    public void updateBlob(int columnIndex, Blob value)
    {
        throw new NotImplementedError();
    }

    public void updateBlob(String colName, Blob value)
    {
        throw new NotImplementedError();
    }

    public void updateClob(int columnIndex, Clob value)
    {
        throw new NotImplementedError();
    }

    public void updateClob(String colName, Clob value)
    {
        throw new NotImplementedError();
    }

    public void updateArray(int columnIndex, Array value)
    {
        throw new NotImplementedError();
    }

    public void updateArray(String colName, Array value)
    {
        throw new NotImplementedError();
    }

    /**
     * getWarnings throws instead of returning null. Generic JDBC code that polls for warnings
     * after reading will receive the wrapped error.
     */
    public SQLWarning getWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void insertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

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
        // moveToCurrentRow and moveToInsertRow throw, as do all update and insert calls. The only
        // route for changing what getObject returns is m_rowMap itself.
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

    public void setFetchDirection(int direction)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void setFetchSize(int rows)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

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

    public void updateNull(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateNull(String columnName)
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

    public void updateObject(String columnName, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateObject(String columnName, Object x, int scale)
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

    public void updateString(String columnName, String x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTime(int columnIndex, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTime(String columnName, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTimestamp(int columnIndex, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTimestamp(String columnName, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * wasNull throws. A null from getObject(int) is the only signal that a column has no value,
     * whether its map entry is absent or stored as null.
     */
    public boolean wasNull()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }


    /**
     * A non-static inner class, so every call reads the enclosing instance's current
     * m_columnNames. Only getColumnCount and getColumnName answer, and the other metadata queries
     * throw the wrapped error.
     */
    private class StringArrayResultSetMetaData implements ResultSetMetaData
    {
        /**
         * Nothing needs initialising here because all state this object reports belongs to the
         * enclosing result set.
         */
        public StringArrayResultSetMetaData()
        {
        }

        public int getColumnCount()
        {
            // The count is the length of the name array. It includes names for which m_rowMap
            // currently holds no value.
            return m_columnNames.length;
        }

        public String getColumnName(int colIndex)
        {
            // Out-of-range indexes give null rather than an exception. With three names, index 0
            // or 4 returns null and index 2 returns the second name.
            String result = null;
            if (colIndex > 0 && colIndex <= m_columnNames.length)
                result = m_columnNames[colIndex-1];
            return result;
        }

        ////////////////////// not implemented ////////////////////////////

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
            // getColumnLabel throws. Tools that prefer labels over names must fall back to
            // getColumnName.
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        public int getColumnType(int column)
        {
            // No column type is reported. Code that chooses a getter from getColumnType cannot use
            // this metadata and must inspect the object returned by getObject(int).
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
        // Succeeds for any type this object implements, such as ResultSetMetaData or Object, and
        // returns this object cast to that type. Any other type raises
        // UnsupportedOperationException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // Gives true exactly in the cases where unwrap returns rather than throws, so checking
        // this first avoids the exception.
        return iface.isInstance(this);
      }
    }

    /**
     * Sets the order that maps an index to a name for both getObject(int) and the metadata. A
     * subclass that reassigns it changes both views at once.
     */
    protected String[] m_columnNames;
    /**
     * One instance is created per result set and handed out unchanged by getMetaData.
     */
    private ResultSetMetaData m_metadata;
    /**
     * The map is raw, so values may be of any type. Entries under names that are not in
     * m_columnNames can never be reached through getObject(int).
     */
    protected Map m_rowMap;  //column name to column object mapping
    /**
     * Null until getNlsResourceClass fills it, when the constructor received null. Read it through
     * that method rather than directly.
     */
    private NlsResourceClass 	m_nlsclass;
    /**
     * Holds the locale captured at construction for subclasses; this class itself does not read
     * it.
     */
    protected  Locale         	m_locale;
    /**
     * Kept as passed to the constructor for subclasses; this class never reads it.
     */
    protected String 		m_delim;
    /**
     * Private, so subclasses read it through getFilter or isFilterValue and cannot change it after
     * construction.
     */
    private int 		m_filter;

    /**
     * Resolves to the fully qualified class name with NlsProp appended. It is used only when no
     * message source was passed in.
     */
    private static final String s_bundleName = RuntimeStatusResultSet.class.getName() + "NlsProp";

    /**
     * The flags are distinct single bits so they can be combined with OR. For example,
     * SHOW_WORKFLOW_CREATOR | SHOW_REGULAR_WORKFLOWS is 0x09, for which
     * isFilterValue(SHOW_WORKFLOW_SUPERVISOR) is false.
     */
    public static final int SHOW_WORKFLOW_CREATOR    =  0x01;
    public static final int SHOW_WORKFLOW_SUPERVISOR =  0x02;

    /**
     * These continue the same sequence of bits, 0x04 and 0x08, so all four flags fit together in
     * the low four bits of the mask.
     */
    public static final int SHOW_SENDTO_DISTRIBUTION        =  0x04;
    public static final int SHOW_REGULAR_WORKFLOWS        =  0x08;
    ////////////////////////////////////////////////////////
    ////////////////////// inner classes ///////////////////
    ////////////////////////////////////////////////////////

    private static class NotImplementedError extends AbstractMethodError
    {
        /**
         * The fixed message is the only detail carried. Which method was called shows only in the
         * stack trace of the wrapped or thrown Error.
         */
        public NotImplementedError() {
            super("Method not implemented");
        }

    }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */


  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // Typed retrieval throws UnsupportedOperationException, so a caller wanting a particular class
    // must cast the result of getObject(int).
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
   * Row identifiers are not supported. Only the current values in m_rowMap describe the row.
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
   * getHoldability throws, so code that inspects cursor holdability before reading cannot use it
   * here.
   */
  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * isClosed throws instead of reporting a state. Callers that check it before each read will fail
   * even though getObject(int) would have worked.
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

  /**
   * The national-character getters throw like the other typed getters. Text must come from
   * getObject(int).
   */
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

  public <T> T unwrap(Class<T> iface)
  {
    // Behaves like the metadata's unwrap: this object is returned for any type it implements, such
    // as ResultSet, and other types raise UnsupportedOperationException.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // Matches unwrap: true exactly when this object is an instance of the requested type.
    return iface.isInstance(this);
  }
}
