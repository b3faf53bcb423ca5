/*
 * Presents the items of a workflow inbox as a forward-only java.sql.ResultSet whose rows are maps
 * from column name to value. The constructor builds the column list from three sources: built-in
 * labels, extra labels for users holding the queue_processor role, and caller-supplied attribute
 * names. It also pushes the query settings into the IInbox. Items are fetched lazily on the first
 * next(), and each successful next() refills one shared row map through getAttrValue, which
 * localizes or derives the first seven columns and reads the rest as raw attributes. Reads by
 * name, by 1-based index, findColumn and the metadata column names all resolve against the same
 * m_columnNames array, and apart from these, close and the unwrap pair, the ResultSet members
 * throw.
 */
package com.seldevia.webcomponent.navigation.inbox;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.IInboxCollection;
import com.seldevia.services.workflow.inbox.IInboxItem;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.webcomponent.library.workflow.EventNamesLookup;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Callers must call next() before reading, because until then the row map is empty and getObject
 * returns null by name or by index. A backend DfException during advance or row reading closes the
 * item collection before it is rethrown wrapped in WrapperRuntimeException. Building any
 * NotImplementedError also closes it, so a failed or unsupported call releases the collection.
 */
public class InboxResultSet
        implements ResultSet, Serializable
{
    /**
     * Cursor over the inbox items; it is null until init() first runs and is set back to null by
     * close().
     */
    private IInboxCollection m_dfInboxColl;
    /**
     * Inbox configured by the constructor; getItems() is called on it only from init().
     */
    private IInbox m_dfInbox;

    /**
     * Row schema in column order, where ResultSet column i+1 maps to element i. For a user without
     * the queue_processor role and with no extra attributes, this is the static s_rowLabels array
     * itself, so it must not be modified.
     */
    protected String[] m_columnNames;
    /**
     * Set true by the first init() and never reset, so getItems() runs at most once per instance.
     */
    private boolean m_bInitialized = false;
    /**
     * May be null from the constructor; getNlsResourceClass then substitutes a default bundle.
     */
    private NlsResourceClass m_nlsclass;
    /**
     * Captured once at construction from LocaleService and used for every localized string, so a
     * later locale change does not affect this result set.
     */
    private Locale m_locale;
    /**
     * Single row buffer reused for every row: readRow overwrites each column's entry, and when
     * next() returns false the map keeps the last row's values.
     */
    private HashMap m_rowMap;
    private boolean m_queryDocInfo;
    /**
     * Order matters here. getAttrValue computes the first seven positions, taskName through
     * priority, by column number, so these seven must stay first and in this order; the rest are
     * read as attributes by name.
     */
    private static String[] s_rowLabels = {
        "taskName", "docNames", "contentType", "itemType", "task_state",
            "event", "priority", "sent_by", "date_sent", "task_name",
            "due_date", "r_object_id", "item_id", "router_id", "item_name",
            "message", "item_type", "content_type", "source_docbase",
            "source_event"
    };
    /**
     * Appended after s_rowLabels for queue_processor users; getAttrValue turns a failed read of
     * any of these names into null instead of an exception.
     */
    private String[] s_wqRowLabels = {
        "r_runtime_state", "r_performer_name", "r_priority", "a_held_by",
            "r_creation_date", "a_wq_flag", "a_wq_name"
    };

    /**
     * Linear search using equals that returns false when either argument is null; the array's
     * elements are expected to be non-null, since each one is dereferenced.
     */
    private boolean isArrayContain(String[] stringArray, String stringValue)
    {
        if(stringArray == null || stringValue == null)
            return false;
        String array[] = stringArray;
        int length = array.length;
        for(int index = 0; index < length; index++)
        {
            String element = array[index];
            if(element.equals(stringValue))
                return true;
        }

        return false;
    }

    /**
     * Returns the names in newArray that baseArray lacks, keeping newArray's order and its own
     * duplicates. Example: base {priority, event} with new {priority, subject, subject} gives
     * {subject, subject}. A null newArray yields null, and a null baseArray returns newArray
     * itself.
     */
    private String[] getDifferentSet(String baseArray[], String newArray[])
    {
        if(newArray == null)
            return null;
        if(baseArray == null)
            return newArray;
        ArrayList list = new ArrayList();
        int len = newArray.length;
        for(int i = 0; i < len; i++)
            if(!isArrayContain(baseArray, newArray[i]))
                list.add(newArray[i]);

        // The result can be empty when every name is already in baseArray; the constructor treats
        // an empty result the same as null.
        return WorkflowUtil.toStingArray(list);
    }

    /**
     * Builds the column list and configures the inbox query, but fetches no items. A null inbox
     * fails at once with a wrapped NullPointerException.
     */
    public InboxResultSet(IInbox dfInbox, NlsResourceClass resourceClass, String additionalAttrs[], int filter,
                          boolean queryDocInfo)
        throws DfException
    {
        if(dfInbox == null)
            throw new WrapperRuntimeException(new NullPointerException());
        // The attribute string sent to the inbox always starts with message and gains only the
        // names that are not already default labels.
        StringBuffer buf = new StringBuffer("message");
        // The role lookup uses the inbox's user name, so the column set depends on that user
        // rather than on the caller.
        String defaultAdditionalAttrs[] = getDefaultRowLabels(dfInbox.getUserName());
        String additionalAttrs2check[] = getDifferentSet(defaultAdditionalAttrs, additionalAttrs);
        // Example: a user without the role passing {priority, subject} leaves {subject}, which
        // gives 21 columns and the attribute string "message,subject".
        if(additionalAttrs2check != null && additionalAttrs2check.length != 0)
        {
            // Defaults are copied first so that columns 1 to 7 keep the positions getAttrValue
            // computes.
            m_columnNames = new String[defaultAdditionalAttrs.length + additionalAttrs2check.length];
            System.arraycopy(defaultAdditionalAttrs, 0, m_columnNames, 0, defaultAdditionalAttrs.length);
            System.arraycopy(additionalAttrs2check, 0, m_columnNames, defaultAdditionalAttrs.length, additionalAttrs2check.length);
            for(int i = 0; i < additionalAttrs2check.length; i++)
                buf.append(',').append(additionalAttrs2check[i]);

        } else
        {
            // No copy is made here, so for a user without the role the field shares the static
            // s_rowLabels array.
            m_columnNames = defaultAdditionalAttrs;
        }
        // Sized so the map holds every column without rehashing at the default load factor of
        // 0.75; for 20 columns, (20 + 1) / 0.75 gives 28.
        m_rowMap = new HashMap((int)((m_columnNames.length + 1) / 0.75F));
        m_nlsclass = resourceClass;
        m_locale = LocaleService.getLocale();
        m_queryDocInfo = queryDocInfo;
        m_dfInbox = dfInbox;
        // These settings reach the inbox before any getItems() call, which happens only in init().
        m_dfInbox.setAdditionalAttributes(buf.toString());
        m_dfInbox.setFilter(filter);
        // Rows come back newest first by date_sent.
        m_dfInbox.setSortBy("date_sent DESC", true);
        m_dfInbox.setQueryDocInfo(queryDocInfo);
    }

    /**
     * Protected so subclasses can change the default columns, but any replacement must keep the
     * seven computed labels first because getAttrValue picks them by position. For a
     * queue_processor user the result is a new 27-entry array of s_rowLabels followed by
     * s_wqRowLabels; otherwise the shared static array is returned.
     */
    protected String[] getDefaultRowLabels(String userName)
    {
        String defaultLabels[];
        if(!RoleService.isUserAssignedRole(userName, "queue_processor", null, null))
        {
            defaultLabels = s_rowLabels;
        } else
        {
            defaultLabels = new String[s_rowLabels.length + s_wqRowLabels.length];
            System.arraycopy(s_rowLabels, 0, defaultLabels, 0, s_rowLabels.length);
            System.arraycopy(s_wqRowLabels, 0, defaultLabels, s_rowLabels.length, s_wqRowLabels.length);
        }
        return defaultLabels;
    }

    /**
     * Passes 65535 as the filter and keeps the caller's extra attributes and queryDocInfo flag.
     */
    public InboxResultSet(IInbox dfInbox, NlsResourceClass resourceClass, String additionalAttrs[], boolean queryDocInfo)
        throws DfException
    {
        this(dfInbox, resourceClass, additionalAttrs, 65535, queryDocInfo);
    }

    /**
     * Uses no extra attributes, filter 65535 and no attachment info, so the columns are the
     * defaults only.
     */
    public InboxResultSet(IInbox dfInbox, NlsResourceClass resourceClass)
        throws DfException
    {
        this(dfInbox, resourceClass, null, 65535, false);
    }

    /**
     * Advances one item and, only on success, copies every column of the new current item into
     * m_rowMap. A DfException while reading the row closes the collection and is rethrown wrapped.
     */
    public boolean next()
    {
        boolean b = false;
        try
        {
            b = nextItem();
            if(b)
                readRow(m_rowMap, m_dfInboxColl);
            return b;
        } catch(DfException dfe)
        {
            // The collection is released before the exception leaves next(), and a later close()
            // then does nothing.
            close();
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Runs init() first, so the first call triggers the fetch, and then returns the collection's
     * own next() result. A failure closes the collection before the wrapped rethrow.
     */
    protected boolean nextItem()
    {
        try
        {
            init();
            return m_dfInboxColl.next();
        } catch(DfException dfe)
        {
            close();
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * A second call does nothing because the field is cleared after the first close. If closing
     * throws, the DfException is wrapped and the field stays set.
     */
    public void close()
    {
        try
        {
            if(m_dfInboxColl != null)
            {
                m_dfInboxColl.close();
                m_dfInboxColl = null;
            }
        } catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * The index is 1-based; a value outside 1 to the column count raises
     * ArrayIndexOutOfBoundsException from the array lookup rather than an SQL error.
     */
    public Object getObject(int columnIndex)
    {
        return getObject(m_rowMap, columnIndex);
    }

    /**
     * Unlike findColumn, an unknown name returns null rather than throwing, since this is a plain
     * map lookup.
     */
    public Object getObject(String columnName)
    {
        return m_rowMap.get(columnName);
    }

    /**
     * Looks up a column's value in any row map, so subclasses can read from a map other than
     * m_rowMap.
     */
    protected Object getObject(HashMap rowMap, int columnIndex)
    {
        return rowMap.get(m_columnNames[columnIndex - 1]);
    }

    /**
     * Requires a prior next(). It wraps a DfException without closing the collection, unlike the
     * other accessors here.
     */
    protected IInboxItem getCurrentInboxItem()
    {
        try
        {
            return m_dfInboxColl.getInboxItem();
        } catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Returns the type code of the current item; a failure closes the collection before the
     * wrapped rethrow.
     */
    protected int getCurrentItemType()
    {
        try
        {
            return m_dfInboxColl.getType();
        } catch(DfException dfe)
        {
            close();
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Column numbers are 1-based and follow m_columnNames. Columns 1 to 7 are computed by helpers
     * regardless of the names at those positions, and the rest are read through getAttributeValue
     * by name.
     */
    protected Object getAttrValue(IInboxItem dfInboxItem, int column)
        throws DfException
    {
        switch(column)
        {
        case 1:
            return getTaskName(dfInboxItem);

        // Document names tolerate a DfException and yield null, so an unreadable attachment list
        // leaves the rest of the row intact.
        case 2:
            Object docNames;
            try
            {
                docNames = getDocumentNames(dfInboxItem);
            } catch(DfException e) { docNames = null; }
            return docNames;

        case 3:
            return getContentType(dfInboxItem);

        case 4:
            return getItemType(dfInboxItem);

        case 5:
            return getTaskState(dfInboxItem);

        case 6:
            return getEventName(dfInboxItem);

        case 7:
            return getPriority(dfInboxItem);
        }
        // Reached for column 8 and beyond; for example, column 9 reads the attribute date_sent by
        // name.
        Object attrValue;
        try
        {
            attrValue = getAttributeValue(dfInboxItem, m_columnNames[column - 1]);
        } catch(DfException attrException)
        {
            // work queue attributes may be missing; those yield null instead of failing
            boolean isWQuData = false;
            String attrName = m_columnNames[column - 1];
            for(int i = 0; i < s_wqRowLabels.length; i++)
            {
                if(s_wqRowLabels[i].equals(attrName))
                    isWQuData = true;
            }

            // Example: a failure reading a_wq_name stores null for that column, while a failure
            // reading sent_by propagates to next(), which closes the collection.
            if(isWQuData)
                attrValue = null;
            else
                throw attrException;
        }
        return attrValue;
    }

    /**
     * Reports the queryDocInfo flag given to the constructor, which was also passed to the inbox.
     */
    protected boolean isQueryingAttachmentInfo()
    {
        return m_queryDocInfo;
    }

    /**
     * Does nothing after the first call because of m_bInitialized; the null check closes any
     * leftover collection before fetching.
     */
    protected void init()
        throws DfException
    {
        if(!m_bInitialized)
        {
            if(m_dfInboxColl != null)
                close();
            // getItems() sees the attributes, filter, sort and doc-info settings applied in the
            // constructor.
            m_dfInboxColl = m_dfInbox.getItems();
            m_bInitialized = true;
        }
    }

    /**
     * Returns the live array, not a copy, so changes would alter every lookup here and, when it is
     * the static default array, other instances too.
     */
    protected String[] getColumnNames()
    {
        return m_columnNames;
    }

    /**
     * Re-reads the current item into m_rowMap without moving, and needs a collection from a prior
     * next(); failures close it and are rethrown wrapped.
     */
    protected void readRow()
    {
        try
        {
            readRow(m_rowMap, m_dfInboxColl);
        } catch(DfException dfe)
        {
            close();
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Fills rowMap in column order, passing i + 1 to turn the 0-based loop index into the 1-based
     * column number. An exception part-way through leaves the earlier columns already updated.
     */
    protected void readRow(HashMap rowMap, IInboxItem dfInboxItem)
        throws DfException
    {
        int length = m_columnNames.length;
        for(int i = 0; i < length; i++)
            rowMap.put(m_columnNames[i], getAttrValue(dfInboxItem, i + 1));

    }

    /**
     * When none was supplied, lazily builds a bundle named after this class plus NlsProp and
     * caches it in m_nlsclass.
     */
    protected NlsResourceClass getNlsResourceClass()
    {
        if(m_nlsclass == null)
            m_nlsclass = new NlsResourceBundle(InboxResultSet.class.getName() + "NlsProp");
        return m_nlsclass;
    }

    /**
     * Items passing isOfType(3) take their name from the localized event, else from item_name,
     * else from the MSG_GENERIC_NOTIFICATION text. Other items use getTaskName, falling back to
     * MSG_GENERIC_TASK when it is null or empty.
     */
    protected String getTaskName(IInboxItem dfInboxItem)
        throws DfException
    {
        String taskName;
        if(dfInboxItem.isOfType(3))
        {
            // Checked before item_name, so a non-empty event wins even when item_name is also set.
            String eventName = dfInboxItem.getString("event");
            if(eventName != null && eventName.length() > 0)
            {
                return getEventName(dfInboxItem);
            }
            String itemName = dfInboxItem.getString("item_name");
            if(itemName != null && itemName.length() > 0)
            {
                return itemName;
            } else
            {
                taskName = getNlsResourceClass().getString("MSG_GENERIC_NOTIFICATION", m_locale);
                return taskName;
            }
        }
        taskName = dfInboxItem.getTaskName();
        if(taskName == null || taskName.length() == 0)
        {
            taskName = getNlsResourceClass().getString("MSG_GENERIC_TASK", m_locale);
        }
        return taskName;
    }

    /**
     * Replaces known state words with localized text, recognizing them only by length and first
     * letter. Example: "paused" has length 6 and starts with 'p', so it becomes the
     * MSG_TASK_STATE_PAUSED text. An unmatched value, a missing resource, null or an empty string
     * comes back unchanged.
     */
    protected String getTaskState(IInboxItem dfInboxItem)
        throws DfException
    {
        String taskState = dfInboxItem.getString("task_state");
        if(taskState != null)
        {
            int length = taskState.length();
            if(length <= 0)
                return taskState;
            char firstChar = taskState.charAt(0);
            switch(length)
            {
            case 5:
                if(firstChar == 'r')
                {
                    String resource = getNlsResourceClass().getString("MSG_TASK_STATE_READY", m_locale);
                    if(resource != null)
                        taskState = resource;
                }
                break;

            case 6:
                if(firstChar == 'p')
                {
                    String resource = getNlsResourceClass().getString("MSG_TASK_STATE_PAUSED", m_locale);
                    if(resource != null)
                        taskState = resource;
                }
                break;

            case 7:
                if(firstChar == 'd')
                {
                    String resource = getNlsResourceClass().getString("MSG_TASK_STATE_DORMANT", m_locale);
                    if(resource != null)
                        taskState = resource;
                }
                break;

            case 8:
                if(firstChar == 'a')
                {
                    String resource = getNlsResourceClass().getString("MSG_TASK_STATE_ACQUIRED", m_locale);
                    if(resource != null)
                        taskState = resource;
                }
                break;
            }
        }
        return taskState;
    }

    /**
     * An empty event is returned as is. Otherwise EventNamesLookup supplies a localized name, and
     * a null or empty lookup result keeps the raw event. The event string must be non-null because
     * its length is read directly.
     */
    protected String getEventName(IInboxItem dfInboxItem)
        throws DfException
    {
        String localEvent = dfInboxItem.getString("event");
        if(localEvent.length() > 0)
        {
            String resString = EventNamesLookup.getString(localEvent, m_locale);
            if(resString != null && resString.length() > 0)
                localEvent = resString;
        }
        return localEvent;
    }

    /**
     * Joins the attachment object names with ", " in index order. Example: three attachments a, b
     * and c give "a, b, c", while a count of zero or less gives an empty string.
     */
    protected String getDocumentNames(IInboxItem dfInboxItem)
        throws DfException
    {
        int nAttachments = dfInboxItem.getDocumentCount();
        String sNames;
        if(nAttachments > 0)
        {
            StringBuffer fileNames = new StringBuffer(32);
            // The first name is appended without a separator, so the list has no leading comma.
            fileNames.append(dfInboxItem.getDocumentObjectName(0));
            for(int i = 1; i < nAttachments; i++)
                fileNames.append(", ").append(dfInboxItem.getDocumentObjectName(i));

            sNames = fileNames.toString();
        } else
        {
            sNames = "";
        }
        return sNames;
    }

    /**
     * Maps item type codes to content type strings. Codes 4, 1 and 8 give fixed names, and code 2
     * reads content_type, falling back to item_type when that is null or empty. Any other code
     * throws WrapperRuntimeException, which aborts the row.
     */
    protected String getContentType(IInboxItem dfInboxItem)
        throws DfException
    {
        long lItemType = dfInboxItem.getType();
        String contentType;
        if(lItemType == 4L)
            contentType = "dm_task";
        else
        if(lItemType == 1L)
            contentType = "dm_notification";
        else
        if(lItemType == 2L)
        {
            contentType = dfInboxItem.getString("content_type");
            if(contentType == null || contentType.length() == 0)
                contentType = dfInboxItem.getString("item_type");
        } else
        if(lItemType == 8L)
            contentType = "dm_router_task";
        else
            throw new WrapperRuntimeException("Unknown inbox item type :" + lItemType);
        return contentType;
    }

    /**
     * Uses the same codes as getContentType, but code 2 maps to the fixed name dm_queued instead
     * of reading attributes.
     */
    protected String getItemType(IInboxItem dfInboxItem)
        throws DfException
    {
        long lItemType = dfInboxItem.getType();
        String itemType;
        if(lItemType == 4L)
            itemType = "dm_task";
        else
        if(lItemType == 1L)
            itemType = "dm_notification";
        else
        if(lItemType == 2L)
            itemType = "dm_queued";
        else
        if(lItemType == 8L)
            itemType = "dm_router_task";
        else
            throw new WrapperRuntimeException("Unknown inbox item type :" + lItemType);
        return itemType;
    }

    /**
     * Pads a one-character priority with a leading zero, so string comparison orders "05" before
     * "12". Example: "5" becomes "05" and "12" stays "12"; an empty or longer string is returned
     * unchanged.
     */
    protected String getPriority(IInboxItem dfInboxItem)
        throws DfException
    {
        String priority = dfInboxItem.getString("priority");
        int length = priority.length();
        if(length == 1)
        {
            StringBuffer newPriority = new StringBuffer(1 + length);
            newPriority.append('0').append(priority);
            return newPriority.toString();
        } else
        {
            return priority;
        }
    }

    /**
     * Returns the 1-based position of the first column whose name equals the label,
     * case-sensitively. Example: with default columns, "event" returns 6. An unknown label throws
     * WrapperRuntimeException.
     */
    public int findColumn(String columnLabel)
    {
        int nIndex = -1;
        int length = m_columnNames.length;
        for(int i = 0; i < length; i++)
        {
            if(columnLabel.equals(m_columnNames[i]))
            {
                nIndex = i + 1;
                break;
            }
        }

        // Reached only when no name matched, so -1 is never returned.
        if(nIndex == -1)
            throw new WrapperRuntimeException("Specified column does not exist: " + columnLabel);
        return nIndex;
    }

    /**
     * Each call returns a new metadata view that reads m_columnNames at call time.
     */
    public ResultSetMetaData getMetaData()
    {
        return new StringArrayResultSetMetaData();
    }

    /**
     * Chooses how to read the value from the attribute's data type code. Code 4 is read through
     * getTime and converted with getDate; any other code, including the default 2 kept when the
     * type lookup fails, is read with getString.
     */
    protected static Object getAttributeValue(IDfTypedObject dfobj, String attrName)
        throws DfException
    {
        Object value = null;
        int type = 2;
        try
        {
            // The lookup's DfException is dropped, so an attribute whose type cannot be found
            // still gets a string read below.
            type = dfobj.getAttrDataType(attrName);
        } catch(DfException ignored) { }
        // unknown type falls back to reading the value as a string
        if(type == 4)
            value = dfobj.getTime(attrName).getDate();
        else
            value = dfobj.getString(attrName);
        return value;
    }

    /**
     * Cursor movement other than next() is unsupported. Like every member that builds a
     * NotImplementedError, this closes the item collection before throwing.
     */
    public final boolean absolute(int row)
    {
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

    public final Array getArray(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getAsciiStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getAsciiStream(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final BigDecimal getBigDecimal(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final BigDecimal getBigDecimal(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final BigDecimal getBigDecimal(int columnIndex, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final BigDecimal getBigDecimal(String columnName, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getBinaryStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getBinaryStream(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Blob getBlob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Blob getBlob(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * All typed getters throw, so values are reachable only through getObject, which returns
     * whatever getAttrValue stored: strings, or the getDate() result for time attributes.
     */
    public final boolean getBoolean(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final boolean getBoolean(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final byte getByte(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final byte getByte(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final byte[] getBytes(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final byte[] getBytes(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Reader getCharacterStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Reader getCharacterStream(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Clob getClob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Clob getClob(String colName)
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

    public final Date getDate(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Date getDate(String columnName, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final double getDouble(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final double getDouble(String columnName)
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

    public final float getFloat(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final int getInt(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final int getInt(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final long getLong(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final long getLong(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Object getObject(int columnIndex, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Object getObject(String colName, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Ref getRef(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Ref getRef(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final int getRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final short getShort(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * getShort(String) and the updateLong pair are not final, so a subclass can override them,
     * unlike most of their neighbours.
     */
    public short getShort(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Statement getStatement()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * getString throws too, even though most stored values are strings, so callers must use
     * getObject and cast.
     */
    public final String getString(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final String getString(String columnName)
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

    public final Time getTime(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Time getTime(String columnName, Calendar cal)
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

    public final Timestamp getTimestamp(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final Timestamp getTimestamp(String columnName, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final int getType()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getUnicodeStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final InputStream getUnicodeStream(String columnName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * These throw NotImplementedError directly instead of wrapping it, so callers see an
     * AbstractMethodError subtype rather than WrapperRuntimeException; its constructor still
     * closes the collection.
     */
    public URL getURL(int columnIndex)
    {
        throw new NotImplementedError();
    }

    public URL getURL(String columnName)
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

    public final void setFetchSize(int rows)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateAsciiStream(int columnIndex, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateAsciiStream(String columnName, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBigDecimal(int columnIndex, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBigDecimal(String columnName, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBinaryStream(int columnIndex, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBinaryStream(String columnName, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBoolean(int columnIndex, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBoolean(String columnName, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateByte(int columnIndex, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateByte(String columnName, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBytes(int columnIndex, byte x[])
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateBytes(String columnName, byte x[])
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateCharacterStream(int columnIndex, Reader x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateCharacterStream(String columnName, Reader reader, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateDate(int columnIndex, Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateDate(String columnName, Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateDouble(int columnIndex, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateDouble(String columnName, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateFloat(int columnIndex, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateFloat(String columnName, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateInt(int columnIndex, int x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateInt(String columnName, int x)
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

    public final void updateNull(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateNull(String columnName)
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

    public final void updateObject(String columnName, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateObject(String columnName, Object x, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateShort(int columnIndex, short x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateShort(String columnName, short x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateString(int columnIndex, String x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateString(String columnName, String x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateTime(int columnIndex, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateTime(String columnName, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateTimestamp(int columnIndex, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public final void updateTimestamp(String columnName, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * wasNull is unsupported, so a null from getObject is the only signal of a missing value.
     */
    public final boolean wasNull()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * A non-static inner class, so its constructor can reach the enclosing result set. Creating
     * one closes that result set's collection as a side effect, even before the error is thrown.
     */
    private class NotImplementedError extends AbstractMethodError
    {

        public NotImplementedError()
        {
            super("Method not implemented");
            // If closing fails, the WrapperRuntimeException from close() escapes in place of this
            // error.
            close();
        }
    }

    /**
     * Metadata backed only by m_columnNames: the column count and names work, and every other
     * member throws and, through NotImplementedError, closes the enclosing result set's
     * collection.
     */
    private class StringArrayResultSetMetaData
            implements ResultSetMetaData
    {

        public int getColumnCount()
        {
            return m_columnNames.length;
        }

        public String getColumnName(int column)
        {
            String columnName = null;
            // Returns null rather than throwing for a column outside 1 to the column count.
            if(column > 0 && column <= m_columnNames.length)
                columnName = m_columnNames[column - 1];
            return columnName;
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

        /**
         * Column labels are unsupported, so callers needing a column's text must use
         * getColumnName.
         */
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
        // Returns this view only when it already is of the requested type, because no other object
        // is wrapped behind it.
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
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These throw UnsupportedOperationException directly and, unlike the NotImplementedError
    // members, leave the collection open.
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
   * isClosed throws, so callers cannot query the closed state through this object.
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

  /**
   * Follows the same contract as the metadata's unwrap: it returns the result set itself or throws
   * UnsupportedOperationException.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // True exactly when unwrap would succeed for the same interface.
    return iface.isInstance(this);
  }
}
