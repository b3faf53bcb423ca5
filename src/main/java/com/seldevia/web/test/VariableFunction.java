/*
 * Recognises "Variable(name=<name>)" strings and resolves the name against a test case's
 * variables; it also builds that same string from a name, so declarations it produces can be
 * resolved again by getVariableValue.
 */
package com.seldevia.web.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableFunction
{
    private static final String VARIABLE_FUNCTION_REGEX_PATTERN = "Variable\\(name=(.+)\\)";
    private static final Pattern s_variableFunctionPattern = Pattern.compile(VARIABLE_FUNCTION_REGEX_PATTERN);

    private static final int VARIABLE_NAME_GROUP_NUMBER = 1;

    public VariableFunction()
    {
    }

    public static boolean isFunction(String value)
    {
        // Requires a whole-string match; a null value makes Pattern.matcher throw.
        Matcher matcher = s_variableFunctionPattern.matcher(value);
        return matcher.matches();
    }

    public static String getVariableValue(String value, TestCase testCase)
    {
        String retVal = null;

        Matcher matcher = s_variableFunctionPattern.matcher(value);

        if (matcher.matches())
        {
            // For "Variable(name=count)" the group is "count"; input that does not match returns
            // null without consulting the test case.
            String variableName = matcher.group(VARIABLE_NAME_GROUP_NUMBER);
            retVal = testCase.getVariable(variableName);
        }

        return retVal;
    }

    public static String getFunctionDeclaration(String variableName)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Variable(name=");        
        sb.append(variableName);
        sb.append(")");
        
        return sb.toString();
    }
}
