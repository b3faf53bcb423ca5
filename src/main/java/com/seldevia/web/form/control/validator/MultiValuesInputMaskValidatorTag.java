/*
 * JSP tag that creates a MultiValuesInputMaskValidator, letting the parent tag apply the mask and
 * change-only settings and then adding the separator.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;

public class MultiValuesInputMaskValidatorTag extends InputMaskValidatorTag
{

    private String m_strSeparator;

    public MultiValuesInputMaskValidatorTag() {
        m_strSeparator = null;        
    }

    public void release() {
        super.release();
        m_strSeparator = null;
    }

    protected Class getControlClass() {
        return MultiValuesInputMaskValidator.class;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        MultiValuesInputMaskValidator contorl1 = (MultiValuesInputMaskValidator)control;
        // Without a separator attribute the validator's separator stays null and the whole value
        // is checked as one item.
        if(m_strSeparator != null)
            contorl1.setSeparator(m_strSeparator);
    }

    public final void setSeparator(String strSeparator) {
        m_strSeparator = strSeparator;
    }
}
