// Stand-in for the collaboration service library: a row of a data table (an object of the table's row type).
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.collaboration.DueDate;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.collaboration.TrafficLight;
import com.seldevia.services.collaboration.YesNo;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.impl.TypedObjectImpl;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.impl.RichTextManager;

/**
 * The values of the columns are the row's attributes (see Column); the table is the folder the row is filed in.
 */
public class DataTableRowImpl extends TypedObjectImpl
{
    private IDfSysObject row()
    {
        return (IDfSysObject) obj();
    }

    private IDfPersistentObject table() throws DfException
    {
        if (row().getFolderIdCount() == 0)
            throw new DfException("The row is in no data table");
        return objSession().getObject(row().getFolderId(0));
    }

    public IDataTableSchema getSchema() throws DfException
    {
        return Schema.load(table());
    }

    public IDfTypedObject getRowData()
    {
        return (IDfTypedObject) self();
    }

    public String getPlainText(String columnId) throws DfException
    {
        return row().getString(columnId);
    }

    public IRichText getFormattedText(String columnId) throws DfException
    {
        RichTextManager m = new RichTextManager();
        m.initService(row().getSessionManager(), objSession().getDocbaseName());
        IRichText rt = m.getRichText(columnId, row().getObjectId());
        return (rt != null) ? rt : m.createRichText(columnId, row());
    }

    public IDfTime getDate(String columnId) throws DfException
    {
        return row().getTime(columnId);
    }

    public String getNumberString(String columnId) throws DfException
    {
        if (row().isNull(columnId))
            return "";
        double d = row().getDouble(columnId);
        return (d == Math.rint(d) && Math.abs(d) < 1e15) ? Long.toString((long) d) : Double.toString(d);
    }

    public int getAutoNumber(String columnId) throws DfException
    {
        return row().getInt(columnId);
    }

    public YesNo getYesNo(String columnId) throws DfException
    {
        return YesNo.valueOf(row().getInt(columnId));
    }

    public TrafficLight getTrafficLight(String columnId) throws DfException
    {
        return TrafficLight.valueOf(row().getInt(columnId));
    }

    public String getChoice(String columnId) throws DfException
    {
        return row().getString(columnId);
    }

    private String[] all(String columnId) throws DfException
    {
        int n = row().getValueCount(columnId);
        String[] out = new String[n];
        for (int i = 0; i < n; i++)
            out[i] = row().getRepeatingString(columnId, i);
        return out;
    }

    public String[] getChoices(String columnId) throws DfException
    {
        return all(columnId);
    }

    public String getMember(String columnId) throws DfException
    {
        return row().getString(columnId);
    }

    public String[] getMembers(String columnId) throws DfException
    {
        return all(columnId);
    }

    public DueDate getDueDate(String columnId) throws DfException
    {
        boolean done = row().hasAttr(columnId + "_done") && row().getBoolean(columnId + "_done");
        return new DueDate(row().getTime(columnId), done);
    }

    /** The discussion of the row for a discussion column, made when there is none. */
    public ITopic getTopic(String columnId) throws DfException
    {
        CommentManager m = new CommentManager();
        m.initService(row().getSessionManager(), objSession().getDocbaseName());
        ITopic t = m.getTopic(columnId, row().getObjectId());
        if (t == null)
        {
            t = m.createTopic(columnId, row().getObjectId(), true);
            row().setId(columnId, t.getObjectId());
            row().save();
        }
        return t;
    }

    /** The folder holding the attachments of an attachment column, made when there is none. */
    public IDfId getAttachmentsFolder(String columnId) throws DfException
    {
        IDfSession session = objSession();
        IDfId id = row().getId(columnId);
        if (id == null || id.isNull())
        {
            IDfFolder f = (IDfFolder) session.newObject("dm_folder");
            f.setObjectName(row().getObjectName() + " " + columnId);
            f.link(table().getObjectId().getId());
            f.save();
            id = f.getObjectId();
            row().setId(columnId, id);
            row().save();
        }
        return id;
    }

    /** Saves the row; a new row gets the next number of each auto number column. */
    public void save() throws DfException
    {
        if (row().isNew() && row().getFolderIdCount() > 0)
        {
            Schema schema = Schema.load(table());
            for (Column c : schema.m_columns)
            {
                if (c.m_type != 4 || row().getInt(c.m_id) != 0)
                    continue;
                IDfCollection col = Dql.query(objSession(), "select max(" + c.m_id + ") as mx from " + schema.getRowTypeName()
                                              + " where " + Dql.format("folder(id(?))", table().getObjectId().getId()));
                int max = 0;
                try
                {
                    if (col.next())
                        max = col.getInt("mx");
                }
                finally
                {
                    col.close();
                }
                row().setInt(c.m_id, max + 1);
            }
        }
        row().save();
    }
}
