/*
 * Turns the work queue monitor results from IWorkQueueMgmt into a forward-only java.sql.ResultSet
 * whose rows are read by column label or index through getObject. The constructor does all of the
 * fetching. It first collects the names of the queues that match the category and user filters. It
 * then hands either that name list or an equivalent DQL query to monitorQueues, depending on
 * whether the list is longer than the parent component's "queuecount" setting. Each successful
 * next() copies the current monitor row into one shared map, which getObject and findColumn read.
 * Nearly every other ResultSet method throws, and most of those also close the underlying monitor
 * collection.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueMonitorCollection;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;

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
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class places the collection results from a call to
 * {@link com.seldevia.services.workqueue.IWorkQueueMgmt
 * #monitorQueues(java.lang.String, int, int)} into a
 * result set of work queue attributes.
 *
 * This result set is one-way only.  Not all methods are implemented.
 */
public class QueueMonitorResultSet implements ResultSet
{
    /**
     * Column labels serve as the keys of m_rowMap and, through s_columnNames, as the names that
     * findColumn and the metadata report.
     */
    public static final String COL_OBJECT_ID = "r_object_id";
    public static final String COL_WQ_NAME = "wq_name";
    public static final String COL_TASK_COUNT = "task_count";
    public static final String COL_POLICY_THRESHOLD = "policy_threshold";
    public static final String COL_TASK_PRIORITY = "task_priority";
    public static final String COL_POLICY_MAX_PRIORITY = "policy_max_priority";
    public static final String COL_ACTIVE_USER = "active_user";
    public static final String COL_UNASSIGNED_TASK_COUNT = "unassigned_count";
    public static final String COL_ASSIGNED_TASK_COUNT = "assigned_count";
    public static final String COL_ASSIGNSUSPENDED_TASK_COUNT= "assignsuspended_count";
    public static final String COL_UNASSIGNSUSPENDED_TASK_COUNT = "unassignsuspended_count";
    public static final String COL_DORMANT_TASK_COUNT = "dormant_count";
    public static final String COL_ACQUIRED_TASK_COUNT = "acquired_count";
    public static final String COL_SUSPENDED_TASK_COUNT = "suspended_count";
    public static final String COL_TIME_SENSITIVE_TASK_COUNT = "time_sensitive_count";
    public static final String COL_OVERDUE_TASK_COUNT = "overdue_count";
    public static final String COL_DUE_DATE_CLOSE_TASK_COUNT = "duedate_close_count";
    /**
     * An entry's position in this array sets its 1-based column index for getObject(int),
     * findColumn and getColumnName, so index 1 is r_object_id, 3 is task_count and 14 is
     * duedate_close_count; reordering entries changes every index callers rely on. The length also
     * sizes the row map: (14 + 1) / 0.75 is 20, so the map starts with room for 15 entries below
     * the default load factor and never rehashes while readRow fills it.
     */
    protected static final String[] s_columnNames = {
        COL_OBJECT_ID,
        COL_WQ_NAME, 
        COL_TASK_COUNT,
        COL_POLICY_THRESHOLD,
        COL_TASK_PRIORITY,
        COL_POLICY_MAX_PRIORITY,
        COL_ACTIVE_USER,
        COL_UNASSIGNED_TASK_COUNT, 
        COL_ASSIGNED_TASK_COUNT,
        COL_ASSIGNSUSPENDED_TASK_COUNT,
        COL_UNASSIGNSUSPENDED_TASK_COUNT,
        COL_TIME_SENSITIVE_TASK_COUNT,
        COL_OVERDUE_TASK_COUNT,
        COL_DUE_DATE_CLOSE_TASK_COUNT
    };

    // hook to session to support getting items
    protected Component m_parentComp = null;

    // NLS class for looking up items
    protected NlsResourceClass m_nlsclass = null;
    /**
     * Captured once from LocaleService when the object is built and reused for every NLS lookup in
     * readRow, so all rows are formatted for the same locale even if the viewing locale changes
     * later.
     */
    protected Locale m_locale = null;

    // map for storing row data
    protected HashMap m_rowMap = null;

    // params for monitor call
    protected IWorkQueueMgmt m_wqMgr = null;
    /**
     * This class reads these filter values only inside the constructor, where they choose which
     * manager call lists the queues and which DQL text is built.
     */
    protected String m_categoryName = null;
    protected boolean m_showDescendents = false;
    protected boolean m_userWorkQueueOnly = true;

    /**
     * The constructor overwrites both defaults from its arguments before anything reads them.
     */
    protected int m_monitorFlags = 1;
    protected int m_closeToDueHours = 24;

    // working results from monitor call
    protected IWorkQueueMonitorCollection m_coll = null;

    /**
     * Everything runs eagerly here: by the time the object exists, the queue-name collection has
     * been read and closed and the monitor collection has been created. Callers then loop on
     * next(), read values with getObject, and call close() when done. A DfException from listing
     * the queues or from starting the monitor call leaves the constructor unchanged.
     */
    public QueueMonitorResultSet(Component parentComp,
                                 IWorkQueueMgmt wqMgr,
                                 NlsResourceClass nlsclass,
                                 String categoryName,
                                 boolean showDescendents,
                                 boolean userWorkQueueOnly,
                                 int monitorFlags,
                                 int closeToDueHours)
        throws DfException
    {
        // Only wqMgr is checked up front. A null parentComp fails later at the lookupInteger call,
        // after the queue names have been read, and a null nlsclass fails only when readRow
        // formats its first row.
        if (wqMgr == null)
            throw new WrapperRuntimeException(new NullPointerException());
        // constructor sets up the query and executes it
        // call next() and getString() as for a regular resultset
        m_rowMap = new HashMap((int)((s_columnNames.length + 1) / 0.75F));

        // store resource items
        m_parentComp = parentComp;
        m_nlsclass = nlsclass;
        
        // store locale for nls lookups based on viewing user
        m_locale = LocaleService.getLocale();

        // save info for monitor calls
        m_wqMgr = wqMgr;
        m_categoryName = categoryName;
        m_showDescendents = showDescendents;
        m_userWorkQueueOnly = userWorkQueueOnly;
        m_monitorFlags = monitorFlags;
        m_closeToDueHours = closeToDueHours;

        // get collection for data display
        IDfCollection wqColl = null;
        // The flag picks which manager call lists the queues. getWorkQueuesAdminBy is given null
        // as its first and last arguments, and getWorkQueuesOfCategories is given null as its last
        // argument. Both pass the category name and descendant flag through unchanged and return a
        // collection that is read below for its wq_name column.
        if (m_userWorkQueueOnly)
        {
            // show queues categorized and administrated by user
            // get filter results
            wqColl = m_wqMgr.getWorkQueuesAdminBy(null, 
                                                  m_categoryName,
                                                  m_showDescendents,
                                                  null);
        }
        else
        {
            // show all queues of the category
            wqColl = m_wqMgr.getWorkQueuesOfCategories(
                                                  m_categoryName,
                                                  m_showDescendents,
                                                  null);
        }

        // put list of work queue items in wqlist
        IDfList wqList = new DfList(2);
        // The finally block closes the name collection even when reading a row throws, so the
        // DfException propagates without leaving it open. It also means only the monitor
        // collection remains open once construction finishes.
        try
        {
            while (wqColl.next())
            {
                // Names are appended as returned, so a name the manager returns twice counts twice
                // against the queue limit and is passed twice in the list branch.
                wqList.appendString(wqColl.getString("wq_name"));
            }   
        }
        finally
        {
            wqColl.close();
        }
        
        // explode query into query on id set
        int intQueueCount = m_parentComp.lookupInteger("queuecount");
        // There are three outcomes, based on the name count compared with the "queuecount" limit
        // from the parent component. With a limit of 50, zero names leave m_coll null so next()
        // returns false at once; 30 names, or exactly 50, go straight to monitorQueues as a list;
        // 80 names make the code rebuild the same selection as a DQL query string.
        if (wqList.getCount() == 0)
        {
            // collection is empty, set to null
            m_coll = null;
        }
        else if (wqList.getCount() <= intQueueCount)
        {
            // okay, can monitor these queues
            m_coll = m_wqMgr.monitorQueues(wqList,
                                           m_monitorFlags,
                                           m_closeToDueHours);
        }
        else
        {
            //
            // monitorQueues() won't work on more than intQueueCount 
            // id's so need to generate a query and feed it to that method
            //
            String submittingUser = "";
            // These start empty. submittingUser stays empty in the all-queues branches, whose
            // queries contain no {0} placeholder, and path stays empty when no category is given,
            // whose queries contain no {1} placeholder.
            String path = "";
            String query = "";

            // generate path for substitution
            if ((m_categoryName == null) || (m_categoryName.length()==0))
            {
                // An empty path goes with the query choice below, which drops the folder condition
                // entirely when the category is null or empty.
                path = "";
            }
            else if (m_categoryName.startsWith("/"))
            {
                // A category that already starts with a slash is appended to the categories root
                // exactly as given.
                path = m_categoryName;
            }
            else
            {
                // A category without a leading slash gets one, so "Finance" becomes "/Finance",
                // the same as a caller who passed "/Finance". Appended to the root, this gives
                // '/System/Queue Management/Work Queue Categories/Finance'.
                path = "/" + m_categoryName;
            }
            // Each branch chooses one of three DQL texts using two tests: whether a category is
            // given and whether descendants are wanted. The descendant versions differ from the
            // base-folder ones only by a trailing % in the LIKE pattern, so '.../Finance%' also
            // matches '.../Finance/Payroll'. The texts are MessageFormat patterns, where a pair of
            // single quotes yields one literal quote; a lone quote would instead start quoted text
            // and turn {0} and {1} into literal characters.
            if (m_userWorkQueueOnly)
            {
                // do the long version of the query
                // get current user name
                submittingUser = m_parentComp.getDfSession().
                    getLoginUserName();
                // In the per-user queries, a queue group matches when its group_admin equals the
                // login name, or names any dm_group whose i_all_users_names includes that login
                // name. {0} appears twice in each of these texts, and MessageFormat fills both
                // places with the same escaped value.
                if ((m_categoryName != null) &&
                    (m_categoryName.length() != 0))
                {
                    // filter by folder
                    if (m_showDescendents)
                    {
                        // query to match categories and subcats
                        query = "SELECT wq_name " +
                            "FROM dmc_workqueue, dm_group a, dmc_workqueue_category wc " +
                            "WHERE a.group_class = ''queue'' " +
                            "AND wq_name = a.group_name " +
                            "AND (a.group_admin = ''{0}'' OR " +
                            "a.group_admin IN " +
                            "(SELECT group_name FROM dm_group " +
                            "WHERE ANY i_all_users_names = ''{0}'')) " +
                            "AND wq_category_id = wc.r_object_id " +
                            "AND ANY wc.r_folder_path like " +
                            "''/System/Queue Management/Work Queue Categories{1}%''";
                    }
                    else
                    {
                        // just match base folder
                        query = "SELECT wq_name " +
                            "FROM dmc_workqueue, dm_group a, dmc_workqueue_category wc " +
                            "WHERE a.group_class = ''queue'' " +
                            "AND wq_name = a.group_name " +
                            "AND (a.group_admin = ''{0}'' OR " +
                            "a.group_admin IN " +
                            "(SELECT group_name FROM dm_group " +
                            "WHERE ANY i_all_users_names = ''{0}'')) " +
                            "AND wq_category_id = wc.r_object_id " +
                            "AND ANY wc.r_folder_path like " +
                            "''/System/Queue Management/Work Queue Categories{1}''";
                    }
                }
                else
                {
                    // no filter by folder
                    query = "SELECT wq_name " +
                        "FROM dmc_workqueue, dm_group a " +
                        "WHERE a.group_class = ''queue'' " +
                        "AND wq_name = a.group_name " +
                        "AND (a.group_admin = ''{0}'' OR " +
                        "a.group_admin IN " +
                        "(SELECT group_name FROM dm_group " +
                        "WHERE ANY i_all_users_names = ''{0}''))";
                }
            }
            else
            {
                // the admin user does not want to see just his wqs
                if ((m_categoryName != null) &&
                    (m_categoryName.length() != 0))
                {
                    // filter by folder
                    if (m_showDescendents)
                    {
                        // query to match categories and subcats
                        query = "SELECT wq_name " +
                            "FROM dmc_workqueue, dmc_workqueue_category wc " +
                            "WHERE wq_category_id = wc.r_object_id " +
                            "AND ANY wc.r_folder_path like " +
                            "''/System/Queue Management/Work Queue Categories{1}%''";
                    }
                    else
                    {
                        // just match base folder
                        query = "SELECT wq_name " +
                            "FROM dmc_workqueue, dmc_workqueue_category wc " +
                            "WHERE wq_category_id = wc.r_object_id " +
                            "AND ANY wc.r_folder_path like " +
                            "''/System/Queue Management/Work Queue Categories{1}''";
                    }
                }
                else
                {
                    // no filter by folder
                    query = "SELECT wq_name " +
                        "FROM dmc_workqueue " +
                        "ORDER BY wq_name";
                }
            }

            // place query
            String queryStr = MessageFormat.format(query,
                                                   new String[] 
                                                   {escapeQuotes(submittingUser),
                                                    escapeQuotes(path)});
            // monitorQueues receives the finished query text instead of a name list. Arguments
            // pass through escapeQuotes first because MessageFormat inserts argument text exactly
            // as given. For example, login name ab'c and category Finance with descendants produce
            // group_admin = 'ab''c' and r_folder_path like '/System/Queue Management/Work Queue
            // Categories/Finance%'.
            m_coll = m_wqMgr.monitorQueues(queryStr, 
                                           m_monitorFlags, 
                                           m_closeToDueHours);
        }
    }

    // doubles single quotes so the value stays inside its DQL string literal
    private static String escapeQuotes(String value)
    {
        // Null passes through as null rather than throwing; the path argument is never null, since
        // it is always set to a string above.
        if (value == null)
            return null;
        // String.replace swaps every occurrence, so a'b'c becomes a''b''c, and text without quotes
        // keeps its content unchanged.
        return value.replace("'", "''");
    }

    /**
     * The cursor advances first, and the row is copied only on success. After the last row, the
     * map still holds the final row's values and getObject keeps returning them. Before the first
     * successful next(), the map is empty and getObject returns null for every label.
     */
    public boolean next()
    {
        boolean ret = nextItem();
        if (ret)
            readRow();
        return ret;
    }

    /**
     * Returns false both when there was nothing to monitor (m_coll is null) and when the
     * collection's next() throws DfException. The exception is dropped, so a read failure looks
     * like an ordinary end of data to callers of next().
     */
    protected boolean nextItem()
    {
        boolean ret = false;
        if (m_coll == null)
            return ret;
        try
        {
            ret = m_coll.next();
        }
        catch (DfException e)
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Does nothing when m_coll is null, as in the no-queues case, and leaves the field set after
     * closing. A DfException from closing is rethrown unchecked inside WrapperRuntimeException,
     * because this override declares no checked exceptions.
     */
    public void close()
    {
        try
        {
            if (m_coll != null)
                m_coll.close();
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Converts a 1-based index into its label, so getObject(3) reads task_count. Index 0 or
     * anything above 14 throws ArrayIndexOutOfBoundsException, not SQLException.
     */
    public Object getObject(int columnIndex)
    {
        return getObject(s_columnNames[columnIndex-1]);
    }

    /**
     * Reads the value copied by the most recent readRow. An unknown label returns null instead of
     * throwing, unlike findColumn. Values are Integer for the plain counts and String for the
     * object id, the queue name and the NLS-formatted active_user and suspended columns.
     */
    public Object getObject(String columnLabel)
    {
        return m_rowMap.get(columnLabel);
    }

    /**
     * Returns the static array itself, not a copy, so anything written into it changes the columns
     * seen by every instance and by the metadata.
     */
    protected String[] getColumnNames()
    {
        return s_columnNames;
    }

    /**
     * next() calls this only after the monitor collection has moved onto a row. Each call writes
     * every label in s_columnNames, so the previous row's values are always replaced and none
     * remain from earlier rows.
     */
    protected void readRow()
    {
        try
        {
            /**
             * Simulates getting the row data, reads into a map.
             * Set the following labels:
             * r_object_id
             * wq_name
             * task_count
             * policy_threshold
             * task_priority
             * policy_max_priority
             * active_user
             * unassigned_count
             * assigned_count
             * assignsuspended_count
             * unassignsuspended_count
             * time_sensitive_count
             * overdue_count
             * duedate_close_count
             */
            m_rowMap.put(COL_OBJECT_ID,
                m_coll.getWorkQueueObjectId().getId());
            // The id and the name are stored as returned by the collection. The object id is
            // converted to its string form through getId.
            m_rowMap.put(COL_WQ_NAME,
                m_coll.getWorkQueueName());
            m_rowMap.put(COL_TASK_COUNT, new Integer(m_coll.
                getWorkQueueTaskCount()));
            m_rowMap.put(COL_POLICY_THRESHOLD, new Integer(m_coll.
                getWorkQueueMaxThreshold()));
            m_rowMap.put(COL_TASK_PRIORITY, new Integer(m_coll.
                getWorkQueueTaskMaxPriority()));
            m_rowMap.put(COL_POLICY_MAX_PRIORITY, new Integer(m_coll.
                getWorkQueueMaxPriority()));
            // active_user is stored as display text, not as a number. The count is turned into a
            // string and passed as the single argument of the MSG_USERS resource in m_locale, so
            // getObject returns whatever text that message produces.
            m_rowMap.put(COL_ACTIVE_USER,
                m_nlsclass.getString("MSG_USERS",
                new String[] {new Integer(m_coll.getActiveUserCount()).toString()},
                m_locale));
            m_rowMap.put(COL_UNASSIGNED_TASK_COUNT, new Integer(m_coll.
                getUnassignedTaskCount()));
            m_rowMap.put(COL_ASSIGNED_TASK_COUNT, new Integer(m_coll.
                getAssignedTaskCount()));
            // The assigned-suspended count is likewise wrapped in the MSG_SUSPENDED message and
            // stored as a String.
            m_rowMap.put(COL_ASSIGNSUSPENDED_TASK_COUNT,
                m_nlsclass.getString("MSG_SUSPENDED",
                new String[] {new Integer(m_coll.
                    getAssignedSuspendedTaskCount()).toString()},
                m_locale));
            // This value is derived rather than read from the collection. With 7 suspended tasks
            // of which 3 are assigned, the unassigned-suspended count is 7 - 3 = 4, which is then
            // formatted through the same MSG_SUSPENDED resource.
            int iUnassignedSuspended = m_coll.getSuspendedTaskCount() - 
                m_coll.getAssignedSuspendedTaskCount();
            m_rowMap.put(COL_UNASSIGNSUSPENDED_TASK_COUNT,
                m_nlsclass.getString("MSG_SUSPENDED",
                new String[] {new Integer(iUnassignedSuspended).toString()},
                m_locale));           
            m_rowMap.put(COL_TIME_SENSITIVE_TASK_COUNT, new Integer(m_coll.
                getTimeSensitiveTaskCount()));
            m_rowMap.put(COL_OVERDUE_TASK_COUNT, new Integer(m_coll.
                getOverdueTaskCount()));
            m_rowMap.put(COL_DUE_DATE_CLOSE_TASK_COUNT, new Integer(m_coll.
                getCloseToDueDateTaskCount()));
        }
        catch (DfException e)
        {
            // The monitor collection is closed before the unchecked wrapper is thrown, so a row
            // that fails to read also releases the collection; a DfException from that close
            // replaces the original one.
            close();
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Scans the 14 labels in order and returns a 1-based position, so "wq_name" gives 2. Matching
     * is exact and case-sensitive. A null name throws NullPointerException from equals, and an
     * unknown name throws WrapperRuntimeException rather than SQLException.
     */
    public int findColumn(String columnName)
    {
        int iPos = -1;
        int iSize = s_columnNames.length;
        for (int i = 0; i < iSize; i++)
        {
            if (columnName.equals(s_columnNames[i]))
            {
                iPos = i + 1;
                break;
            }
        }
        if (iPos == -1)
            throw new WrapperRuntimeException(
                "Specified column does not exist: " +
                columnName);
        return iPos;
    }

    /**
     * Creates a fresh metadata object on every call. It answers only from the static label array,
     * so it holds no row state and behaves the same before and after close().
     */
    public ResultSetMetaData getMetaData()
    {
        return new StringArrayResultSetMetaData();
    }

    // not implemented methods -------------------------------------

    public final boolean absolute(int row)
    {
        // Only next() moves the cursor; absolute, first, last, relative and the other positioning
        // calls are rejected. Creating NotImplementedError closes the monitor collection as a side
        // effect, before the wrapper is even thrown.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void afterLast()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void beforeFirst()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void cancelRowUpdates()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Even clearing warnings throws here and closes the collection, so a generic ResultSet
     * consumer that calls it routinely ends up with a closed result set.
     */
    public final void clearWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void deleteRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean first()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Array getArray(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Array getArray(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getAsciiStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getAsciiStream(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final BigDecimal getBigDecimal(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final BigDecimal getBigDecimal(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final BigDecimal getBigDecimal(int columnIndex, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final BigDecimal getBigDecimal(String columnLabel, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getBinaryStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getBinaryStream(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Blob getBlob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Blob getBlob(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * None of the typed getters consult m_rowMap. Values must be fetched with getObject and cast
     * to Integer or String as listed for the label.
     */
    public final boolean getBoolean(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean getBoolean(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final byte getByte(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final byte getByte(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final byte[] getBytes(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final byte[] getBytes(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Reader getCharacterStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Reader getCharacterStream(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }    

    public final Clob getClob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Clob getClob(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }    

    public final int getConcurrency()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final String getCursorName()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Date getDate(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Date getDate(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }    

    public final Date getDate(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Date getDate(String columnLabel, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }    

    public final double getDouble(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final double getDouble(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final int getFetchDirection()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final int getFetchSize()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final float getFloat(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final float getFloat(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Counts such as task_count are stored as Integer, but getInt throws; use getObject and unbox
     * the value instead.
     */
    public final int getInt(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final int getInt(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final long getLong(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final long getLong(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Object getObject(int columnIndex, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Object getObject(String columnLabel, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Ref getRef(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Ref getRef(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * No row number is kept anywhere in this class, so the current position cannot be reported.
     */
    public final int getRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final short getShort(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public short getShort(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Statement getStatement()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final String getString(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Even string columns such as wq_name are available only through getObject, because this
     * getter throws and closes the collection.
     */
    public final String getString(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Time getTime(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Time getTime(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }    

    public final Time getTime(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Time getTime(String columnLabel, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }    

    public final Timestamp getTimestamp(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Timestamp getTimestamp(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }    

    public final Timestamp getTimestamp(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Timestamp getTimestamp(String columnLabel, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }    

    public final int getType()
    {
        // Result set type and concurrency are not reported. Consumers must already know the result
        // set is forward-only and read-only.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getUnicodeStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getUnicodeStream(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public URL getURL(int columnIndex)
    {
        // Unlike most of the stubs above, the methods from here through updateArray throw
        // NotImplementedError without a wrapper. Because it is an Error, handlers for Exception or
        // RuntimeException do not catch it, although building it still closes the collection.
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

    public final SQLWarning getWarnings()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void insertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean isAfterLast()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean isBeforeFirst()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean isFirst()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean isLast()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean last()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void moveToCurrentRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void moveToInsertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Moving backward is rejected; the single path through the rows runs from the constructor
     * through repeated next() calls.
     */
    public final boolean previous()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void refreshRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean relative(int rows)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean rowDeleted()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean rowInserted()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean rowUpdated()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void setFetchDirection(int direction)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Fetch hints are rejected rather than ignored, so setting one closes the collection and
     * throws.
     */
    public final void setFetchSize(int rows)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateAsciiStream(int columnIndex, 
                                        InputStream x, 
                                        int length)
    {
        // No column can be written. m_rowMap is filled only by readRow, and each update stub in
        // this block closes the collection before throwing.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateAsciiStream(String columnLabel, 
                                        InputStream x, 
                                        int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBigDecimal(int columnIndex, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBigDecimal(String columnLabel, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBinaryStream(int columnIndex, 
                                         InputStream x, 
                                         int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBinaryStream(String columnLabel, 
                                         InputStream x, 
                                         int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBoolean(int columnIndex, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBoolean(String columnLabel, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateByte(int columnIndex, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateByte(String columnLabel, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBytes(int columnIndex, byte[] x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBytes(String columnLabel, byte[] x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateCharacterStream(int columnIndex, 
                                            Reader x, 
                                            int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateCharacterStream(String columnLabel, 
                                            Reader reader, 
                                            int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateDate(int columnIndex, Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateDate(String columnLabel, Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateDouble(int columnIndex, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateDouble(String columnLabel, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateFloat(int columnIndex, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateFloat(String columnLabel, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateInt(int columnIndex, int x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateInt(String columnLabel, int x)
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

    public final void updateNull(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateNull(String columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateObject(int columnIndex, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateObject(int columnIndex, Object x, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateObject(String columnLabel, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateObject(String columnLabel, Object x, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateRow()
    {
        // Writing a row back is rejected like every other write. insertRow, moveToInsertRow and
        // refreshRow above fail the same way.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateShort(int columnIndex, short x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateShort(String columnLabel, short x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateString(int columnIndex, String x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateString(String columnLabel, String x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateTime(int columnIndex, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateTime(String columnLabel, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateTimestamp(int columnIndex, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateTimestamp(String columnLabel, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Callers test getObject's result for null instead. Null also comes back for an unknown label
     * and for any label before the first successful next().
     */
    public final boolean wasNull()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    // ---- inner classes -----------------------------
    private class NotImplementedError extends AbstractMethodError
    {
        /**
         * Creating this error closes the enclosing result set, so every code path that throws it
         * closes the monitor collection. That includes the metadata class, whose enclosing
         * instance is the same result set.
         */
        public NotImplementedError()
        {
            super("Method not implemented");
            // The close runs after the fixed message is set; if closing throws, that
            // WrapperRuntimeException propagates instead of this error.
            QueueMonitorResultSet.this.close();
        }
    }

    // this is a minimal implementation, close but not complete!
    private class StringArrayResultSetMetaData 
        implements ResultSetMetaData
    {
        /**
         * Holds no state of its own; every supported answer comes from s_columnNames.
         */
        public StringArrayResultSetMetaData()
        {
            
        }

        // supported on this implementation
        public int getColumnCount()
        {
            // Always the length of s_columnNames, which is 14, whether or not any row has been
            // read.
            return s_columnNames.length;
        }

        // supported on this implementation
        public String getColumnName(int column)
        {
            // Out-of-range columns return null instead of throwing. getColumnName(1) gives
            // r_object_id and getColumnName(14) gives duedate_close_count, while 0 or 15 give
            // null.
            String ret = null;
            if ((column > 0) && (column <= s_columnNames.length))
            {
                ret = s_columnNames[column - 1];
            }
            return ret;
        }

        // not supported on this implementation
        public String getCatalogName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public String getColumnClassName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public int getColumnDisplaySize(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public String getColumnLabel(int column)
        {
            // Label lookup is not mapped to getColumnName, so callers that need names must call
            // getColumnName; this call also closes the result set.
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public int getColumnType(int column)
        {
            // No SQL type is recorded for any column. The runtime class of each value is what
            // getObject returns: Integer or String.
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public String getColumnTypeName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public int getPrecision(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public int getScale(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public String getSchemaName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public String getTableName(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public boolean isAutoIncrement(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public boolean isCaseSensitive(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public boolean isCurrency(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public boolean isDefinitelyWritable(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public int isNullable(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public boolean isReadOnly(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public boolean isSearchable(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public boolean isSigned(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

        // not supported on this implementation
        public boolean isWritable(int column)
        {
            throw new WrapperRuntimeException(new NotImplementedError());
        }

      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Succeeds only for a type this metadata object already is, such as ResultSetMetaData, and
        // returns the same object. Any other type throws UnsupportedOperationException rather than
        // SQLException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // Returns true exactly when unwrap would succeed, since both use the same isInstance test.
        return iface.isInstance(this);
      }
    }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // From here to the end, every method other than unwrap and isWrapperFor throws
    // UnsupportedOperationException directly. Unlike NotImplementedError, these throws do not
    // close the monitor collection.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    // The typed getObject is not routed to the map lookup, so getObject(3, Integer.class) throws
    // even though task_count holds an Integer.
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

  public boolean isClosed()
  {
    // Closed state is not tracked: close() leaves m_coll set and records no flag, so this call
    // cannot report whether the result set is closed.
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
    // Returns this result set itself when it already implements iface, for example
    // unwrap(ResultSet.class). There is no wrapped delegate, so any other type throws.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // Returns true exactly for the types that unwrap accepts.
    return iface.isInstance(this);
  }
}
