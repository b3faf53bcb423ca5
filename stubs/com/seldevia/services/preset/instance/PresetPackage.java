// Stand-in for the preset service library: a preset package (name, scopes and item data), saved by the preset service in the repository.
package com.seldevia.services.preset.instance;

import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetServiceException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PresetPackage
{
    private String m_name;
    private String m_description;
    private IDfId m_objectId;
    private ScopeSet m_configScope;
    private String m_lastAuthenticationRepository;
    private final Map<String, PresetItem> m_items = new LinkedHashMap<String, PresetItem>();

    public PresetPackage()
    {
    }

    private static String key(String packageDefinitionName, String itemDefinitionId)
    {
        return packageDefinitionName + "\u0001" + itemDefinitionId;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    /**
     * The id of the repository object the package is saved in; null while it was never saved.
     */
    public IDfId getObjectId()
    {
        return m_objectId;
    }

    public void setObjectId(IDfId id)
    {
        m_objectId = id;
    }

    public ScopeSet getConfigScope()
    {
        return m_configScope;
    }

    public void setConfigScope(ScopeSet scopeSet)
    {
        m_configScope = scopeSet;
    }

    public String getLastAuthenticationRepository()
    {
        return m_lastAuthenticationRepository;
    }

    public void setLastAuthenticationRepository(String repository)
    {
        m_lastAuthenticationRepository = repository;
    }

    public List<PresetItem> getItems()
    {
        return new ArrayList<PresetItem>(m_items.values());
    }

    public PresetItem getItem(String packageDefinitionName, String itemDefinitionId)
    {
        return m_items.get(key(packageDefinitionName, itemDefinitionId));
    }

    public String getConfigData(String packageDefinitionName, String itemDefinitionId, String bindingId)
        throws PresetServiceException
    {
        PresetItem item = getItem(packageDefinitionName, itemDefinitionId);
        ItemData data = (item == null) ? null : item.getItemData(bindingId);
        return (data == null) ? null : data.getConfigData();
    }

    public void setConfigData(String packageDefinitionName, String itemDefinitionId, String bindingId,
                              List<String> targetIds, int modifyOperation, String configData)
        throws PresetServiceException
    {
        String k = key(packageDefinitionName, itemDefinitionId);
        PresetItem item = m_items.get(k);
        if (item == null)
        {
            item = new PresetItem(packageDefinitionName, itemDefinitionId);
            m_items.put(k, item);
        }
        item.put(new ItemData(packageDefinitionName, bindingId, targetIds, modifyOperation, configData));
    }

    public void removeConfigData(String packageDefinitionName, String itemDefinitionId, String bindingId)
        throws PresetServiceException
    {
        String k = key(packageDefinitionName, itemDefinitionId);
        PresetItem item = m_items.get(k);
        if (item != null)
        {
            item.remove(bindingId);
            if (item.isEmpty())
                m_items.remove(k);
        }
    }
}
