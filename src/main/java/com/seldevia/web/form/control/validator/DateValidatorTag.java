/*
 * JSP tag that creates a DateValidator and, when a validatecontrol attribute is given, points it
 * at that control.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;

public class DateValidatorTag extends BaseValidatorTag
{

    private String m_strValidateControl;

    public DateValidatorTag() {
        m_strValidateControl = null;
    }

    public void release() {
        super.release();
        // Cleared on release so a reused tag does not keep the previous target.
        m_strValidateControl = null;
    }

    public final void setValidatecontrol(String strValidateControl) {
        m_strValidateControl = strValidateControl;
    }

    protected Class getControlClass() {
        return DateValidator.class;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        DateValidator validator = (DateValidator)control;
        // Applied after the base tag's properties, so it replaces any controltovalidate value.
        if(m_strValidateControl != null)
            validator.setControlToValidate(m_strValidateControl);
    }
}
