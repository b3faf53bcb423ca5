// Stand-in for the repository client library (content packages): the settings of one item of a content package; the operation reads them when it makes its node.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;
import com.seldevia.operations.contentpackage.IDfDataValue;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DfContentPackageItem implements IDfContentPackageItem
{
    private final DfContentPackage m_package;
    private final DfContentPackageItem m_parent;
    private final List m_children = new ArrayList();
    private final Map m_properties = new HashMap();
    /** Attribute name to IDfDataValue (single) or List of IDfDataValue (repeating). */
    private final Map m_attrValues = new LinkedHashMap();

    private IDfId m_objectId;
    private boolean m_folder;
    private IDfClientServerFile m_file;
    private String m_format;
    private String m_pageModifier;
    private String m_objectName;
    private String m_objectType;
    private boolean m_openByClient;
    private boolean m_processOLELinks;
    private int m_checkinVersionPolicy = 1;
    private boolean m_retainLock;
    private boolean m_keepLocalFile;
    private boolean m_removeDownloadedFile;
    private String m_versionLabels;
    private boolean m_exportDescendants;
    private boolean m_downloadContent = true;
    private String m_idealFileName;

    protected DfContentPackageItem(DfContentPackage pkg, DfContentPackageItem parent)
    {
        m_package = pkg;
        m_parent = parent;
        if (parent != null)
            parent.m_children.add(this);
    }

    public DfContentPackage getPackage()
    {
        return m_package;
    }

    public DfContentPackageItem getParentItem()
    {
        return m_parent;
    }

    public List getChildItems()
    {
        return m_children;
    }

    public IDfEnumeration getChildren()
    {
        return new DfEnumeration(m_children);
    }

    public IDfId getObjectId()
    {
        return m_objectId;
    }

    public void setObjectId(IDfId objectId)
    {
        m_objectId = objectId;
    }

    public boolean isFolder()
    {
        return m_folder;
    }

    public void setFolder(boolean folder)
    {
        m_folder = folder;
    }

    public IDfDataValue getProperty(String name)
    {
        return (IDfDataValue) m_properties.get(name);
    }

    public void setProperty(String name, IDfDataValue value)
    {
        m_properties.put(name, value);
    }

    public void setAttrValue(String attrName, IDfDataValue value)
    {
        m_attrValues.put(attrName, value);
    }

    public void replaceRepeatingAttrValues(String attrName, IDfList values)
    {
        List list = new ArrayList();
        if (values != null)
        {
            try
            {
                for (int i = 0; i < values.getCount(); i++)
                    list.add(values.get(i));
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        m_attrValues.put(attrName, list);
    }

    /** Attribute name to IDfDataValue (single value) or List of IDfDataValue (repeating). */
    public Map getAttrValues()
    {
        return m_attrValues;
    }

    public IDfClientServerFile getFile()
    {
        return m_file;
    }

    public void setFile(IDfClientServerFile file)
    {
        m_file = file;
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

    public String getObjectName()
    {
        return m_objectName;
    }

    public void setObjectName(String name)
    {
        m_objectName = name;
    }

    public String getObjectType()
    {
        return m_objectType;
    }

    public void setObjectType(String type)
    {
        m_objectType = type;
    }

    public boolean shouldBeOpenedByClient()
    {
        return m_openByClient;
    }

    public void setShouldBeOpenedByClient(boolean open)
    {
        m_openByClient = open;
    }

    public boolean isProcessOLELinks()
    {
        return m_processOLELinks;
    }

    public void setProcessOLELinks(boolean process)
    {
        m_processOLELinks = process;
    }

    public int getCheckinVersionPolicy()
    {
        return m_checkinVersionPolicy;
    }

    public void setCheckinVersionPolicy(int policy)
    {
        m_checkinVersionPolicy = policy;
    }

    public boolean isRetainLock()
    {
        return m_retainLock;
    }

    public void setRetainLock(boolean retainLock)
    {
        m_retainLock = retainLock;
    }

    public boolean isKeepLocalFile()
    {
        return m_keepLocalFile;
    }

    public void setKeepLocalFile(boolean keep)
    {
        m_keepLocalFile = keep;
    }

    public boolean isRemoveDownloadedFile()
    {
        return m_removeDownloadedFile;
    }

    public void setRemoveDownloadedFile(boolean remove)
    {
        m_removeDownloadedFile = remove;
    }

    /** The labels, comma separated, or null. */
    public String getVersionLabels()
    {
        return m_versionLabels;
    }

    public void setVersionLabels(IDfList labels)
    {
        StringBuffer buf = new StringBuffer();
        if (labels != null)
        {
            try
            {
                for (int i = 0; i < labels.getCount(); i++)
                {
                    String label = labels.getString(i);
                    if (label == null || label.length() == 0)
                        continue;
                    if (buf.length() > 0)
                        buf.append(',');
                    buf.append(label);
                }
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        m_versionLabels = buf.length() > 0 ? buf.toString() : null;
    }

    public boolean isExportDescendants()
    {
        return m_exportDescendants;
    }

    public void setExportDescendants(boolean export)
    {
        m_exportDescendants = export;
    }

    public boolean isDownloadContent()
    {
        return m_downloadContent;
    }

    public void setDownloadContent(boolean download)
    {
        m_downloadContent = download;
    }

    public String getIdealFileName()
    {
        if (m_idealFileName != null)
            return m_idealFileName;
        return m_objectId != null ? m_objectId.toString() : null;
    }

    public void setIdealFileName(String name)
    {
        m_idealFileName = name;
    }
}
