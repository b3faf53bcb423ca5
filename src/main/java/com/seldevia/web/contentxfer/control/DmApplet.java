/*
 * Bean for the attributes of an applet element: code, codebase, archive, id, width, height and
 * align. The constructor leaves code, codebase, archive and id null, defaults width and height to
 * "0" and align to "center". Setters store values as given.
 */
package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

public class DmApplet extends Control {
    public DmApplet() {
        m_strCode = null;
        m_strCodebase = null;
        m_strArchive = null;
        m_strId = null;
        // Defaults repeat the constants below: width "0", height "0", align "center".
        m_strWidth = "0";
        m_strHeight = "0";
        m_strAlign = "center";
    }

    public String getCode() {
        return m_strCode;
    }

    public void setCode(String strCode) {
        m_strCode = strCode;
    }

    public String getCodebase() {
        return m_strCodebase;
    }

    public void setCodebase(String strCodebase) {
        m_strCodebase = strCodebase;
    }

    public String getArchive() {
        return m_strArchive;
    }

    public void setArchive(String strArchive) {
        m_strArchive = strArchive;
    }

    public String getId() {
        return m_strId;
    }

    public void setId(String strId) {
        m_strId = strId;
    }

    public String getWidth() {
        return m_strWidth;
    }

    /**
     * Kept as a string without validation, so values such as "100%" pass through unchanged.
     */
    public void setWidth(String strWidth) {
        m_strWidth = strWidth;
    }

    public String getHeight() {
        return m_strHeight;
    }

    public void setHeight(String strHeight) {
        m_strHeight = strHeight;
    }

    public String getAlign() {
        return m_strAlign;
    }

    public void setAlign(String strAlign) {
        m_strAlign = strAlign;
    }

    /**
     * Protected, so subclasses can read these defaults.
     */
    protected static final String DEFAULT_ALIGN = "center";
    protected static final String DEFAULT_WIDTH = "0";
    protected static final String DEFAULT_HEIGHT = "0";
    private String m_strCode;
    private String m_strCodebase;
    private String m_strArchive;
    private String m_strId;
    private String m_strWidth;
    private String m_strHeight;
    private String m_strAlign;
}
