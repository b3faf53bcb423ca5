package com.seldevia.web.form.control.format;

import com.seldevia.web.form.Control;

/**
 * Tag implementation for TermsHighlightingFormatter.
 */
public final class TermsHighlightingFormatterTag extends ValueFormatterTag {
    private String m_strTerms = null;
    private String m_strSeparator = null;

    private static final String DEFAULT_SEPARATOR_VALUE = "\n";
    private static final String DEFAULT_TERM_HIT_CLASS = "termshighlight";

    /**
     * {@inheritDoc}
     */
    public void release() {
        super.release();
        m_strTerms = null;
        m_strSeparator = null;
    }

    /**
     * allows the text used for highlighting a set of terms to be specified in the *terms* attribute of the tag.
     */
    public void setTerms(String terms) {
        m_strTerms = terms;
    }

    /**
     * Sets the separator for the terms that will be highlighted in the provided text.
     */
    public void setSeparator(String separator) {
        m_strSeparator = separator;
    }

    protected Class getControlClass() {
        return TermsHighlightingFormatter.class;
    }

    protected boolean isDatafieldHandlerClass(Class admClass) {
        return admClass.equals(TermsHighlightingFormatterTag.class);
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        TermsHighlightingFormatter field = (TermsHighlightingFormatter) control;
        // This class is final, so isDatafieldHandlerClass always returns true here. With a
        // datafield set, its resolved value replaces the terms attribute; a null value leaves the
        // terms unset.
        if (getDatafield() == null || !isDatafieldHandlerClass(TermsHighlightingFormatterTag.class)) {
            if (m_strTerms != null) {
                field.setTerms(m_strTerms);
            }
        } else {
            String fieldValue = resolveDatafield(getDatafield());

            if (fieldValue != null) {
                field.setTerms(fieldValue);
            }
        }

        if (m_strSeparator != null) {
            field.setSeparator(m_strSeparator);
        } else {
            // Newline is the default separator, so terms given one per line split without a
            // separator attribute.
            field.setSeparator(DEFAULT_SEPARATOR_VALUE);
        }

        // incorporate the default CSS class for the provided terms.
        if (field.getCssClass() == null || field.getCssClass().length() == 0) {
            field.setCssClass(DEFAULT_TERM_HIT_CLASS);
        }
    }
}
