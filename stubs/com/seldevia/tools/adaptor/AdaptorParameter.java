// Stand-in for the forms-engine tool library: a named input value of a data adaptor call.
package com.seldevia.tools.adaptor;

public class AdaptorParameter implements IAdaptorParameter
{
    private final AdaptorParameterInfo m_info;
    private final Object m_value;

    public AdaptorParameter(String name, Object value)
    {
        m_info = new AdaptorParameterInfo(name);
        m_value = value;
    }

    public AdaptorParameterInfo getParameterInfo()
    {
        return m_info;
    }

    public Object getObject()
    {
        return m_value;
    }
}
