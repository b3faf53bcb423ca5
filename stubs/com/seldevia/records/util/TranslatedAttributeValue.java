// Stand-in for the records-management library: a value with its label in the user's language.
package com.seldevia.records.util;

public class TranslatedAttributeValue
{
    private final String m_value;
    private final String m_label;

    public TranslatedAttributeValue(String value, String label)
    {
        m_value = value;
        m_label = label;
    }

    public String getValue()
    {
        return m_value;
    }

    public String getLabel()
    {
        return m_label;
    }
}
