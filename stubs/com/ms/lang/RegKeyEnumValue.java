// Stand-in for an enumerated registry value of another vendor's Java VM: name and type of a value of the
// in-memory RegKey; the subclasses carry the data.
package com.ms.lang;

public abstract class RegKeyEnumValue
{
    private final String m_name;
    private final int m_type;

    protected RegKeyEnumValue(String name, int type)
    {
        m_name = name;
        m_type = type;
    }

    public String getName()
    {
        return m_name;
    }

    /** One of RegKey.REG_SZ, REG_EXPAND_SZ, REG_BINARY, REG_DWORD. */
    public int getType()
    {
        return m_type;
    }
}
