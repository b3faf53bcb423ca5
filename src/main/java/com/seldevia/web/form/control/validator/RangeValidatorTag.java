package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;

import javax.servlet.jsp.JspTagException;

/**
 * Implements JSP tag for range validator.
 *
 */
public class RangeValidatorTag extends BaseValidatorTag
{
    /**
     * Each attribute stays null unless it is set in the JSP, so setControlProperties only
     * overrides the validator defaults for attributes that were given.
     */
    private String m_strValidationType = null;
    private String m_strMinValue = null;
    private String m_strMaxValue = null;
    private String m_strMinControl = null;
    private String m_strMaxControl = null;

    /**
     * Default constructor.
     */
    public RangeValidatorTag()
    {
    }

    /**
     * Releases tag resources.
     */
    public void release()
    {
        super.release();
        m_strValidationType = null;
        m_strMinValue = null;
        m_strMaxValue = null;
        m_strMinControl = null;
        m_strMaxControl = null;
    }

    /**
     * Sets the type of validation that this control applies to the data -
     * either String data, integer, or double.
     * @param strValidationType String containing the validation type
     */
    public final void setType(String strValidationType) throws JspTagException
    {
        // An invalid type is reported here as a JspTagException while the tag attribute is being
        // set, before setValidationType can throw IllegalArgumentException.
        if(strValidationType == null || strValidationType.length() == 0 || !(strValidationType.equals(RangeValidator.VALIDATION_TYPE_INTEGER) || strValidationType.equals(RangeValidator.VALIDATION_TYPE_STRING) || strValidationType.equals(RangeValidator.VALIDATION_TYPE_DOUBLE)))
            throw new JspTagException("Validation Type Value must be one of " + RangeValidator.VALIDATION_TYPE_INTEGER+ ", " + RangeValidator.VALIDATION_TYPE_DOUBLE+ " or " + RangeValidator.VALIDATION_TYPE_STRING);

        m_strValidationType = strValidationType;
    }

    /**
     * Sets the minimum value that the field can contain (it is held as a
     * String).
     * @param strMinValue String containing the minimum value
     */
    public final void setMinvalue(String strMinValue)
    {
        m_strMinValue = strMinValue;
    }

    /**
     * Sets the min value control. When this attribute is used, the minimum value is read from
     * the control referenced by this attribute.
     * @param strMinControlName The name of the control from which to read the
     * minimum value.
     */
    public final void setMinvaluecontrol(String strMinControlName)
    {
        m_strMinControl = strMinControlName;
    }

    /**
     * Sets the maximum value that the field can contain (it is held as a
     * String).
     * @param strMaxValue String containing the maximum value
     */
    public final void setMaxvalue(String strMaxValue)
    {
        m_strMaxValue = strMaxValue;
    }

    /**
     * Sets the max value control. When this attribute is used, the maximum value is read from
     * the control referenced by this attribute.
     * @param strMaxControlName The name of the control from which to read the
     * maximum value.
     */
    public final void setMaxvaluecontrol(String strMaxControlName)
    {
        m_strMaxControl = strMaxControlName;
    }

    /**
     * Returns class of the control that is represented by tag.
     * @return Class object
     */
    protected Class getControlClass()
    {
        return RangeValidator.class;
    }

    /**
     * Sets properties specific to range validator.
     * @param control Refererence to control
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        RangeValidator validator = (RangeValidator)control;
        if(m_strValidationType != null)
            validator.setValidationType(m_strValidationType);

        if(m_strMinValue != null)
            validator.setMinimumValue(m_strMinValue);

        if(m_strMaxValue != null)
            validator.setMaximumValue(m_strMaxValue);
        
        // Setting a value control makes the range taken from that control replace the literal min
        // or max value whenever the control is a StringInputControl.
        if(m_strMinControl != null)
            validator.setMinimumValueControl(m_strMinControl);
        
        if(m_strMaxControl != null)
            validator.setMaximumValueControl(m_strMaxControl);
    }

}
