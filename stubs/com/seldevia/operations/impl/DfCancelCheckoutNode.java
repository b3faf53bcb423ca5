// Stand-in for the repository client library (operations): one object whose checkout is cancelled.
package com.seldevia.operations.impl;

import com.seldevia.operations.IDfCancelCheckoutNode;

public class DfCancelCheckoutNode extends DfOperationNode implements IDfCancelCheckoutNode
{
    private boolean m_keepLocalFile;

    public DfCancelCheckoutNode(DfOperation operation, DfOperationNode parent)
    {
        super(operation, parent);
    }

    boolean isKeepLocalFile()
    {
        return m_keepLocalFile;
    }

    void setKeepLocalFile(boolean keep)
    {
        m_keepLocalFile = keep;
    }
}
