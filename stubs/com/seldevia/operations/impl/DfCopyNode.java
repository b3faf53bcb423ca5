// Stand-in for the repository client library (operations): one object copied by a copy operation.
package com.seldevia.operations.impl;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfCopyNode;

public class DfCopyNode extends DfOperationNode implements IDfCopyNode
{
    private String m_newObjectName;
    private IDfId m_destinationFolderId;
    private IDfId m_newObjectId;

    public DfCopyNode(DfOperation operation, DfOperationNode parent)
    {
        super(operation, parent);
    }

    public String getNewObjectName()
    {
        return m_newObjectName;
    }

    public void setNewObjectName(String name)
    {
        m_newObjectName = name;
    }

    public IDfId getDestinationFolderId()
    {
        return m_destinationFolderId;
    }

    public void setDestinationFolderId(IDfId folderId)
    {
        m_destinationFolderId = folderId;
    }

    public IDfId getNewObjectId()
    {
        return m_newObjectId != null ? m_newObjectId : new DfId("0000000000000000");
    }

    void setNewObjectId(IDfId id)
    {
        m_newObjectId = id;
    }
}
