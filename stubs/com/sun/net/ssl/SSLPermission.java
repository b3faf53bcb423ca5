// Stand-in for the old SSL extension's named permission (the JDK's javax.net.ssl.SSLPermission is final):
// a named permission checked by a security manager, if one is installed.
package com.sun.net.ssl;

import java.security.BasicPermission;

public final class SSLPermission extends BasicPermission
{
    /**
     * Only the name constructor is given here; the JDK's com.sun.net.ssl.SSLPermission also has
     * one that takes a name and an actions string.
     */
    public SSLPermission(String name)
    {
        super(name);
    }
}
