/*
 * Presents work-queue categories and work queues from an IWorkQueueMgmt service as a read-only
 * java.sql.ResultSet with five string columns. The constructor stores the query inputs and calls
 * init. init opens a category collection and a queue collection, chosen by the cherry-picker flag,
 * the user filter and the category path. It also builds a queue-name to active-user-count map from
 * a separate run of the same queue query. Each next call advances the category collection until it
 * is exhausted, then the queue collection, records in m_filter which one holds the row, and
 * readRow copies the five column values into m_rowMap, which getObject reads by index or label.
 * Apart from next, getObject, close, the column name and count methods and the wrapper checks, the
 * JDBC methods throw.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueMonitorCollection;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.util.DfcUtils;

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
import java.util.Locale;
import java.util.Map;

/**
 * The current row's values live in m_rowMap, keyed by the labels in s_rowLabels, while the cursor
 * position lives in the two IDfCollection fields. Rows can therefore only be read while those
 * collections stay open.
 */
public class QueueResultSet implements ResultSet, Serializable
{
    /**
     * The queries run inside the constructor through init, so a failing query surfaces here as a
     * WrapperRuntimeException from setUpAllCollections. A null workQueueMgmt fails before any
     * argument is stored. categoryPath may be null; outside cherry-picker mode that means only
     * categories are listed.
     */
    public QueueResultSet(IWorkQueueMgmt workQueueMgmt, String categoryPath, String userName, int userFilter, NlsResourceClass nlsClass, boolean cherryPickerList)
        throws DfException
    {
        m_categoryCollection = null;
        m_workqueueCollection = null;
        m_nlsclass = null;
        m_locale = null;
        m_bInitialized = false;
        m_categoryPath = null;
        m_userName = null;
        m_userFilter = 0;
        m_wqmr = null;
        isCherryPickerlist = false;
        if(workQueueMgmt == null)
            throw new WrapperRuntimeException(new NullPointerException());
        m_nlsclass = nlsClass;
        // The locale is captured once and later used by getActiveUserCount to format every
        // active-user message.
        m_locale = LocaleService.getLocale();
        m_wqmr = workQueueMgmt;
        m_categoryPath = categoryPath;
        m_userName = userName;
        m_userFilter = userFilter;
        // Every instance shares the static s_rowLabels array as its column list. readRow,
        // getObject and both getColumnName methods all index into it.
        m_columnNames = s_rowLabels;
        // Capacity is (5 + 1) / 0.75 = 8.0, cast to 8. With the default 0.75 load factor the map
        // holds 6 entries before growing, so the five columns never cause a resize.
        m_rowMap = new HashMap((int)((m_columnNames.length + 1) / 0.75F));
        isCherryPickerlist = cherryPickerList;
        // init must come last because setUpAllCollections reads m_wqmr, the path, the user name,
        // the filter and the cherry-picker flag, all set above.
        init();
    }

    /**
     * Same value as the metadata's getColumnCount: 5, the length of the shared labels.
     */
    public int getColumnCount()
    {
        return m_columnNames.length;
    }

    /**
     * The index is 1-based as in JDBC. Index 1 gives "object_name", 5 gives "active_user", and 0
     * or 6 give null rather than an exception.
     */
    public String getColumnName(int columnIndex)
    {
        String columnName = null;
        if(columnIndex > 0 && columnIndex <= m_columnNames.length)
            columnName = m_columnNames[columnIndex - 1];
        return columnName;
    }

    /**
     * Before the first call m_rowMap is empty, so getObject returns null. Once next returns false
     * the map still holds the last row, because it is only written when a row exists.
     */
    public boolean next()
    {
        int i = 0;
        try
        {
            boolean hasItem = getNextItem();
            if(hasItem)
                readRow(m_rowMap);
            return hasItem;
        }
        catch(DfException e)
        {
            // getNextItem already wraps its own DfException, so this handler serves failures from
            // readRow. Both collections are closed before the failure is rethrown.
            closeCollections();
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * m_bInitialized makes the queries run once per instance. The flag is set only after
     * setUpAllCollections returns, so a failed setup leaves it false and a later init call would
     * query again.
     */
    protected void init() throws DfException
    {
        if(!m_bInitialized)
        {
            setUpAllCollections();
            m_bInitialized = true;
        }
    }

    public boolean getNextItem()
    {
        int i = 0;
        try
        {
            // Categories are returned first, then work queues
            boolean hasItem = false;
            // With 3 categories and 4 queues, calls one to three set SHOW_CATEGORIES and calls
            // four to seven set SHOW_QUEUES, because the queue collection is untouched while
            // categories remain. A null collection is skipped, and false means both are null or
            // exhausted.
            if(m_categoryCollection != null && m_categoryCollection.next())
            {
                hasItem = true;
                m_filter = SHOW_CATEGORIES;
            } else
            if(m_workqueueCollection != null && m_workqueueCollection.next())
            {
                hasItem = true;
                m_filter = SHOW_QUEUES;
            }
            return hasItem;
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Picks which service queries back the two collections. Each queue query runs twice:
     * setUpWorkQueueUserCountMap consumes and closes the first result to gather counts, so a
     * second, fresh collection is needed to supply the rows.
     */
    private void setUpAllCollections()
    {
        try
        {
            // Releases any collections already held before new ones are assigned.
            closeCollections();
            if(isCherryPickerlist)
            {
                // Cherry-picker mode lists only the user's queues. m_categoryCollection stays
                // null, so getNextItem goes straight to queue rows.
                setUpWorkQueueUserCountMap(m_wqmr.getWorkQueuesForUser(m_userName, null));
                m_workqueueCollection = m_wqmr.getWorkQueuesForUser(m_userName, null);
            } else
            if(!isCherryPickerlist)
            {
                // Outside cherry-picker mode, categories under m_categoryPath are listed whatever
                // the user filter is.
                m_categoryCollection = m_wqmr.getWorkQueueCategories(m_categoryPath, false, false, null);
                // Queue rows need a non-null path and a filter of FILTER_ALL (1) or FILTER_USER
                // (0). With a null path or any other filter value, m_workqueueCollection stays
                // null and only categories come back.
                if(m_userFilter == FILTER_ALL && m_categoryPath != null)
                {
                    setUpWorkQueueUserCountMap(m_wqmr.getWorkQueuesOfCategories(m_categoryPath, false, null));
                    m_workqueueCollection = m_wqmr.getWorkQueuesOfCategories(m_categoryPath, false, null);
                } else
                if(m_userFilter == FILTER_USER && m_categoryPath != null)
                {
                    // FILTER_USER limits queues to those getWorkQueuesAdminBy returns for
                    // m_userName within the path.
                    setUpWorkQueueUserCountMap(m_wqmr.getWorkQueuesAdminBy(m_userName, m_categoryPath, false, null));
                    m_workqueueCollection = m_wqmr.getWorkQueuesAdminBy(m_userName, m_categoryPath, false, null);
                }
            }
        }
        catch(DfException e)
        {
            // getNextItem and this method declare no DfException, so WrapperRuntimeException is
            // unchecked. Query failures therefore reach the constructor's caller unchecked.
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Builds m_wqUserCountMap in two passes. First it collects each queue's wq_name into an
     * IDfList; then it asks monitorQueues for that list and maps each returned queue name to its
     * active user count. A null collection returns early, leaving the map null for a new instance.
     */
    private void setUpWorkQueueUserCountMap(IDfCollection collection)
        throws DfException
    {
        if(collection == null)
            return;
        IDfList queueNames = DfcUtils.getClientX().getList();
        try
        {
            while(collection.next()) 
                queueNames.appendString(getQueueName(collection));
        }
        finally
        {
            // The collection passed in is closed even if reading it fails, so it cannot serve as
            // the row source afterwards.
            collection.close();
        }
        // The map is created before the monitor call, so it is non-null even when no queue names
        // were collected.
        m_wqUserCountMap = new HashMap();
        IWorkQueueMonitorCollection monitorCollection = m_wqmr.monitorQueues(queueNames, 2, 0);
        try
        {
            while(monitorCollection.next()) 
                m_wqUserCountMap.put(monitorCollection.getWorkQueueName(), new Integer(monitorCollection.getActiveUserCount()));
        }
        finally
        {
            // Closes the monitor cursor whether or not reading it succeeded.
            monitorCollection.close();
        }
    }

    /**
     * Called by next on failure and by close. Each non-null collection is closed, but the fields
     * keep their references. A DfException is rethrown as WrapperRuntimeException carrying only
     * its message text.
     */
    public void closeCollections()
    {
        try
        {
            if(m_categoryCollection != null)
                m_categoryCollection.close();
            if(m_workqueueCollection != null)
                m_workqueueCollection.close();
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Failed to close the collection " + e.getMessage());
        }
    }

    /**
     * Fills rowMap for the current row by position: label j pairs with getAttrValue index j + 1,
     * so "object_name" is read with COL_INDEX_OBJECT_NAME (1). All five keys are overwritten on
     * each row, so no earlier value lingers, though a column may be set to null.
     */
    protected void readRow(HashMap rowMap)
        throws DfException
    {
        int columnCount = m_columnNames.length;
        for(int j = 0; j < columnCount; j++)
        {
            String columnName = m_columnNames[j];
            // m_filter, set by getNextItem, picks the collection the values come from.
            if(m_filter == SHOW_CATEGORIES)
                rowMap.put(columnName, getAttrValue(m_categoryCollection, j + 1));
            else
            if(m_filter == SHOW_QUEUES)
                rowMap.put(columnName, getAttrValue(m_workqueueCollection, j + 1));
        }
    }

    /**
     * columnIndex is the 1-based column index that matches s_rowLabels. Category rows report the type
     * "dmc_workqueue_category" and an empty active-user value. Queue rows report the path being
     * listed as their category path. An index outside 1..5, or m_filter with no row yet, gives
     * null.
     */
    protected Object getAttrValue(IDfCollection collection, int columnIndex)
        throws DfException
    {
        String value = null;
        if(m_filter == SHOW_CATEGORIES)
            switch(columnIndex)
            {
            case COL_INDEX_OBJECT_NAME:
                value = getCategoryName(collection);
                break;

            case COL_INDEX_OBJECT_ID:
                value = getObjectId(collection);
                break;

            case COL_INDEX_CATEGORY_PATH:
                // A category's path is computed by getCategoryPath from the listed path plus the
                // category's own name.
                value = getCategoryPath(collection);
                break;

            case COL_INDEX_OBJECT_TYPE:
                value = "dmc_workqueue_category";
                break;

            case COL_INDEX_ACTIVE_USER:
                value = "";
                break;
            }
        else
        if(m_filter == SHOW_QUEUES)
            switch(columnIndex)
            {
            case COL_INDEX_OBJECT_NAME:
                value = getQueueName(collection);
                break;

            case COL_INDEX_OBJECT_ID:
                value = getObjectId(collection);
                break;

            case COL_INDEX_CATEGORY_PATH:
                // In cherry-picker mode this is whatever path the constructor received and may be
                // null, so the column can be null for queue rows.
                value = m_categoryPath;
                break;

            case COL_INDEX_OBJECT_TYPE:
                value = "dmc_workqueue";
                break;

            case COL_INDEX_ACTIVE_USER:
                // Goes through the NLS message, so this cell holds display text rather than a bare
                // number.
                value = getActiveUserCount(collection);
                break;
            }
        return value;
    }

    /**
     * Categories and queues use different name attributes: object_name here, wq_name in
     * getQueueName.
     */
    public String getCategoryName(IDfCollection collection)
        throws DfException
    {
        Object obj = null;
        return collection.getString(ATTR_OBJECT_NAME);
    }

    public String getObjectId(IDfCollection collection)
        throws DfException
    {
        Object obj = null;
        return collection.getString(ATTR_OBJECT_ID);
    }

    public String getObjectType(IDfCollection collection)
        throws DfException
    {
        Object obj = null;
        return collection.getString(ATTR_OBJECT_TYPE);
    }

    /**
     * Joins the listed path and the category name with a slash. Path "Finance" and category
     * "Claims" give "Finance/Claims"; a null or empty path gives just "Claims".
     */
    public String getCategoryPath(IDfCollection collection)
        throws DfException
    {
        Object obj = null;
        String categoryPath;
        if(m_categoryPath != null && m_categoryPath.length() > 0)
            categoryPath = m_categoryPath + "/" + collection.getString(ATTR_OBJECT_NAME);
        else
            categoryPath = collection.getString(ATTR_OBJECT_NAME);
        return categoryPath;
    }

    public String getQueueName(IDfCollection collection)
        throws DfException
    {
        Object obj = null;
        return collection.getString(ATTR_WQ_NAME);
    }

    /**
     * Looks up the current queue's count by wq_name and formats it with the MSG_USERS message,
     * passing the count as the single argument in m_locale. Returns an empty string when no count
     * map was built.
     */
    public String getActiveUserCount(IDfCollection collection)
        throws DfException
    {
        if(m_wqUserCountMap == null)
            return "";
        String queueName = getQueueName(collection);
        Integer userCount = (Integer)m_wqUserCountMap.get(queueName);
        return m_nlsclass.getString("MSG_USERS", new String[] {
            userCount.toString()
        }, m_locale);
    }

    /**
     * Only closes the collections. m_rowMap keeps the last row, so getObject still returns its
     * values after close.
     */
    public void close()
    {
        closeCollections();
    }

    /**
     * Returns a new metadata object on each call. As an inner class it reads this result set's
     * m_columnNames, so its names match getColumnName here.
     */
    public final ResultSetMetaData getMetaData()
    {
        return new StringArrayResultSetMetaData();
    }

    public Object getObject(int columnIndex)
    {
        // Delegates to the map-based overload with the shared row map.
        return getObject(m_rowMap, columnIndex);
    }

    public Object getObject(String columnLabel)
    {
        // Lookup is an exact, case-sensitive HashMap key match against s_rowLabels. An unknown
        // label gives null, not an error.
        return m_rowMap.get(columnLabel);
    }

    protected Object getObject(HashMap rowMap, int columnIndex)
    {
        // Unlike getColumnName there is no range check: index 0 or 6 throws
        // ArrayIndexOutOfBoundsException from the array access.
        return rowMap.get(m_columnNames[columnIndex - 1]);
    }

    /**
     * Holds SHOW_CATEGORIES or SHOW_QUEUES for the current row. It is 0 before any row is found,
     * which makes getAttrValue return null, and keeps its last value after both collections run
     * out.
     */
    private int m_filter;
    private String m_columnNames[];
    /**
     * Live cursors that getNextItem advances and readRow reads at their current position.
     */
    private IDfCollection m_categoryCollection;
    private IDfCollection m_workqueueCollection;
    protected NlsResourceClass m_nlsclass;
    protected Locale m_locale;
    private boolean m_bInitialized;
    private String m_categoryPath;
    private String m_userName;
    private int m_userFilter;
    private IWorkQueueMgmt m_wqmr;
    /**
     * Reused for every row; maps each column label to the current row's String value.
     */
    private HashMap m_rowMap;
    /**
     * Maps queue name to Integer active user count, built once during setup. It stays null when no
     * queue query ran.
     */
    private HashMap m_wqUserCountMap;
    private boolean isCherryPickerlist;
    /**
     * Values stored in m_filter.
     */
    public static final int SHOW_CATEGORIES = 1;
    public static final int SHOW_QUEUES = 2;
    /**
     * Values of m_userFilter tested in setUpAllCollections. Any other value lists categories only.
     */
    public static final int FILTER_ALL = 1;
    public static final int FILTER_USER = 0;
    /**
     * Attribute names read from the service collections.
     */
    private static final String ATTR_OBJECT_NAME = "object_name";
    private static final String ATTR_WQ_NAME = "wq_name";
    private static final String ATTR_OBJECT_ID = "r_object_id";
    private static final String ATTR_CATEGORY_PATH = "category_path";
    private static final String ATTR_OBJECT_TYPE = "r_object_type";
    private static final String ATTR_ACTIVE_USER = "active_user";
    /**
     * 1-based column positions in the same order as s_rowLabels, used as the cases in
     * getAttrValue's switches.
     */
    private static final int COL_INDEX_OBJECT_NAME = 1;
    private static final int COL_INDEX_OBJECT_ID = 2;
    private static final int COL_INDEX_CATEGORY_PATH = 3;
    private static final int COL_INDEX_OBJECT_TYPE = 4;
    private static final int COL_INDEX_ACTIVE_USER = 5;
    /**
     * These are both the column labels and the m_rowMap keys: JDBC index i + 1 maps to element i.
     * The array is shared through m_columnNames, so changing an element changes the columns of
     * every instance.
     */
    private static String s_rowLabels[] = {
        "object_name", "r_object_id", "category_path", "r_object_type", "active_user"
    };

    public boolean absolute(int row)
    {
        // Only next moves the cursor. absolute, relative, first, last, previous, beforeFirst,
        // afterLast and both moveTo methods throw NotImplementedError.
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
        // Rows cannot be changed: cancelRowUpdates, deleteRow, insertRow, updateRow and refreshRow
        // all throw.
        throw new NotImplementedError();
    }

    public void clearWarnings()
    {
        // No warning chain is kept; clearWarnings and getWarnings both throw.
        throw new NotImplementedError();
    }

    public void deleteRow()
    {
        throw new NotImplementedError();
    }

    public int findColumn(String columnLabel)
    {
        // There is no label-to-index lookup. To find an index, scan getColumnName from 1 to
        // getColumnCount.
        throw new NotImplementedError();
    }

    public boolean first()
    {
        throw new NotImplementedError();
    }

    public Array getArray(int columnIndex)
    {
        // The typed getters throw NotImplementedError. Cell values are read only through getObject
        // by index or label, as Strings or null.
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
        // getConcurrency and getType throw too, so the cursor kind cannot be queried.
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
        // The getObject overloads that take a Map throw, unlike the plain index and label forms.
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

    public int getRow()
    {
        // No row number is tracked, so getRow throws.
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
        // No Statement stands behind this result set, so getStatement throws.
        throw new NotImplementedError();
    }

    public String getString(int columnIndex)
    {
        // getString throws even though every value is a String. Use getObject and cast instead.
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

    public void updateRef(int columnIndex, Ref x)
    {
        // Every update method throws, whether it takes an index or a label.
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

    public void updateBinaryStream(String columnLabel, InputStream x, int length)
    {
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

    public void updateByte(int columnIndex, byte value)
    {
        throw new NotImplementedError();
    }

    public void updateByte(String columnLabel, byte value)
    {
        throw new NotImplementedError();
    }

    public void updateBytes(int columnIndex, byte bytes[])
    {
        throw new NotImplementedError();
    }

    public void updateBytes(String columnLabel, byte bytes[])
    {
        throw new NotImplementedError();
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length)
    {
        throw new NotImplementedError();
    }

    public void updateCharacterStream(String columnLabel, Reader reader, int length)
    {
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

    public void updateObject(int columnIndex, Object x, int scaleOrLength)
    {
        throw new NotImplementedError();
    }

    public void updateObject(String columnLabel, Object x)
    {
        throw new NotImplementedError();
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength)
    {
        throw new NotImplementedError();
    }

    public void updateRow()
    {
        throw new NotImplementedError();
    }

    public void updateShort(int columnIndex, short value)
    {
        throw new NotImplementedError();
    }

    public void updateShort(String columnLabel, short value)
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

    public boolean wasNull()
    {
        // wasNull throws; test the result of getObject for null instead.
        throw new NotImplementedError();
    }

    /**
     * Serves only the column count and names, read from the enclosing instance's m_columnNames.
     * Every other metadata call throws NotImplementedError.
     */
    private class StringArrayResultSetMetaData
        implements ResultSetMetaData
    {

        public int getColumnCount()
        {
            return m_columnNames.length;
        }

        public String getColumnName(int columnIndex)
        {
            String columnName = null;
            // Same 1-based bounds as the outer getColumnName: anything outside 1..5 gives null.
            if(columnIndex > 0 && columnIndex <= m_columnNames.length)
                columnName = m_columnNames[columnIndex - 1];
            return columnName;
        }

        public String getCatalogName(int column)
        {
            // Catalog, schema, table, type, size and flag details are not available; these methods
            // throw.
            throw new NotImplementedError();
        }

        public String getColumnClassName(int column)
        {
            throw new NotImplementedError();
        }

        public int getColumnDisplaySize(int column)
        {
            throw new NotImplementedError();
        }

        public String getColumnLabel(int column)
        {
            throw new NotImplementedError();
        }

        public int getColumnType(int column)
        {
            throw new NotImplementedError();
        }

        public String getColumnTypeName(int column)
        {
            throw new NotImplementedError();
        }

        public int getPrecision(int column)
        {
            throw new NotImplementedError();
        }

        public int getScale(int column)
        {
            throw new NotImplementedError();
        }

        public String getSchemaName(int column)
        {
            throw new NotImplementedError();
        }

        public String getTableName(int column)
        {
            throw new NotImplementedError();
        }

        public boolean isAutoIncrement(int column)
        {
            throw new NotImplementedError();
        }

        public boolean isCaseSensitive(int column)
        {
            throw new NotImplementedError();
        }

        public boolean isCurrency(int column)
        {
            throw new NotImplementedError();
        }

        public boolean isDefinitelyWritable(int column)
        {
            throw new NotImplementedError();
        }

        public int isNullable(int column)
        {
            throw new NotImplementedError();
        }

        public boolean isReadOnly(int column)
        {
            throw new NotImplementedError();
        }

        public boolean isSearchable(int column)
        {
            throw new NotImplementedError();
        }

        public boolean isSigned(int column)
        {
            throw new NotImplementedError();
        }

        public boolean isWritable(int column)
        {
            throw new NotImplementedError();
        }

        public StringArrayResultSetMetaData()
        {
        }

      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // unwrap(ResultSetMetaData.class) returns this object. A type it is not an instance of
        // gets UnsupportedOperationException rather than SQLException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // Agrees with unwrap: true exactly when unwrap would return instead of throw.
        return iface.isInstance(this);
      }
    }

    /**
     * Extends AbstractMethodError, so it is an Error. Handlers for SQLException or Exception do
     * not catch it, unlike the UnsupportedOperationException thrown by the later members below.
     */
    public static class NotImplementedError extends AbstractMethodError
    {

        public NotImplementedError()
        {
            super("Method not implemented");
        }
    }


  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // Typed conversion is not offered, even to String; use the getObject forms without a type.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length)
  {
    // Like the earlier update methods, these stream and reader variants throw, here with
    // UnsupportedOperationException.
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
    // Rows have no row identifier, so RowId reads and updates throw.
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
    // getHoldability throws.
    throw new UnsupportedOperationException();
  }

  public boolean isClosed()
  {
    // isClosed throws even after close, so callers must track closing themselves.
    throw new UnsupportedOperationException();
  }

  public void updateNString(String columnLabel, String x)
  {
    // The national-character and SQLXML variants, reads and updates alike, also throw.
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
    // NClob, SQLXML, NString and NCharacterStream reads all throw; text is reachable only through
    // getObject.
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
    // unwrap(ResultSet.class) or unwrap(QueueResultSet.class) returns this instance; any type this
    // object is not an instance of throws.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // True exactly for the types unwrap accepts, such as ResultSet, Serializable and this class.
    return iface.isInstance(this);
  }
}
