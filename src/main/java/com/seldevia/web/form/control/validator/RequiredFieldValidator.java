package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.StringInputControl;

/**
 * Requires a value in the control to validate: a defined date for a date input, a value that is
 * not blank for any other string input control. Renders an indicator (by default " *") beside the
 * control while it is valid.
 */
public class RequiredFieldValidator extends BaseValidator implements IRequiredFieldValidator
{
    private final static String DEFAULT_INDICATOR = " *";
    private final static String DEFAULT_INDICATOR_CSSCLASS = "requiredFieldAsterisk";

    private String m_strIndicator = DEFAULT_INDICATOR;
    private String m_strIndicatorStyle = null;
    private String m_strIndicatorCssClass = DEFAULT_INDICATOR_CSSCLASS;

    public RequiredFieldValidator()
    {
    }

    public void setIndicator(String strIndicator)
    {
        m_strIndicator = strIndicator;
    }

    public String getIndicator()
    {
        return m_strIndicator;
    }

    public void setIndicatorStyle(String strIndicatorStyle)
    {
        m_strIndicatorStyle = strIndicatorStyle;
    }

    public String getIndicatorStyle()
    {
        return m_strIndicatorStyle;
    }

    public void setIndicatorCssClass(String strIndicatorCssClass)
    {
        m_strIndicatorCssClass = strIndicatorCssClass;
    }

    public String getIndicatorCssClass()
    {
        return m_strIndicatorCssClass;
    }

    /**
     * A control that is no string input control is valid.
     */
    protected boolean doValidate()
    {
        // A null target, when no control is found, falls through both tests and stays valid.
        boolean bIsValid = true;
        Control target = getControlToValidate();
        // The date test comes first, so a control that is both a DateInput and a
        // StringInputControl is judged by its date, not its text.
        if(target instanceof DateInput)
        {
            bIsValid = !((DateInput)target).isUndefinedDate();
        }
        else if(target instanceof StringInputControl)
        {
            String strValue = ((StringInputControl)target).getValue();
            // Whitespace counts as empty: "  " fails, " a " passes, and null fails.
            bIsValid = strValue != null && strValue.trim().length() > 0;
        }
        return bIsValid;
    }
}
