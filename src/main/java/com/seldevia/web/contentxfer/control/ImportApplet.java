package com.seldevia.web.contentxfer.control;

/**
 * Import applet represents the base applet class used for importing content files.
 */
public class ImportApplet extends UploadContentApplet
{

     /**
      * Gets the file being imported
      * @return file
      */
    public String getFile()
    {
        // Plain holders; every field starts null and null means the matching param is not rendered
        // by the tag.
        return m_strFile;
    }

    /**
     * Sets the file being imported
     * @param strFile File being imported
     */
    public void setFile(String strFile)
    {
        m_strFile = strFile;
    }

    /**
     * Gets the type.
     * @return type
     */
    public String getType()
    {
        return m_strType;
    }

    /**
     * Sets the type.
     * @param strType
     */
    public void setType(String strType)
    {
        m_strType = strType;
    }

    /**
     * Gets the format.
     * @return format
     */
    public String getFormat()
    {
        return m_strFormat;
    }

    /**
     * Sets the format.
     * @param strFormat
     */
    public void setFormat(String strFormat)
    {
        m_strFormat = strFormat;
    }

    /**
     * Gets the filename.
     * @return filename
     */
    public String getFilename()
    {
        return m_strFilename;
    }

    /**
     * Sets the filename.
     * @param strFilename
     */
    public void setFilename(String strFilename)
    {
        m_strFilename = strFilename;
    }

    /**
     * Gets the category.
     * @return category
     */
    public String getCategory()
    {
        return m_strCategory;
    }

    /**
     * Sets the category.
     * @param strCategory
     */
    public void setCategory(String strCategory)
    {
        m_strCategory = strCategory;
    }

    /**
     * Gets the folder id.
     * @return folder id
     */
    public String getFolderId()
    {
        return m_strFolderId;
    }

    /**
     * Sets the folder id.
     * @param strFolderId
     *
     */
    public void setFolderId(String strFolderId)
    {
        m_strFolderId = strFolderId;
    }

    /**
     * Unlike the other properties, the page modifier is never set by
     * ImportAppletTag.setControlProperties, only rendered from the control.
     */
    public String getPageModifier()
    {
        return m_strPageModifer;
    }

    public void setPageModifier(String str)
    {
        m_strPageModifer = str;
    }

    // the file being imported
    private String m_strFile = null;
    // the type
    private String m_strType = null;
    // the format
    private String m_strFormat = null;
    // the filename
    private String m_strFilename = null;
    // the category
    private String m_strCategory = null;
    // the folder id
    private String m_strFolderId = null;
    // the page modifier
    private String m_strPageModifer = null;
}
