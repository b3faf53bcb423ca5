package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

/**
 * Container control that holds one or more frames (represented by Frame controls).
 */
public class Frameset extends Control
{
    private String m_strCols;
    private String  m_strRows;
    private String  m_strOnload;
    private String  m_strOnunload;
    /**
     * Unlike the tag, the control defaults to having a border. The tag always overwrites this
     * flag, though.
     */
    private boolean m_bFrameborder      = true;
    /**
     * The value -1 is the sentinel that suppresses the border attribute.
     */
    private int     m_iBorder           = -1;
    /**
     * The value -1 is the sentinel that suppresses the framespacing attribute.
     */
    private int     m_iFramespacing     = -1;

    /**
     * Returns the column sizes and/or proportions.
     */
    public String getCols()
    {
        return m_strCols;
    }
    /**
     * Sets the column sizes and/or proportions.
     * @param cols     a comma-separated list of column sizes and/or proportions. Examples: "20%, 80%", "25%, *, 25%".
     */
    public void setCols(String cols)
    {
        m_strCols = cols;
    }

    /**
     * Returns the row sizes and/or proportions.
     */
    public String getRows()
    {
        return m_strRows;
    }

    /**
     * Sets the row sizes and/or proportions.
     * @param rows     a comma-separated list of row sizes and/or proportions. Examples: "20%, 80%", "25%, *, 25%".
     */
    public void setRows(String rows)
    {
        m_strRows = rows;
    }

    /**
     * Returns the onload script.
     */
    public String getOnload()
    {
        return m_strOnload;
    }

    /**
     * Sets the onload script.
     */
    public void setOnload(String onload)
    {
        m_strOnload = onload;
    }

    /**
     * Returns the onunload script.
     */
    public String getOnunload()
    {
        return m_strOnunload;
    }

    /**
     * Sets the onunload script.
     */
    public void setOnunload(String onunload)
    {
        m_strOnunload = onunload;
    }

    /**
     * Returns the frameborder flag (default is <code>true</code>).
     */
    public boolean isFrameborder()
    {
        return m_bFrameborder;
    }

    /**
     * Sets the frameborder flag.
     * @param b      <code>true</code> if the frameset should have a border.
     */
    public void setFrameborder(boolean b)
    {
        m_bFrameborder = b;
    }

    /**
     * Returns the frameset border width. If -1, the attribute is not rendered.
     */
    public int getBorder()
    {
        return m_iBorder;
    }

    /**
     * Sets the frameset border width. If -1, the attribute is not rendered.
     */
    public void setBorder(int border)
    {
        m_iBorder = border;
    }

    /**
     * Returns the spacing between frames. If -1, the attribute is not rendered.
     */
    public int getFramespacing()
    {
        return m_iFramespacing;
    }

    /**
     * Sets the spacing between frames. If -1, the attribute is not rendered.
     */
    public void setFramespacing(int framespacing)
    {
        m_iFramespacing = framespacing;
    }
}
