/*
 * Holds a named test input whose value is either a fixed string or, when built with a Variable,
 * read from that Variable on every getValue call. The variable takes precedence.
 */
package com.seldevia.web.test;

public class Input
{
    private String m_name;
    private String m_value;

    private Variable m_variable;

    public Input(String name, String value)
    {
        m_name = name;
        m_value = value;
    }

    public Input(String name, Variable variable)
    {
        m_name     = name;
        m_variable = variable;
    }

    public String getName()
    {
        return m_name;
    }

    public String getValue()
    {
        if (null != m_variable)
            return m_variable.getValue();
        else
            return m_value;
    }

    public Variable getVariable()
    {
        return m_variable;
    }
}
