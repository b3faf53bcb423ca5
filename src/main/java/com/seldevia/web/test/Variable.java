package com.seldevia.web.test;

/**
 * Provides access to a variable.
 */
public class Variable
{
    /**
     * Only the value can change after construction; the name and the return and private flags are
     * fixed.
     */
    private String m_name = null;
    private String m_value = null;
    private boolean m_isReturn = false;
    private boolean m_isPrivate = false;

    /**
     * Constructs a Variable from name / value pair.
     *
     * @param name    name.
     * @param value   value.
     * @param isReturn  indicates the variable is a return type
     * @param isPrivate  indicates if the variable is a private type
     */
    public Variable(String name, String value, boolean isReturn, boolean isPrivate)
    {
        m_name = name;
        m_value = value;
        m_isReturn = isReturn;
        m_isPrivate = isPrivate;
    }

    /**
     * Gets the variable name.
     *
     * @return the variable's name.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Gets the variable value.
     *
     * @return the variable's value.
     */
    public String getValue()
    {
        return m_value;
    }

    /**
     * Sets the value of the variable.
     *
     * @param value  value to set.
     */
    public void setValue(String value)
    {
        m_value = value;
    }

    /**
     * Returns whether the variable is a return type.
     *
     * @return true, if the variable is a return type. Otherwise, returns false.
     */
    public boolean isReturn()
    {
        return m_isReturn;
    }

    /**
     * Indicates whether the variable is a private type
     * @return true, if the variable is a private type. Otherwise, returns false.
     */
    public boolean isPrivate()
    {
        return m_isPrivate;
    }
}
