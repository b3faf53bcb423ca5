/*
 * Checks a request parameter value against a regular expression compiled once in the constructor
 * and reused by each validate call.
 */
package com.seldevia.web.common.requestvalidation;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Trace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Validator used to make sure that a request parameter has a string value conformant to the regular expression specified.
 */
public class RegularExpressionValidator implements IRequestParameterValidator
{
	private String m_strExpression = null;
    private Pattern m_regExpPattern = null;

    public RegularExpressionValidator(String expression)
    {
    	m_strExpression = expression;
    	try
        {
            // An invalid pattern makes construction fail with WrapperRuntimeException, so a bad
            // regexp entry stops RequestValidationUtil from loading its list.
            m_regExpPattern = Pattern.compile(expression);
        }
        catch (PatternSyntaxException psx)
        {
            throw new WrapperRuntimeException("RegularExpressionValidator: bad expression = '" + expression, psx);
        }
    }
    
	public boolean validate(String paramName, String paramValue)
    {
        Matcher matcher = m_regExpPattern.matcher(paramValue);
        // matches requires the whole value to fit, so [0-9]+ rejects "12a" though it contains
        // digits; a failure is logged before returning false.
        boolean bValid = matcher.matches();
        
        if (!bValid)
        {
            Trace.error("Request parameter, " + paramName + ", has invalid value: "
            			+ paramValue + " - fail to match regular expression \"" + m_strExpression + "\"", null);
        }
        return bValid;
    }
}
