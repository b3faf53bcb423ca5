// Stand-in for the preset service library: one scope of a preset package (a scope definition and its values).
package com.seldevia.services.preset.instance;

import com.seldevia.services.preset.definition.ScopeDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scope
{
    private final ScopeDefinition m_definition;
    private final List<String> m_values = new ArrayList<String>();
    private final Map<String, List<String>> m_valueDescriptor = new HashMap<String, List<String>>();

    public Scope(ScopeDefinition definition)
    {
        m_definition = definition;
    }

    public ScopeDefinition getScopeDefinition()
    {
        return m_definition;
    }

    public List<String> getValues()
    {
        return m_values;
    }

    public void add(String value)
    {
        m_values.add(value);
    }

    public void addAll(List<String> values)
    {
        if (values != null)
            m_values.addAll(values);
    }

    /**
     * Descriptions of the values (e.g. repository name and path of a location), keyed by value; callers may
     * change it.
     */
    public Map<String, List<String>> getValueDescriptor()
    {
        return m_valueDescriptor;
    }
}
