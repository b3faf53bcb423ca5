// Stand-in for the preset service library: the definition of a preset scope (e.g. role, type, location).
package com.seldevia.services.preset.definition;

public class ScopeDefinition
{
    private final String m_name;

    public ScopeDefinition(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    /** The label shown for the scope; its name as no labels are installed. */
    public String getLabel()
    {
        return m_name;
    }

    public boolean equals(Object o)
    {
        return (o instanceof ScopeDefinition) && m_name != null && m_name.equals(((ScopeDefinition) o).m_name);
    }

    public int hashCode()
    {
        return (m_name == null) ? 0 : m_name.hashCode();
    }
}
