package com.seldevia.web.common.requestvalidation;

import com.seldevia.web.form.Trace;

/**
 * Validator used to make sure that a request parameter has a string value of an integer value.
 */
public final class IntegerStringValidator implements IRequestParameterValidator
{
    /**
     * Accepts only what Integer.parseInt accepts: an optional sign and decimal digits within
     * -2147483648..2147483647. So "12.0" or "3000000000" fails and is logged.
     */
    public boolean validate(String parameterName, String parameterValue)
    {
        try
        {
            Integer.parseInt(parameterValue);
            return true;
        }
        catch (NumberFormatException nfwx)
        {
        	Trace.error("Invalid value for request parameter '" + parameterName + "': " + parameterValue, nfwx);
        	return false;
        }
    }
}
