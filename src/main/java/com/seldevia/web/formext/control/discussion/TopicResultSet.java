package com.seldevia.web.formext.control.discussion;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.TableResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The comments of a discussion topic as rows of a result set, in thread order: each comment is
 * followed by its replies (oldest first). Besides the requested attributes each row has the
 * columns indent_level (the depth of the comment in its thread), is_unread, and one column for
 * each kind of editor that can be open on a comment (is_reply_open, is_editor_open,
 * is_add_open). The comments are unread when the topic was unread when they were read.
 */
public class TopicResultSet extends TableResultSet
{
    public static final String INDENT_LEVEL = "indent_level";
    public static final String IS_UNREAD = "is_unread";
    public static final String IS_REPLY_OPEN = "is_reply_open";
    public static final String IS_EDITOR_OPEN = "is_editor_open";
    public static final String IS_ADD_OPEN = "is_add_open";

    /**
     * The attribute holding the id of the comment (or topic) a comment replies to.
     */
    private static final String PARENT_ID = "parent_id";
    private static final String OBJECT_ID = "r_object_id";
    private static final String CREATION_DATE = "r_creation_date";

    /**
     * Order of the computed columns; the row.add calls in the constructor must follow it.
     */
    private static final String[] COMPUTED_COLUMNS = {INDENT_LEVEL, IS_UNREAD, IS_REPLY_OPEN, IS_EDITOR_OPEN, IS_ADD_OPEN};

    private IDfId m_topicId;
    private final Map m_rowsById = new HashMap();
    private int m_nUnreadCount = 0;
    private VersionMarkerData m_versionMarkerData = null;

    /**
     * Reads the comments of the topic.
     * @param attrs the attributes of the comments to read; r_object_id must be one of them
     * @param topic the topic
     */
    public TopicResultSet(String[] attrs, ITopic topic)
    {
        // The column names must be passed to super before anything else, so they are computed
        // twice.
        super(getColumnNames(attrs));
        String[] columns = getColumnNames(attrs);
        IDfCollection comments = null;
        try
        {
            m_topicId = topic.getObjectId();
            boolean bUnread = topic.isUnread();

            // parent_id is queried for threading but is not a column of the row.
            StringBuffer queryAttrs = new StringBuffer(128);
            for (int i = 0; i < attrs.length; i++)
                queryAttrs.append(attrs[i]).append(", ");
            queryAttrs.append(PARENT_ID);
            // Sorted by creation date, so each reply list below is oldest first.
            comments = topic.getComments(queryAttrs.toString(), "", CREATION_DATE);

            // comment id -> row, and parent id -> ids of its replies, in creation order
            List ids = new ArrayList();
            Map parentOf = new HashMap();
            Map repliesOf = new HashMap();
            while (comments.next())
            {
                List row = new ArrayList(columns.length);
                for (int i = 0; i < attrs.length; i++)
                    row.add(getStringFromTypedObject(comments, attrs[i]));
                // r_object_id is read from the collection, which is why the constructor requires
                // it among the attributes.
                String id = comments.getString(OBJECT_ID);
                String parentId = comments.getString(PARENT_ID);
                ids.add(id);
                parentOf.put(id, parentId);
                // Replies are grouped by parent id in creation order; the topic's own id groups
                // the top-level comments.
                List replies = (List)repliesOf.get(parentId);
                if (replies == null)
                {
                    replies = new ArrayList();
                    repliesOf.put(parentId, replies);
                }
                replies.add(id);
                // Placeholder indent, overwritten by addThread. Every comment gets the topic's
                // unread flag.
                row.add("0");
                row.add(String.valueOf(bUnread));
                row.add("false");
                row.add("false");
                row.add("false");
                m_rowsById.put(id, row);
                // The count is the number of comments when the topic is unread, and 0 otherwise.
                if (bUnread)
                    m_nUnreadCount++;
            }

            // The comments whose parent is no comment (the topic) start the threads.
            for (Iterator it = ids.iterator(); it.hasNext(); )
            {
                String id = (String)it.next();
                // A comment whose parent is not among the rows read starts a thread at level 0.
                // This covers replies to the topic and comments whose parent was not returned.
                if (!m_rowsById.containsKey(parentOf.get(id)))
                    addThread(id, 0, repliesOf, attrs.length);
            }
        }
        catch (DfException e)
        {
            // DfException is rethrown unchecked, so callers need no throws clause.
            throw new WrapperRuntimeException("Failed to read the comments of the topic", e);
        }
        finally
        {
            if (comments != null)
            {
                try
                {
                    // The collection is closed whether or not reading failed.
                    comments.close();
                }
                catch (DfException e)
                {
                    throw new WrapperRuntimeException(e);
                }
            }
        }
    }

    /**
     * Adds the row of the comment and then the threads of its replies.
     */
    private void addThread(String id, int level, Map repliesOf, int indentColumn)
    {
        // indentColumn is attrs.length, the position of indent_level in each row.
        List row = (List)m_rowsById.get(id);
        row.set(indentColumn, String.valueOf(level));
        // The row is added before its replies, giving depth-first thread order. Recursion depth
        // equals thread depth.
        add(row);
        List replies = (List)repliesOf.get(id);
        if (replies != null)
        {
            for (Iterator it = replies.iterator(); it.hasNext(); )
                addThread((String)it.next(), level + 1, repliesOf, indentColumn);
        }
    }

    private static String[] getColumnNames(String[] attrs)
    {
        String[] columns = new String[attrs.length + COMPUTED_COLUMNS.length];
        System.arraycopy(attrs, 0, columns, 0, attrs.length);
        System.arraycopy(COMPUTED_COLUMNS, 0, columns, attrs.length, COMPUTED_COLUMNS.length);
        return columns;
    }

    /**
     * Returns the number of unread comments.
     */
    public int getUnreadCount()
    {
        return m_nUnreadCount;
    }

    /**
     * Opens or closes an editor of the given kind (is_reply_open, is_editor_open or is_add_open)
     * on the comment.
     */
    public void setEditModeForComment(String commentId, String editorType, boolean bOpen)
    {
        List row = (List)m_rowsById.get(commentId);
        // Unknown comments and a null editor type are ignored.
        if (row != null && editorType != null)
            row.set(findColumn(editorType), String.valueOf(bOpen));
    }

    /**
     * Reads the versions of the object that the topic's comments were made on.
     * @param objectId the id of the object the topic belongs to
     */
    public void setVersionMarkerData(IDfId objectId)
    {
        // Each call reads the versions again and replaces what was read before.
        m_versionMarkerData = new VersionMarkerData(objectId, m_topicId);
    }

    /**
     * Returns the version labels of the object's versions that the comments were made on,
     * separated by ", "; empty when they were not read.
     */
    public String getVersionLabels()
    {
        StringBuffer labels = new StringBuffer(64);
        if (m_versionMarkerData != null && !m_versionMarkerData.isEmpty())
        {
            int column = m_versionMarkerData.findColumn("r_version_label");
            for (Iterator it = m_versionMarkerData.iterator(); it.hasNext(); )
            {
                List version = (List)it.next();
                String label = (String)version.get(column);
                // Empty labels are skipped without a separator. Example: "1.0", "" and "CURRENT"
                // give "1.0, CURRENT".
                if (label == null || label.length() == 0)
                    continue;
                if (labels.length() > 0)
                    labels.append(", ");
                labels.append(label);
            }
        }
        return labels.toString();
    }
}
