/*
 * Presents the details of one workflow task through the java.sql.ResultSet interface, so that code
 * written against JDBC rows can read task columns by name or by position. The constructor loads
 * the task's process through the session, fixes the locale, and looks up the localized performer
 * delimiter. It also sizes a HashMap that holds the current row's values keyed by column name.
 * getObject reads from that map, and getMetaData reports the column names from the same array. The
 * protected helpers join a performer list into one delimited string, or fall back to localized
 * "unassigned" or "unknown" text depending on whether the activity's performer is dynamic. The
 * other ResultSet and ResultSetMetaData members throw unchecked exceptions instead of moving a
 * cursor, converting types or writing values.
 */
package com.seldevia.webcomponent.library.workflow.taskinfo;

import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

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
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Being abstract, this class is only used through subclasses, which inherit the task, process,
 * delimiter, column names and row map as protected fields.
 */
public abstract class TaskInfoResultSet
    implements ResultSet
{

    /**
     * Order matters here: m_locale and m_nlsclass must be assigned before the delimiter is
     * fetched, because getNlsString reads both. If the delimiter lookup ran first, it would use no
     * locale and would build the default bundle even when the caller passed its own resource
     * class.
     */
    public TaskInfoResultSet(IDfSession session, IWorkflowTask wfTask, NlsResourceClass nlsclass)
        throws DfException
    {
        // A null task is rejected before the process lookup, which would otherwise dereference it
        // to read the process id. The NullPointerException is wrapped, so the failure is unchecked
        // rather than a DfException.
        if(wfTask == null)
            throw new WrapperRuntimeException(new NullPointerException());
        m_wfTask = wfTask;
        // Loads the process object that owns the task. hasDynamicPerformer later reads this
        // object's repeating activity attributes, so if the process cannot be fetched,
        // construction fails here rather than during a later performer lookup.
        m_process = (IDfProcess)session.getObject(m_wfTask.getProcessId());
        // The locale is captured once, so every later NLS lookup on this instance uses it, even if
        // the service's current locale changes afterwards.
        m_locale = LocaleService.getLocale();
        m_nlsclass = nlsclass;
        // Assigns the shared static array itself, not a copy. Index-based getObject and the
        // metadata both read m_columnNames at call time, so a subclass that assigns a different
        // array changes both views together.
        m_columnNames = s_columnNames;
        // Resolved once per instance, so every performer list joined by getPerformerNameString
        // uses the same localized separator.
        m_delim = getNlsString("MSG_PERFORMER_DELIMITER");
        // Sizes the map so the columns fit without rehashing. With four columns, (4 + 1) / 0.75 is
        // about 6.67, which truncates to 6. HashMap rounds that up to a capacity of 8, whose
        // resize threshold of 6 entries covers the 4 column keys.
        m_rowMap = new HashMap((int)((float)(m_columnNames.length + 1) / 0.75F));
    }

    /**
     * There is nothing to release, because the row lives in memory and the session belongs to the
     * caller. getObject and getMetaData keep working after this call.
     */
    public void close()
    {
    }

    /**
     * columnIndex is 1-based, as in JDBC. With the default columns, index 3 reads
     * m_columnNames[2], "performer", and then that key's entry in the row map. An index of 0, or
     * one above the column count, throws ArrayIndexOutOfBoundsException rather than SQLException.
     */
    public Object getObject(int columnIndex)
    {
        return getObject(m_columnNames[columnIndex - 1]);
    }

    /**
     * Returns null both for a column stored as null and for a name that was never put into
     * m_rowMap, so the two cases look alike. The match is an exact, case-sensitive HashMap key
     * lookup.
     */
    public Object getObject(String columnName)
    {
        return m_rowMap.get(columnName);
    }

    /**
     * Created on first request and then cached, so repeated calls on one result set return the
     * same metadata object. That object reads the outer instance's column array at each call.
     */
    public ResultSetMetaData getMetaData()
    {
        if(m_metadata == null)
            m_metadata = new StringArrayResultSetMetaData();
        return m_metadata;
    }

    /**
     * Falls back to the resource bundle named by s_bundleName when no resource class was supplied.
     * The fallback is stored in m_nlsclass, so it is built at most once per instance.
     */
    protected String getNlsString(String propName)
    {
        if(m_nlsclass == null)
            m_nlsclass = new NlsResourceBundle(s_bundleName);
        return m_nlsclass.getString(propName, m_locale);
    }

    /**
     * Produces the display text for an activity's performers. With a delimiter d, a list holding x
     * and y becomes "x d y". An empty list triggers a process lookup to choose between the
     * localized unassigned and unknown messages.
     */
    protected String getPerformerNameString(IDfList list, String actDefId)
        throws DfException
    {
        String performerNameStr = null;
        // Only an empty list reaches hasDynamicPerformer. A non-empty list never touches the
        // process object, and the fallback messages are returned only when no performer name
        // exists.
        if(list.getCount() > 0)
        {
            StringBuffer performerName = new StringBuffer();
            listToStr(list, performerName, m_delim);
            performerNameStr = performerName.toString();
        } else
        if(hasDynamicPerformer(actDefId))
            performerNameStr = getNlsString("MSG_PERFORMER_UNASSIGNED");
        else
            performerNameStr = getNlsString("MSG_PERFORMER_UNKNOWN");
        // The result is never null on a normal return: each branch assigns either the joined names
        // or an NLS string.
        return performerNameStr;
    }

    /**
     * Reports whether the activity identified by actDefId has a dynamic performer. The activity
     * definition id is first translated into its activity name, then WorkflowUtil is asked about
     * that name on this process.
     */
    protected boolean hasDynamicPerformer(String actDefId)
        throws DfException
    {
        // r_act_def_id and r_act_name are read as parallel repeating attributes. The position
        // where the id is found is used as the index into the name list, so both lists must stay
        // in the same order.
        int actDefIndex = m_process.findString("r_act_def_id", actDefId);
        String actName = m_process.getRepeatingString("r_act_name", actDefIndex);
        return WorkflowUtil.hasDynamicPerformer(m_process, actName);
    }

    /**
     * Appends the list's entries to sbf, placing the separator only between entries, and returns
     * the same buffer so calls can be chained. For entries A, B and C with separator "|", the
     * result is "A|B|C".
     */
    StringBuffer listToStr(IDfList list, StringBuffer sbf, String separator)
        throws DfException
    {
        int count = list.getCount();
        // The first entry is written without a separator, so the loop can start at 1 and put the
        // separator in front of each later entry. An empty list leaves sbf unchanged.
        if(count > 0)
            sbf.append(list.get(0).toString());
        for(int i = 1; i < count; i++)
            sbf.append(separator).append(list.get(i).toString());

        return sbf;
    }

    /**
     * Cursor positioning is rejected. This member, and the other ResultSet members that follow,
     * signal the rejection by throwing WrapperRuntimeException around a NotImplementedError, which
     * is unchecked, so callers handling only SQLException will not catch it.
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
     * Warnings are not tracked. Callers must not clear warnings as routine cleanup, because this
     * call throws.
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
     * Column lookup by name is rejected even though the names are known. To find a position, scan
     * getMetaData().getColumnName from 1 to getColumnCount.
     */
    public int findColumn(String columnName)
    {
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

    public Array getArray(String columnName)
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

    public Blob getBlob(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * None of the typed getters converts values. Read a column through getObject and cast the
     * result to the type stored in m_rowMap.
     */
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

    public Clob getClob(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Concurrency, type and fetch settings are not reported, so callers must not query them to
     * decide how to read the row.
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
     * Custom type maps are not applied. Only getObject by name or by index, without a map, returns
     * values.
     */
    public Object getObject(int columnIndex, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Object getObject(String columnName, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Ref getRef(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Ref getRef(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Row numbers are not tracked, so the position cannot be queried.
     */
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

    /**
     * No Statement stands behind this result set, and asking for one throws.
     */
    public Statement getStatement()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Even string columns cannot be read through getString. getObject is the only read path.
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
     * Warnings are not kept, so this throws instead of returning null.
     */
    public SQLWarning getWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Insertion and row navigation are rejected. The row map changes only through subclass code
     * that writes to m_rowMap.
     */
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

    /**
     * Every update method here throws, so the row is read-only to JDBC callers.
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

    public void updateNull(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateNull(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * updateObject is rejected in every form, so values reach m_rowMap only through the protected
     * field.
     */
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
     * wasNull is unsupported. Because getObject returns null for both missing and null values,
     * callers must compare its result with null directly.
     */
    public boolean wasNull()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Declares SQLException but throws the unchecked wrapper instead, like the members above.
     */
    public URL getURL(int columnIndex)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public URL getURL(String columnName)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateArray(int columnIndex, Array x)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateArray(String columnName, Array x)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBlob(int columnIndex, Blob x)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBlob(String columnName, Blob x)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateClob(String columnName, Clob x)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateClob(int columnIndex, Clob x)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateRef(String columnName, Ref x)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateRef(int columnIndex, Ref x)
        throws SQLException
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * The task this row describes. It is set once in the constructor and is never null afterwards,
     * because a null task is rejected.
     */
    protected IWorkflowTask m_wfTask;
    /**
     * The column names in result order. Position i is reported as column i + 1 by getObject(int)
     * and by the metadata.
     */
    protected String m_columnNames[];
    /**
     * Filled lazily by getMetaData, and null until the first call.
     */
    private ResultSetMetaData m_metadata;
    /**
     * Holds the current row's values keyed by column name. This class only reads it, through
     * getObject.
     */
    protected HashMap m_rowMap;
    /**
     * The default column set. Its four names are the keys getObject(int) uses for indexes 1 to 4.
     */
    private static final String s_columnNames[] = {
        "activityId", "taskName", "performer", "performerType"
    };
    /**
     * The resource bundle used when the constructor receives no NLS class.
     */
    private static final String s_bundleName = "com.seldevia.webcomponent.library.workflow.taskinfo.TaskInfoResultSetNlsProp";
    /**
     * The process that owns the task. It is loaded once and used for the repeating activity
     * lookups in hasDynamicPerformer.
     */
    protected IDfProcess m_process;
    /**
     * Either supplied by the caller or replaced by the bundle on the first getNlsString call. It
     * is private, so subclasses reach it only through getNlsString.
     */
    private NlsResourceClass m_nlsclass;
    /**
     * Captured at construction and passed to every NLS lookup.
     */
    private Locale m_locale;
    /**
     * The localized separator placed between performer names.
     */
    protected String m_delim;

    /**
     * A non-static inner class, so every call reads the enclosing result set's current
     * m_columnNames. It answers only the column count and column names.
     */
    private class StringArrayResultSetMetaData
        implements ResultSetMetaData
    {

        /**
         * Follows the current column array, so for the default columns it returns 4.
         */
        public int getColumnCount()
        {
            return m_columnNames.length;
        }

        /**
         * Unlike getObject(int), an out-of-range position here returns null instead of throwing.
         * With four columns, 1 returns "activityId" and 5 returns null.
         */
        public String getColumnName(int column)
        {
            String colName = null;
            if(column > 0 && column <= m_columnNames.length)
                colName = m_columnNames[column - 1];
            return colName;
        }

        /**
         * Catalog, schema, table and typing details are not described. These members throw the
         * same wrapped error as the unsupported ResultSet members.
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

        /**
         * Nullability and write flags are not reported. Callers must treat every column as
         * possibly null and as read-only.
         */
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
         * Needs no state of its own, because all answers come from the enclosing instance.
         */
        public StringArrayResultSetMetaData()
        {
        }

      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Returns this object when it already implements iface. There is no delegate to unwrap, so
        // any other interface throws UnsupportedOperationException rather than SQLException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // True only when this metadata object itself implements iface, which matches exactly the
        // cases in which unwrap succeeds.
        return iface.isInstance(this);
      }
    }

    /**
     * Extends AbstractMethodError, so it is an Error. A catch block for Exception will not catch
     * it directly, only the wrapper that carries it.
     */
    private static class NotImplementedError extends AbstractMethodError
    {

        public NotImplementedError()
        {
            // Every rejected call carries this fixed message, with no method name in it. The stack
            // trace identifies which member was called.
            super("Method not implemented");
        }
    }


  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */

  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These members throw UnsupportedOperationException directly, without the wrapper, so code
    // handling both groups must catch both exception types.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Length-based and stream-based updates are rejected in the same way as the other updates above.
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
   * Row ids do not exist for this in-memory row.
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
   * Open or closed state is not reported, even though close() returns normally and leaves reads
   * working.
   */
  public boolean isClosed()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * National-character updates follow the same read-only rule as the other updates.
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
   * National-character and XML reads are rejected as well. getObject remains the only way to read
   * values.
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
   * Returns this result set when it already implements iface. Any other interface throws
   * UnsupportedOperationException, because nothing else is wrapped.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // Matches unwrap exactly: it answers true only for interfaces that this object itself
    // implements.
    return iface.isInstance(this);
  }
}
