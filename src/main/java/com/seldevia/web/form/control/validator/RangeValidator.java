package com.seldevia.web.form.control.validator;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.StringInputControl;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * This class implements the Range Validation control. It allows any given value
 * (as a string) to be validated against the minimum and maximum values
 * specified for the given validation data type.
 *
 */
public class RangeValidator extends BaseValueValidator
{
    /** Validation type of integer */
    public static final String VALIDATION_TYPE_INTEGER = "integer";

    /** Validation type of String */
    public static final String VALIDATION_TYPE_STRING = "string";

    /** Validation type of double */
    public static final String VALIDATION_TYPE_DOUBLE = "double";

    /**
     * Contains the type of the data, either integer, double or String. This must be
     * one of the values defined as a constant in this class.
     */
    private String m_strValidationType = VALIDATION_TYPE_INTEGER;

    /**
     * Contains the minimum value that the field can contain (it is held as a
     * String). If no value is assigned to this, then no range check will be
     * performed.
     */
    private String m_strMinValue = null;

    /**
     * Contains the maximum value that the field can contain (it is held as a
     * String). If no value is assigned to this, then no range check will be
     * performed.
     */
    private String m_strMaxValue = null;

    /**
     * The Name of a control from which to obtain the minimum value. If no such
     * control exists, then m_strMinValue will be used.
     */
    private String m_strMinControl = null;

    /**
     * The Name of a control from which to obtain the maximum value. If no such
     * control exists, then m_strMaxValue will be used.
     */
    private String m_strMaxControl = null;

    /**
     * Default constructor.
     */
    public RangeValidator()
    {
    }

    /**
     * Returns the type of validation that this control applies to the data -
     * either String data, integer, or double.
     *
     * @return String containing the validation type.
     */
    public final String getValidationType()
    {
        return m_strValidationType;
    }

    /**
     * Sets the type of validation that this control applies to the data -
     * either String data, integer, or double.
     *
     * @param strValidationType
     *            String containing the validation type. It must be one of
     *            the values defined as a constant in this class.
     */
    public final void setValidationType(String strValidationType)
    {
        // Only the three VALIDATION_TYPE constants are accepted. Anything else, including null or
        // an empty string, throws, and the current type is kept.
        if (strValidationType == null || strValidationType.length() == 0
            || !(strValidationType.equals(VALIDATION_TYPE_INTEGER) || strValidationType.equals(VALIDATION_TYPE_STRING) || strValidationType.equals(VALIDATION_TYPE_DOUBLE)))
            throw new IllegalArgumentException("Validation Type Value must be one of " + VALIDATION_TYPE_INTEGER + ", " + VALIDATION_TYPE_DOUBLE + " or " + VALIDATION_TYPE_STRING);

        m_strValidationType = strValidationType;
    }

    /**
     * Returns the minimum value that the field can contain, read from the
     * minimum value control if it is a string input control.
     *
     * @return Containing the minimum value. If null or empty, no range check will be performed.
     */
    public final String getMinimumValue()
    {
        String minValue = null;
    	Control minValueControl = getMinimumValueControl();
        // A min control of any other type is ignored and the literal minimum is used instead. A
        // string control wins even when its value is empty, and then the range check is skipped.
        if (minValueControl != null && minValueControl instanceof StringInputControl)
        {
            minValue = ((StringInputControl)minValueControl).getValue();
        }
        else
        {
            minValue = m_strMinValue;
        }
    	return minValue;
   }

    /**
     * Sets the minimum value that the field can contain (it is held as a
     * String). If no value is assigned to this, then no range check will be
     * performed.
     *
     * @param strMinValue
     *            String containing the minimum value.
     */
    public final void setMinimumValue(String strMinValue)
    {
        m_strMinValue = strMinValue;
    }

    /**
     * Returns the control that holds the minimum value that the field can contain.
     *
     * @return Control that holds the minimum value.
     */
    public final Control getMinimumValueControl()
    {
        String minValueCtlName = m_strMinControl;
        // With no min control name set, the lookup is done with a null name.
        return getForm().getControl(minValueCtlName);
    }
    
    /**
     * Sets the control that holds the minimum value that the field can contain.
     *
     * @param minValueCtl
     *            Control that holds the minimum value.
     */
    public final void setMinimumValueControl(Control minValueCtl)
    {
        if(minValueCtl == null)
            throw new IllegalArgumentException("minValueControl is a mandatory parameter");

        setMinimumValueControl(minValueCtl.getName());
    }
    
    /**
     * Sets the control that holds the minimum value that the field can contain.
     *
     * @param strMinControlName
     *            String containing the name of the control that holds the minimum value.
     */
    public final void setMinimumValueControl(String strMinControlName)
    {
        if(strMinControlName == null)
            throw new IllegalArgumentException("strMinControlName is a mandatory parameter");

        m_strMinControl = strMinControlName;
    }

    /**
     * Returns the maximum value that the field can contain, read from the
     * maximum value control if it is a string input control.
     *
     * @return Containing the maximum value. If null or empty, no range check will be performed.
     */
    public final String getMaximumValue()
    {
        String maxValue = null;
    	Control maxValueControl = getMaximumValueControl();
        // The same precedence applies as for the minimum: a string input control overrides the
        // literal maximum.
        if (maxValueControl != null && maxValueControl instanceof StringInputControl)
        {
            maxValue = ((StringInputControl)maxValueControl).getValue();
        }
        else
        {
            maxValue = m_strMaxValue;
        }
    	return maxValue;
   }

    /**
     * Sets the maximum value that the field can contain (it is held as a
     * String). If no value is assigned to this, then no range check will be
     * performed.
     *
     * @param strMaxValue
     *            String containing the maximum value.
     */
    public final void setMaximumValue(String strMaxValue)
    {
        m_strMaxValue = strMaxValue;
    }

    /**
     * Returns the control that holds the maximum value that the field can contain.
     *
     * @return Control that holds the maximum value.
     */
    public final Control getMaximumValueControl()
    {
        String maxValueCtlName = m_strMaxControl;
        return getForm().getControl(maxValueCtlName);
    }
    
    /**
     * Sets the control that holds the maximum value that the field can contain.
     *
     * @param maxValueCtl
     *            Control that holds the maximum value.
     */
    public final void setMaximumValueControl(Control maxValueCtl)
    {
        if(maxValueCtl == null)
            throw new IllegalArgumentException("maxValueControl is a mandatory parameter");

        setMaximumValueControl(maxValueCtl.getName());
    }
    
    /**
     * Sets the control name that holds the maximum value that the field can contain.
     *
     * @param strMaxControlName
     *            String containing the name of the control that holds the
     *                maximum value.
     */
    public final void setMaximumValueControl(String strMaxControlName)
    {
        if(strMaxControlName == null)
            throw new IllegalArgumentException("strMaxControlName is a mandatory parameter");

        m_strMaxControl = strMaxControlName;
    }

    /**
     * Validates the control according to the criteria of the derived class.
     *
     * @param strValue
     *            Parameter containing the current value.
     * @return Returns true if the validation succeeded.
     */
    protected boolean doValidateValue(String strValue)
    {
        boolean bIsValid = false;
        String strValidationType = getValidationType();

        String strMinValue = getMinimumValue();
        String strMaxValue = getMaximumValue();

        if (Trace.VALIDATOR)
            Trace.println("RangeValidator: testing '" + strValue
                    + "' against min = '" + strMinValue + "', max = '"
                    + strMaxValue + "', type = '" + strValidationType + "'");

        // Both bounds are required. If either one is missing or empty, any value passes, including
        // one that cannot be parsed.
        if (strMinValue == null || strMinValue.length() == 0
                || strMaxValue == null || strMaxValue.length() == 0)
        {
            bIsValid = true;
        }
        else
        {
            if (strValidationType.equals(VALIDATION_TYPE_STRING))
            {
                // String bounds use lexicographic compareTo, so with min "10" and max "9" the
                // value "5" fails, because "5" sorts after "9".
                if (strValue.compareTo(strMinValue) >= 0
                        && strValue.compareTo(strMaxValue) <= 0)
                    bIsValid = true;
            }
            else if (strValidationType.equals(VALIDATION_TYPE_INTEGER))
            {
                try
                {
                    // Values that are not integers, or that overflow the int range, throw
                    // NumberFormatException and fail validation.
                    int nValue = (new Integer(strValue)).intValue();
                    int nMinValue = (new Integer(strMinValue)).intValue();
                    int nMaxValue = (new Integer(strMaxValue)).intValue();

                    if (nValue >= nMinValue && nValue <= nMaxValue)
                        bIsValid = true;
                }
                catch (NumberFormatException e)
                {
                    bIsValid = false;
                }
            }
            else if (strValidationType.equals(VALIDATION_TYPE_DOUBLE))
            {
                try
                {
                    // Parsing depends on the locale, so "1,5" is read as 1.5 in a German locale.
                    // A value with characters left after the number, such as "3abc", fails validation.
                    NumberFormat numberInstance = NumberFormat.getInstance(LocaleService.getLocale());
                    ParsePosition position = new ParsePosition(0);
                    Number value = numberInstance.parse(strValue, position);
                    if (value == null || position.getIndex() != strValue.length())
                        throw new ParseException(strValue, position.getIndex());
                    double nValue = value.doubleValue();
                    double nMinValue = numberInstance.parse(strMinValue).doubleValue();
                    double nMaxValue = numberInstance.parse(strMaxValue).doubleValue();

                    if (nValue >= nMinValue && nValue <= nMaxValue)
                        bIsValid = true;
                }
                catch (ParseException e)
                {
                    bIsValid = false;
                }
            }
            if (Trace.VALIDATOR)
                Trace.println("RangeValidator: isValid = " + bIsValid);
        }
        // A validation type outside the three known values leaves bIsValid false.
        return bIsValid;
    }
}
