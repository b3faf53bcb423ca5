// Stand-in for the forms-engine tool library: a named input value of a data adaptor call.
package com.seldevia.tools.adaptor;

public class AdaptorParameter implements IAdaptorParameter
{
    private final String m_name;
    private final Object m_value;

    public AdaptorParameter(String name, Object value)
    {
        m_name = name;
        m_value = value;
    }

    public String getParameterInfo()
    {
        return m_name;
    }

    public Object getObject()
    {
        return m_value;
    }
}
