package com.seldevia.webcomponent.library.contenttransfer.importcontent.messagearchive;

import java.io.Serializable;
import java.util.Map;

/**
 * One attachment of a mail message imported as EMF: the file it was saved to and the object it is
 * imported as (name, type, format and attribute values).
 */
public class EMFAttachmentInfo implements Serializable
{
    /**
     * The attachment's name in the message and the path its content was saved to are kept apart;
     * either may be set without the other.
     */
    private String m_fileName;
    private String m_filePath;
    /**
     * Name, type and format of the object created for the attachment, set independently of the
     * file fields.
     */
    private String m_objectName;
    private String m_objectType;
    private String m_formatName;
    private Map m_attributes;

    /** The name of the attachment in the message. */
    public String getFileName()
    {
        return m_fileName;
    }

    public void setFileName(String fileName)
    {
        m_fileName = fileName;
    }

    /** The path of the file holding the attachment's content. */
    public String getFilePath()
    {
        return m_filePath;
    }

    public void setFilePath(String filePath)
    {
        m_filePath = filePath;
    }

    public String getObjectName()
    {
        return m_objectName;
    }

    public void setObjectName(String objectName)
    {
        m_objectName = objectName;
    }

    public String getObjectType()
    {
        return m_objectType;
    }

    public void setObjectType(String objectType)
    {
        m_objectType = objectType;
    }

    public String getFormatName()
    {
        return m_formatName;
    }

    public void setFormatName(String formatName)
    {
        m_formatName = formatName;
    }

    /** Attribute values of the new object, or null. */
    public Map getAttributes()
    {
        return m_attributes;
    }
}
