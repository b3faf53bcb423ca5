// Stand-in for the old SSL extension's X.500 name: parses a distinguished name with the JDK's LDAP name
// parser.
package com.sun.net.ssl.internal.ssl;

import java.io.IOException;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class X500Name
{
    private final LdapName m_name;

    public X500Name(String dn) throws IOException
    {
        try
        {
            m_name = new LdapName(dn);
        }
        catch (InvalidNameException e)
        {
            throw new IOException("Invalid distinguished name: " + dn);
        }
    }

    /** @return the value of the most specific CN attribute, or null if the name has none */
    public String getCommonName()
    {
        // the RDN list runs from the least to the most specific
        for (int i = m_name.size() - 1; i >= 0; i--)
        {
            Rdn rdn = m_name.getRdns().get(i);
            if ("CN".equalsIgnoreCase(rdn.getType()))
                return String.valueOf(rdn.getValue());
        }
        return null;
    }
}
