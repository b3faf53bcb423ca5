package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;

/**
 * Implements JSP tag for regular expression validator.
 *
 */
public class RegExpValidatorTag extends BaseValidatorTag
{
    private String m_strExpression = null;

    /**
     * Default constructor.
     */
    public RegExpValidatorTag()
    {
    }

    /**
     * Releases tag resources.
     */
    public void release()
    {
        super.release();
        m_strExpression = null;
    }

    /**
     * Sets the regular expression to apply to the data. When this property is
     * used, then the validation criteria for the control is that the entered
     * value should match the regular expression defined in this property.
     * @param strExpression String containing the regular expression
     */
    public final void setExpression(String strExpression)
    {
        m_strExpression = strExpression;
    }

    /**
     * Returns class of the control that is represented by tag.
     * @return Class object
     */
    protected Class getControlClass()
    {
        return RegExpValidator.class;
    }

    /**
     * Sets properties specific to regular expression validator.
     * @param control Refererence to control
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        RegExpValidator validator = (RegExpValidator)control;
        // Without the attribute, the validator keeps its current expression.
        if(m_strExpression != null)
            validator.setExpression(m_strExpression);
    }
}
