package com.seldevia.web.formext.config;

import org.w3c.dom.Element;

/**
 * A configuration element built from repository data (the data dictionary scope and display
 * configuration) rather than read from a file. It remembers the repository and locale the data
 * came from.
 */
public class DocbaseConfigObject extends ConfigElement
{
    private String m_strDocbase;
    private String m_strLocale;

    /**
     * Creates the element tree of a DOM element built in memory.
     */
    public DocbaseConfigObject(Element element)
    {
        // Repository and locale stay null for an element built this way.
        super(element, null);
    }

    /**
     * Creates an element for the given repository and locale.
     */
    public DocbaseConfigObject(String strName, String strValue, String strDocbase, String strLocale)
    {
        super(strName, strValue);
        m_strDocbase = strDocbase;
        m_strLocale = strLocale;
    }

    /**
     * @return the repository the data came from, null for a DOM-built element
     */
    public String getDocbase()
    {
        return m_strDocbase;
    }

    /**
     * @return the locale of the data, null for a DOM-built element
     */
    public String getLocale()
    {
        return m_strLocale;
    }
}
