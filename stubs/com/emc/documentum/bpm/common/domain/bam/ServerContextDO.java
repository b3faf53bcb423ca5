// Stand-in for the process-reporting client library: address (host, port, web context) of the reporting server.
package com.emc.documentum.bpm.common.domain.bam;

import java.io.Serializable;

public class ServerContextDO implements Serializable
{
    private final String m_host;
    private final int m_port;
    private final String m_context;

    public ServerContextDO(String host, int port, String context)
    {
        m_host = host;
        m_port = port;
        m_context = context;
    }

    public String getHost()
    {
        return m_host;
    }

    public int getPort()
    {
        return m_port;
    }

    public String getContext()
    {
        return m_context;
    }

    public String toString()
    {
        return "http://" + m_host + ":" + m_port + "/" + (m_context == null ? "" : m_context);
    }
}
