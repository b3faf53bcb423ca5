// Stand-in for the preset service library: an item of a preset package (the data of one item definition).
package com.seldevia.services.preset.instance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PresetItem
{
    private final String m_packageDefinitionName;
    private final String m_itemDefinitionId;
    private final Map<String, ItemData> m_data = new LinkedHashMap<String, ItemData>();

    public PresetItem(String packageDefinitionName, String itemDefinitionId)
    {
        m_packageDefinitionName = packageDefinitionName;
        m_itemDefinitionId = itemDefinitionId;
    }

    public String getPackageDefinitionName()
    {
        return m_packageDefinitionName;
    }

    public String getItemDefinitionId()
    {
        return m_itemDefinitionId;
    }

    public List<ItemData> getItemData()
    {
        return new ArrayList<ItemData>(m_data.values());
    }

    public ItemData getItemData(String bindingId)
    {
        return m_data.get(bindingId);
    }

    void put(ItemData data)
    {
        m_data.put(data.getBindingId(), data);
    }

    void remove(String bindingId)
    {
        m_data.remove(bindingId);
    }

    boolean isEmpty()
    {
        return m_data.isEmpty();
    }
}
