// Stand-in for the proxy handler of an old browser plug-in: tells which proxy to use for a URL.
package sun.plugin.protocol;

import java.net.URL;

public interface ProxyHandler
{
    /** @return the proxy settings for the URL, or null for a direct connection */
    ProxyInfo getProxyInfo(URL url);
}
