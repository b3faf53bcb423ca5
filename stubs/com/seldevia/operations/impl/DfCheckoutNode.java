// Stand-in for the repository client library (operations): one object checked out by a checkout operation.
package com.seldevia.operations.impl;

import com.seldevia.operations.IDfCheckoutNode;
import com.seldevia.operations.IDfCheckoutNodeInternal;

public class DfCheckoutNode extends DfOperationNode implements IDfCheckoutNode, IDfCheckoutNodeInternal
{
    private String m_filePath;
    private boolean m_exportDescendants;
    private boolean m_downloadContent = true;
    private boolean m_lockedHere;

    public DfCheckoutNode(DfOperation operation, DfOperationNode parent)
    {
        super(operation, parent);
    }

    public String getFilePath()
    {
        return m_filePath;
    }

    void setFilePath(String filePath)
    {
        m_filePath = filePath;
    }

    public void enableExportDescendants(boolean enable)
    {
        m_exportDescendants = enable;
    }

    public boolean isExportDescendants()
    {
        return m_exportDescendants;
    }

    public boolean isDownloadContent()
    {
        return m_downloadContent;
    }

    void setDownloadContent(boolean download)
    {
        m_downloadContent = download;
    }

    boolean isLockedHere()
    {
        return m_lockedHere;
    }

    void setLockedHere(boolean locked)
    {
        m_lockedHere = locked;
    }
}
