/*
 * Applies the input mask check to each item of a separated list, falling back to one check of the
 * whole value when no separator is set.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.StringInputControl;

import java.util.StringTokenizer;

public class MultiValuesInputMaskValidator extends InputMaskValidator
{

    private String m_strSeparator;

    public MultiValuesInputMaskValidator() {
        m_strSeparator = null;        
    }


    protected boolean doValidateValue(String value) {
        boolean isValid = true;
        Control compareControl = null;
        compareControl = getControlToValidate();
        // Values from controls other than Label or StringInputControl, and null or empty values,
        // are accepted unchecked.
        if((compareControl instanceof Label || (compareControl instanceof StringInputControl)) && value != null && value.length() > 0) {
            String strOperator = null;
            strOperator = getSeparator();
            if(strOperator != null && strOperator.length() > 0) {
                // The separator is a set of delimiter characters and StringTokenizer skips empty
                // items, so "a,,b" with "," yields "a" and "b".
                StringTokenizer st = new StringTokenizer(value, strOperator);
                
                String strItemValue;
                // Each trimmed item is checked by the parent after the loop body runs; the loop
                // stops at the first failing item.
                for(; st.hasMoreTokens() && isValid; isValid = super.doValidateValue(strItemValue)) {
                    strItemValue = st.nextToken();
                    strItemValue = strItemValue.trim();
                }

            } else {
            	isValid = super.doValidateValue(value);
            }
        }
        return isValid;
    }

    public final void setSeparator(String strSeparator) {
        m_strSeparator = strSeparator;
        
    }

    public final String getSeparator() {
        return m_strSeparator;
    }
}
