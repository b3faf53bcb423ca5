/*
 * Holds one test item's type, value and config element, all fixed at construction. Package code
 * can attach a mediator object and a unique id afterward.
 */
package com.seldevia.web.test;

import com.seldevia.web.formext.config.IConfigElement;

public class TestItem
{

    private String m_type = null;
    private String m_value = null;
    private IConfigElement m_configElement = null;
    /**
     * Null until setUniqueId is called. The constructor does not set it.
     */
    private String m_uniqueId = null;
    /**
     * Null until setMediator is called. It is held as a plain Object with no type checks.
     */
    private Object m_mediator = null;

    public TestItem(String type, String value, IConfigElement configElement)
    {
        m_type = type;
        m_value = value;
        m_configElement = configElement;
    }

    public String getType()
    {
        return m_type;
    }

    public String getValue()
    {
        return m_value;
    }

    Object getMediator()
    {
        return m_mediator;
    }
    
    IConfigElement getConfigElement()
    {
        return m_configElement;
    }

    void setMediator(Object mediator)
    {
        m_mediator = mediator;
    }

    void setUniqueId(String uniqueId)
    {
        m_uniqueId = uniqueId;
    }

    String getUniqueId()
    {
        return m_uniqueId;
    }
}
