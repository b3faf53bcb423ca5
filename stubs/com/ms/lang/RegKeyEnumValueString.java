// Stand-in for an enumerated string registry value of another vendor's Java VM.
package com.ms.lang;

public class RegKeyEnumValueString extends RegKeyEnumValue
{
    private final String m_value;

    public RegKeyEnumValueString(String name, int type, String value)
    {
        super(name, type);
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }
}
