/*
 * Exposes the outstanding requirements of a workflow task as a forward-only, single-column
 * java.sql.ResultSet whose rows are localized messages. Each public constructor, one per task
 * kind, delegates to a private one. That private constructor rejects a null task and sets the
 * column names, resource class and locale. The public constructor then fills m_reqList: workflow
 * tasks are checked for mandatory attachments, performer assignment, manual transition and
 * sign-off, router tasks for sign-off only, and notification tasks get no rows. Each next() moves
 * the head of that list into m_rowMap, where getObject(1) reads it. Most other ResultSet and
 * metadata members throw.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.INotificationTask;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.services.workflow.inbox.ITask;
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
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of the <code>java.sql.ResultSet</code> interface for a single column list of task requirements.
 */
public class TaskRequirementsResultSet implements ResultSet
{
    /** List of task requirements */
    private LinkedList m_reqList = new LinkedList();

    /** The map storing the current row values. */
    private HashMap m_rowMap;

    /** The name of the only column in this resultset. */
    protected String[] m_columnNames;

    /** Resource class */
    private NlsResourceClass m_nlsclass;

    /** Current locale */
    private Locale m_locale;

    /** The column names. */
    private static final String[] s_columnNames = new String[] { "requirement" };

    /**
     * Constructs a TaskRequirementsResultSet for IWorkflowTasks
     */
    public TaskRequirementsResultSet(IWorkflowTask task, NlsResourceClass nrc) throws DfException
    {
        // The cast selects the private ITask constructor, which runs first so m_locale and
        // m_nlsclass are set before buildRequirements reads them; a null task throws there and no
        // requirement is built.
        this((ITask) task, nrc);
        // Overload resolution on the static type IWorkflowTask picks the workflow variant, which
        // can add up to four rows.
        buildRequirements(task);
    }

    /**
     * Constructs a TaskRequirementsResultSet for IRouterTasks
     */
    public TaskRequirementsResultSet(IRouterTask task, NlsResourceClass nrc) throws DfException
    {
        // Without the (ITask) cast, this(...) would resolve to this same constructor, which Java
        // rejects as a recursive constructor call.
        this((ITask)task, nrc);
        // Router tasks go to the overload with the single sign-off check, so this result set has
        // at most one row.
        buildRequirements(task);
    }

    /**
     * Constructs a TaskRequirementsResultSet for INotificationTasks
     */
    public TaskRequirementsResultSet(INotificationTask task, NlsResourceClass nrc) throws DfException
    {
        // No requirements are gathered, so m_reqList stays empty and the first next() returns
        // false.
        this((ITask)task, nrc);
    }

    /**
     * Creates a new, empty TaskRequirementsResultSet for the supplied task.
     */
    private TaskRequirementsResultSet(ITask task, NlsResourceClass nlsclass)
    {
        // Rejecting null here covers all three public constructors, since each casts and
        // delegates; the NullPointerException is thrown wrapped, before any field is assigned.
        if (task == null)
        {
            throw new WrapperRuntimeException(new NullPointerException());
        }
        // The static array is assigned by reference, not copied, so every instance shares the same
        // one-element array holding "requirement".
        m_columnNames = s_columnNames;
        // May be null; getNlsResourceClass then builds a default bundle on first use.
        m_nlsclass = nlsclass;
        // (1 + 1) / 0.75F is about 2.67, truncated to an initial capacity of 2, enough for the one
        // key that readRow ever puts.
        m_rowMap = new HashMap((int)((m_columnNames.length + 1)/0.75F));
        // Captured once; requirement messages are built in the constructors with this locale, so a
        // later locale change does not re-translate them.
        m_locale = LocaleService.getLocale();
    }

    /**
     * Advances this <code>ResultSet</code> object to its next row.
     */
    public boolean next()
    {
        // readRow removes each row as it is read, so a non-empty list means another row remains;
        // with three requirements next() returns true three times, then false on every later call.
        boolean moreData = m_reqList.size() > 0;
        if (moreData)
            readRow();
        // When false, m_rowMap is left untouched, so getObject(1) still returns the last row read,
        // or null if no row was ever read.
        return moreData;
    }

    /** Does nothing. */
    public void close()
    {
    }

    public ResultSetMetaData getMetaData()
    {
        // Returns a new metadata object on each call; as a non-static inner class it reads this
        // instance's m_columnNames and so reports one column.
        return new StringArrayResultSetMetaData();
    }

    /** Populates m_rowMap with data for the current row. */
    private void readRow()
    {
        // Called only from next(), which first checks that the list is non-empty, so removeFirst
        // does not hit an empty list.
        Object reqData = m_reqList.removeFirst();
        // The key must match the entry in s_columnNames because getObject looks the value up by
        // that name; changing one without the other makes getObject return null. Each put replaces
        // the previous row's value.
        m_rowMap.put("requirement", reqData);
    }

    /**
     * Returns the value of the designated column in the current row.
     */
    public Object getObject(int columnIndex)
    {
        // Column indexes start at 1, so index 1 maps to m_columnNames[0], "requirement"; index 0
        // or 2 throws ArrayIndexOutOfBoundsException rather than an SQLException.
        String column = m_columnNames[columnIndex - 1];
        // Before the first successful next() the map is empty and this returns null.
        return m_rowMap.get(column);
    }

    /**
     * Adds one message per unmet condition in a fixed order (attachments, performers, next tasks,
     * sign-off), which is the order next() yields rows; a task needing both performers and
     * sign-off gives two rows, performers first.
     */
    private void buildRequirements(IWorkflowTask task) throws DfException
    {
        // Fetched once for all four checks, so a default bundle is created at most once per
        // instance.
        NlsResourceClass nlsclass = getNlsResourceClass();
        // Checked first; a DfException from the attachment query propagates out of the constructor
        // and no result set is returned.
        if (hasMandatoryAttachments(task))
            m_reqList.add(nlsclass.getString("MSG_REQ_ADD_ATTACHMENT", m_locale));
        // Each check is independent of the others, so one task can yield several rows.
        if (task.isPerformerAssignmentRequired())
            m_reqList.add(nlsclass.getString("MSG_REQ_SELECT_PERFORMERS", m_locale));
        // Only tasks whose transition is manual get this row; automatic transitions add nothing.
        if (task.isManualTransition())
            m_reqList.add(nlsclass.getString("MSG_REQ_SELECT_TASKS", m_locale));
        // Uses the same key as the router variant, so sign-off text is identical for both task
        // kinds.
        if (task.isSignOffRequired())
            m_reqList.add(nlsclass.getString("MSG_REQ_SIGNOFF", m_locale));
    }

    /**
     * Called from the router constructor only after the private constructor has set m_locale and
     * m_nlsclass.
     */
    private void buildRequirements(IRouterTask task) throws DfException
    {
        // Can only verify sign-off.
        NlsResourceClass nlsclass = getNlsResourceClass();
        if (task.isSignOffRequired())
            m_reqList.add(nlsclass.getString("MSG_REQ_SIGNOFF", m_locale));
    }

    /**
     * Returns the resource class passed to the constructor or, when that was null, a bundle named
     * after this class with "NlsProp" appended, i.e.
     * com.seldevia.webcomponent.library.workflow.taskmanager.TaskRequirementsResultSetNlsProp.
     */
    private NlsResourceClass getNlsResourceClass()
    {
        if (m_nlsclass == null)
            m_nlsclass = new NlsResourceBundle(TaskRequirementsResultSet.class.getName() + "NlsProp");
        return m_nlsclass;
    }

    /**
     * Returns true at the first attachment not marked optional, without checking the rest; the
     * value 6 is passed to getAttachments as it stands.
     */
    private boolean hasMandatoryAttachments(IWorkflowTask task) throws DfException
    {
        IDfList attachments = task.getAttachments(6);
        int cnt = attachments.getCount();
        for (int i = 0; i < cnt; i++)
        {
            // Assumes each list element is an IWorkflowTaskAttachment; any other type would throw
            // ClassCastException.
            IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) attachments.get(i);
            if (!attachment.isOptional())
                return true;
        }
        // Reached when the list is empty or every attachment is optional, so no attachment message
        // is added.
        return false;
    }

    /***************************************************
     *
     *********** RESULTSET methods not implemented
     *
     ***************************************************/

    private class NotImplementedError extends AbstractMethodError
    {
        /**
         * Extends AbstractMethodError, an Error, so code catching only Exception does not catch it
         * directly; many stubs below therefore wrap it in WrapperRuntimeException.
         */
        public NotImplementedError()
        {
            super("Method not implemented");
            // Calls the enclosing result set's close(), whose body is empty, so building the error
            // changes no state.
            close();
        }
    }

    /**
     * Movement is forward-only through next(); absolute jumps are not offered because consumed
     * rows are gone from m_reqList.
     */
    public boolean absolute(int row)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void afterLast()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Rewinding is not possible either; to read the requirements again, construct a new instance.
     */
    public void beforeFirst()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * No update path exists, so there is nothing to cancel, and the call throws.
     */
    public void cancelRowUpdates()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Even this housekeeping call throws, so generic JDBC code that clears warnings before reading
     * will fail on this result set.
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
     * Name lookup is not offered even for "requirement"; callers must use index 1 with
     * getObject(int).
     */
    public int findColumn(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean first()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Typed getters such as this one do not read m_rowMap; only getObject(int) returns row data.
     */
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

    /**
     * Concurrency is not reported, although no update method ever changes m_rowMap.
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

    /**
     * Fetch hints have no meaning here since all rows are built in memory during construction.
     */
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

    public Object getObject(int columnIndex, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Only the index form of getObject is supported; the name form throws even for "requirement".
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

    /**
     * No row counter is kept; the list only shrinks as rows are read.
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
     * No Statement produced this result set, so there is none to return.
     */
    public Statement getStatement()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Text must be read with getObject(1); getString does not delegate to it.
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

    /**
     * The result set type is not reported, although next() is the only way to move.
     */
    public int getType()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    // These methods throw the error directly, without a wrapper.

    public URL getURL(int columnIndex)
    {
        // Unlike the wrapped stubs, callers see the raw Error here, so handlers written for
        // WrapperRuntimeException do not catch it.
        throw new NotImplementedError();
    }

    public URL getURL(String columnName)
    {
        throw new NotImplementedError();
    }

    /**
     * The update methods in this group also throw the raw error instead of a wrapped one.
     */
    public void updateArray(int columnIndex, Array x)
    {
        throw new NotImplementedError();
    }

    public void updateArray(String columnIndex, Array x)
    {
        throw new NotImplementedError();
    }

    public void updateBlob(int columnIndex, Blob x)
    {
        throw new NotImplementedError();
    }

    public void updateBlob(String columnIndex, Blob x)
    {
        throw new NotImplementedError();
    }

    public void updateClob(int columnIndex, Clob x)
    {
        throw new NotImplementedError();
    }

    public void  updateClob(String columnIndex, Clob x)
    {
        throw new NotImplementedError();
    }

    public void  updateRef(int columnIndex, Ref x)
    {
        throw new NotImplementedError();
    }

    public void  updateRef(String columnIndex, Ref x)
    {
        throw new NotImplementedError();
    }

    // Alternate Unicode methods deprecated

    public InputStream getUnicodeStream(int columnIndex)
    {
        // These deprecated stream getters are wrapped like the other getters rather than thrown
        // raw.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public InputStream getUnicodeStream(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Throws instead of returning null, so code that polls for warnings must avoid this call.
     */
    public SQLWarning getWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Rows come only from buildRequirements during construction; inserting is not available.
     */
    public void insertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Cursor position can only be inferred from the return value of next().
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

    /**
     * Moving back is impossible because readRow removes each row from m_reqList.
     */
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
     * Setting a direction throws rather than being ignored as a hint.
     */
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

    /**
     * updateObject throws as well; m_rowMap is written only by readRow.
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
     * wasNull is not tracked; callers check the value returned by getObject(1) for null directly.
     */
    public boolean wasNull()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /********************************************************
     *
     *********** StringArrayResultSetMetaData implementation
     *
     ********************************************************/

    private class StringArrayResultSetMetaData implements ResultSetMetaData
    {
        /**
         * Takes no arguments; column data comes from the enclosing instance's m_columnNames.
         */
        public StringArrayResultSetMetaData()
        {
        }

        public int getColumnCount()
        {
            // Gives 1 for the shared single-name array.
            return m_columnNames.length;
        }

        public int getColumnType(int column)
        {
            // Reports CHAR for any index, including out-of-range ones, without checking the
            // column.
            return java.sql.Types.CHAR;
        }

        public String getColumnName(int column)
        {
            String name = null;
            // Range-checked, unlike getObject: column 1 gives "requirement", while 0 or 2 give
            // null instead of throwing.
            if (column > 0 && column <= m_columnNames.length)
                name = m_columnNames[column - 1];
            return name;
        }

        /***********************************************
         *
         ************* METADATA methods not implemented
         *
         ***********************************************/

        public String getCatalogName(int column)
        {
            // These metadata methods throw the wrapped error, so only getColumnCount,
            // getColumnType and getColumnName return column information.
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
        // Returns this metadata object when it is an instance of iface, e.g.
        // unwrap(ResultSetMetaData.class); any other type throws UnsupportedOperationException
        // rather than SQLException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // Uses the same check as unwrap, so this is true exactly when unwrap would return instead
        // of throwing.
        return iface.isInstance(this);
      }
    }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These members throw UnsupportedOperationException, a different type from the older stubs, so
    // a caller catching one kind misses the other.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    // Throws even for column 1 with String.class; the untyped getObject(int) is the working path.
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
   * Throws even after close(), so callers cannot test the closed state this way.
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
    // Same pattern as the metadata unwrap: unwrap(ResultSet.class) returns this, while
    // unwrap(String.class) throws.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // Mirrors unwrap's check, so it is true only for types this instance is an instance of.
    return iface.isInstance(this);
  }
}
