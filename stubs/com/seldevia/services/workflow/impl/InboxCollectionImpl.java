// Stand-in for the workflow service library: the inbox query's rows as inbox items.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.Delegation;
import com.seldevia.services.workflow.inbox.IInboxCollection;
import com.seldevia.services.workflow.inbox.IInboxItem;

import java.util.List;

/**
 * The service side of an IInboxCollection; the row values are the collection's.
 */
public class InboxCollectionImpl implements Delegation.Aware
{
    private final IDfSession m_session;
    private IDfCollection m_coll;

    InboxCollectionImpl(IDfSession session)
    {
        m_session = session;
    }

    public void setDelegationProxy(Object proxy, Object target)
    {
        m_coll = (IDfCollection) target;
    }

    static IInboxCollection make(IDfSession session, IDfCollection coll)
    {
        return (IInboxCollection) Delegation.proxy(new Class<?>[] {IInboxCollection.class}, new InboxCollectionImpl(session), coll);
    }

    public boolean next() throws DfException
    {
        return m_coll.next();
    }

    public void close() throws DfException
    {
        m_coll.close();
    }

    /** The current row on its own (it stays valid after next()). */
    public IInboxItem getInboxItem() throws DfException
    {
        IDfTypedObject row = m_coll.getTypedObject();
        return (IInboxItem) Delegation.proxy(new Class<?>[] {IInboxItem.class}, new Row(m_session, row), row);
    }

    public int getType() throws DfException
    {
        return InboxRows.typeOf(m_coll);
    }

    public boolean isOfType(int type) throws DfException
    {
        return (getType() & type) != 0;
    }

    public String getTaskName() throws DfException
    {
        return InboxRows.taskName(m_coll);
    }

    public int getDocumentCount() throws DfException
    {
        return InboxRows.documents(m_session, m_coll).size();
    }

    public String getDocumentObjectName(int index) throws DfException
    {
        List<IDfId> docs = InboxRows.documents(m_session, m_coll);
        return InboxRows.objectName(m_session, docs.get(index));
    }

    /** The service side of one row. */
    public static class Row
    {
        private final IDfSession m_session;
        private final IDfTypedObject m_row;

        Row(IDfSession session, IDfTypedObject row)
        {
            m_session = session;
            m_row = row;
        }

        public int getType() throws DfException
        {
            return InboxRows.typeOf(m_row);
        }

        public boolean isOfType(int type) throws DfException
        {
            return (getType() & type) != 0;
        }

        public String getTaskName() throws DfException
        {
            return InboxRows.taskName(m_row);
        }

        public int getDocumentCount() throws DfException
        {
            return InboxRows.documents(m_session, m_row).size();
        }

        public String getDocumentObjectName(int index) throws DfException
        {
            List<IDfId> docs = InboxRows.documents(m_session, m_row);
            return InboxRows.objectName(m_session, docs.get(index));
        }
    }
}
