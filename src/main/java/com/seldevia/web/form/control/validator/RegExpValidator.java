package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Trace;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * This validator class allows any specified regular expression to be applied
 * to the value of the control. The regular expression is implemented using the
 * Apache "regexp" package.
 *
 */

public class RegExpValidator extends BaseValueValidator
{
    /** regular expression */
    private String m_strExpression = null;

    /** default constructor */
    public RegExpValidator()
    {
        super();
    }

    /**
     * Returns a string containing the regular expression to apply to the data.
     * When this property is used, then the validation criteria for the control
     * is that the entered value should match the regular expression defined in
     * this property.
     * @return String containing the regular expression.
     */
    public final String getExpression()
    {
        return m_strExpression;
    }

    /**
     * Sets the regular expression to apply to the data. When this property is
     * used, then the validation criteria for the control is that the entered
     * value should match the regular expression defined in this property.
     * @param strExpression String containing the regular expression.
     */
    public final void setExpression(String strExpression)
    {
        m_strExpression = strExpression;
    }

    /**
     * Validates the control according to the criteria of the derived class.
     * @param strValue Parameter containing the current value.
     * @return Returns true if the validation succeeded.
     */
    protected boolean doValidateValue(String strValue)
    {
        boolean bIsValid = false;
        String strExpression = getExpression();

        if(Trace.VALIDATOR)
            Trace.println("RegExpValidator: testing '" + strValue + "' against reg exp '" + strExpression + "'");

        try
        {
            // The expression is compiled again on every validation. A null expression leads to
            // behaviour defined by the library, not by this class.
            RE re = new RE(strExpression);
            String strMatchString = null;
            boolean bMatch = re.match(strValue);
            if(bMatch)
            {
                // match() finds a substring, so the whole match must also equal the input. For
                // "[0-9]+", the input "12a" matches "12" but still fails.
                strMatchString = re.getParen(0);
                if(strMatchString.equals(strValue))
                    bIsValid = true;
            }

            if(Trace.VALIDATOR)
                Trace.println("RegExpValidator: match = " + bMatch + ", match string = '" + strMatchString + "', isValid = " + bIsValid);
        }
        catch(RESyntaxException e)
        {
            // A bad expression puts its exception text into the label and fails validation.
            setLabel(e.toString());
            if(Trace.VALIDATOR)
                Trace.println("RegExpValidator: bad expression = '" + strExpression + "', exception = " + e.toString());
        }
            return bIsValid;
    }
}
