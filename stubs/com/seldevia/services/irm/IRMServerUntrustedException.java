// Stand-in for the rights management (IRM) service library: the server's certificate is not trusted (its fingerprint and certificate attributes).
package com.seldevia.services.irm;

import com.seldevia.fc.common.DfException;

public class IRMServerUntrustedException extends DfException
{
    private final String m_fingerprint;
    private final String[] m_names;
    private final String[] m_values;

    public IRMServerUntrustedException(String fingerprint, String[] names, String[] values)
    {
        super("The certificate of the rights management server is not trusted: " + fingerprint);
        m_fingerprint = fingerprint;
        m_names = (names == null) ? new String[0] : names;
        m_values = (values == null) ? new String[0] : values;
    }

    public String getFingerprint()
    {
        return m_fingerprint;
    }

    public int getNumAttribs()
    {
        return m_names.length;
    }

    public String getAttributeName(int index)
    {
        return m_names[index];
    }

    public String getAttributeValue(int index)
    {
        return (index < m_values.length) ? m_values[index] : null;
    }
}
