package com.seldevia.web.formext.repository;

import com.seldevia.web.util.HostUtil;

import java.io.Serializable;

/**
 * A connection broker (docbroker): a host name and a port. Its string form is "host:port", or
 * "host" when the port is not known.
 */
public class ConnectionBroker implements Serializable
{
    /**
     * Both stay null for an empty instance, whose asString() is "".
     */
    private String m_strDocbrokerName = null;
    private String m_strDocbrokerPort = null;

    /**
     * Creates an empty instance.
     */
    public ConnectionBroker()
    {
    }

    /**
     * Creates a connection broker from its string form "host:port" or "host".
     */
    public ConnectionBroker(String docbroker)
    {
        if (docbroker != null)
        {
            // Trimmed before splitting, so surrounding spaces end up in neither the host nor the
            // port.
            String strDocbroker = docbroker.trim();
            m_strDocbrokerName = HostUtil.getHostName(strDocbroker);
            String port = HostUtil.getPortNumber(strDocbroker);
            // An empty port stays null, so asString() gives "host" with no trailing colon.
            if (port != null && port.length() > 0)
                m_strDocbrokerPort = port;
        }
    }

    public String getDocbrokerName()
    {
        return m_strDocbrokerName;
    }

    public void setDocbrokerName(String docbrokerName)
    {
        m_strDocbrokerName = docbrokerName;
    }

    public String getDocbrokerPort()
    {
        return m_strDocbrokerPort;
    }

    public void setDocbrokerPort(String docbrokerPort)
    {
        m_strDocbrokerPort = docbrokerPort;
    }

    /**
     * Returns the string form "host:port", or "host" when the port is not known.
     */
    public String asString()
    {
        StringBuffer buf = new StringBuffer(64);
        if (m_strDocbrokerName != null)
            buf.append(m_strDocbrokerName);
        // Example: name "broker1" and port "1489" give "broker1:1489". With port null or "" the
        // result is "broker1".
        if (m_strDocbrokerPort != null && m_strDocbrokerPort.length() > 0)
            buf.append(':').append(m_strDocbrokerPort);
        return buf.toString();
    }

    /**
     * Two connection brokers are equal when their host names (ignoring case) and ports are equal.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof ConnectionBroker))
            return false;
        ConnectionBroker other = (ConnectionBroker)obj;
        // Host names are compared trimmed and ignoring case. A null name equals only a null name,
        // because equalsIgnoreCase(null) is false.
        boolean sameName = m_strDocbrokerName == null ? other.m_strDocbrokerName == null
            : m_strDocbrokerName.trim().equalsIgnoreCase(other.m_strDocbrokerName == null ? null : other.m_strDocbrokerName.trim());
        // A null port and an empty one count as the same port.
        String port = m_strDocbrokerPort == null ? "" : m_strDocbrokerPort.trim();
        String otherPort = other.m_strDocbrokerPort == null ? "" : other.m_strDocbrokerPort.trim();
        return sameName && port.equals(otherPort);
    }

    public int hashCode()
    {
        // Must agree with equals: the name is trimmed and lowercased, the port trimmed. A null
        // port adds 0, the same as "".hashCode(), so null and "" ports hash alike.
        int hash = 0;
        if (m_strDocbrokerName != null)
            hash = m_strDocbrokerName.trim().toLowerCase().hashCode();
        if (m_strDocbrokerPort != null)
            hash += m_strDocbrokerPort.trim().hashCode();
        return hash;
    }

    public String toString()
    {
        return asString();
    }
}
