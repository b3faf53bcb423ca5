// Stand-in for the security policy engine of another vendor's Java VM. That VM asked the user to grant
// each permission to signed code; this JVM has no such host, so asserting a permission does nothing
// and the code runs with the permissions this JVM gives it.
package com.ms.security;

public class PolicyEngine
{
    /**
     * This stub never throws, unlike the real engine, whose call throws when the permission is
     * refused.
     */
    public static void assertPermission(PermissionID permission)
    {
    }
}
