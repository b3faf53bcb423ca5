// Stand-in for the repository client library (operations): a local file (or directory) imported by an import operation.
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfImportNode;

import java.util.HashMap;
import java.util.Map;

public class DfImportNode extends DfOperationNode implements IDfImportNode
{
    private String m_filePath;
    private boolean m_directory;
    private String m_newObjectName;
    private String m_format;
    private String m_objectType;
    private Map m_attrValues = new HashMap();
    private IDfSysObject m_newObject;

    public DfImportNode(DfOperation operation, DfOperationNode parent)
    {
        super(operation, parent);
    }

    /** The path of the file to import; null for a directory. */
    public String getFilePath()
    {
        return m_directory ? null : m_filePath;
    }

    public void setFilePath(String filePath)
    {
        m_filePath = filePath;
    }

    public String getLocalPath()
    {
        return m_filePath;
    }

    public boolean isDirectory()
    {
        return m_directory;
    }

    public void setDirectory(boolean directory)
    {
        m_directory = directory;
    }

    public String getNewObjectName()
    {
        return m_newObjectName;
    }

    public void setNewObjectName(String name)
    {
        m_newObjectName = name;
    }

    public String getFormat()
    {
        return m_format;
    }

    public void setFormat(String format)
    {
        m_format = format;
    }

    public String getDocbaseObjectType()
    {
        return m_objectType;
    }

    public void setDocbaseObjectType(String type)
    {
        m_objectType = type;
    }

    public Map getAttrValues()
    {
        return m_attrValues;
    }

    public void setAttrValues(Map values)
    {
        m_attrValues = values != null ? values : new HashMap();
    }

    public IDfId getNewObjectId() throws DfException
    {
        return m_newObject != null ? m_newObject.getObjectId() : new DfId("0000000000000000");
    }

    public IDfSysObject getNewObject()
    {
        return m_newObject;
    }

    void setNewObject(IDfSysObject object)
    {
        m_newObject = object;
    }
}
