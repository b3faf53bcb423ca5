package com.seldevia.web.test;

/**
 * 
 * used by ParameterizedTestItem as the element of its "output" collection.
 *
 */
public class Output 
{
    
    /**
     * Both fields are set once by the constructor and may be null.
     */
    private String m_name = null;
    private Variable m_variable = null;
    
    public Output(String name, Variable v) 
    {
        m_name = name;
        m_variable = v;
    }
    
    public Variable getVariable() 
    {
        return m_variable;
    }
    
    public String getName() 
    {
        return m_name;
    }
}
