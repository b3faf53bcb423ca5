/*
 * Presents the activities that follow a workflow task, along either its forward or its reject
 * path, as a read-only java.sql.ResultSet whose rows are read through getObject(int). The
 * constructor fixes the column list, loads the next activities and their port names for the chosen
 * path, and indexes the task info's activity names by position. next then walks the activity list
 * one index at a time, and readRow fills a single shared map with the current row's values keyed
 * by column name. Performer names come from the task info, using the position found for the
 * activity's object_name, and any extra columns are read from the activity object and converted by
 * attribute type. Most other ResultSet and ResultSetMetaData members throw, so callers rely on
 * next, getObject(int), findColumn, the metadata column count and names, and the wrapper methods.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.services.workflow.inbox.IWorkflowTaskInfo;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;

import java.io.InputStream;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A result set for showing information about the next activities, ports and
 * performers.
 *
 */
@SuppressWarnings({"RedundantThrows", "UnusedDeclaration"})
public class NextTasksResultSet implements ResultSet
{
    // Selects the forward path: the constructor reads the next forward ports and activities, and
    // readRow asks the task info for forward performers.
    public static final int FORWARD_TASKS = 0;
    // Selects the reject path; any taskType other than these two makes the constructor throw, so
    // readRow only ever sees one of the two values.
    public static final int REJECT_TASKS = 1;

    // Values of the current row keyed by column name. One map is reused for every row, so each
    // readRow call overwrites the previous row's entries under the same keys. Before the first
    // successful next call it is empty, and getObject returns null.
    private HashMap m_rowMap;

    /** the list of default columns to use for the result set */
    protected String[] m_columnNames;

    // forward or reject tasks
    private int m_taskType;

    // raw data for the result set
    private IDfList m_nextActivities;

    // Port names parallel to m_nextActivities: readRow reads both lists at the same index, so
    // entry i of this list is shown as the port of activity i.
    private IDfList m_nextPortNames;

    // Position in m_nextActivities of the current row; it starts before the first entry so that
    // the first next call moves it to index 0.
    private int m_listIndex = -1;

    // Task info of the task. It supplies the activity names indexed by buildTaskInfoMap and the
    // performer lists for each activity position.
    private IWorkflowTaskInfo m_taskInfo;

    // Maps each next activity's name to its position in the task info, which lets readRow turn an
    // activity's object_name into the position that the performer lookups expect.
    private HashMap m_taskInfoMap = new HashMap();

    // Default columns, always first in m_columnNames and in this order. Their count also marks
    // where extra columns begin: readRow fills positions 0 to 4 itself and converts positions 5
    // onward by attribute type.
    private static final String[] s_columnNames =
            { "r_object_id", "object_name", "task_subject", "performer_name", "port_name" };

    /**
    * Creates a result set for displaying the next activities, ports, and
    * extra information as passed in.
    *
    * @param    task the task for which the resultset should be created
    * @param    extraColumnNames named attributes of next tasks to show in
    *           the result set, in addition to the default columns
    * @param    taskType the type of task this is to return information about
    */
    public NextTasksResultSet(IWorkflowTask task, String[] extraColumnNames,
                              int taskType)
    {
        // A null task is rejected at once, wrapped as an unchecked exception, before any state is
        // set.
        if (task == null)
            throw new WrapperRuntimeException(new NullPointerException());

        // With no extras the static default array is used as is; otherwise the extras are merged
        // in, and readRow treats every position from the sixth onward as an extra column.
        if (extraColumnNames == null || extraColumnNames.length == 0)
            m_columnNames = s_columnNames;
        else
            // merge the array
            m_columnNames = Util.concatarray(s_columnNames,
                                             extraColumnNames);
        // Sizes the row map so that all columns fit under the default 0.75 load factor without
        // rehashing: for the five default columns, (5 + 1) / 0.75 gives an initial capacity of 8.
        m_rowMap =
            new HashMap((int)(((float)m_columnNames.length + 1F) / 0.75F));
        // Kept so readRow can choose forward or reject performers for every row.
        m_taskType = taskType;
        try
        {
            // The task info is read and indexed before the activity lists are fetched, so
            // m_taskInfoMap is complete before any row is read.
            m_taskInfo = task.getTaskInfo();
            buildTaskInfoMap();

            if (taskType == FORWARD_TASKS)
            {
                // Ports and activities come from the same path so that their indexes line up in
                // readRow.
                m_nextPortNames = task.getNextForwardPortNames();
                m_nextActivities = task.getNextForwardActivities();
            }
            else if (taskType == REJECT_TASKS)
            {
                m_nextPortNames = task.getNextRejectPortNames();
                m_nextActivities = task.getNextRejectActivities();
            }
            else
                throw new WrapperRuntimeException("Unknown task type: " +
                                                  taskType);
        }
        catch (DfException ex)
        {
            // Only DfException from the repository calls is caught here; the unknown-type
            // exception above is already unchecked and passes straight through. close does
            // nothing, so this simply rethrows the failure unchecked, and no instance is returned.
            close();
            throw new WrapperRuntimeException(ex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Interface implementations
    ///////////////////////////////////////////////////////////////////////////////

    public boolean next()
    {
        // Advances to the next activity and loads it into m_rowMap, returning false once the index
        // passes the end of the list. With three activities, calls move the index to 0, 1 and 2
        // and return true; the fourth call moves it to 3 and returns false, leaving the third
        // row's values in the map. The index keeps growing on further calls, and each of them also
        // returns false.
        try
        {
            m_listIndex++;

            // The count is read on each call, and an empty activity list makes the very first call
            // return false without touching the row map.
            boolean hasRow = (m_listIndex < m_nextActivities.getCount());
            if (hasRow)
            {
                // Get the row from the list
                readRow();
            }
            return hasRow;
        }
        catch (DfException ex)
        {
            // A repository failure while reading the row is rethrown unchecked. The index has
            // already moved, so the next call does not retry the failed row.
            close();
            throw new WrapperRuntimeException(ex);
        }
    }

    // Holds no resources, so there is nothing to release. The constructor, next and
    // NotImplementedError call it before they throw.
    public void close()
    {
        // empty
    }

    /** Note: the first column is 1 */
    public Object getObject(int columnIndex)
    {
        // Maps the 1-based index onto m_columnNames, then reads the current row's value by that
        // name: index 1 gives r_object_id and index 5 gives port_name. An index of 0, or one above
        // the column count, throws ArrayIndexOutOfBoundsException from the array access. Default
        // columns hold strings, while an extra column may hold a Boolean or a Date, depending on
        // its attribute type.
        String columnName = m_columnNames[columnIndex - 1];
        return m_rowMap.get(columnName);
    }

    /** the metadata for the result set */
    public ResultSetMetaData getMetaData()
    {
        // Returns a new view on every call. The view reads m_columnNames directly, so it always
        // reports the columns this result set serves.
        return new StringArrayResultSetMetaData();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////////

    private void readRow() throws DfException
    {
        // Get the row from the list
        IDfTypedObject next_object =
            (IDfTypedObject)m_nextActivities.get(m_listIndex);

        // Fills the five default columns for the activity at m_listIndex, then the extras. The id
        // and the name are both read as strings from the activity object.
        m_rowMap.put("r_object_id", next_object.getString("r_object_id"));
        String object_name = next_object.getString("object_name");
        m_rowMap.put("object_name", object_name);
        String task_subject = next_object.getString("task_subject");
        // A missing or empty subject falls back to the activity's object name, so an activity
        // named Review that has no subject shows Review in task_subject.
        if (task_subject == null || task_subject.length() == 0)
            task_subject = object_name;

        m_rowMap.put("task_subject", task_subject);

        // The port name is taken from the parallel list at the same index as the activity.
        m_rowMap.put("port_name", m_nextPortNames.get(m_listIndex));

        // Turns the activity's object name into its position in the task info, using the map built
        // by the constructor. The performer lookups below take that position rather than
        // m_listIndex.
        int activity_id = ((Integer)m_taskInfoMap.get(object_name)).intValue();
        IDfList performers = null;

        // Get the performers for the kind of task
        if (m_taskType == FORWARD_TASKS)
            performers =
                    m_taskInfo.getNextForwardActivityPerformers(activity_id);
        else
            performers =
                    m_taskInfo.getNextRejectActivityPerformers(activity_id);

        // Several performers become one comma-separated string such as "a, b", and an empty
        // performer list gives an empty string.
        String perf_names = listToStr(performers);

        m_rowMap.put("performer_name", perf_names);

        // add any custom attributes
        if (m_columnNames.length > s_columnNames.length)
        {
            // Extra columns start right after the five defaults. An extra column that repeats a
            // default name overwrites the value set above, because it is stored later.
            for (int i = s_columnNames.length; i < m_columnNames.length; i++)
            {
                Object aValue = null;
                // The data type is looked up by attribute name on each row's activity object.
                int dataType = next_object.getAttrDataType(m_columnNames[i]);
                switch (dataType)
                {
                    // String and ID attributes are both stored as plain strings.
                    case IDfAttr.DM_STRING:
                        aValue = next_object.getString(m_columnNames[i]);
                        break;
                    // Integers and doubles are stored in their decimal string form, so an integer
                    // of 3 becomes "3" and a double of 2.5 becomes "2.5".
                    case IDfAttr.DM_INTEGER:
                        aValue =
                                Integer.toString(next_object
                                                 .getInt(m_columnNames[i]));
                        break;
                    case IDfAttr.DM_ID:
                        aValue = next_object.getString(m_columnNames[i]);
                        break;
                    case IDfAttr.DM_DOUBLE:
                        aValue =
                                Double.toString(next_object
                                                .getDouble(m_columnNames[i]));
                        break;
                    // Booleans stay typed, as Boolean objects, unlike integers and doubles.
                    case IDfAttr.DM_BOOLEAN:
                        aValue = Boolean.valueOf(next_object
                                                 .getBoolean(m_columnNames[i]));
                        break;
                    // Time attributes are stored as the Date taken from the repository time value.
                    case IDfAttr.DM_TIME:
                        aValue = next_object.getTime(m_columnNames[i]).getDate();
                        break;
                    // Any other attribute type stops the row with an unchecked exception. next
                    // does not catch it, so it reaches the caller with the index already advanced
                    // and the row partly overwritten.
                    default:
                        throw new WrapperRuntimeException(
                                "Invalid attribute type: " + dataType);
                }
                // Stored under the column's name, so getObject finds it through that column's
                // position.
                m_rowMap.put(m_columnNames[i], aValue);
            }
        }
    }

    // Records each next activity's name against its position in the task info: activities named
    // Review and Approve at positions 0 and 1 give Review to 0 and Approve to 1. If two activities
    // share a name, the later position replaces the earlier one. It runs once, from the
    // constructor, before any row is read.
    private void buildTaskInfoMap() throws DfException
    {
        // Get the number of next activities
        int count = m_taskInfo.getNextActivitiesCount();

        // For each, add to the hash table an entry with the activity name
        // and its index
        for (int i = 0; i < count; i++)
        {
            String activity_name = m_taskInfo.getNextActivityName(i);
            m_taskInfoMap.put(activity_name, new Integer(i));
        }
    }

    // joins the list entries with ", "
    private String listToStr(IDfList list) throws DfException
    {
        // The first entry goes in alone and each later entry is preceded by the separator. A list
        // of a, b and c gives "a, b, c", a single entry gives just that entry, and an empty list
        // gives an empty string.
        StringBuffer buf = new StringBuffer();

        int size = list.getCount();
        if (size > 0)
            buf.append(list.getString(0));

        for (int i = 1; i < size; i++)
            buf.append(", ").append(list.getString(i));

        return buf.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Unimplemented ResultSet methods
    ///////////////////////////////////////////////////////////////////////////////

    private class NotImplementedError extends AbstractMethodError
    {
        /**
         * As an AbstractMethodError this is an Error, so handlers that catch Exception do not
         * catch it when it is thrown unwrapped. Because it is an inner class, its constructor can
         * call the enclosing result set's close, which does nothing.
         */
        public NotImplementedError()
        {
            super("Method not implemented");
            close();
        }
    }

    public boolean absolute(int row)
    {
        // Cursor positioning is unsupported. Like most methods in this section, it wraps the error
        // in a WrapperRuntimeException, so callers see an unchecked exception.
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

    // Even clearing warnings throws, so cleanup code must not call it as a matter of routine.
    public void clearWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void deleteRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int findColumn(String columnName)
    {
        // Linear search for the first column with exactly this name, returning its 1-based
        // position: with the default columns, port_name gives 5. With duplicate names, the first
        // one wins. An absent name throws, and a null name throws NullPointerException from the
        // equals call.
        int colIndex = -1;
        for (int i = 0, len = m_columnNames.length; i < len; i++)
        {
            if (columnName.equals(m_columnNames[i]))
            {
                colIndex = i + 1;
                break;
            }
        }

        if (colIndex == -1)
            throw new WrapperRuntimeException("Specified column does not exist: " +
                                              columnName);
        return colIndex;
    }

    public boolean first()
    {
        // Only forward movement through next is supported; first, last, previous, absolute and
        // relative all throw.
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

    public java.io.InputStream getAsciiStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.io.InputStream getAsciiStream(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.math.BigDecimal getBigDecimal(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.math.BigDecimal getBigDecimal(String columnName, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.io.InputStream getBinaryStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.io.InputStream getBinaryStream(String columnName)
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

    public java.io.Reader getCharacterStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.io.Reader getCharacterStream(String columnName)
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

    public java.sql.Date getDate(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Date getDate(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Date getDate(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Date getDate(String columnName, Calendar cal)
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

    public Object getObject(int columnIndex, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    // Access by column name is not supported here; findColumn followed by getObject(int) yields
    // the same value.
    public Object getObject(String columnName)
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

    public Ref getRef(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    // The current position is kept only internally, in m_listIndex.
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

    // Typed getters throw even for string columns, so values are read through getObject(int) and
    // cast.
    public String getString(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public String getString(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Time getTime(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Time getTime(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Time getTime(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Time getTime(String columnName, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Timestamp getTimestamp(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Timestamp getTimestamp(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public java.sql.Timestamp getTimestamp(String columnName, Calendar cal)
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

    public java.net.URL getURL(int columnIndex)
    {
        // Unlike most methods here, this throws the NotImplementedError itself rather than
        // wrapping it, so callers get an Error instead of a WrapperRuntimeException. The same
        // holds for the updateRef, updateBlob, updateClob and updateArray methods below.
        throw new NotImplementedError();
    }

    public java.net.URL getURL(String columnName)
    {
        throw new NotImplementedError();
    }

    public void updateRef(int columnIndex, Ref x)
    {
        throw new NotImplementedError();
    }

    public void updateRef(String columnName, Ref x)
    {
        throw new NotImplementedError();
    }

    public void updateBlob(int columnIndex, Blob x)
    {
        throw new NotImplementedError();
    }

    public void updateBlob(String columnName, Blob x)
    {
        throw new NotImplementedError();
    }

    public void updateClob(int columnIndex, Clob x)
    {
        throw new NotImplementedError();
    }

    public void updateClob(String columnName, Clob x)
    {
        throw new NotImplementedError();
    }

    public void updateArray(int columnIndex, Array x)
    {
        throw new NotImplementedError();
    }

    public void updateArray(String columnName, Array x)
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

    // Every update method throws, so the result set can only be read.
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateAsciiStream(String columnName, java.io.InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBigDecimal(String columnName, java.math.BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateBinaryStream(String columnName, java.io.InputStream x, int length)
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

    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateCharacterStream(String columnName, java.io.Reader reader, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateDate(int columnIndex, java.sql.Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateDate(String columnName, java.sql.Date x)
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

    public void updateTime(int columnIndex, java.sql.Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTime(String columnName, java.sql.Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void updateTimestamp(String columnName, java.sql.Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    // Null tracking is not supported; a null from getObject stands for either a null value or a
    // row that has not been read yet.
    public boolean wasNull()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Inner classes
    ///////////////////////////////////////////////////////////////////////////////

    private class StringArrayResultSetMetaData implements ResultSetMetaData
    {
        public StringArrayResultSetMetaData()
        {
        }

        /**
         * Counts the default and extra columns together: 5 with no extras and 7 with two.
         */
        public int getColumnCount()
        {
            return m_columnNames.length;
        }

        public String getColumnName(int column)
        {
            // Columns are 1-based, as in getObject. A column number out of range, such as 0 or 6
            // with the five defaults, returns null instead of throwing.
            String name = null;
            if (column > 0 && column <= m_columnNames.length)
                name = m_columnNames[column - 1];
            return name;
        }

        public String getCatalogName(int column)
        {
            // Only the column count and the column names are provided; every other metadata query
            // throws.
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
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Unwraps only to a type this object already is, and then returns itself. Any other type
        // throws UnsupportedOperationException rather than SQLException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // True exactly when unwrap with the same type would succeed.
        return iface.isInstance(this);
      }
    }


  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These members throw UnsupportedOperationException directly, without the
    // WrapperRuntimeException used by the methods above.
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

  // Row ids are not available, because rows come from an in-memory activity list.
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

  // Closed state is not tracked, since close does nothing, so this throws rather than give an
  // answer.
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

  // XML values are not supported for reading or for update.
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
    // Unwraps only to a type this result set already is, returning itself. Any other type throws
    // UnsupportedOperationException.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // True exactly when unwrap with the same type would succeed.
    return iface.isInstance(this);
  }
}
