package com.seldevia.web.common.requestvalidation;

import com.seldevia.web.form.Trace;

/**
 * Validator used to make sure that a request parameter has a string value of a long integer value.
 */
public final class LongStringValidator implements IRequestParameterValidator
{
    /**
     * Accepts only what Long.parseLong accepts: an optional sign and decimal digits within the
     * 64-bit range. So "1.5" or "12L" fails and is logged.
     */
    public boolean validate(String parameterName, String parameterValue)
    {
        try
        {
            Long.parseLong(parameterValue);
            return true;
        }
        catch (NumberFormatException nfwx)
        {
        	Trace.error("Invalid value for request parameter '" + parameterName + "': " + parameterValue, nfwx);
        	return false;
        }
    }
}
