// Stand-in for the repository client library (operations): one object checked in by a checkin operation.
package com.seldevia.operations.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinNodeInternal;

import java.util.HashMap;
import java.util.Map;

public class DfCheckinNode extends DfOperationNode implements IDfCheckinNode, IDfCheckinNodeInternal
{
    private String m_filePath;
    private String m_format;
    private int m_checkinVersion = 1;
    private boolean m_retainLock;
    private boolean m_keepLocalFile;
    private String m_versionLabels;
    private Boolean m_fullTextIndex;
    private Map m_attrValues = new HashMap();
    private IDfId m_newObjectId;

    public DfCheckinNode(DfOperation operation, DfOperationNode parent)
    {
        super(operation, parent);
    }

    public IDfId getNewObjectId()
    {
        return m_newObjectId != null ? m_newObjectId : new DfId("0000000000000000");
    }

    void setNewObjectId(IDfId id)
    {
        m_newObjectId = id;
    }

    public String getFilePath()
    {
        return m_filePath;
    }

    public void setFilePath(String filePath)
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

    public int getCheckinVersion()
    {
        return m_checkinVersion;
    }

    public void setCheckinVersion(int version)
    {
        m_checkinVersion = version;
    }

    public boolean isRetainLock()
    {
        return m_retainLock;
    }

    public void setRetainLock(boolean retainLock)
    {
        m_retainLock = retainLock;
    }

    public boolean getKeepLocalFile()
    {
        return m_keepLocalFile;
    }

    public void setKeepLocalFile(boolean keep)
    {
        m_keepLocalFile = keep;
    }

    public String getVersionLabels()
    {
        return m_versionLabels;
    }

    public void setVersionLabels(String labels)
    {
        m_versionLabels = labels;
    }

    public void enableFullTextIndex(boolean enable)
    {
        m_fullTextIndex = Boolean.valueOf(enable);
    }

    Boolean getFullTextIndex()
    {
        return m_fullTextIndex;
    }

    Map getAttrValues()
    {
        return m_attrValues;
    }

    void setAttrValues(Map values)
    {
        m_attrValues = values != null ? values : new HashMap();
    }
}
