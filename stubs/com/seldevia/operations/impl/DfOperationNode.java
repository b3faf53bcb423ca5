// Stand-in for the repository client library (operations): the base of the nodes: id, parent, children, properties and the package item it was made from.
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;

import java.util.ArrayList;
import java.util.List;

public abstract class DfOperationNode implements IDfOperationNode
{
    private static long s_nextId = 1;

    private final DfOperation m_operation;
    private final DfOperationNode m_parent;
    private final List m_children = new ArrayList();
    private final IDfId m_id;
    private IDfProperties m_properties;
    private DfContentPackageItem m_item;
    private IDfSysObject m_object;
    private IDfId m_objectId;
    private boolean m_failed;
    private boolean m_done;

    protected DfOperationNode(DfOperation operation, DfOperationNode parent)
    {
        m_operation = operation;
        m_parent = parent;
        if (parent != null)
            parent.m_children.add(this);
        m_id = new DfId(nextId());
    }

    private static synchronized String nextId()
    {
        String hex = Long.toHexString(s_nextId++);
        StringBuffer id = new StringBuffer("ff");
        for (int i = hex.length(); i < 14; i++)
            id.append('0');
        return id.append(hex).toString();
    }

    public IDfId getId()
    {
        return m_id;
    }

    public DfOperation getDfOperation()
    {
        return m_operation;
    }

    public IDfProperties getProperties() throws DfException
    {
        if (m_properties == null)
            m_properties = new DfProperties();
        return m_properties;
    }

    public IDfOperationNode getParent()
    {
        return m_parent;
    }

    public DfOperationNode getParentNode()
    {
        return m_parent;
    }

    public IDfList getChildren() throws DfException
    {
        IDfList list = new DfList();
        for (int i = 0; i < m_children.size(); i++)
            list.append(m_children.get(i));
        return list;
    }

    public List getChildNodes()
    {
        return m_children;
    }

    void removeChild(DfOperationNode child)
    {
        m_children.remove(child);
    }

    public DfContentPackageItem getPackageItem()
    {
        return m_item;
    }

    public void setPackageItem(DfContentPackageItem item)
    {
        m_item = item;
    }

    /** The repository object of the node (fetched through the operation's session when only its id is known). */
    public IDfSysObject getObject() throws DfException
    {
        if (m_object == null && m_objectId != null && !m_objectId.isNull())
        {
            IDfSession session = m_operation.getSession();
            if (session != null)
            {
                IDfPersistentObject obj = session.getObject(m_objectId);
                if (obj instanceof IDfSysObject)
                    m_object = (IDfSysObject) obj;
            }
        }
        return m_object;
    }

    public IDfId getObjectId() throws DfException
    {
        if (m_objectId == null && m_object != null)
            m_objectId = m_object.getObjectId();
        return m_objectId;
    }

    public void setObject(IDfSysObject object) throws DfException
    {
        m_object = object;
        m_objectId = object != null ? object.getObjectId() : null;
    }

    public void setObjectId(IDfId objectId)
    {
        m_objectId = objectId;
        m_object = null;
    }

    public boolean isFailed()
    {
        return m_failed;
    }

    public void setFailed(boolean failed)
    {
        m_failed = failed;
    }

    public boolean isDone()
    {
        return m_done;
    }

    public void setDone(boolean done)
    {
        m_done = done;
    }
}
