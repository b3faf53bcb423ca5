/*
 * JSP tag that creates a CompareValidator and copies its type, operator, comparevalue and
 * comparecontrol attributes onto it. Type and operator are checked here with the same rules as the
 * validator, so a bad attribute fails as a JspTagException when the attribute is set.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;

import javax.servlet.jsp.JspTagException;

public class CompareValidatorTag extends BaseValidatorTag
{

    /**
     * Null fields mean the attribute was not given; release clears them so a reused tag instance
     * does not carry values into its next use.
     */
    private String m_strValidationType;
    private String m_strOperator;
    private String m_strCompareValue;
    private String m_strCompareControl;


    public CompareValidatorTag() {
        m_strValidationType = null;
        m_strOperator = null;
        m_strCompareValue = null;
        m_strCompareControl = null;
    }

    public void release() {
        super.release();
        m_strValidationType = null;
        m_strOperator = null;
        m_strCompareValue = null;
        m_strCompareControl = null;
    }

    public final void setType(String strValidationType) throws JspTagException {
        // Accepts only "integer" or "string", the same check as
        // CompareValidator.setValidationType.
        if(strValidationType == null || strValidationType.length() == 0 || !strValidationType.equals("integer") && !strValidationType.equals("string"))
            throw new JspTagException("Validation Type Value must be one of integer or string");
        else {
            m_strValidationType = strValidationType;
            return;
        }
    }

    public final void setOperator(String strOperator) throws JspTagException {
        if(strOperator == null || strOperator.length() == 0 || !strOperator.equals("equal") && !strOperator.equals("notequal") && !strOperator.equals("greaterthan") && !strOperator.equals("greaterthanequal") && !strOperator.equals("lessthan") && !strOperator.equals("lessthanequal"))
            throw new JspTagException("Operator Value is invalid");
        else {
            m_strOperator = strOperator;
            return;
        }
    }

    public final void setComparevalue(String strCompareValue) {
        m_strCompareValue = strCompareValue;
    }

    public final void setComparecontrol(String strCompareControl) {
        m_strCompareControl = strCompareControl;
    }

    protected Class getControlClass() {
        return CompareValidator.class;
    }

    /**
     * Only attributes that were given are applied, so omitted ones keep the validator's defaults
     * of integer type and equal operator.
     */
    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        CompareValidator validator = (CompareValidator)control;
        if(m_strValidationType != null)
            validator.setValidationType(m_strValidationType);
        if(m_strOperator != null)
            validator.setOperator(m_strOperator);
        if(m_strCompareValue != null)
            validator.setCompareValue(m_strCompareValue);
        // The compare control is passed by name; the validator resolves it on the form at
        // validation time.
        if(m_strCompareControl != null)
            validator.setCompareControl(m_strCompareControl);
    }
}
