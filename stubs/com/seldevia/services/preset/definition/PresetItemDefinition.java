// Stand-in for the preset service library: the definition of a preset item and the scopes it does not apply to.
package com.seldevia.services.preset.definition;

import java.util.ArrayList;
import java.util.List;

public class PresetItemDefinition
{
    private final String m_id;
    private final List<ScopeDefinition> m_invalidScopes = new ArrayList<ScopeDefinition>();

    public PresetItemDefinition(String id)
    {
        m_id = id;
    }

    public String getId()
    {
        return m_id;
    }

    public void addInvalidScopeDefinition(ScopeDefinition scope)
    {
        m_invalidScopes.add(scope);
    }

    public List<ScopeDefinition> getInvalidScopeDefinitions()
    {
        return new ArrayList<ScopeDefinition>(m_invalidScopes);
    }
}
