// Stand-in for the repository client library: the credentials of an identity (user, password or ticket, domain).
package com.seldevia.fc.common;

public interface IDfLoginInfo
{
    public String getUser();

    public void setUser(String user);

    public String getPassword();

    public void setPassword(String password);

    public String getDomain();

    public void setDomain(String domain);
}
