// Stand-in for the registry key information of another vendor's Java VM: counts filled by RegKey.queryInfo().
package com.ms.lang;

public class RegQueryInfo
{
    /** Number of sub-keys of the key. */
    public int subKeys;

    /** Number of values of the key. */
    public int values;
}
