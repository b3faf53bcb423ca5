package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Label;

/**
 * Base class of the validator controls. A validator is a label holding the error message; it
 * validates one other control of its form, named by setControlToValidate, and remembers the result
 * of its last validation. A disabled validator always reports valid.
 */
public abstract class BaseValidator extends Label implements IValidator
{
    private static final String DEFAULT_CSS_CLASS = "validatorMessageStyle";

    /**
     * Name of the control to validate; looked up on the form at each call.
     */
    private String m_strControlToValidate = null;
    /**
     * The control to validate when it was given as a control, not by name.
     */
    private Control m_controlToValidate = null;
    /**
     * Starts true, so a validator that has never run reports valid.
     */
    private boolean m_bIsValid = true;

    public BaseValidator()
    {
        // Set in the constructor, so a CSS class set afterwards replaces it.
        setCssClass(DEFAULT_CSS_CLASS);
    }

    /**
     * Sets the name of the control to validate.
     */
    public void setControlToValidate(String strControlToValidate)
    {
        m_strControlToValidate = strControlToValidate;
        // The two setters overwrite each other; clearing the control here makes
        // getControlToValidate look the name up on the form.
        m_controlToValidate = null;
    }

    /**
     * Sets the control to validate.
     */
    public void setControlToValidate(Control controlToValidate)
    {
        m_controlToValidate = controlToValidate;
        // Keeps the name in step with the control; a null control clears both.
        m_strControlToValidate = controlToValidate != null ? controlToValidate.getName() : null;
    }

    /**
     * Returns the control to validate: the one given with setControlToValidate(Control), or else
     * the form's control of the given name with the index of this validator (index 0 when there
     * is none at that index).
     */
    public Control getControlToValidate()
    {
        if(m_controlToValidate != null)
            return m_controlToValidate;
        Control control = null;
        Form form = getForm();
        if(form != null && m_strControlToValidate != null)
        {
            // The lookup with this validator's index comes first, so an indexed validator pairs
            // with the control of the same index; the lookup by name alone is the fallback.
            control = form.getControl(m_strControlToValidate, getIndex());
            if(control == null)
                control = form.getControl(m_strControlToValidate);
        }
        // Null when there is no form, no name, or no control of that name.
        return control;
    }

    /**
     * Result of the last validate call; true before any validation.
     */
    public boolean getIsValid()
    {
        return m_bIsValid;
    }

    /**
     * Validates the control to validate; a disabled validator is valid.
     */
    public void validate()
    {
        // A disabled validator never calls doValidate, so the target is not checked at all.
        if(isEnabled())
            m_bIsValid = doValidate();
        else
            m_bIsValid = true;
        if(Trace.VALIDATOR)
            Trace.println(getClass().getName() + " " + getName() + ": isValid = " + m_bIsValid);
    }

    /**
     * Clears the result of the last validation, so the validator reports valid again.
     */
    public void reset()
    {
        m_bIsValid = true;
    }

    /**
     * The error message is the label of the validator.
     */
    public String getErrorMessage()
    {
        return getLabel();
    }

    /**
     * Sets the error message (the label of the validator).
     */
    public void setErrorMessage(String strMessage)
    {
        setLabel(strMessage);
    }

    /**
     * Checks the control to validate.
     * @return true if it is valid
     */
    protected abstract boolean doValidate();
}
