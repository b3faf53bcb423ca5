package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.validator.BaseValidator;

/**
 * This is a base validator class that allows another control to be the control to validate
 *
 */
public class ValueAssistanceBaseValidator extends BaseValidator
{
    private String m_strControlToValidate = null;

    public ValueAssistanceBaseValidator()
    {
    }

    /**
     * Returns the value assistance control to be validated
     * @return the value assistance control to be validated
     */
    public final Control getVaControlToValidate()
    {
        // The id is resolved on every call, so a control renamed later is looked up afresh.
        String strId = m_strControlToValidate;
        Control c = getForm().getControl(strId);
        if (c == null)
            throw new IllegalArgumentException(
 "Control " + strId + " does not exist");
        return c;
    }

    /**
     * Sets the control to be validated.
     * @param ctl the control to be validated
     */
    public final void setVaControlToValidate(Control ctl)
    {
        // A null control is rejected at once; a non-null one is stored by name only.
        if (ctl == null)
            throw new IllegalArgumentException(
 "controlToValidate is a mandatory parameter");
        else
            setVaControlToValidate(ctl.getName());
    }

    /**
     * Sets the name of the control to be validated.
     * @param vacontroltovalidate the name of the control to be validated
     */
    public final void setVaControlToValidate(String vacontroltovalidate)
    {
        m_strControlToValidate = vacontroltovalidate;
    }


    /**
     * Server-side Validator implementation. Subclasses override this.
     * @return <code>true</code> if the control is valid
     */
    protected boolean doValidate()
    {
        // The base class accepts everything; subclasses supply the real check.
        return true;
    }
}
