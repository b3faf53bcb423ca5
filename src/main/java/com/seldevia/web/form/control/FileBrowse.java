package com.seldevia.web.form.control;

import com.seldevia.web.contentxfer.http.HttpTransportManager;
import com.seldevia.web.form.Util;

import java.io.File;

public class FileBrowse extends Text
{
    public static final String EVENT_ONSELECT = "onselect";
    /**
     * This suffix keeps the file input's id apart from ids of other controls with the same element
     * name.
     */
    private static final String FOCUS_ID_POSTFIX = "__fIlEbRoWsE";


    private String m_id;
    private java.io.File m_file;
    private boolean m_uploadFile;
    private boolean m_bAppletBased = false;

    public String[] getEventNames()
    {
        return Util.concatarray(
                super.getEventNames(),
                new String[]{EVENT_ONSELECT});
    }

    public FileBrowse()
    {
        super();
    }

    /**
     * Overrided to use unique id for FileBrowse control.
     */
    public String getFocusId()
    {
        String id = super.getId();
        if (id == null)
            id = getElementName();
        return id + FOCUS_ID_POSTFIX;
    }

    public String getId()
    {
        // The id is computed once and cached, so later id changes do not affect it.
        if(m_id == null)
            m_id = getFocusId();
        return m_id;
    }

    /**
     * Overridden. Keeps the uploaded file if this Control's value is set and the file is not
     * empty; otherwise the uploaded file is deleted. The kept file is available through getFile().
     */
    public void updateStateFromRequest()
    {
        super.updateStateFromRequest();
        // The uploaded file is looked up under the focus id, the same id the input is rendered
        // with.
        File file = HttpTransportManager.getManager().getUploadedFile(getFocusId());
        if (file != null)
        {
            String strValue = getValue();
            // An empty file or an empty value causes the upload to be deleted, so getFile never
            // returns a zero-length upload from this path.
            if (strValue != null && strValue.length() != 0 && file.length() != 0)
            {
                setFile(file);
            }
            else
            {
                file.delete();
            }
        }
    }

    /**
     * Returns the selected file.
     */
    public File getFile()
    {
        return m_file;
    }

    /**
     * <B>Protected access: </B> Sets the value of the File instance. It is set during the
     * processing of calling updateStateFromRequest().
     */
    protected void setFile(File file)
    {
        m_file = file;
    }

    /**
     * Overridden. Returns whether a value is set; in file upload mode the uploaded file
     * must also exist.
     */

    protected boolean hasValue()
    {
        // In upload mode a name alone is not enough; the uploaded file must still exist on disk.
        if (isFileUpload())
        {
            String strValue = getValue();
            if (strValue != null && strValue.length() > 0)
            {
                File file = getFile();
                if (file != null && file.exists())
                {
                    return true;
                }
                else
                    return false;
            }
            return false;
        }
        else
        {
            String strValue = getValue();
            if (strValue != null && strValue.length() > 0)
            {
                return true;
            }
            return false;
        }
    }


    /**
     * Marks the control as rendered by the file browse applet rather than an HTML file input.
     */
    public void setAppletBased(boolean bAppletBased)
    {
        m_bAppletBased = bAppletBased;
    }

    public boolean isAppletBased()
    {
        return m_bAppletBased;
    }

    public void setFileUpload(boolean is)
    {
        m_uploadFile = is;
    }

    public boolean isFileUpload()
    {
        return m_uploadFile;
    }


}
