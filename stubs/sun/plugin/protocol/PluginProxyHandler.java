// Stand-in for the proxy handler registry of an old browser plug-in. Without the plug-in host the
// default handler answers from this JVM's proxy selector (socksProxyHost, http.proxyHost, ...).
package sun.plugin.protocol;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;

public class PluginProxyHandler
{
    private static final ProxyHandler DEFAULT = new ProxyHandler()
    {
        public ProxyInfo getProxyInfo(URL url)
        {
            ProxySelector selector = ProxySelector.getDefault();
            if (selector == null)
                return null;
            try
            {
                for (Iterator it = selector.select(url.toURI()).iterator(); it.hasNext();)
                {
                    Proxy proxy = (Proxy) it.next();
                    if (proxy.type() == Proxy.Type.SOCKS && proxy.address() instanceof InetSocketAddress)
                    {
                        InetSocketAddress a = (InetSocketAddress) proxy.address();
                        return new ProxyInfo(a.getHostString(), a.getPort());
                    }
                }
            }
            catch (URISyntaxException e)
            {
            }
            return null;
        }
    };

    public static ProxyHandler getDefaultProxyHandler()
    {
        return DEFAULT;
    }
}
