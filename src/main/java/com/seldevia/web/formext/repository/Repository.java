package com.seldevia.web.formext.repository;

import java.io.Serializable;

/**
 * A repository (docbase) with the connection broker it is reached through. Its string form is
 * "name", or "name@host:port" when the connection broker is known.
 */
public class Repository implements Serializable
{
    private static final char DOCBROKER_SEPARATOR = '@';

    private String m_strRepositoryName = null;
    /**
     * Never null. Both constructors leave a broker here, and the broker setters change it rather
     * than replace it.
     */
    private ConnectionBroker m_docbroker = new ConnectionBroker();

    /**
     * Creates an empty instance.
     */
    public Repository()
    {
    }

    /**
     * Creates a repository from its string form "name" or "name@host:port".
     */
    public Repository(String repository)
    {
        if (repository != null)
        {
            // Splits at the first '@'. Example: "docbase1@host1:1489" gives the name "docbase1"
            // and the broker "host1:1489". Without an '@' the broker stays empty.
            int pos = repository.indexOf(DOCBROKER_SEPARATOR);
            if (pos >= 0)
            {
                m_strRepositoryName = repository.substring(0, pos);
                m_docbroker = new ConnectionBroker(repository.substring(pos + 1));
            }
            else
            {
                m_strRepositoryName = repository;
            }
        }
    }

    public String getRepositoryName()
    {
        return m_strRepositoryName;
    }

    public void setRepositoryName(String repositoryName)
    {
        m_strRepositoryName = repositoryName;
    }

    public String getDocbrokerName()
    {
        return m_docbroker.getDocbrokerName();
    }

    public void setDocbrokerName(String docbrokerName)
    {
        m_docbroker.setDocbrokerName(docbrokerName);
    }

    public String getDocbrokerPort()
    {
        return m_docbroker.getDocbrokerPort();
    }

    public void setDocbrokerPort(String docbrokerPort)
    {
        m_docbroker.setDocbrokerPort(docbrokerPort);
    }

    /**
     * Returns the string form "name", or "name@host:port" when the connection broker is known.
     */
    public String asString()
    {
        StringBuffer buf = new StringBuffer(64);
        if (m_strRepositoryName != null)
            buf.append(m_strRepositoryName);
        String strDocbroker = m_docbroker.getDocbrokerName();
        // The broker is written only when it has a host name. A port set without a host is left
        // out of the string form.
        if (strDocbroker != null && strDocbroker.length() > 0)
            buf.append(DOCBROKER_SEPARATOR).append(m_docbroker.asString());
        return buf.toString();
    }

    /**
     * Two repositories are equal when their names and connection brokers are equal.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Repository))
            return false;
        Repository other = (Repository)obj;
        // Unlike broker host names, repository names are compared with case.
        boolean sameName = m_strRepositoryName == null ? other.m_strRepositoryName == null
            : m_strRepositoryName.equals(other.m_strRepositoryName);
        return sameName && m_docbroker.equals(other.m_docbroker);
    }

    public int hashCode()
    {
        // Combines the two hashes that equals compares, so equal repositories hash alike.
        return (m_strRepositoryName == null ? 0 : m_strRepositoryName.hashCode()) + m_docbroker.hashCode();
    }

    public String toString()
    {
        return asString();
    }
}
