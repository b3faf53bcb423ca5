/*
 * Value control that keeps its own copy of the value alongside the inherited one.
 */
package com.seldevia.web.formext.control.docbase;

public class DocbaseAttributeLifecycleStateValue extends DocbaseAttributeValue
{

    public DocbaseAttributeLifecycleStateValue()
    {
        m_strValue = null;
    }

    public void setValue(String strValue)
    {
        m_strValue = strValue;
        super.setValue(strValue);
    }

    /**
     * Calls the inherited getValue but returns the string last passed to setValue, which is null
     * until setValue is called.
     */
    public String getValue()
    {
        super.getValue();
        return m_strValue;
    }

    private String m_strValue;
}
