// Stand-in for the forms-engine tool library: the description (name) of a data adaptor parameter.
package com.seldevia.tools.adaptor;

public class AdaptorParameterInfo
{
    private final String m_name;

    public AdaptorParameterInfo(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }
}
