/*
 * Compares a control's value with a fixed value or with another control's current value, either as
 * strings or as integers, under one of six operators. The form calls doValidate in the base class,
 * which passes non-empty input to doValidateValue; that method reads the type, operator and
 * compare value and returns whether the relation holds. Type and operator are checked against the
 * constants when set, so doValidateValue only sees known names.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.StringInputControl;

public class CompareValidator extends BaseValueValidator
{

    /**
     * Accepted values for the validation type and operator; matching is exact and case-sensitive.
     */
    public static final String VALIDATION_TYPE_INTEGER = "integer";
    public static final String VALIDATION_TYPE_STRING = "string";
    public static final String OPERATOR_EQUAL = "equal";
    public static final String OPERATOR_NOT_EQUAL = "notequal";
    public static final String OPERATOR_GREATER_THAN = "greaterthan";
    public static final String OPERATOR_GREATER_THAN_EQUAL = "greaterthanequal";
    public static final String OPERATOR_LESS_THAN = "lessthan";
    public static final String OPERATOR_LESS_THAN_EQUAL = "lessthanequal";
    private String m_strValidationType;
    private String m_strOperator;
    private String m_strCompareValue;
    private String m_strCompareControl;


    /**
     * Defaults: integer comparison with the equal operator, no fixed compare value and no compare
     * control.
     */
    public CompareValidator() {
        m_strValidationType = "integer";
        m_strOperator = "equal";
        m_strCompareValue = null;
        m_strCompareControl = null;        
    }

    public final String getValidationType() {
        return m_strValidationType;
    }

    public final void setValidationType(String strValidationType) {
        // Null, empty or any value other than the two type constants throws
        // IllegalArgumentException and leaves the current type unchanged.
        if(strValidationType == null || strValidationType.length() == 0 || !strValidationType.equals("integer") && !strValidationType.equals("string"))
            throw new IllegalArgumentException("Validation Type Value must be one of integer or string");
        else {
            m_strValidationType = strValidationType;
            return;
        }
    }

    public final String getOperator() {
        return m_strOperator;
    }

    public final void setOperator(String strOperator) {
        // Only the six operator constants are accepted; anything else throws
        // IllegalArgumentException and keeps the current operator.
        if(strOperator == null || strOperator.length() == 0 || !strOperator.equals("equal") && !strOperator.equals("notequal") && !strOperator.equals("greaterthan") && !strOperator.equals("greaterthanequal") && !strOperator.equals("lessthan") && !strOperator.equals("lessthanequal"))
            throw new IllegalArgumentException("Operator Value is invalid");
        else {
            m_strOperator = strOperator;
            return;
        }
    }

    public final Control getCompareControl() {
        Control compareControl = null;
        String strCompareControl = m_strCompareControl;
        // Looks the control up by the stored name on the owning form, so the validator must be
        // attached to a form when this runs.
        compareControl = getForm().getControl(strCompareControl);
        return compareControl;
    }

    public final void setCompareControl(Control compareControl) {
        if(compareControl == null)
            throw new IllegalArgumentException("compareControl is a mandatory parameter");
        else
            setCompareControl(compareControl.getName());
    }

    public final void setCompareControl(String strCompareControl) {
        if(strCompareControl == null)
            throw new IllegalArgumentException("strCompareName is a mandatory parameter");
        else {
            m_strCompareControl = strCompareControl;
            return;
        }
    }

    public final String getCompareValue() {
        String compareValue = null;
        Control control = null;
        // A compare control that is a StringInputControl wins over the fixed compare value; any
        // other control type, or none, falls back to the fixed value.
        if((control = getCompareControl()) != null && control instanceof StringInputControl)
            compareValue = ((StringInputControl)control).getValue();
        else
            compareValue = m_strCompareValue;
        return compareValue;
    }

    public final void setCompareValue(String strCompareValue) {
        m_strCompareValue = strCompareValue;
    }

    protected boolean doValidateValue(String value) {
        boolean isValid = false;
        String strValidationType = getValidationType();
        String strOperator = getOperator();
        String strCompareValue = getCompareValue();
        if(Trace.VALIDATOR)
            Trace.println("CompareValidator: testing value '" + value + "' " + strOperator + " '" + strCompareValue + "'");
        // A missing or empty compare value makes every input valid.
        if(strCompareValue == null || strCompareValue.length() == 0) {
            isValid = true;
        } else {
            if(strValidationType.equals("string")) {
                // String operators use String.compareTo, which orders by UTF-16 code units, so
                // "10" is less than "9" and uppercase letters sort before lowercase.
                if(strOperator.equals("equal"))
                    isValid = value.equals(strCompareValue);
                else
                if(strOperator.equals("notequal"))
                    isValid = !value.equals(strCompareValue);
                else
                if(strOperator.equals("greaterthan"))
                    isValid = value.compareTo(strCompareValue) > 0;
                else
                if(strOperator.equals("greaterthanequal"))
                    isValid = value.compareTo(strCompareValue) >= 0;
                else
                if(strOperator.equals("lessthan"))
                    isValid = value.compareTo(strCompareValue) < 0;
                else
                if(strOperator.equals("lessthanequal"))
                    isValid = value.compareTo(strCompareValue) <= 0;
            } else
            if(strValidationType.equals("integer"))
                try {
                    // Both sides must parse as base-10 ints; for example value "12" greaterthan
                    // "9" is valid, while "abc" or a number beyond the int range throws
                    // NumberFormatException.
                    int nValue = (new Integer(value)).intValue();
                    int nCompareValue = (new Integer(strCompareValue)).intValue();
                    if(strOperator.equals("equal"))
                        isValid = nValue == nCompareValue;
                    else
                    if(strOperator.equals("notequal"))
                        isValid = nValue != nCompareValue;
                    else
                    if(strOperator.equals("greaterthan"))
                        isValid = nValue > nCompareValue;
                    else
                    if(strOperator.equals("greaterthanequal"))
                        isValid = nValue >= nCompareValue;
                    else
                    if(strOperator.equals("lessthan"))
                        isValid = nValue < nCompareValue;
                    else
                    if(strOperator.equals("lessthanequal"))
                        isValid = nValue <= nCompareValue;
                }
                catch(NumberFormatException nfe) {
                    // A value or compare value that is not an integer fails validation rather than
                    // raising an error.
                    isValid = false;
                }
            if(Trace.VALIDATOR)
                Trace.println("CompareValidator: isValid = " + isValid);
        }
        return isValid;
    }
}
