/*
 * Presents the required performer assignments of one workflow task as a forward-only, read-only
 * java.sql.ResultSet with four string columns. The constructor takes the assignment enumeration
 * from the task and loads two localized strings. Each successful call to next pulls one assignment
 * from that enumeration, and readRow overwrites the four entries of a shared row map, which
 * getObject then reads by 1-based column position. The inner metadata class reads the same
 * column-name array to report the column count and names. Apart from next, getObject(int),
 * getMetaData, close and the unwrap pair, every ResultSet member throws: most wrap a
 * NotImplementedError in WrapperRuntimeException, some throw NotImplementedError bare, and the
 * newer interface members throw UnsupportedOperationException.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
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
 * There is no cursor position beyond the enumeration, so a caller must call next and get true
 * before getObject returns row values. Until then the row map is empty and every column reads as
 * null.
 */
public class DynamicPerformersResultSet
    implements ResultSet
{
    /**
     * Holds the current row keyed by column name. The same map is reused, and readRow replaces all
     * four keys for each row, so no value from an earlier row survives. It is never cleared, so
     * after next returns false it still holds the last row read.
     */
    private HashMap m_rowMap;
    /**
     * Column names in 1-based column order. getObject and the metadata class both index into this
     * array, so its order fixes what indexes 1 to 4 mean. The constructor assigns the shared
     * static array itself to it.
     */
    protected String m_columnNames[];
    /**
     * Source of rows, taken once from the task in the constructor and only read forward by next
     * and readRow.
     */
    private IDfEnumeration m_dynPerfEnum;
    /**
     * Placed between neighbouring assigned performer names when an assignment has more than one;
     * loaded under the key MSG_MULTIPLE_PERFORMER_NAME_DELIMITER.
     */
    private String m_delim;
    /**
     * Localized text written to the assignedPerformers column when an assignment has no assigned
     * performers.
     */
    private String m_strNullPerformer;
    /**
     * Supplies the two localized strings; it stays null when none is passed, until
     * getNlsResourceClass creates the default bundle.
     */
    private NlsResourceClass m_nlsclass;
    /**
     * The keys that readRow writes are literal strings that must match these entries exactly, or
     * getObject would return null for that column.
     */
    private static final String s_columnNames[] = {
        "activityName", "performer_type", "performer_name", "assignedPerformers"
    };
    /**
     * Name of the bundle used for the default resource class when the constructor receives no
     * NlsResourceClass.
     */
    private static final String s_bundleName = "com.seldevia.webcomponent.library.workflow.taskmanager.DynamicPerformersResultSetNlsProp";

    /**
     * Needs a non-null task; nlsclass may be null, and then the bundle named by s_bundleName
     * supplies the strings.
     */
    public DynamicPerformersResultSet(IWorkflowTask task, NlsResourceClass nlsclass)
    {
        try
        {
            // A null task fails here with a WrapperRuntimeException wrapping a
            // NullPointerException, before any field is set.
            if(task == null)
                throw new WrapperRuntimeException(new NullPointerException());
            m_dynPerfEnum = task.getRequiredPerformerAssignments();
            // Must be set before getNlsResourceClass is called below, so that a supplied resource
            // class is used instead of the default bundle.
            m_nlsclass = nlsclass;
            // Both strings are resolved once, for the locale current at construction, and reused
            // for every row.
            Locale locale = LocaleService.getLocale();
            m_strNullPerformer = getNlsResourceClass().getString("MSG_NO_PERFORMER_ASSIGNED", locale);
            m_delim = getNlsResourceClass().getString("MSG_MULTIPLE_PERFORMER_NAME_DELIMITER", locale);
            m_columnNames = s_columnNames;
            // Sized from the column count: (4 + 1) / 0.75 is about 6.67, which truncates to 6.
            // HashMap rounds that up to a capacity of 8 with a resize threshold of 6, so the four
            // row entries never trigger a resize.
            m_rowMap = new HashMap((int)(((float)(m_columnNames.length + 1) / 0.75F)));
        }
        catch(DfException e)
        {
            // DfException is checked and this constructor declares none, so it leaves as the
            // unchecked WrapperRuntimeException.
            throw new WrapperRuntimeException(e);
        }
    }

    public DynamicPerformersResultSet(IWorkflowTask task)
    {
        // Uses the default resource bundle for the localized strings.
        this(task, null);
    }

    /**
     * Does nothing. next calls it on a failed read, and each NotImplementedError constructor calls
     * it, so any logic added here would also run on those paths.
     */
    public void close()
    {
    }

    public Object getObject(int index)
    {
        // Maps a 1-based column to its name; for example, index 3 gives m_columnNames[2],
        // performer_name. Index 0 or an index above 4 throws ArrayIndexOutOfBoundsException.
        String colName = m_columnNames[index - 1];
        return m_rowMap.get(colName);
    }

    /**
     * Advances to the next assignment and loads it into the row map. Once the enumeration is
     * exhausted it returns false and leaves the map unchanged. It does not check whether close was
     * called.
     */
    public boolean next()
    {
        try
        {
            boolean result = m_dynPerfEnum.hasMoreElements();
            // readRow runs only when an element exists, because it calls nextElement
            // unconditionally.
            if(result)
                readRow();
            return result;
        }
        catch(DfException e)
        {
            close();
            // A DfException from the enumeration or from any assignment getter reaches the caller
            // as an unchecked WrapperRuntimeException.
            throw new WrapperRuntimeException(e);
        }
    }

    public ResultSetMetaData getMetaData()
    {
        // Creates a new metadata object on each call. It reads the outer m_columnNames, so the
        // column count and names always match what getObject indexes.
        return new StringArrayResultSetMetaData();
    }

    /**
     * Copies one assignment into the four row entries; the caller must have checked
     * hasMoreElements first.
     */
    private void readRow()
        throws DfException
    {
        // The cast assumes every element of the enumeration is an IPerformerAssignment; any other
        // element throws ClassCastException.
        IPerformerAssignment assn = (IPerformerAssignment)m_dynPerfEnum.nextElement();
        m_rowMap.put("activityName", assn.getTargetActivityName());
        // The performer type is stored in its string form, so this column holds text, as all four
        // columns do.
        String strPerfType = String.valueOf(assn.getPerformerType());
        m_rowMap.put("performer_type", strPerfType);
        IDfList pgList = assn.getPerformerGroups();
        // Only the first performer group is shown, through its toString. Further groups are
        // ignored, and an empty list gives the empty string rather than null.
        String strPG = (pgList.getCount() > 0) ? pgList.get(0).toString() : "";
        m_rowMap.put("performer_name", strPG);
        IDfList defList = assn.getAssignedPerformers();
        String strDef;
        // With two assigned performers a and b and delimiter d, the column holds a, then d, then
        // b. With no assigned performers it holds the localized no-performer text instead.
        if(defList.getCount() > 0)
            strDef = listToStr(defList, m_delim);
        else
            strDef = m_strNullPerformer;
        m_rowMap.put("assignedPerformers", strDef);
    }

    /**
     * Joins each element's string value with delim between neighbours and none at the ends. Three
     * elements x, y and z give x, delim, y, delim, z; one element gives just x; an empty list
     * gives the empty string.
     */
    private String listToStr(IDfList list, String delim)
        throws DfException
    {
        StringBuffer buff = new StringBuffer();
        int count = list.getCount();
        // Writing the first element before the loop keeps the delimiter off the front of the
        // result.
        if(count > 0)
            buff.append(list.getString(0));
        for(int i = 1; i < count; i++)
            buff.append(delim).append(list.getString(i));

        return buff.toString();
    }

    protected NlsResourceClass getNlsResourceClass()
    {
        // Lazily creates the default bundle and caches it in m_nlsclass, so later calls return the
        // same instance. The constructor calls this method, so a subclass override runs before
        // that subclass's own fields are initialized.
        if(m_nlsclass == null)
            m_nlsclass = new NlsResourceBundle(s_bundleName);
        return m_nlsclass;
    }

    public boolean absolute(int row)
    {
        // From here on, most ResultSet members only throw. The NotImplementedError is created
        // first, which calls close, and is then wrapped in the unchecked WrapperRuntimeException.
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
        // Warning housekeeping throws as well, so a caller that routinely calls clearWarnings or
        // getWarnings will fail on this result set.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void deleteRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int findColumn(String columnLabel)
    {
        // Lookup of a column by label is not available; callers must use the fixed 1-based
        // positions with getObject(int).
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

    public Object getObject(int columnIndex, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Object getObject(String columnLabel)
    {
        // Reading by column name throws, even though the row map is keyed by name; only
        // getObject(int) reads values.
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

    public int getRow()
    {
        // No row counter is kept, so the current position cannot be reported.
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

    public String getString(int columnIndex)
    {
        // Every column value is a string, yet values can be read only through getObject(int) and a
        // cast.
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

    public URL getURL(int columnIndex)
    {
        // These members throw the NotImplementedError itself rather than wrapping it. It is still
        // an unchecked Error, and its constructor still calls close.
        throw new NotImplementedError();
    }

    public URL getURL(String columnLabel)
    {
        throw new NotImplementedError();
    }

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
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void moveToInsertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean previous()
    {
        // Rows come from a forward-only enumeration, so any backward or absolute move throws.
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

    public void updateBytes(int columnIndex, byte x[])
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBytes(String columnLabel, byte x[])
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

    public void updateObject(int columnIndex, Object x, int scaleOrLength)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateObject(String columnLabel, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength)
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

    public boolean wasNull()
    {
        // No null tracking is kept. A null from getObject(int) means that no row has been read yet
        // or that the stored value was itself null.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * A non-static inner class, so it reads the enclosing result set's m_columnNames. Only the
     * column count and the column names are answered.
     */
    private class StringArrayResultSetMetaData
        implements ResultSetMetaData
    {

        public int getColumnCount()
        {
            // 4, with the column names that the constructor sets.
            return m_columnNames.length;
        }

        public String getColumnName(int index)
        {
            String colName = null;
            // Out-of-range indexes return null here, whereas getObject throws for the same index;
            // index 1 gives activityName.
            if(index > 0 && index <= m_columnNames.length)
                colName = m_columnNames[index - 1];
            return colName;
        }

        public String getCatalogName(int column)
        {
            // The remaining metadata queries throw in the same wrapped way as the result set's own
            // stubs, so no type, label, size or nullability information is available.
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

        public StringArrayResultSetMetaData()
        {
        }

      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Returns this metadata object when it already implements iface. Nothing is wrapped, so
        // any other type throws.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // True only for types this object implements, matching what unwrap accepts.
        return iface.isInstance(this);
      }
    }

    /**
     * Extends AbstractMethodError, an Error, so it can be thrown from methods without a throws
     * clause and is not caught by handlers for Exception.
     */
    private class NotImplementedError extends AbstractMethodError
    {

        public NotImplementedError()
        {
            super("Method not implemented");
            // Calls the enclosing result set's close, so each unsupported call closes the result
            // set before the error is thrown. Because close is empty, this has no visible effect.
            close();
        }
    }


  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These throw UnsupportedOperationException directly, neither wrapped nor created through
    // NotImplementedError, so close is not called on this path.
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
   * Throws instead of reporting a state, because close keeps no closed flag.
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

  public <T> T unwrap(Class<T> iface)
  {
    // Hands back this result set when it implements iface. Nothing is wrapped, so any other
    // interface throws UnsupportedOperationException.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // Agrees with unwrap: true exactly when unwrap would succeed.
    return iface.isInstance(this);
  }
}
