package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

/**
 * Tag base that copies width, height and alignment attributes onto a TableElement. Attributes left
 * unset do not touch the control's current values.
 */
public abstract class TableElementTag extends StringInputControlTag {
    private String m_strWidth = null;
    private String m_strHeight = null;
    private String m_strAlign = null;
    private String m_strVAlign = null;

    public TableElementTag() {
    }

    /**
     * Releases any system resources and resets instance values to their initial state.
     */
    public void release() {
        // Tag handlers may be reused, so every attribute returns to null and values do not carry
        // into the next use.
        super.release();
        m_strWidth = null;
        m_strHeight = null;
        m_strAlign = null;
        m_strVAlign = null;
    }

    /**
     * Sets the width of this control as a relative (w/r/t container) or absolute number
     *
     * @param strWidth Width to be used by this control.
     */
    public void setWidth(String strWidth) {
        m_strWidth = strWidth;
    }

    /**
     * Sets the height of this control as a relative (w/r/t container) or absolute number
     *
     * @param strHeight Height to be used by this control.
     */
    public void setHeight(String strHeight) {
        m_strHeight = strHeight;
    }

    /**
     * Sets the alignment of this control.
     *
     * @param strAlign alignment to be used by this control.
     */
    public void setAlign(String strAlign) {
        m_strAlign = strAlign;
    }

    /**
     * Sets the vertical alignment of this control.
     *
     * @param strVAlign vertical alignment to be used by this control.
     */
    public void setValign(String strVAlign) {
        m_strVAlign = strVAlign;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        // The control must be a TableElement, otherwise ClassCastException. Subclasses must return
        // such a class as their control class.
        TableElement tableElement = (TableElement) control;

        if (m_strWidth != null) {
            tableElement.setWidth(m_strWidth);
        }

        if (m_strHeight != null) {
            tableElement.setHeight(m_strHeight);
        }

        if (m_strAlign != null) {
            tableElement.setAlign(m_strAlign);
        }

        if (m_strVAlign != null) {
            tableElement.setVAlign(m_strVAlign);
        }
    }
}
