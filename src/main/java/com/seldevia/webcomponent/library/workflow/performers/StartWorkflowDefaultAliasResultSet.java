/*
 * Exposes the default aliases held in a StartWorkflowState as a forward-only JDBC ResultSet with
 * four columns. Each next() call advances an index into the state's default aliases, and readRow
 * copies that alias's name, value, description and category into a map keyed by column name.
 * getObject(int) then reads that map by 1-based column position. A null alias value is replaced by
 * a localized message, using the locale captured at construction. An inner metadata class reports
 * the same column names. Apart from next, getObject(int), getMetaData and close, every ResultSet
 * method throws, so callers must stick to that sequential read pattern.
 */
package com.seldevia.webcomponent.library.workflow.performers;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as a cursor over the state's default aliases. It holds one current row at a time, so a
 * single instance supports a single pass and should not be shared between concurrent readers.
 */
public class StartWorkflowDefaultAliasResultSet implements ResultSet
{
  /**
   * Column order defines positions: position n maps to element n-1. The constructor assigns the
   * shared static array here, not a copy, so writing into it would change the columns of every
   * instance.
   */
  protected String[] m_columnNames;
  
  /**
   * Created once in the constructor. getMetaData returns this same object on every call.
   */
  private ResultSetMetaData m_metadata;
  /**
   * Holds the current row, keyed by column name. readRow writes all four keys on each row, so no
   * value from an earlier row survives. The map is empty until the first successful next(), so
   * getObject returns null before then. After next() returns false, the map still holds the last
   * row that was read.
   */
  private HashMap m_rowMap;
  /**
   * Starts at -1, meaning before the first row. next() increments before reading, so the first
   * call reads alias 0.
   */
  private int m_iAliasIndex = -1;
  /**
   * Source of the alias count and the per-index alias data. Both are read again on every next(),
   * so the row count is never cached.
   */
  private StartWorkflowState m_wfstate;
  /**
   * Supplies the localized text used when an alias has no value.
   */
  private NlsResourceClass m_nlsclass;
  /**
   * Captured once at construction and used for every later lookup, so the text language is fixed
   * for the life of this result set.
   */
  private Locale m_locale;
  /**
   * These four literals are the column names and also the map keys written in readRow. Renaming
   * one here without changing the matching put in readRow would make that column read back as
   * null.
   */
  private static final String[] s_columnNames = {
      "alias_name", "alias_value", "alias_description", "alias_category"};

  /**
   * The throws clause is declared, but a null argument is reported through WrapperRuntimeException
   * wrapping a NullPointerException, so callers see an unchecked exception rather than
   * SQLException.
   */
  public StartWorkflowDefaultAliasResultSet(NlsResourceClass nlsClass, StartWorkflowState wfState)
      throws SQLException
  {
    if ((wfState == null) || (nlsClass == null))
      throw new WrapperRuntimeException(new NullPointerException());
    m_wfstate = wfState;
    m_nlsclass = nlsClass;
    m_locale = LocaleService.getLocale();
    m_columnNames = s_columnNames;
    // The inner class is non-static and reads this instance's m_columnNames each time it is
    // queried, not a snapshot.
    m_metadata = new StringArrayResultSetMetaData();
    // Sizes the map so four entries fit without a resize. (4 + 1) / 0.75f is 6.67, which truncates
    // to 6. HashMap rounds 6 up to a capacity of 8, and with a 0.75 load factor the resize
    // threshold is 6.
    m_rowMap = new HashMap((int) ((m_columnNames.length + 1) / .75f));
  }

    /**
     * Positioning, update and most typed getters throw an unchecked WrapperRuntimeException around
     * NotImplementedError. Only forward movement via next() is supported.
     */
    public boolean absolute(int row)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void afterLast()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * There is no rewind. Reading the aliases again requires a new instance, because m_iAliasIndex
	 * never moves backward.
	 */
	public void beforeFirst()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void cancelRowUpdates()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * clearWarnings throws even though this class never records warnings, so generic JDBC cleanup
	 * code that calls it will fail here.
	 */
	public void clearWarnings()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * Does nothing and does not mark the set closed. next() keeps working after close(), and
	 * isClosed() throws instead of reporting a state.
	 */
	public void close()
    {
    }

	public void deleteRow()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * Column names cannot be mapped to positions. Callers must use numeric indexes 1 to 4 with
	 * getObject(int).
	 */
	public int findColumn(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public boolean first()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Array getArray(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Array getArray(String colName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public InputStream getAsciiStream(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public InputStream getAsciiStream(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public BigDecimal getBigDecimal(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public BigDecimal getBigDecimal(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public BigDecimal getBigDecimal(int columnIndex, int scale)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public BigDecimal getBigDecimal(String columnName, int scale)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public InputStream getBinaryStream(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public InputStream getBinaryStream(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Blob getBlob(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Blob getBlob(String colName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public boolean getBoolean(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public boolean getBoolean(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public byte getByte(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public byte getByte(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public byte[] getBytes(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public byte[] getBytes(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Reader getCharacterStream(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Reader getCharacterStream(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Clob getClob(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Clob getClob(String colName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * Concurrency, cursor name, fetch direction, fetch size and type cannot be queried. Code that
	 * inspects these before reading will fail on this class.
	 */
	public int getConcurrency()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public String getCursorName()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Date getDate(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Date getDate(int columnIndex, Calendar cal)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Date getDate(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Date getDate(String columnName, Calendar cal)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public double getDouble(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public double getDouble(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public int getFetchDirection()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public int getFetchSize()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public float getFloat(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public float getFloat(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public int getInt(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public int getInt(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public long getLong(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public long getLong(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

  /**
   * Returns the shared metadata instance. Only getColumnCount and getColumnName on it return
   * values.
   */
  public ResultSetMetaData getMetaData()
  {
    return (m_metadata);
  }

	/**
	 * Translates a 1-based position into a column name, then looks that name up in the current row
	 * map. For example, columnIndex 2 becomes m_columnNames[1], "alias_value". Index 0 or anything
	 * above 4 throws ArrayIndexOutOfBoundsException instead of SQLException. The category column
	 * comes back as a String because readRow stores it already converted.
	 */
	public Object getObject(int columnIndex)
  {
    String columnName = m_columnNames[columnIndex - 1];
    return (m_rowMap.get(columnName));
  }

	public Object getObject(int columnIndex, Map map)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * Name-based lookup is not supported, even though the row map is keyed by name internally.
	 */
	public Object getObject(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Object getObject(String colName, Map map)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Ref getRef(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Ref getRef(String colName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public int getRow()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public short getShort(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public short getShort(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Statement getStatement()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * Typed getters are not supported. Cast the result of getObject(int) instead.
	 */
	public String getString(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public String getString(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Time getTime(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Time getTime(int columnIndex, Calendar cal)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Time getTime(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Time getTime(String columnName, Calendar cal)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Timestamp getTimestamp(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Timestamp getTimestamp(int columnIndex, Calendar cal)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Timestamp getTimestamp(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public Timestamp getTimestamp(String columnName, Calendar cal)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public int getType()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public InputStream getUnicodeStream(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public InputStream getUnicodeStream(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * The getURL and Ref, Blob, Clob and Array update methods throw NotImplementedError bare, not
	 * wrapped. A catch block for WrapperRuntimeException will not see these.
	 */
	public URL getURL(int columnIndex)
    {
	throw new NotImplementedError();
    }

	public URL getURL(String columnName)
    {
	throw new NotImplementedError();
    }

	public void updateRef(int colIndex, Ref x)
    {
	throw new NotImplementedError();
    }
	public void updateRef(String colName, Ref x)
    {
	throw new NotImplementedError();
    }
	public void updateBlob(int colIndex, Blob x)
    {
	throw new NotImplementedError();
    }
	public void updateBlob(String colName, Blob x)
    {
	throw new NotImplementedError();
    }
	public void updateClob(int colIndex, Clob x)
    {
	throw new NotImplementedError();
    }
	public void updateClob(String colName, Clob x)
    {
	throw new NotImplementedError();
    }
	public void updateArray(int colIndex, Array x)
    {
	throw new NotImplementedError();
    }
	public void updateArray(String colName, Array x)
    {
	throw new NotImplementedError();
    }

	/**
	 * getWarnings throws rather than returning null, so callers cannot use it to detect a clean
	 * state.
	 */
	public SQLWarning getWarnings()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void insertRow()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * None of the cursor-position queries are supported. The current position exists only in the
	 * private m_iAliasIndex.
	 */
	public boolean isAfterLast()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public boolean isBeforeFirst()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public boolean isFirst()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public boolean isLast()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

  /**
   * Written with the imported short name but behaves the same as the fully qualified throws around
   * it.
   */
  public boolean last()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

	public void moveToCurrentRow()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void moveToInsertRow()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

  /**
   * Advances first, then checks the new index against the state's current default alias count, and
   * loads the row only when the index is in range. With a count of 2, the index moves -1→0 (true,
   * row read), 0→1 (true, row read), then 1→2 (false, nothing read). Calls after the end keep
   * incrementing the index and keep returning false.
   */
  public boolean next()
  {
    try
    {
      m_iAliasIndex++;
      // Re-reading the count on each call means aliases added to or removed from the state between
      // calls change how many rows remain.
      boolean hasAlias = (m_iAliasIndex < m_wfstate.getDefaultAliasCount());
      if (hasAlias)
        readRow();
      return hasAlias;
    }
    catch (SQLException e)
    {
      // readRow's SQLException is rethrown unchecked because next() declares no checked exception.
      // close() is a no-op, and the index has already advanced, so a later next() moves past the
      // row that failed.
      close();
      throw new WrapperRuntimeException(e);
    }
  }

	public boolean previous()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void refreshRow()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * Relative and absolute movement are unsupported, so skipping rows means calling next()
	 * repeatedly.
	 */
	public boolean relative(int rows)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public boolean rowDeleted()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public boolean rowInserted()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public boolean rowUpdated()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * Fetch hints cannot be set either. All rows come straight from the in-memory state, so there
	 * is nothing to tune.
	 */
	public void setFetchDirection(int direction)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void setFetchSize(int rows)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * All column updates throw because the rows are rebuilt from StartWorkflowState and cannot be
	 * written back. Changes must be made on the state itself.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateAsciiStream(String columnName, InputStream x, int length)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateBigDecimal(int columnIndex, BigDecimal x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateBigDecimal(String columnName, BigDecimal x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateBinaryStream(String columnName, InputStream x, int length)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateBoolean(int columnIndex, boolean x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateBoolean(String columnName, boolean x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateByte(int columnIndex, byte x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateByte(String columnName, byte x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateBytes(int columnIndex, byte[] x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateBytes(String columnName, byte[] x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateCharacterStream(int columnIndex, Reader x, int length)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateCharacterStream(String columnName, Reader reader, int length)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateDate(int columnIndex, Date x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateDate(String columnName, Date x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateDouble(int columnIndex, double x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateDouble(String columnName, double x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateFloat(int columnIndex, float x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateFloat(String columnName, float x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateInt(int columnIndex, int x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateInt(String columnName, int x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateLong(int columnIndex, long x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateLong(String columnName, long x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * updateNull is unsupported too, although readRow can leave a null in the map when the state
	 * returns null for the name or description.
	 */
	public void updateNull(int columnIndex)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateNull(String columnName)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateObject(int columnIndex, Object x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateObject(int columnIndex, Object x, int scale)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateObject(String columnName, Object x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateObject(String columnName, Object x, int scale)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * Row-level update, insert and delete are unsupported, consistent with the read-only column
	 * setters.
	 */
	public void updateRow()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateShort(int columnIndex, short x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateShort(String columnName, short x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateString(int columnIndex, String x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateString(String columnName, String x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateTime(int columnIndex, Time x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateTime(String columnName, Time x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateTimestamp(int columnIndex, Timestamp x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	public void updateTimestamp(String columnName, Timestamp x)
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

	/**
	 * wasNull() cannot be used. Test the result of getObject(int) for null directly.
	 */
	public boolean wasNull()
    {
	throw new com.seldevia.web.common.WrapperRuntimeException(new NotImplementedError());
    }

  /**
   * Fills the row map from the alias at the current index. It must be called only after next() has
   * confirmed the index is below the alias count.
   */
  private void readRow() throws SQLException
  {
    // The accessor's spelling is used as the state class declares it.
    StartWorkflowState.DefaultAliasState defaulAlias = m_wfstate
        .getDefaulAlias(m_iAliasIndex);
    // The name is stored exactly as returned, which may be null. Only the value column gets a
    // substitute text.
    m_rowMap.put("alias_name", defaulAlias.getName());
    String value = defaulAlias.getValue();
    // Only null triggers the substitute. An empty string is stored unchanged.
    if (value == null)
    {
      // The message key is looked up with the locale captured in the constructor.
      value = m_nlsclass.getString(
          "MSG_PERFORMER_NOT_ASSIGNED", m_locale);
    }
    m_rowMap.put("alias_value", value);
    // The description is stored without substitution, so it can be null.
    m_rowMap.put("alias_description", defaulAlias.getDescription());
    // The integer category is stored as its decimal text, so a category of 3 is read back as the
    // String "3", not an Integer.
    m_rowMap.put("alias_category", Integer.toString(defaulAlias
        .getCategory()));
  }

  /**
   * AbstractMethodError is an Error, not an Exception. Where it is thrown unwrapped, a
   * catch(Exception) block will not intercept it. The wrapped throws elsewhere pass it as the
   * cause of WrapperRuntimeException.
   */
  private static class NotImplementedError extends AbstractMethodError
  {
    public NotImplementedError()
    {
      super("Method not implemented");
    }
  }

  /**
   * Non-static so it can read the enclosing instance's m_columnNames. Only the column count and
   * column names are supported; type, size and nullability queries all throw.
   */
  private class StringArrayResultSetMetaData implements ResultSetMetaData
  {
    public StringArrayResultSetMetaData()
    {
      
    }

    /**
     * Always 4 for this class, because m_columnNames is set to the four-element static array.
     */
    public int getColumnCount()
    {
      return m_columnNames.length;
    }

    /**
     * Unlike getObject(int), an out-of-range index returns null instead of throwing. With four
     * columns, 0 gives null, 4 gives "alias_category", and 5 gives null.
     */
    public String getColumnName(int iColumn)
    {
      String name = null;
      if ((iColumn > 0) && (iColumn <= m_columnNames.length))
        name = m_columnNames[iColumn - 1];
      return(name);
    }

    public boolean isAutoIncrement(int column)
    {
	throw new WrapperRuntimeException(new NotImplementedError());
    }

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
     * Column SQL types are not reported, so consumers cannot discover that values arrive as
     * Strings. That has to be known from readRow.
     */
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
     * The unwrap methods throw NotImplementedError unwrapped, so the metadata object cannot be
     * unwrapped to any other interface.
     */
    public boolean isWrapperFor(Class<?> iface)
    {
	throw new NotImplementedError();
    }

    public <T> T unwrap(Class<T> iface)
    {
	throw new NotImplementedError();
    }
  }


	/**
	 * Streaming and national-character update variants all throw NotImplementedError bare,
	 * matching the other unsupported update operations.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x, long length) {
		throw new NotImplementedError();
	}


	public void updateNCharacterStream(String columnLabel, Reader reader,
			long length) {
		throw new NotImplementedError();
	}


	public void updateAsciiStream(int columnIndex, InputStream x, long length) {
		throw new NotImplementedError();
	}


	public void updateBinaryStream(int columnIndex, InputStream x, long length) {
		throw new NotImplementedError();
	}


	public void updateCharacterStream(int columnIndex, Reader x, long length) {
		throw new NotImplementedError();
	}


	public void updateAsciiStream(String columnLabel, InputStream x, long length) {
		throw new NotImplementedError();
	}


	public void updateBinaryStream(String columnLabel, InputStream x, long length) {
		throw new NotImplementedError();
	}


	public void updateCharacterStream(String columnLabel, Reader reader,
			long length) {
		throw new NotImplementedError();
	}


	public void updateBlob(int columnIndex, InputStream inputStream, long length) {
		throw new NotImplementedError();
	}


	public void updateBlob(String columnLabel, InputStream inputStream,
			long length) {
		throw new NotImplementedError();
	}


	public void updateClob(int columnIndex, Reader reader, long length) {
		throw new NotImplementedError();
	}


	public void updateClob(String columnLabel, Reader reader, long length) {
		throw new NotImplementedError();
	}


	public void updateNClob(int columnIndex, NClob nClob) {
		throw new NotImplementedError();
	}


	public void updateNClob(String columnLabel, NClob nClob) {
		throw new NotImplementedError();
	}


	/**
	 * National-character getters are unsupported as well. Values are available only as the Objects
	 * returned by getObject(int).
	 */
	public Reader getNCharacterStream(int columnIndex) {
		throw new NotImplementedError();
	}


	public Reader getNCharacterStream(String columnLabel) {
		throw new NotImplementedError();
	}


	public NClob getNClob(int columnIndex) {
		throw new NotImplementedError();
	}


	public NClob getNClob(String columnLabel) {
		throw new NotImplementedError();
	}


	public String getNString(int columnIndex) {
		throw new NotImplementedError();
	}


	public String getNString(String columnLabel) {
		throw new NotImplementedError();
	}


	/**
	 * Row identifiers are not available. Rows are identified only by the private alias index.
	 */
	@Override
	public RowId getRowId(int columnIndex) {
		throw new NotImplementedError();
	}


	@Override
	public RowId getRowId(String columnLabel) {
		throw new NotImplementedError();
	}


	@Override
	public SQLXML getSQLXML(int columnIndex) {
		throw new NotImplementedError();
	}


	@Override
	public SQLXML getSQLXML(String columnLabel) {
		throw new NotImplementedError();
	}


	/**
	 * Throws even after close(), because no closed state is kept.
	 */
	@Override
	public boolean isClosed() {
		throw new NotImplementedError();
	}


	@Override
	public void updateRowId(int columnIndex, RowId x) {
		throw new NotImplementedError();
	}


	@Override
	public void updateRowId(String columnLabel, RowId x) {
		throw new NotImplementedError();
	}


	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) {
		throw new NotImplementedError();
	}


	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) {
		throw new NotImplementedError();
	}


	/**
	 * These throw bare NotImplementedError, so callers probing for a vendor interface get an Error
	 * rather than false.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) {
		throw new NotImplementedError();
	}


	@Override
	public <T> T unwrap(Class<T> iface) {
		throw new NotImplementedError();
	}


	/**
	 * Holdability is not reported either.
	 */
	public int getHoldability() {
		throw new NotImplementedError();
	}


	public void updateNString(int columnIndex, String nString) {
		throw new NotImplementedError();
	}


	public void updateNString(String columnLabel, String nString) {
		throw new NotImplementedError();
	}


	public void updateNClob(int columnIndex, Reader reader, long length) {
		throw new NotImplementedError();
	}


	public void updateNClob(String columnLabel, Reader reader, long length) {
		throw new NotImplementedError();
	}


	/**
	 * The length-less stream and reader update overloads throw bare NotImplementedError like the
	 * rest of the update family.
	 */
	public void updateNClob(int columnIndex, Reader reader) {
		throw new NotImplementedError();
	}


	public void updateNClob(String columnLabel, Reader reader) {
		throw new NotImplementedError();
	}


	public void updateNCharacterStream(int columnIndex, Reader x) {
		throw new NotImplementedError();
	}


	public void updateNCharacterStream(String columnLabel, Reader reader) {
		throw new NotImplementedError();
	}


	public void updateAsciiStream(int columnIndex, InputStream x) {
		throw new NotImplementedError();
	}


	public void updateAsciiStream(String columnLabel, InputStream x) {
		throw new NotImplementedError();
	}


	public void updateBinaryStream(int columnIndex, InputStream x) {
		throw new NotImplementedError();
	}


	public void updateBinaryStream(String columnLabel, InputStream x) {
		throw new NotImplementedError();
	}


	public void updateCharacterStream(int columnIndex, Reader x) {
		throw new NotImplementedError();
	}


	public void updateCharacterStream(String columnLabel, Reader reader) {
		throw new NotImplementedError();
	}


	public void updateBlob(int columnIndex, InputStream inputStream) {
		throw new NotImplementedError();
	}


	public void updateBlob(String columnLabel, InputStream inputStream) {
		throw new NotImplementedError();
	}


	public void updateClob(int columnIndex, Reader reader) {
		throw new NotImplementedError();
	}


	public void updateClob(String columnLabel, Reader reader) {
		throw new NotImplementedError();
	}


	/**
	 * Typed retrieval is unsupported. Use getObject(int) and cast, remembering that the category
	 * column is a String.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) {
		throw new NotImplementedError();
	}


	public <T> T getObject(String columnLabel, Class<T> type) {
		throw new NotImplementedError();
	}
}
