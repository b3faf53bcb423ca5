package com.seldevia.web.formext.control.docbase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * help class to store the information about a list of DDScope
 *
 */
/*package*/ class DDScopeInfo implements Serializable
{
    /**
     * The capacity is only an initial size; the list grows as scopes are added.
     */
    private List                                  m_listDdScopeInfoItem   = new ArrayList(7);
    
    public DDScopeInfo()
    {
    }

    /**
     * add one DDScopeInfo to the manager
     *
     * @param strDdScopeClass The class value of a ddscope, must be set and cannot be empty string
     *
     * @param strDdScopeValue The value of this ddscope, could be null
     */
    public void addDDScopeInfo(String strDdScopeClass, String strDdScopeValue)
    {
        // Duplicate classes are kept. The order of addition is the position order that
        // getScopeInfo reads.
        if (strDdScopeClass == null || strDdScopeClass.length() <= 0)
        {
            throw new IllegalStateException("Name of a ddscope is not being specified in the configuration file");
        }

        DDScopeInfoItem ddScope = new DDScopeInfoItem(strDdScopeClass, strDdScopeValue);
        m_listDdScopeInfoItem.add(ddScope);
    }

    /**
     * get scope information about ddscope at given position
     *
     * @return information about ddscope scope
     */
    public DDScopeInfoItem getScopeInfo(int position)
    {
        // Valid positions are 0 to getSize() - 1; anything else throws IndexOutOfBoundsException.
        return (DDScopeInfoItem)m_listDdScopeInfoItem.get(position);
    }

    public int getSize()
    {
        return m_listDdScopeInfoItem.size();
    }

    /**
     * The structure of scope element in the ddscope element under element of section.
     * One element represents one class
     */
    public static class DDScopeInfoItem implements Serializable
    {
        private String              m_strDdScopeClass   = null;
        private String              m_strDdScopeValue   = null;

        public DDScopeInfoItem(String strDdScopeClass, String strDdScopeValue)
        {
            m_strDdScopeClass   = strDdScopeClass;
            m_strDdScopeValue   = strDdScopeValue;
        }

        /**
         * the class of scope
         *
         * @return the scope class in string format
         */
        public String getScopeClass()
        {
            return m_strDdScopeClass;
        }

        /**
         * the value of scope
         *
         * @return String
         */
        public String getScopeValue()
        {
            return m_strDdScopeValue;
        }
    }
}
