// Stand-in for the registry value enumerator of another vendor's Java VM: walks the values RegKey.values()
// found.
package com.ms.lang;

import java.util.Iterator;
import java.util.List;

public class RegKeyValueEnumerator
{
    private final Iterator<RegKeyEnumValue> m_values;

    RegKeyValueEnumerator(List<RegKeyEnumValue> values)
    {
        m_values = values.iterator();
    }

    public boolean hasMoreValues()
    {
        return m_values.hasNext();
    }

    public RegKeyEnumValue nextValue()
    {
        return m_values.next();
    }
}
