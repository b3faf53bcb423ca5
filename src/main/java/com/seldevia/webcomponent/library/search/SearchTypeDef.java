/*
 * Builds one search type's settings from a configuration element. The constructor requires a
 * docbasetype child, then reads an optional display name, a fulltext flag and per-column
 * visibility flags into fields that the getters expose. Column visibilities share one map keyed by
 * attribute name.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Search type configuration: the docbase type, its display name,
 * the fulltext flag and the column visibilities.
 *
 */
public class SearchTypeDef implements Serializable
{
    public SearchTypeDef(IConfigElement value)
    {
        IConfigElement entry = value.getChildElement("docbasetype");

        if (entry != null)
            m_strDocbaseType = entry.getValue();

        // Both a missing element and an empty value are rejected before any other child element is
        // read.
        if (m_strDocbaseType == null || m_strDocbaseType.length() < 1)
            throw new WrapperRuntimeException(
                    "a valid docbasetype for the search must be configured.");


        m_strDisplayName = m_strDocbaseType;
        entry = value.getChildElement("displayname");
        if (entry != null)
            m_strDisplayName = entry.getValue();

        // Without a fulltextsearch element the flag keeps its default of true.
        entry = value.getChildElement("fulltextsearch");
        if (entry != null)
        {
            m_fFulltextSearch = entry.getValueAsBoolean();
            if (m_fFulltextSearch)
            {
                // The showranking attribute is read only when fulltext is on, and it is matched
                // case-insensitively, so "TRUE" also marks the score column visible.
                String fulltextProp = entry.getAttributeValue("showranking");
                if (fulltextProp != null && fulltextProp.equalsIgnoreCase("true"))
                    m_mapColumnVisibilities.put(RANK_COLUMN, Boolean.TRUE);
            }
        }

        Iterator columnConfs = value.getChildElements("column");
        while (columnConfs != null && columnConfs.hasNext())
        {
            IConfigElement columnConf = (IConfigElement)columnConfs.next();

            // A column element is skipped unless it has both a boolean value and an attribute
            // name. A later entry for the same name overwrites an earlier one, including the score
            // entry.
            Boolean visibleStr = columnConf.getValueAsBoolean();
            if (visibleStr != null)
            {
                String column = columnConf.getAttributeValue("attribute");
                if (column != null)
                {
                    m_mapColumnVisibilities.put(column, visibleStr);
                }
            }
        }
    }

    public String getDocbaseType() { return m_strDocbaseType; }
    public String getDisplayName() { return m_strDisplayName; }
    public boolean isFullTextSearchEnabled() { return m_fFulltextSearch; }

    /**
     * The map field itself is returned, so changes made by a caller alter this definition.
     */
    public HashMap getColumnVisibilities() { return m_mapColumnVisibilities; }

    private String   m_strDocbaseType =  null;
    private String   m_strDisplayName =  null;
    private boolean  m_fFulltextSearch =  true;   // by default, enable fulltext search
    private HashMap  m_mapColumnVisibilities = new HashMap(3);

    private static final String RANK_COLUMN = "score";
}
