// Stand-in for the repository client library (operations): one object deleted by a delete operation.
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfPersistentObject;

public class DfDeleteNode extends DfOperationNode
{
    private IDfPersistentObject m_target;

    public DfDeleteNode(DfOperation operation, DfOperationNode parent)
    {
        super(operation, parent);
    }

    /** The object to delete when it is no sysobject. */
    IDfPersistentObject getTarget()
    {
        return m_target;
    }

    void setTarget(IDfPersistentObject target)
    {
        m_target = target;
    }
}
