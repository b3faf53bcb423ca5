// Stand-in for the repository client library (operations): one object exported by an export operation.
package com.seldevia.operations.impl;

import com.seldevia.operations.IDfExportNode;

public class DfExportNode extends DfOperationNode implements IDfExportNode
{
    private String m_filePath;
    private String m_format;
    private String m_pageModifier;

    public DfExportNode(DfOperation operation, DfOperationNode parent)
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

    public String getFormat()
    {
        return m_format;
    }

    public void setFormat(String format)
    {
        m_format = format;
    }

    public String getPageModifier()
    {
        return m_pageModifier;
    }

    public void setPageModifier(String pageModifier)
    {
        m_pageModifier = pageModifier;
    }
}
