// Stand-in for the permission ids of another vendor's Java VM: named ids handed to PolicyEngine.
package com.ms.security;

public class PermissionID
{
    public static final PermissionID SYSTEM = new PermissionID("SYSTEM");
    public static final PermissionID FILEIO = new PermissionID("FILEIO");
    public static final PermissionID REGISTRY = new PermissionID("REGISTRY");
    public static final PermissionID NETIO = new PermissionID("NETIO");
    public static final PermissionID PROPERTY = new PermissionID("PROPERTY");
    public static final PermissionID EXEC = new PermissionID("EXEC");

    private final String m_name;

    private PermissionID(String name)
    {
        m_name = name;
    }

    public String toString()
    {
        return m_name;
    }
}
