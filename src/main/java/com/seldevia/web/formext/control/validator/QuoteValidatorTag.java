package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.validator.BaseValidatorTag;

/**
 * Tag for QuoteValidator.
 */
public class QuoteValidatorTag extends BaseValidatorTag
{
    private String m_strValidateControl = null;
    private String m_strIgnore = null;

    /**
     * Resets tag to default values
     */
    public void release()
    {
        super.release();
        // Tags may be pooled and reused, so every field set by an attribute is cleared here.
        m_strValidateControl = null;
        m_strIgnore = null;
    }

    /**
     * Sets the controltovalidate property of the BaseTag
     */
    public final void setValidatecontrol(String controlId)
    {
        m_strValidateControl = controlId;
    }

    /**
     * Returns the implemented control class.
     * @return the implemented control class
     */
    protected Class getControlClass()
    {
        return QuoteValidator.class;
    }

    /**
     * Sets all base properties into a QuoteValidator instance.
     * @param control the QuoteValidator instance
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        QuoteValidator target = (QuoteValidator) control;

        // Unset attributes leave the validator's own defaults untouched.
        if (m_strValidateControl != null)
            target.setControlToValidate(m_strValidateControl);
        
        if(m_strIgnore != null)
            target.setIgnore(m_strIgnore);
    }

    /**
     * Specify the quote type that is allowed.
     * @param ignore "singlequote" or "doublequote"
     */
    public void setIgnore(String ignore)
    {
        m_strIgnore = ignore;
    }
}
