/*
 * JSP tag that creates an InputMaskValidator and applies its inputmask and validatechangeonly
 * attributes.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;

public class InputMaskValidatorTag extends BaseValidatorTag
{

    private String m_strInputMaskValue;
    /**
     * Kept as the raw attribute text; null means the attribute was absent and the validator keeps
     * its default of false.
     */
    private String m_validateChangeOnly = null;

    public InputMaskValidatorTag() {
        m_strInputMaskValue = null;        
    }

    public void release() {
        super.release();
        m_strInputMaskValue = null;
    }

    public final void setInputmask(String strInputMaskValue) {
        m_strInputMaskValue = strInputMaskValue;
    }

    public final void setValidatechangeonly(String create)
    {
        m_validateChangeOnly = create;
    }


    protected String getInputmask() {
        return m_strInputMaskValue;
    }

    protected Class getControlClass() {
        return InputMaskValidator.class;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        InputMaskValidator child = (InputMaskValidator)control;
        if(m_strInputMaskValue != null)
            child.setMask(m_strInputMaskValue);
        if (m_validateChangeOnly != null)
        	child.setValidateChangeOnly(Boolean.valueOf(m_validateChangeOnly).booleanValue());
    }
}
