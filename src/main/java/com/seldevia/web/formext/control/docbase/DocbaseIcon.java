/*
 * Control that holds the display attributes of a repository object's icon, with no rendering logic
 * here. The fields are a type, a format and a size as strings, five flags (virtual document,
 * assembly, frozen assembly, replica, reference) and two link counts. Each field is reached only
 * through its own getter and setter.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;

public class DocbaseIcon extends Control
{

    /**
     * Starts with null strings, all flags false and both counts zero, so a setter not called
     * leaves those values.
     */
    public DocbaseIcon()
    {
        m_strType = null;
        m_strFormat = null;
        m_strSize = null;
        m_fIsVDM = false;
        m_fIsAssembly = false;
        m_fIsFrozenAssembly = false;
        m_fIsReplica = false;
        m_fIsReference = false;
        m_iLinkCount = 0;
        m_iFolderIdCount = 0;
    }

    public String getType()
    {
        return m_strType;
    }

    public void setType(String strType)
    {
        m_strType = strType;
    }

    public String getFormat()
    {
        return m_strFormat;
    }

    public void setFormat(String strFormat)
    {
        m_strFormat = strFormat;
    }

    public String getSize()
    {
        return m_strSize;
    }

    public void setSize(String strSize)
    {
        m_strSize = strSize;
    }

    public boolean isVirtualDocument()
    {
        return m_fIsVDM;
    }

    public void setIsVirtualDocument(boolean fIsVDM)
    {
        m_fIsVDM = fIsVDM;
    }

    public boolean isAssembly()
    {
        return m_fIsAssembly;
    }

    public void setIsAssembly(boolean fIsAssembly)
    {
        m_fIsAssembly = fIsAssembly;
    }

    public boolean isFrozenAssembly()
    {
        return m_fIsFrozenAssembly;
    }

    public void setIsFrozenAssembly(boolean fIsFrozenAssembly)
    {
        m_fIsFrozenAssembly = fIsFrozenAssembly;
    }

    public void setIsReplica(boolean fb)
    {
        m_fIsReplica = fb;
    }

    public boolean isReplica()
    {
        return m_fIsReplica;
    }

    public void setIsReference(boolean fb)
    {
        m_fIsReference = fb;
    }

    public boolean isReference()
    {
        return m_fIsReference;
    }

    public void setLinkCount(int iLinkCount)
    {
        m_iLinkCount = iLinkCount;
    }

    public int getLinkCount()
    {
        return m_iLinkCount;
    }

    /**
     * Stores into m_iFolderIdCount, which is read back only by getFolderIdLinkCount.
     */
    public void setFolderIdLinkCount(int iFolderIdLinkCount)
    {
        m_iFolderIdCount = iFolderIdLinkCount;
    }

    public int getFolderIdLinkCount()
    {
        return m_iFolderIdCount;
    }

    private String m_strType;
    private String m_strFormat;
    private String m_strSize;
    private boolean m_fIsVDM;
    private boolean m_fIsAssembly;
    private boolean m_fIsFrozenAssembly;
    private boolean m_fIsReplica;
    private boolean m_fIsReference;
    private int m_iLinkCount;
    private int m_iFolderIdCount;
}
