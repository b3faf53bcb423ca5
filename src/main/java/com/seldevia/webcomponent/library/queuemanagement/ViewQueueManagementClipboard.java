/*
 * Shows the work queues and work queue categories held on the queue management clipboard. The
 * clipboard lives in the HTTP session under QUEUE_MANAGEMENT_CLIPBOARD, so every request in a
 * session sees the same one, and it is also cached in a field. buildClipboardQuery turns the
 * clipboard's object ids into one DQL query that UNIONs the matching rows of both types, giving
 * each row an object_name and an r_object_type.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.webcomponent.environment.clipboard.Clipboard;

import java.util.Iterator;
import java.util.List;

/**
 * This component shows the objects on the queue management clipboard.
 */
public class ViewQueueManagementClipboard extends Clipboard
{
    protected IQueueManagementClipboard m_clipboard = null;
    protected static final String QUEUE_MANAGEMENT_CLIPBOARD = "QUEUE_MANAGEMENT_CLIPBOARD";
    /**
     * Column names match the aliases selected by both halves of the clipboard query.
     */
    private static final String CLIPBOARD_COLUMNS[] = {
            "docbase", "r_object_id", "object_name", "r_object_type"
    };
    private static final String UNION = "UNION";
    /**
     * The query text ends in "where" so id conditions can be appended directly.
     */
    private static final String CLIPBOARD_QUERY_WQ = "select r_object_id,wq_name as object_name,'dmc_workqueue' as r_object_type "
            + " from dmc_workqueue where";
    private static final String CLIPBOARD_QUERY_WQ_CATEGORY = "select r_object_id,object_name,'dmc_workqueue_category' as r_object_type "
            + " from dmc_workqueue_category where";

    /**
     * Retrieves the clipboard.
     */
    public IClipboard getClipboard()
    {
        // The session lookup happens once per component instance; a clipboard created here is
        // stored back so later requests reuse it.
        if(m_clipboard == null)
        {
            m_clipboard = (IQueueManagementClipboard)getPageContext().getSession().getAttribute(QUEUE_MANAGEMENT_CLIPBOARD);
            if(m_clipboard == null)
            {
                m_clipboard = new QueueManagementClipboard();
                getPageContext().getSession().setAttribute(QUEUE_MANAGEMENT_CLIPBOARD, m_clipboard);
            }
        }
        return m_clipboard;
    }


    /**
     * Builds custom query.
     */
    protected String buildClipboardQuery(List objIds)
    {
        Iterator itor = objIds.iterator();
        StringBuffer sbQuery = new StringBuffer(512);
        sbQuery.append(CLIPBOARD_QUERY_WQ);
        // Ids are joined with " or", so ids a and b give " r_object_id='a' or r_object_id='b'".
        if(itor.hasNext())
        {
            while(itor.hasNext())
            {
                sbQuery.append(" r_object_id='")
                        .append(escapeQuotes((String)itor.next())).append('\'');
                if(itor.hasNext())
                    sbQuery.append(" or");
            }
        } else
        {
            // An empty list still yields a complete WHERE clause, one that matches no real id.
            sbQuery.append(" r_object_id=''");
        }
        // The same id conditions are repeated for the category half, since an id may belong to
        // either type.
        sbQuery.append(" UNION ").append(CLIPBOARD_QUERY_WQ_CATEGORY);
        Iterator itor2 = objIds.iterator();
        if(itor2.hasNext())
        {
            while(itor2.hasNext())
            {
                sbQuery.append(" r_object_id='")
                        .append(escapeQuotes((String)itor2.next())).append('\'');
                if(itor2.hasNext())
                    sbQuery.append(" or");
            }
        } else
        {
            sbQuery.append(" r_object_id=''");
        }
        return sbQuery.toString();
    }

    /**
     * Doubles single quotes so a value can be used inside a quoted DQL literal.
     */
    private static String escapeQuotes(String value)
    {
        // Each single quote is doubled, so O'Neil becomes O''Neil inside the quoted literal; null
        // stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Gets list of object types.
     */
    protected String[] getClipboardColumns()
    {
        return CLIPBOARD_COLUMNS;
    }

}
