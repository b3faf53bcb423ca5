// Stand-in for the repository client library: a trust manager reading trusted credentials from properties
// (<docbase>.user / <docbase>.password, or user / password for all repositories).
package com.seldevia.fc.client;

import java.util.Properties;

import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

public class DfDefaultTrustManager implements IDfTrustManager
{
    private final Properties m_props;

    public DfDefaultTrustManager(Properties props)
    {
        m_props = props == null ? new Properties() : props;
    }

    public IDfLoginInfo getTrustedCredentials(String docbaseName)
    {
        String user = m_props.getProperty(docbaseName + ".user", m_props.getProperty("user"));
        String password = m_props.getProperty(docbaseName + ".password", m_props.getProperty("password"));
        if (user == null)
            return null;
        DfLoginInfo li = new DfLoginInfo(user, password);
        li.setDomain(m_props.getProperty(docbaseName + ".domain", m_props.getProperty("domain")));
        return li;
    }
}
