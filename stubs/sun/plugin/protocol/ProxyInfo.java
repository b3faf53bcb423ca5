// Stand-in for the proxy settings of an old browser plug-in: the SOCKS proxy to use, if any.
package sun.plugin.protocol;

public class ProxyInfo
{
    private final String m_socksProxy;
    private final int m_socksPort;

    public ProxyInfo(String socksProxy, int socksPort)
    {
        m_socksProxy = socksProxy;
        m_socksPort = socksPort;
    }

    public boolean isSocksUsed()
    {
        return m_socksProxy != null;
    }

    public String getSocksProxy()
    {
        return m_socksProxy;
    }

    public int getSocksPort()
    {
        return m_socksPort;
    }
}
