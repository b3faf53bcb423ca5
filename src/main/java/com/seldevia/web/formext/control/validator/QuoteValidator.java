package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.validator.BaseValueValidator;

/**
 * This is a validator for quote characters. It checks if control's value
 * contains unwanted quote characters.
 */
public class QuoteValidator extends BaseValueValidator
{
    /**
     * Constant to specify double quote annotation
     */
    public static String DOUBLE_QUOTE = "doublequote";
    /**
     * Constant to specify single quote annotation
     */
    public static String SINGLE_QUOTE = "singlequote";

    /**
     * Empty means neither quote type is ignored, so both are rejected.
     */
    private String m_strIgnore = "";

    /**
     * Validation without a value always succeeds.
     * @return always <code>true</code>
     */
    protected boolean doValidateValue()
    {
        // The no-argument form is always valid; only a supplied value can fail.
        return true;
    }

    /**
     * Server-side validation of data. This validator is satisified when validated control
     * doesn't contain signled or double quotes.
     * @param value the selected value
     * @return <code>true</code> if the value contains no disallowed quotes
     */
    protected boolean doValidateValue(String value)
    {
        boolean bValid = true;

        Control control = getControlToValidate();
        if (Trace.VALIDATOR)
            Trace.println("QuoteValidator: testing string for quotes");

        // Only Text controls are checked; any other control type always passes.
        if (control instanceof Text)
        {
            // Null or empty values pass.
            if (value != null && value.length() > 0)
            {
                String ignore = getIgnore();
                // Only one quote type can be ignored at a time; any other ignore value rejects
                // both.
                if (!SINGLE_QUOTE.equals(ignore))
                {
                    if (value.indexOf('\'') >= 0)
                    {
                        bValid = false;
                    }
                }

                if (!DOUBLE_QUOTE.equals(ignore))
                {
                    // Both checks run even after the first fails, but the result is the same
                    // false.
                    if (value.indexOf('\"') >= 0)
                    {
                        bValid = false;
                    }
                }

            }
        }

        return bValid;
    }

    /**
     * Sets the value of the <code>ignore</code> property, the quote type
     * that is allowed. <code>null</code> is stored as an empty string.
     */
    public void setIgnore(String ignore)
    {
        if (ignore == null)
        {
            ignore = "";
        }
        m_strIgnore = ignore;
    }

    /**
     * Gets the value of the <code>ignore</code> property.
     */
    public String getIgnore()
    {
        return m_strIgnore;
    }

}
