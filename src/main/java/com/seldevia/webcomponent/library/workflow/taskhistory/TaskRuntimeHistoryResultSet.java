/*
 * Exposes the work items of one workflow as a forward-only, read-only java.sql.ResultSet with 11
 * named columns. The constructor resolves the workflow's process, records each activity definition
 * id with its activity name, and then runs a DQL query that joins dmi_workitem and dm_activity for
 * that workflow. Each next() advances the query collection, and readRow copies the current item
 * into a map keyed by column name, adding a localized event name derived from the runtime state
 * and a target name taken from the task subject or the activity name. getObject reads from that
 * map, and the metadata reports only the column count and names.
 */
package com.seldevia.webcomponent.library.workflow.taskhistory;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.web.util.DfcUtils;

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
 * Callers construct it, call next() before each getObject, and call close() when done. Members
 * that throw a NotImplementedError close the query collection as a side effect.
 */
public class TaskRuntimeHistoryResultSet
    implements ResultSet
{

    /**
     * Values of the current row keyed by column name. readRow overwrites the same entries on every
     * next(), so values read earlier are replaced rather than accumulated.
     */
    private HashMap m_rowMap;
    /**
     * Column order used by getObject(int) and by the metadata. The constructor points it at
     * s_columnNames, so index 1 means "eventName".
     */
    protected String m_columnNames[];
    /**
     * Created on the first call to getMetaData and then reused.
     */
    private ResultSetMetaData m_metadata;
    /**
     * Source of localized event names. It may be null, in which case getNlsString replaces it with
     * a bundle loaded from s_bundleName on first use.
     */
    private NlsResourceClass m_nlsclass;
    /**
     * Locale captured once at construction and used for every NLS lookup of this result set.
     */
    private Locale m_locale;
    private IDfSession m_session;
    /**
     * Stays null until the DQL query has executed, and next() treats null as having no rows.
     */
    private IDfCollection m_collection;
    /**
     * Maps an activity definition id string to its activity name. It is filled once in the
     * constructor and read by getTargetName for items without a subject.
     */
    private HashMap m_actIdToNameMap;
    /**
     * Number of computed columns at the front of s_columnNames. It is the split point passed
     * to buildAttrList.
     */
    private static final int DOC_ATTR_OFFSET = 4;
    /**
     * The first DOC_ATTR_OFFSET names are filled only by readRow. The remaining names are
     * repository attributes that the constructor's query selects. Reordering this array changes
     * every 1-based index used by getObject(int) and getColumnName.
     */
    private static final String s_columnNames[] = {
        "eventName", "targetName", "performerName", "date", "r_act_def_id", "r_auto_method_id", "r_creation_date", "r_object_id", 
        "r_performer_name", "r_runtime_state", "task_subject"
    };
    /**
     * Bundle used only when the constructor receives a null resource class.
     */
    private static final String s_bundleName = "com.seldevia.webcomponent.library.workflow.taskhistory.TaskHistoryResultSetNlsProp";

    /**
     * Performs all repository work up front: loading the workflow and its process, caching
     * activity names, and executing the query. Any DfException is rethrown as an unchecked
     * WrapperRuntimeException after close().
     */
    public TaskRuntimeHistoryResultSet(IDfSession session, NlsResourceClass resClass, String workflowId)
    {
        m_collection = null;
        m_actIdToNameMap = new HashMap();
        m_locale = LocaleService.getLocale();
        m_nlsclass = resClass;
        m_columnNames = s_columnNames;
        // Sized so that all columns fit without a rehash at the default load factor. With 11
        // columns, (11 + 1) / 0.75 = 16.
        m_rowMap = new HashMap((int)((float)(m_columnNames.length + 1) / 0.75F));
        try
        {
            // Resolves workflow, then its process id, then the process object, because the
            // activity names live on the process definition rather than on the work items.
            IDfWorkflow wfobj = (IDfWorkflow)session.getObject(new DfId(workflowId));
            String processId = wfobj.getProcessId().toString();
            IDfProcess procobj = (IDfProcess)session.getObject(new DfId(processId));
            int actCount = procobj.getActivityCount();
            for(int i = 0; i < actCount; i++)
                m_actIdToNameMap.put(procobj.getActivityDefId(i).getId(), procobj.getActivityName(i));

            StringBuffer queryText = new StringBuffer(256);
            queryText.append("SELECT ");
            // only the repository attributes are selected; the leading columns are computed per row
            Util.buildAttrList(m_columnNames, DOC_ATTR_OFFSET, m_columnNames.length, queryText);
            // Single quotes in the id are doubled before it is embedded in the literal. For
            // example, a'b becomes 'a''b'. The join on r_act_def_id keeps only work items whose
            // activity definition exists in dm_activity.
            queryText.append(" FROM dmi_workitem w, dm_activity a WHERE r_workflow_id='").append(String.valueOf(workflowId).replaceAll("'", "''")).append("' and w.r_act_def_id=a.r_object_id");
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setDQL(queryText.toString());
            // Runs as a read query. The collection stays open and is consumed row by row through
            // next().
            m_collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            return;
        }
        catch(DfException dfe)
        {
            // close() does nothing when no collection was opened, so this is fine to call at any
            // failure point above.
            close();
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Returns false without touching the repository when the query never produced a collection.
     * Otherwise it advances the collection and loads the new row into m_rowMap before returning
     * true.
     */
    public boolean next()
    {
        boolean hasNext;
        try {
			hasNext = m_collection != null && m_collection.next();
			if(hasNext)
			    readRow();
			return hasNext;
		} catch (DfException e) {
			// A DfException from advancing or reading closes the collection before it is rethrown
			// unchecked. A WrapperRuntimeException thrown by getEventName for an unknown state is
			// not a DfException and passes through without this close.
			close();
			throw new WrapperRuntimeException(e);
		}
    }

    /**
     * Closes the query collection if one was opened. A failure while closing is rethrown as
     * WrapperRuntimeException.
     */
    public void close()
    {
        if(m_collection != null)
            try
            {
                m_collection.close();
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }
    }

    /**
     * Like the other members that throw new NotImplementedError, this closes the query collection
     * while the error is being constructed, before the exception reaches the caller.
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

    public void clearWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void deleteRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Label-to-index lookup is unavailable. Callers must use getObject(String) or the fixed order
     * of s_columnNames.
     */
    public int findColumn(String columnLabel)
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
     * Cursor properties such as concurrency and type cannot be queried. Callers should assume
     * forward-only, read-only access through next() and getObject.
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
     * Lazily creates the inner metadata view, which reads m_columnNames from this instance.
     */
    public ResultSetMetaData getMetaData()
    {
        if(m_metadata == null)
            m_metadata = new StringArrayResultSetMetaData();
        return m_metadata;
    }

    public Object getObject(int columnIndex)
    {
        // Converts a 1-based JDBC index to a column name. For example, 1 gives "eventName" and 11
        // gives "task_subject". Index 0 or 12 throws ArrayIndexOutOfBoundsException.
        return getObject(m_columnNames[columnIndex - 1]);
    }

    public Object getObject(String columnLabel)
    {
        // Returns null for a label that has no entry, including any label requested before the
        // first successful next().
        return m_rowMap.get(columnLabel);
    }

    public Object getObject(int columnIndex, Map map)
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
     * Row numbers are not tracked, so position can be followed only by counting next() calls.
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
     * Typed getters are not supported. Values come back only as Objects through getObject, and
     * callers cast them.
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
     * Unlike the wrapped stubs above, the bare NotImplementedError propagates as an Error, not a
     * RuntimeException, and still closes the collection on construction.
     */
    public URL getURL(int columnIndex)
    {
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

    /**
     * Warnings are not kept. Query failures surface only as WrapperRuntimeException from the
     * constructor or next().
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
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void moveToInsertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * No backward movement is supported. Rows can be visited once, in query order, through next().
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

    public void setFetchDirection(int direction)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void setFetchSize(int rows)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Every update method in this run throws after closing the collection, so the result set
     * cannot be written through.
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

    /**
     * Null tests have to compare the value returned by getObject with null, because wasNull itself
     * throws.
     */
    public boolean wasNull()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Must run only after m_collection.next() has returned true, because every read below
     * addresses the current row. "task_subject" is used through getTargetName rather than stored
     * under its own key here.
     */
    private void readRow()
        throws DfException
    {
        // Computed columns are filled first. getEventName throws for an unrecognized runtime
        // state, which leaves the map holding a mix of this row's and the previous row's values.
        m_rowMap.put("eventName", getEventName());
        m_rowMap.put("targetName", getTargetName());
        m_rowMap.put("performerName", m_collection.getString("r_performer_name"));
        // The creation time is read twice and stored under both "date" and "r_creation_date", so
        // the two keys always carry equal values.
        m_rowMap.put("date", m_collection.getTime("r_creation_date").getDate());
        m_rowMap.put("r_act_def_id", m_collection.getString("r_act_def_id"));
        m_rowMap.put("r_auto_method_id", m_collection.getString("r_auto_method_id"));
        m_rowMap.put("r_creation_date", m_collection.getTime("r_creation_date").getDate());
        m_rowMap.put("r_object_id", m_collection.getString("r_object_id"));
        m_rowMap.put("r_performer_name", m_collection.getString("r_performer_name"));
        m_rowMap.put("r_runtime_state", m_collection.getString("r_runtime_state"));
    }

    /**
     * Maps the integer r_runtime_state to a localized label through fixed message keys for states
     * 0 through 6. Any other value throws WrapperRuntimeException, which stops iteration at that
     * row.
     */
    private String getEventName()
        throws DfException
    {
        int runtimeState = m_collection.getInt("r_runtime_state");
        String stateName = null;
        switch(runtimeState)
        {
        default:
            throw new WrapperRuntimeException("Invalid runtime state: " + runtimeState);

        case 0:
            stateName = getNlsString("MSG_EVENT_TASK_DORMANT_STATE");
            break;

        case 1:
            stateName = getNlsString("MSG_EVENT_TASK_ACQUIRED_STATE");
            break;

        case 2:
            stateName = getNlsString("MSG_EVENT_TASK_FINISHED_STATE");
            break;

        case 3:
            stateName = getNlsString("MSG_EVENT_TASK_PAUSED_STATE");
            break;

        case 4:
            stateName = getNlsString("MSG_EVENT_TASK_D_PAUSED_STATE");
            break;

        case 5:
            stateName = getNlsString("MSG_EVENT_TASK_A_PAUSED_STATE");
            break;

        case 6:
            stateName = getNlsString("MSG_EVENT_TASK_P_PAUSED_STATE");
            break;
        }
        // A missing translation yields an empty string, so the eventName column is never null for
        // a valid state.
        if(stateName == null)
            stateName = "";
        return stateName;
    }

    /**
     * Prefers the work item's task subject. When the subject is null or empty, it falls back to
     * the activity name cached in the constructor, and then to an empty string. For example,
     * subject "Review" gives "Review", while an empty subject on a known activity "Approve" gives
     * "Approve".
     */
    private String getTargetName()
        throws DfException
    {
        String actDefId = m_collection.getString("r_act_def_id");
        // An id with no match in the process activity list yields null here, which the next step
        // turns into "".
        String name = (String)m_actIdToNameMap.get(actDefId);
        if(name == null)
            name = "";
        String subject = m_collection.getString("task_subject");
        if(subject == null || subject.length() == 0)
            return name;
        else
            return subject;
    }

    /**
     * Uses the resource class given to the constructor, or loads s_bundleName once and keeps it
     * for later calls. Lookups always use the locale captured at construction.
     */
    private String getNlsString(String key)
    {
        if(m_nlsclass == null)
            m_nlsclass = new NlsResourceBundle(s_bundleName);
        return m_nlsclass.getString(key, m_locale);
    }

    /**
     * Metadata view over the outer column array. Only the column count and names are answered, and
     * the remaining methods close the collection and throw.
     */
    private class StringArrayResultSetMetaData
        implements ResultSetMetaData
    {

        public int getColumnCount()
        {
            // Reports all 11 names, including the computed leading columns.
            return m_columnNames.length;
        }

        public String getColumnName(int column)
        {
            String name = null;
            // Accepts 1 through 11. Column 0 or 12 returns null here, whereas getObject(int)
            // throws for the same indexes.
            if(column > 0 && column <= m_columnNames.length)
                name = m_columnNames[column - 1];
            return name;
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
         * Has no state of its own; every answer is read from the enclosing result set.
         */
        public StringArrayResultSetMetaData()
        {
        }

      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Returns this metadata object when it implements the requested interface, for example
        // ResultSetMetaData itself. Otherwise it throws UnsupportedOperationException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        return iface.isInstance(this);
      }
    }

    /**
     * Subclasses AbstractMethodError, an Error, and is an inner class so its constructor can call
     * the enclosing close(). Merely creating it therefore shuts the query collection, and a
     * DfException raised while closing would surface as WrapperRuntimeException instead of this
     * error.
     */
    private class NotImplementedError extends AbstractMethodError
    {
        public NotImplementedError() {
			super("Method not implemented");
            close();
        }
    }



  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These members throw UnsupportedOperationException directly, which does not close the query
    // collection, unlike the NotImplementedError stubs.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The long-length and no-length stream update variants are rejected like the int-length updates
   * above, but they leave the collection open.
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
   * Row ids are not exposed; r_object_id in getObject is the nearest per-row identifier.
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
   * Closed state cannot be queried, so callers must track for themselves whether close() has been
   * called.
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
   * National-character getters are not supported. String values are returned only through
   * getObject.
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

  /**
   * National character streams are rejected on both read and update without closing the
   * collection.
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
   * Returns this result set when it implements the requested interface, for example ResultSet.
   * Otherwise it throws UnsupportedOperationException. isWrapperFor applies the same isInstance
   * test.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}
