package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.validator.BaseValidatorTag;

/**
 * Base tag that allows another control to be validated.
 */
public class ValueAssistanceBaseValidatorTag extends BaseValidatorTag
{
    private String m_strControlToValidate = null;

    /**
     * Resets tag to default values
     */
    public void release()
    {
        super.release();
        m_strControlToValidate = null;
    }

    /**
     * Gets the control named by the vacontroltovalidate property.
     *
     * @return the value assistance control to validate
     */
    public final Control getVaControlToValidate()
    {
        String strId = m_strControlToValidate;
        // Resolution needs the tag's form, so this works only once the form is available.
        Control c = getForm().getControl(strId);
        if (c == null)
            throw new IllegalArgumentException("Control " + strId + " does not exist");
        return c;
    }

    /**
     * Sets the vacontroltovalidate property of the BaseTag
     *
     * @param controlId the vacontroltovalidate property of the BaseTag
     */
    public final void setVacontroltovalidate(String controlId)
    {
        m_strControlToValidate = controlId;
    }

    /**
     * Sets base validator properties into a ValueAssistanceBaseValidator object.
     *
     * @param c the ValueAssistanceBaseValidator instance
     */
    protected void setControlProperties(Control c)
    {
        super.setControlProperties(c);
        ValueAssistanceBaseValidator target = (ValueAssistanceBaseValidator) c;
        // An unset attribute leaves any id already held by the validator unchanged.
        if (m_strControlToValidate != null)
            target.setVaControlToValidate(m_strControlToValidate);
    }
}
