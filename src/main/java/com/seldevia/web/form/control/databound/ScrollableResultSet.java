/*
 * Serves as the base for result sets that a paging data handler reads forward by column index.
 * Subclasses supply the rows through next, setCursor, getObject(int), getResultsCount, sort and
 * close, while the column names given to the constructor back the metadata returned by
 * getMetaData. Nearly all other java.sql.ResultSet members throw NotImplementedError, which is an
 * Error rather than an SQLException, so callers have to stay on the abstract members.
 * getStringFromTypedObject turns a typed attribute into a string, and compare orders two strings
 * with a locale collator that is created on first use. The collator is transient and is rebuilt
 * after deserialization, while the column names are serialized with the object.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;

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
import java.text.Collator;
import java.util.Calendar;
import java.util.Map;

/**
 * The overrides drop the SQLException that ResultSet declares, which Java permits, so code that
 * holds this type needs no SQLException handling for these calls.
 */
public abstract class ScrollableResultSet
  implements ResultSet, Serializable
{
  /**
   * These six codes match, value for value, the case labels in the switch in
   * getStringFromTypedObject, and StringArrayResultSetMetaData reports the code 2 for every
   * column.
   */
  public static final int COLUMN_TYPE_BOOLEAN = 0;
  public static final int COLUMN_TYPE_INT = 1;
  public static final int COLUMN_TYPE_STRING = 2;
  public static final int COLUMN_TYPE_ID = 3;
  public static final int COLUMN_TYPE_DATE = 4;
  public static final int COLUMN_TYPE_DOUBLE = 5;
  /**
   * Column names in order: JDBC's 1-based index i maps to element i - 1, and the metadata from
   * getMetaData takes its column count from this array's length.
   */
  protected String[] m_columnNames;
  /**
   * Transient, so it is null after deserialization and compare creates it again; once created, it
   * keeps the locale that LocaleService returned at that first call.
   */
  private transient Collator m_collator = null;

  /**
   * Rejects a null or empty array, so the metadata always reports at least one column; the array
   * is stored as given rather than copied, so later changes by the caller show through
   * getMetaData.
   */
  protected ScrollableResultSet(String[] columnNames) {
    if ((columnNames == null) || (columnNames.length == 0))
      throw new IllegalArgumentException("columnNames: mandatory parameter");
    this.m_columnNames = columnNames;
  }

  /**
   * By the ResultSet convention this moves to the next row and returns false when none is left;
   * ScrollableResultSetDataHandler calls it once for each row it reads, after setCursor.
   */
  public abstract boolean next();

  /**
   * Does nothing here, but ScrollableResultSetDataHandler.initBind calls it before reading the
   * metadata or the result count, so a subclass can load its rows at that point.
   */
  public void prepare()
  {
  }

  /**
   * The handler calls this each time results are cleared, refreshed or replaced, so it can run
   * more than once on the same instance.
   */
  public abstract void close();

  /**
   * initBind passes page * pageSize - 1 and then calls next(), so after this call next() must
   * yield the page's first row; page 0 passes -1.
   */
  public abstract void setCursor(int cursor);

  /**
   * Total row count, from which the handler computes the page count as (count - 1) / pageSize + 1;
   * the handler also reports this count as known.
   */
  public abstract int getResultsCount();

  /**
   * Reorders the rows by the named column; initBind passes its stored direction and mode, and
   * calls this only when a sort column is set.
   */
  public abstract void sort(String columnName, int dir, int mode);

  /**
   * Builds a new metadata view on each call; the view reads m_columnNames directly, so it reflects
   * the array's current contents.
   */
  public ResultSetMetaData getMetaData()
  {
    return new StringArrayResultSetMetaData();
  }

  /**
   * Returns the value of a column, by 1-based index, in the current row; the handler turns a
   * java.util.Date into its millisecond count as a string and turns null into an empty string.
   */
  public abstract Object getObject(int columnIndex);

  /**
   * Dispatches on the attribute's data type code, 0 to 5 in the order of the COLUMN_TYPE
   * constants, and converts each value with the standard string conversions. Any DfException from
   * an accessor is rethrown wrapped in WrapperRuntimeException, so callers see an unchecked
   * exception.
   */
  public String getStringFromTypedObject(IDfTypedObject typedObject, String attrName)
  {
    // Stays empty for a null id, a null time or a time flagged as a null date, so those cases
    // return "" rather than null.
    String value = "";
    try
    {
      // attribute data types: boolean, integer, string, id, time, double
      switch (typedObject.getAttrDataType(attrName))
      {
      case 0:
        // Examples: true gives "true", the int 42 gives "42", and the double 1.5 gives "1.5".
        value = Boolean.valueOf(typedObject.getBoolean(attrName)).toString();
        break;
      case 1:
        value = Integer.toString(typedObject.getInt(attrName));
        break;
      case 2:
        value = typedObject.getString(attrName);
        break;
      case 3:
        {
          IDfId id = typedObject.getId(attrName);
          if (id != null) {
            value = id.toString();
          }
          break;
        }
      case 4:
        {
          IDfTime time = typedObject.getTime(attrName);
          // A real time becomes its millisecond count since the epoch, so one second after the
          // epoch gives "1000".
          if ((time != null) && (!time.isNullDate())) {
            value = Long.valueOf(time.getDate().getTime()).toString();
          }
          break;
        }
      case 5:
        value = Double.toString(typedObject.getDouble(attrName));
        break;
      default:
        // Any data type code outside 0 to 5 ends the call with DataBoundException instead of
        // returning a value.
        throw new DataBoundException("Invalid column type returned from query!");
      }
      return value;
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed to get value from attribute", e);
    }
  }

  /**
   * Row positioning other than next is not supported; callers position through setCursor and then
   * next.
   */
  public boolean absolute(int row)
  {
    throw new NotImplementedError();
  }

  public void afterLast()
  {
    throw new NotImplementedError();
  }

  public void beforeFirst()
  {
    throw new NotImplementedError();
  }

  public void cancelRowUpdates()
  {
    throw new NotImplementedError();
  }

  public void clearWarnings()
  {
    throw new NotImplementedError();
  }

  public void deleteRow()
  {
    throw new NotImplementedError();
  }

  /**
   * Lookup by name is not offered here; ScrollableResultSetDataHandler builds its own
   * name-to-index map from getMetaData instead.
   */
  public int findColumn(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public boolean first()
  {
    throw new NotImplementedError();
  }

  public Array getArray(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public Array getArray(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public InputStream getAsciiStream(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public InputStream getAsciiStream(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public BigDecimal getBigDecimal(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public BigDecimal getBigDecimal(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale)
  {
    throw new NotImplementedError();
  }

  public BigDecimal getBigDecimal(String columnLabel, int scale)
  {
    throw new NotImplementedError();
  }

  public InputStream getBinaryStream(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public InputStream getBinaryStream(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Blob getBlob(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public Blob getBlob(String columnLabel)
  {
    throw new NotImplementedError();
  }

  /**
   * The typed getters throw, so column values can be read only through getObject(int).
   */
  public boolean getBoolean(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public boolean getBoolean(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public byte getByte(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public byte getByte(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public byte[] getBytes(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public byte[] getBytes(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Reader getCharacterStream(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public Reader getCharacterStream(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Clob getClob(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public Clob getClob(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public int getConcurrency()
  {
    throw new NotImplementedError();
  }

  public String getCursorName()
  {
    throw new NotImplementedError();
  }

  public Date getDate(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public Date getDate(int columnIndex, Calendar cal)
  {
    throw new NotImplementedError();
  }

  public Date getDate(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Date getDate(String columnLabel, Calendar cal)
  {
    throw new NotImplementedError();
  }

  public double getDouble(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public double getDouble(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public int getFetchDirection()
  {
    throw new NotImplementedError();
  }

  public int getFetchSize()
  {
    throw new NotImplementedError();
  }

  public float getFloat(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public float getFloat(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public int getInt(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public int getInt(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public long getLong(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public long getLong(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Object getObject(int columnIndex, Map map)
  {
    throw new NotImplementedError();
  }

  /**
   * Only the index form getObject(int) is abstract and usable; access by label throws.
   */
  public Object getObject(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Object getObject(String columnLabel, Map map)
  {
    throw new NotImplementedError();
  }

  public Ref getRef(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public Ref getRef(String columnLabel)
  {
    throw new NotImplementedError();
  }

  /**
   * The current row number is not reported; the handler tracks its position itself with page and
   * row counters.
   */
  public int getRow()
  {
    throw new NotImplementedError();
  }

  public short getShort(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public short getShort(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Statement getStatement()
  {
    throw new NotImplementedError();
  }

  /**
   * For text, read getObject(int) and convert it, as the handler does, or use
   * getStringFromTypedObject.
   */
  public String getString(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public String getString(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Time getTime(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public Time getTime(int columnIndex, Calendar cal)
  {
    throw new NotImplementedError();
  }

  public Time getTime(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Time getTime(String columnLabel, Calendar cal)
  {
    throw new NotImplementedError();
  }

  public Timestamp getTimestamp(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal)
  {
    throw new NotImplementedError();
  }

  public Timestamp getTimestamp(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Timestamp getTimestamp(String columnLabel, Calendar cal)
  {
    throw new NotImplementedError();
  }

  public int getType()
  {
    throw new NotImplementedError();
  }

  public InputStream getUnicodeStream(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public InputStream getUnicodeStream(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public URL getURL(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public URL getURL(String columnLabel)
  {
    throw new NotImplementedError();
  }

  /**
   * The update members throw, so rows can't be changed through this class.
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

  public SQLWarning getWarnings()
  {
    throw new NotImplementedError();
  }

  public void insertRow()
  {
    throw new NotImplementedError();
  }

  public boolean isAfterLast()
  {
    throw new NotImplementedError();
  }

  public boolean isBeforeFirst()
  {
    throw new NotImplementedError();
  }

  public boolean isFirst()
  {
    throw new NotImplementedError();
  }

  public boolean isLast()
  {
    throw new NotImplementedError();
  }

  public boolean last()
  {
    throw new NotImplementedError();
  }

  public void moveToCurrentRow()
  {
    throw new NotImplementedError();
  }

  public void moveToInsertRow()
  {
    throw new NotImplementedError();
  }

  public boolean previous()
  {
    throw new NotImplementedError();
  }

  public void refreshRow()
  {
    throw new NotImplementedError();
  }

  public boolean relative(int rows)
  {
    throw new NotImplementedError();
  }

  public boolean rowDeleted()
  {
    throw new NotImplementedError();
  }

  public boolean rowInserted()
  {
    throw new NotImplementedError();
  }

  public boolean rowUpdated()
  {
    throw new NotImplementedError();
  }

  public void setFetchDirection(int direction)
  {
    throw new NotImplementedError();
  }

  public void setFetchSize(int rows)
  {
    throw new NotImplementedError();
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length)
  {
    throw new NotImplementedError();
  }

  public void updateAsciiStream(String columnLabel, InputStream x, int length)
  {
    throw new NotImplementedError();
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x)
  {
    throw new NotImplementedError();
  }

  public void updateBigDecimal(String columnLabel, BigDecimal x)
  {
    throw new NotImplementedError();
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length)
  {
    throw new NotImplementedError();
  }

  public void updateBinaryStream(String columnLabel, InputStream x, int length) {
    throw new NotImplementedError();
  }

  public void updateBoolean(int columnIndex, boolean x)
  {
    throw new NotImplementedError();
  }

  public void updateBoolean(String columnLabel, boolean x)
  {
    throw new NotImplementedError();
  }

  public void updateByte(int columnIndex, byte x)
  {
    throw new NotImplementedError();
  }

  public void updateByte(String columnLabel, byte x)
  {
    throw new NotImplementedError();
  }

  public void updateBytes(int columnIndex, byte[] x)
  {
    throw new NotImplementedError();
  }

  public void updateBytes(String columnLabel, byte[] x)
  {
    throw new NotImplementedError();
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length)
  {
    throw new NotImplementedError();
  }

  public void updateCharacterStream(String columnLabel, Reader reader, int length) {
    throw new NotImplementedError();
  }

  public void updateDate(int columnIndex, Date x)
  {
    throw new NotImplementedError();
  }

  public void updateDate(String columnLabel, Date x)
  {
    throw new NotImplementedError();
  }

  public void updateDouble(int columnIndex, double x)
  {
    throw new NotImplementedError();
  }

  public void updateDouble(String columnLabel, double x)
  {
    throw new NotImplementedError();
  }

  public void updateFloat(int columnIndex, float x)
  {
    throw new NotImplementedError();
  }

  public void updateFloat(String columnLabel, float x)
  {
    throw new NotImplementedError();
  }

  public void updateInt(int columnIndex, int x)
  {
    throw new NotImplementedError();
  }

  public void updateInt(String columnLabel, int x)
  {
    throw new NotImplementedError();
  }

  public void updateLong(int columnIndex, long x)
  {
    throw new NotImplementedError();
  }

  public void updateLong(String columnLabel, long x)
  {
    throw new NotImplementedError();
  }

  public void updateNull(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public void updateNull(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public void updateObject(int columnIndex, Object x)
  {
    throw new NotImplementedError();
  }

  public void updateObject(int columnIndex, Object x, int scale)
  {
    throw new NotImplementedError();
  }

  public void updateObject(String columnLabel, Object x)
  {
    throw new NotImplementedError();
  }

  public void updateObject(String columnLabel, Object x, int scale)
  {
    throw new NotImplementedError();
  }

  public void updateRow()
  {
    throw new NotImplementedError();
  }

  public void updateShort(int columnIndex, short x)
  {
    throw new NotImplementedError();
  }

  public void updateShort(String columnLabel, short x)
  {
    throw new NotImplementedError();
  }

  public void updateString(int columnIndex, String x)
  {
    throw new NotImplementedError();
  }

  public void updateString(String columnLabel, String x)
  {
    throw new NotImplementedError();
  }

  public void updateTime(int columnIndex, Time x)
  {
    throw new NotImplementedError();
  }

  public void updateTime(String columnLabel, Time x)
  {
    throw new NotImplementedError();
  }

  public void updateTimestamp(int columnIndex, Timestamp x)
  {
    throw new NotImplementedError();
  }

  public void updateTimestamp(String columnLabel, Timestamp x)
  {
    throw new NotImplementedError();
  }

  /**
   * Callers test the value returned by getObject(int) for null instead; the handler maps that null
   * to an empty string.
   */
  public boolean wasNull()
  {
    throw new NotImplementedError();
  }

  /**
   * Returns the collator's negative, zero or positive result for mode 0 or 1, and 0 for any other
   * mode, so an unknown mode treats every pair as equal.
   */
  public int compare(int mode, Object first, Object second)
  {
    if ((mode != 1) && (mode != 0)) {
      return 0;
    }

    // Created on first use with the locale current at that moment; later locale changes don't
    // reach an existing instance.
    if (this.m_collator == null) {
      this.m_collator = Collator.getInstance(LocaleService.getLocale());
    }

    // mode 0 compares with tertiary strength, mode 1 with secondary strength
    if (mode == 0) {
      // The strength is set on every call because one collator serves both modes; at secondary
      // strength case differences are ignored, so "abc" and "ABC" compare as 0, while tertiary
      // strength ranks them apart.
      this.m_collator.setStrength(2);
    }
    else {
      this.m_collator.setStrength(1);
    }

    // Collator.compare(Object, Object) casts both arguments to String, so a value that is not a
    // string raises ClassCastException.
    return this.m_collator.compare(first, second);
  }

  /**
   * The members that later versions of java.sql.ResultSet added throw NotImplementedError as
   * well.
   */
  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new NotImplementedError();
  }

  public <T> T getObject(String columnLabel, Class<T> type)
  {
    throw new NotImplementedError();
  }

  public java.sql.RowId getRowId(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public java.sql.RowId getRowId(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public void updateRowId(int columnIndex, java.sql.RowId x)
  {
    throw new NotImplementedError();
  }

  public void updateRowId(String columnLabel, java.sql.RowId x)
  {
    throw new NotImplementedError();
  }

  public int getHoldability()
  {
    throw new NotImplementedError();
  }

  /**
   * Open or closed state is not reported here; the handler keeps its own m_bResultSetClosed flag.
   */
  public boolean isClosed()
  {
    throw new NotImplementedError();
  }

  public void updateNString(int columnIndex, String nString)
  {
    throw new NotImplementedError();
  }

  public void updateNString(String columnLabel, String nString)
  {
    throw new NotImplementedError();
  }

  public void updateNClob(int columnIndex, java.sql.NClob nClob)
  {
    throw new NotImplementedError();
  }

  public void updateNClob(String columnLabel, java.sql.NClob nClob)
  {
    throw new NotImplementedError();
  }

  public java.sql.NClob getNClob(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public java.sql.NClob getNClob(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public java.sql.SQLXML getSQLXML(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public java.sql.SQLXML getSQLXML(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject)
  {
    throw new NotImplementedError();
  }

  public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject)
  {
    throw new NotImplementedError();
  }

  public String getNString(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public String getNString(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public Reader getNCharacterStream(int columnIndex)
  {
    throw new NotImplementedError();
  }

  public Reader getNCharacterStream(String columnLabel)
  {
    throw new NotImplementedError();
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length)
  {
    throw new NotImplementedError();
  }

  public void updateNCharacterStream(String columnLabel, Reader reader, long length)
  {
    throw new NotImplementedError();
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length)
  {
    throw new NotImplementedError();
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length)
  {
    throw new NotImplementedError();
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length)
  {
    throw new NotImplementedError();
  }

  public void updateAsciiStream(String columnLabel, InputStream x, long length)
  {
    throw new NotImplementedError();
  }

  public void updateBinaryStream(String columnLabel, InputStream x, long length)
  {
    throw new NotImplementedError();
  }

  public void updateCharacterStream(String columnLabel, Reader reader, long length)
  {
    throw new NotImplementedError();
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length)
  {
    throw new NotImplementedError();
  }

  public void updateBlob(String columnLabel, InputStream inputStream, long length)
  {
    throw new NotImplementedError();
  }

  public void updateClob(int columnIndex, Reader reader, long length)
  {
    throw new NotImplementedError();
  }

  public void updateClob(String columnLabel, Reader reader, long length)
  {
    throw new NotImplementedError();
  }

  public void updateNClob(int columnIndex, Reader reader, long length)
  {
    throw new NotImplementedError();
  }

  public void updateNClob(String columnLabel, Reader reader, long length)
  {
    throw new NotImplementedError();
  }

  public void updateNCharacterStream(int columnIndex, Reader x)
  {
    throw new NotImplementedError();
  }

  public void updateNCharacterStream(String columnLabel, Reader reader)
  {
    throw new NotImplementedError();
  }

  public void updateAsciiStream(int columnIndex, InputStream x)
  {
    throw new NotImplementedError();
  }

  public void updateBinaryStream(int columnIndex, InputStream x)
  {
    throw new NotImplementedError();
  }

  public void updateCharacterStream(int columnIndex, Reader x)
  {
    throw new NotImplementedError();
  }

  public void updateAsciiStream(String columnLabel, InputStream x)
  {
    throw new NotImplementedError();
  }

  public void updateBinaryStream(String columnLabel, InputStream x)
  {
    throw new NotImplementedError();
  }

  public void updateCharacterStream(String columnLabel, Reader reader)
  {
    throw new NotImplementedError();
  }

  public void updateBlob(int columnIndex, InputStream inputStream)
  {
    throw new NotImplementedError();
  }

  public void updateBlob(String columnLabel, InputStream inputStream)
  {
    throw new NotImplementedError();
  }

  public void updateClob(int columnIndex, Reader reader)
  {
    throw new NotImplementedError();
  }

  public void updateClob(String columnLabel, Reader reader)
  {
    throw new NotImplementedError();
  }

  public void updateNClob(int columnIndex, Reader reader)
  {
    throw new NotImplementedError();
  }

  public void updateNClob(String columnLabel, Reader reader)
  {
    throw new NotImplementedError();
  }

  /**
   * Wrapper access throws as well, so this object can't be unwrapped to another interface.
   */
  public <T> T unwrap(Class<T> iface)
  {
    throw new NotImplementedError();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    throw new NotImplementedError();
  }

  /**
   * Extends AbstractMethodError, which is an Error, so catch blocks for Exception or SQLException
   * don't catch it; the fixed message is the only detail it carries.
   */
  public static class NotImplementedError extends AbstractMethodError
  {
    public NotImplementedError()
    {
      super("Method not implemented");
    }
  }

  /**
   * Answers only from the outer m_columnNames: the column count, the names and a fixed type, and
   * the other members throw. As an inner class, it reads the outer array again on each call.
   */
  private class StringArrayResultSetMetaData
    implements ResultSetMetaData
  {
    public StringArrayResultSetMetaData()
    {
    }

    /**
     * Only the count, the names and the type are answered; descriptive members like this one throw
     * NotImplementedError.
     */
    public String getCatalogName(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public String getColumnClassName(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public int getColumnCount()
    {
      // Always at least 1, because the outer constructor rejects an empty array.
      return ScrollableResultSet.this.m_columnNames.length;
    }

    public int getColumnDisplaySize(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public String getColumnLabel(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    /**
     * Maps a 1-based JDBC index into the array, and out-of-range input gives null rather than an
     * exception; for example, with three names index 1 gives element 0, while 0 or 4 give null.
     */
    public String getColumnName(int columnIndex)
    {
      String columnName = null;
      if ((columnIndex > 0) && (columnIndex <= ScrollableResultSet.this.m_columnNames.length)) {
        columnName = ScrollableResultSet.this.m_columnNames[(columnIndex - 1)];
      }
      return columnName;
    }

    /**
     * Ignores the index and returns 2, the value of COLUMN_TYPE_STRING, so buildColumnMap records
     * that code for every column.
     */
    public int getColumnType(int columnIndex)
    {
      return 2;
    }

    public String getColumnTypeName(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public int getPrecision(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public int getScale(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public String getSchemaName(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public String getTableName(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public boolean isAutoIncrement(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public boolean isCaseSensitive(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public boolean isCurrency(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public boolean isDefinitelyWritable(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public int isNullable(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public boolean isReadOnly(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public boolean isSearchable(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public boolean isSigned(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public boolean isWritable(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    /**
     * Unwrapping the metadata throws, as it does on the outer result set.
     */
    public <T> T unwrap(Class<T> iface)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }

    public boolean isWrapperFor(Class<?> iface)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }
  }
}
