// Stand-in for the process-reporting client library: the filter items asked for on one entity type.
package com.emc.documentum.bpm.common.domain.filter;

import java.io.Serializable;
import java.util.List;

public class EntityFiltersItemsKeysDO implements Serializable
{
    private String m_entityType;
    private List m_filterItemKeys;

    public String getEntityType()
    {
        return m_entityType;
    }

    public void setEntityType(String entityType)
    {
        m_entityType = entityType;
    }

    public List getFilterItemKeysDO()
    {
        return m_filterItemKeys;
    }

    public void setFilterItemKeysDO(List filterItemKeys)
    {
        m_filterItemKeys = filterItemKeys;
    }

    /** Key of one filter item: its internal code and the filter definition it belongs to. */
    public static class FilterItemKeyDO implements Serializable
    {
        private String m_internalCode;
        private String m_itemName;
        private String m_filterDefinitionName;
        private FilterItemDataType m_itemDataType;

        public String getInternalCode()
        {
            return m_internalCode;
        }

        public void setInternalCode(String internalCode)
        {
            m_internalCode = internalCode;
        }

        public String getItemName()
        {
            return m_itemName;
        }

        public void setItemName(String itemName)
        {
            m_itemName = itemName;
        }

        public String getFilterDefinitionName()
        {
            return m_filterDefinitionName;
        }

        public void setFilterDefinitionName(String filterDefinitionName)
        {
            m_filterDefinitionName = filterDefinitionName;
        }

        public FilterItemDataType getItemDataType()
        {
            return m_itemDataType;
        }

        public void setItemDataType(FilterItemDataType itemDataType)
        {
            m_itemDataType = itemDataType;
        }
    }
}
