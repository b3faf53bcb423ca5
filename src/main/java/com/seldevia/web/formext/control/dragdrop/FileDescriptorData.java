/*
 * Holds the descriptor of a dragged repository file: its name, size and modification date as
 * strings, on top of the object id kept by ObjectIdData.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.URLEncoderCache;

import java.io.UnsupportedEncodingException;

public class FileDescriptorData extends ObjectIdData
{

    public FileDescriptorData(String objectId, String fileName, String size, String modDate)
    {
        super(objectId);
        m_fileName = fileName;
        m_size = size;
        m_modDate = modDate;
    }

    public String getFileName()
    {
        return m_fileName;
    }

    public String getSize()
    {
        return m_size;
    }

    public String getModDate()
    {
        return m_modDate;
    }

    /**
     * Appends name, size and date on separate lines after the parent's text. The name is
     * URL-encoded as UTF-8, so a newline in it becomes %0A and cannot split the layout; if
     * encoding throws, the raw name is used.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        String fn = getFileName();
        try
        {
            fn = URLEncoderCache.getEncodedString(fn, "UTF-8");
        }
        catch(UnsupportedEncodingException uee) { }
        buf.append(super.toString());
        buf.append("\nfileName=").append(fn);
        buf.append("\nsize=").append(getSize());
        buf.append("\nmodDate=").append(getModDate());
        return buf.toString();
    }

    private String m_fileName;
    private String m_size;
    private String m_modDate;
}
