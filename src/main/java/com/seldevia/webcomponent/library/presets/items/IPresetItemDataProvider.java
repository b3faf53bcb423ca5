/*
 * Defines the contract for a component that supplies preset item data: a component id and an array
 * of PresetItemData. Each PresetItemData names a package definition and an item definition and
 * carries a list of ItemDataBinding objects, plus an optional source id and label that are set
 * after construction. An ItemDataBinding pairs a binding definition id and its target definition
 * ids with an integer modify operation and a config data string. Both classes only hold values
 * that editors such as PresetActionItemEditor fill in.
 */
package com.seldevia.webcomponent.library.presets.items;

import java.util.ArrayList;
import java.util.List;

public interface IPresetItemDataProvider {
    String getComponentId();
    PresetItemData[] getPresetItemData();

    /**
     * Value holder for one preset item. The definition names and bindings are fixed at
     * construction, while the source id and label stay null until their setters are called.
     */
    static class PresetItemData {
        private List<ItemDataBinding> m_itemDataBindings = null;
        private String m_itemDefinitionId = null;
        private String m_packageDefinitionName = null;
        private String m_sourceId = null;
        private String m_sourceLabel = null;

        public PresetItemData(String packageDefinitionName, String itemDefinitionId, 
                List<ItemDataBinding> itemDataBindings) {
            m_packageDefinitionName = packageDefinitionName;
            m_itemDefinitionId = itemDefinitionId;
            m_itemDataBindings = itemDataBindings;
        }
        
        public PresetItemData(String packageDefinitionName, String itemDefinitionId, 
                ItemDataBinding itemDataBinding) {
            m_packageDefinitionName = packageDefinitionName;
            m_itemDefinitionId = itemDefinitionId;
            m_itemDataBindings = new ArrayList<ItemDataBinding>();
            m_itemDataBindings.add(itemDataBinding);
        }

        public void setSourceId(String id) {
            m_sourceId = id;
        }

        public String getSourceId() {
            return m_sourceId;
        }

        public void setSourceLabel(String label) {
            m_sourceLabel = label;
        }

        public String getSourceLabel() {
            return m_sourceLabel;
        }

        public String getPresetItemDefinitionId() {
            return m_itemDefinitionId;
        }

        public String getPackageDefinitionName() {
            return m_packageDefinitionName;
        }

        public List<ItemDataBinding> getItemDataBindings() {
            return m_itemDataBindings;
        }
    }

    /**
     * Immutable once built: there is one constructor and no setters.
     */
    static class ItemDataBinding {
        private String m_bindingDefinitionId = null;
        private List<String> m_targetDefinitionIds = null;
        /**
         * The initializer value 3 is always replaced by the constructor argument.
         */
        private int m_modifyOperation = 3;
        private String m_configData = null;

        public ItemDataBinding(String bindingDefinitionId, List<String> targetDefinitionIds,
                int modifyOperation, String configData) {
            m_bindingDefinitionId = bindingDefinitionId;
            m_modifyOperation = modifyOperation;
            m_targetDefinitionIds = targetDefinitionIds;
            m_configData = configData;
        }

        public String getBindingDefinitionId() {
            return m_bindingDefinitionId;
        }

        public List<String> getTargetDefinitionIds() {
            return m_targetDefinitionIds;
        }

        public int getModifyOperation() {
            return m_modifyOperation;
        }

        public String getConfigData() {
            return m_configData;
        }
    }
}
