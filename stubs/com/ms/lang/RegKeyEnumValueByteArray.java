// Stand-in for an enumerated binary registry value of another vendor's Java VM.
package com.ms.lang;

public class RegKeyEnumValueByteArray extends RegKeyEnumValue
{
    private final byte[] m_value;

    public RegKeyEnumValueByteArray(String name, byte[] value)
    {
        super(name, RegKey.REG_BINARY);
        m_value = value;
    }

    public byte[] getValue()
    {
        return m_value;
    }
}
