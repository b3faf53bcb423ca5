package com.seldevia.web.form.control.format;

import com.seldevia.web.form.Control;

/**
 * This base class is used to format text.<br>.
 */
public abstract class ValueFormatter extends Control implements IValueFormatter {

    /**
     * Set to true by ValueFormatterTag.format when a nested formatter tag formats. Subclasses then
     * skip their own HTML escaping.
     */
    private boolean m_bHasChildFormatter = false;

    /**
     * tell if there is any formatter tag parented to this control.
     */
    protected boolean hasChildFormatter() {
        return m_bHasChildFormatter;
    }

    void setHasChildFormatter(boolean value) {
        m_bHasChildFormatter = value;
    }

}
