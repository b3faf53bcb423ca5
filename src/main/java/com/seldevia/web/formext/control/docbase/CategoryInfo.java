/*
 * A serializable name and label pair for a category; getLabel maps a null label to an empty
 * string, while getName may return null.
 */
package com.seldevia.web.formext.control.docbase;

import java.io.Serializable;

public class CategoryInfo implements Serializable
{
    private String m_strName  = null;
    private String m_strLabel = null;

    public CategoryInfo(String strName, String strLabel)
    {
        m_strName  = strName;
        m_strLabel = strLabel;
    }

    public String getName()
    {
        return m_strName;
    }

    public String getLabel()
    {
        if(m_strLabel == null) return "";
        return m_strLabel;
    }
}
