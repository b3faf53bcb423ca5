// Stand-in for the four-character file type/creator code of another OS's Java runtime.
package com.apple.mrj;

public class MRJOSType
{
    private final String m_code;

    public MRJOSType(String code)
    {
        m_code = code;
    }

    public String toString()
    {
        return m_code;
    }

    public boolean equals(Object o)
    {
        return (o instanceof MRJOSType) && ((MRJOSType) o).m_code.equals(m_code);
    }

    public int hashCode()
    {
        return m_code.hashCode();
    }
}
