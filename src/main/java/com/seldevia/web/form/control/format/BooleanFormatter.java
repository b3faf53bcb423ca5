package com.seldevia.web.form.control.format;

/**
 * Formats boolean values.<br>
 * A true value ("1", "1.0", "T", "true" or the true NLS value itself,
 * case-insensitive for the text forms) is rendered as the NLS value for true;
 * anything else is rendered as the NLS value for false.<br>
 * The NLS values default to "True" and "False" and can be replaced with
 * setTrueNlsValue() and setFalseNlsValue().
 *
 * @see com.seldevia.web.form.control.format.BooleanFormatterTag
 */
public class BooleanFormatter extends ValueFormatter
{
    private String m_strFalseNlsValue = null;
    private String m_strTrueNlsValue = null;
    private static final String STR_TRUE = "True";
    private static final String STR_FALSE = "False";

    /**
     * Formats the value based on its type.
     *
     * @param rawValue the raw value.
     * @return the formatted value.
     */
    public String format(String rawValue)
    {
        // Starts from the false text so that null and every unmatched input render as false
        // without a separate branch.
        String nlsValue = getFalseNlsValue();
        // The comparison against getTrueNlsValue() lets an already-formatted value, such as "True"
        // or a localized label, format to itself again. "1" and "1.0" are exact matches, while "T"
        // and "true" ignore case.
        if (rawValue != null && (rawValue.equals("1.0") || rawValue
                .equals("1") || rawValue.equalsIgnoreCase("T") || rawValue
                .equalsIgnoreCase("true") || rawValue.equalsIgnoreCase(getTrueNlsValue())))
        {
            nlsValue = getTrueNlsValue();
        }
        return nlsValue;
    }

    /**
     * Sets the NLS value to output when the boolean value is true instead of the default value of "True".
     * @param strTrueNlsValue the NLS string to output when the value is True
     */
    public void setTrueNlsValue(String strTrueNlsValue)
    {
        m_strTrueNlsValue = strTrueNlsValue;
    }

    /**
     * Sets the NLS value to output when the boolean value is false instead of the default value of "False".
     * @param strFalseNlsValue the NLS string to output when the value is False
     */
    public void setFalseNlsValue(String strFalseNlsValue)
    {
        m_strFalseNlsValue = strFalseNlsValue;
    }

    /**
     * Returns the localized NLS string to display when the boolean data is true.
     * @return the localized NLS string.  The default is the hardcoded
     * value STR_TRUE found in this class.
     */
    public String getTrueNlsValue()
    {
        // A null field means no override has been set. An empty string is a real override and is
        // returned as is.
        String strReturn = STR_TRUE;
        if(m_strTrueNlsValue != null)
            strReturn = m_strTrueNlsValue;
        return strReturn;
    }

    /**
     * Returns the localized NLS string to display when the boolean data is false.
     * @return the localized NLS string.  The default is the hardcoded
     * value STR_FALSE found in this class.
     */
    public String getFalseNlsValue()
    {
        // The null check works the same way as in getTrueNlsValue(), so the default "False" is
        // used only while no value has been set.
        String strReturn = STR_FALSE;
        if(m_strFalseNlsValue != null)
            strReturn = m_strFalseNlsValue;
        return strReturn;
    }
}
