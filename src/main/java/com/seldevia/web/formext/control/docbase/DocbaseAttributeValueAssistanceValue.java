/*
 * Control holding one entry of the attribute value list: a value, its display label and a locale,
 * each a string that stays null until set. DocbaseAttributeValueAssistanceValueTag fills it, and
 * the list tag renders its value and label.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;

public class DocbaseAttributeValueAssistanceValue extends Control
{
    public String getLabel()
    {
        return m_strLabel;
    }

    public void setLabel(String strLabel)
    {
        m_strLabel = strLabel;
    }

    public String getLocale()
    {
        return m_strLocale;
    }

    public void setLocale(String strLocale)
    {
        m_strLocale = strLocale;
    }

    public String getValue()
    {
        return m_strValue;
    }

    public void setValue(String strValue)
    {
        m_strValue = strValue;
    }

    private String m_strLabel = null;
    private String m_strLocale = null;
    private String m_strValue = null;
}
