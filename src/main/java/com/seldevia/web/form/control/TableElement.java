package com.seldevia.web.form.control;

/*
 * A generic table element.  Provides standard table properties.
 */
public abstract class TableElement extends StringInputControl {
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_TOP = "top";
    public static final String ALIGN_BOTTOM = "bottom";

    private String m_strWidth = null;
    private String m_strHeight = null;
    private String m_strAlign = null;
    private String m_strVAlign = null;

    public TableElement() {
    }

    public String getWidth() {
        return m_strWidth;
    }

    public void setWidth(String strWidth) {
        m_strWidth = strWidth;
    }

    public String getHeight() {
        return m_strHeight;
    }

    public void setHeight(String strHeight) {
        m_strHeight = strHeight;
    }

    /**
     * Combination of align (horizontal) and valign (vertical)
     * align: position of text in column
     * left, right, center, top, bottom (top, bottom only in conjunction with valign)
     * valign: vertical position of text in column
     * top, middle, bottom, baseline
     */
    public String getAlign() {
        return m_strAlign;
    }

    public void setAlign(String strAlign) {
        m_strAlign = strAlign;
    }

    public String getVAlign() {
        return m_strVAlign;
    }

    public void setVAlign(String strVAlign) {
        m_strVAlign = strVAlign;
    }

}
