// Stand-in for the preset service library: one configuration change of a preset item (targets, operation and data).
package com.seldevia.services.preset.instance;

import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.definition.ConfigTargetDefinition;

import java.util.ArrayList;
import java.util.List;

public class ItemData
{
    private final String m_packageDefinitionName;
    private final String m_bindingId;
    private final List<String> m_targetIds;
    private final int m_modifyOperation;
    private final String m_configData;

    public ItemData(String packageDefinitionName, String bindingId, List<String> targetIds, int modifyOperation, String configData)
    {
        m_packageDefinitionName = packageDefinitionName;
        m_bindingId = bindingId;
        m_targetIds = (targetIds == null) ? new ArrayList<String>() : new ArrayList<String>(targetIds);
        m_modifyOperation = modifyOperation;
        m_configData = configData;
    }

    public String getBindingId()
    {
        return m_bindingId;
    }

    public List<String> getConfigTargetIds()
    {
        return m_targetIds;
    }

    /**
     * The definitions of the targets known to the preset service; unknown target ids are left out.
     */
    public List<ConfigTargetDefinition> getConfigTargetDefinitions()
    {
        List<ConfigTargetDefinition> out = new ArrayList<ConfigTargetDefinition>();
        for (String id : m_targetIds)
        {
            ConfigTargetDefinition d = PresetService.findConfigTargetDefinition(m_packageDefinitionName, id);
            if (d != null)
                out.add(d);
        }
        return out;
    }

    public int getModifyOperation()
    {
        return m_modifyOperation;
    }

    public String getConfigData()
    {
        return m_configData;
    }
}
