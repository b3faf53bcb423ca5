// Stand-in for the preset service library: the definition of a kind of preset package (its items, targets and scopes).
package com.seldevia.services.preset.definition;

import java.util.LinkedHashMap;
import java.util.Map;

public class PresetPackageDefinition
{
    private final String m_name;
    private final Map<String, PresetItemDefinition> m_items = new LinkedHashMap<String, PresetItemDefinition>();
    private final Map<String, ConfigTargetDefinition> m_targets = new LinkedHashMap<String, ConfigTargetDefinition>();
    private final Map<String, ScopeDefinition> m_scopes = new LinkedHashMap<String, ScopeDefinition>();

    public PresetPackageDefinition(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public void addItemDefinition(PresetItemDefinition item)
    {
        m_items.put(item.getId(), item);
    }

    public PresetItemDefinition getItemDefinition(String id)
    {
        return m_items.get(id);
    }

    public void addConfigTargetDefinition(ConfigTargetDefinition target)
    {
        m_targets.put(target.getId(), target);
    }

    public ConfigTargetDefinition getConfigTargetDefinition(String id)
    {
        return m_targets.get(id);
    }

    public void addScopeDefinition(ScopeDefinition scope)
    {
        m_scopes.put(scope.getName(), scope);
    }

    public ScopeDefinition getScopeDefinition(String name)
    {
        return m_scopes.get(name);
    }
}
