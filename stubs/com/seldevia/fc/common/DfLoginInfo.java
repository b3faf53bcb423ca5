// Stand-in for the repository client library: the credentials of an identity (user, password or ticket, domain).
package com.seldevia.fc.common;

import java.io.Serializable;

public class DfLoginInfo implements IDfLoginInfo, Serializable
{
    private String m_user;
    private String m_password;
    private String m_domain;

    public DfLoginInfo()
    {
    }

    public DfLoginInfo(String user, String password)
    {
        m_user = user;
        m_password = password;
    }

    public String getUser()
    {
        return m_user;
    }

    public void setUser(String user)
    {
        m_user = user;
    }

    public String getPassword()
    {
        return m_password;
    }

    public void setPassword(String password)
    {
        m_password = password;
    }

    public String getDomain()
    {
        return m_domain;
    }

    public void setDomain(String domain)
    {
        m_domain = domain;
    }
}
