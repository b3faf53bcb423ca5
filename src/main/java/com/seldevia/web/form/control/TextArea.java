package com.seldevia.web.form.control;

import com.seldevia.web.form.Util;

/**
 * Multi line text input. Rows, cols and wrap are raw strings written as attributes, and null omits
 * them.
 */
public class TextArea extends StringInputControl {
    private String m_strRows = null;
    private String m_strCols = null;
    private String m_strWrap = null;
    /**
     * Editable by default, and TextAreaTag resets it to true when the editable attribute is
     * absent.
     */
    private boolean m_bEditable = true;

    public static final String EVENT_ONVALUECHANGE = "onvaluechange";

    public TextArea() {
    }

    public String[] getEventNames() {
        return (String[]) Util.concatarray(super.getEventNames(), new String[] { EVENT_ONVALUECHANGE });
    }

    /**
     * Sets the number of rows displayed by this component.
     *
     * @param strRows A numeric string, specifying the number of rows.
     */
    public void setRows(String strRows) {
        m_strRows = strRows;
    }

    /**
     * Returns the number of rows displayed by this component.
     *
     * @return A numeric string, specifying the number of rows.
     */
    public String getRows() {
        return m_strRows;
    }

    /**
     * Sets the number of columns displayed by this component.
     *
     * @param strCols A numeric string, specifying the number of columns.
     */
    public void setCols(String strCols) {
        m_strCols = strCols;
    }

    /**
     * Returns the number of columns displayed by this component.
     *
     * @return A numeric string, specifying the number of columns.
     */
    public String getCols() {
        return m_strCols;
    }

    /**
     * Sets the automatic text wrapping behavior of this component.
     *
     * @param strWrap A string, specifying the wrap attribute.
     */
    public void setWrap(String strWrap) {
        m_strWrap = strWrap;
    }

    /**
     * Sets the editability of this component.
     *
     * @param bEditable boolean editability attribute.
     */
    public void setEditable(boolean bEditable) {
        m_bEditable = bEditable;
    }

    /**
     * Gets the automatic text wrapping behavior of this component.
     *
     * @return A string, specifying the wrap attribute.
     */
    public String getWrap() {
        return m_strWrap;
    }

    /**
     * Gets the editability of this component.
     *
     * @return boolean editability attribute.
     */
    public boolean isEditable() {
        return m_bEditable;
    }

    public boolean canAcceptFocus() {
        // Same rule as Text. A read only but enabled area can still take focus.
        return isEnabled() && isVisible();
    }
}
