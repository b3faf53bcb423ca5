// Stand-in for an enumerated number registry value of another vendor's Java VM.
package com.ms.lang;

public class RegKeyEnumValueInt extends RegKeyEnumValue
{
    private final int m_value;

    public RegKeyEnumValueInt(String name, int value)
    {
        super(name, RegKey.REG_DWORD);
        m_value = value;
    }

    public int getValue()
    {
        return m_value;
    }
}
