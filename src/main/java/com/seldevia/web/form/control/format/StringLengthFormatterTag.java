/*
 * Collects the StringLengthFormatter attributes as strings. setControlProperties converts them and
 * copies them onto the formatter control named by getControlClass. Localized nlsid attributes take
 * precedence over literal ones, and unset attributes leave the control's values in place.
 */
package com.seldevia.web.form.control.format;

import com.seldevia.web.form.Control;

public class StringLengthFormatterTag extends ValueFormatterTag {

    private String m_maxlen;
    private String m_maxlennlsid;
    private String m_postfix;
    private String m_postfixnlsid;
    private String m_showastooltip;
    private String m_wrapped;

    /**
     * Clears every attribute so a reused tag handler starts without values from its previous use.
     */
    public void release() {
        super.release();
        m_maxlen = null;
        m_maxlennlsid = null;
        m_postfix = null;
        m_postfixnlsid = null;
        m_showastooltip = null;
        m_wrapped = null;
    }

    protected Class getControlClass() {
        return StringLengthFormatter.class;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        StringLengthFormatter field = (StringLengthFormatter) control;
        // When an nlsid is given, the literal maxlen is ignored even if the lookup returns
        // nothing; maxlen then keeps its current value, -1 by default. Non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        if (m_maxlennlsid != null) {
            String maxLenText = getForm().getString(m_maxlennlsid);
            if (maxLenText != null && maxLenText.length() > 0) {
                field.setMaxlen(Integer.parseInt(maxLenText));
            }
        } else if (m_maxlen != null && m_maxlen.length() > 0) {
            field.setMaxlen(Integer.parseInt(m_maxlen));
        }
        if (m_postfixnlsid != null) {
            // The looked-up postfix is set even if null, and format then treats it as empty.
            field.setPostfix(getForm().getString(m_postfixnlsid));
        } else if (m_postfix != null) {
            field.setPostfix(m_postfix);
        }
        // Boolean.valueOf yields true only for "true" in any letter case; any other text turns the
        // option off.
        if (m_showastooltip != null) {
            field.setShowastooltip(Boolean.valueOf(m_showastooltip));
        }
        if (m_wrapped != null) {
            field.setWrapped(Boolean.valueOf(m_wrapped));
        }
    }

    public void setMaxlen(String str) {
        m_maxlen = str;
    }

    public void setMaxlennlsid(String str) {
        m_maxlennlsid = str;
    }

    public void setPostfix(String str) {
        m_postfix = str;
    }

    public void setPostfixnlsid(String str) {
        m_postfixnlsid = str;
    }

    public void setShowastooltip(String str) {
        m_showastooltip = str;
    }

    public void setWrapped(String str) {
        m_wrapped = str;
    }
}
