// Stand-in for the forms-engine tool library: the data types of filter and display expressions in forms.
package com.seldevia.tools.expression;

public enum EXPRESSIONTYPE
{
    STRING("string"), INTEGER("integer"), LONG("long"), FLOAT("float"), DOUBLE("double"), DATE("date"), BOOLEAN("boolean");

    private final String m_name;

    EXPRESSIONTYPE(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    /** The type of a name (as getName gives it; case ignored), STRING when unknown. */
    public static EXPRESSIONTYPE forName(String name)
    {
        for (EXPRESSIONTYPE type : values())
        {
            if (type.m_name.equalsIgnoreCase(name))
                return type;
        }
        return STRING;
    }
}
