// Stand-in for the SOCKS socket of an old browser plug-in: a socket connected to host:port through
// the given SOCKS proxy (done by this JVM's SOCKS support).
package sun.plugin.protocol.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

public class SocksSocket extends Socket
{
    public SocksSocket(String host, int port, String socksProxy, int socksPort) throws IOException
    {
        super(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(socksProxy, socksPort)));
        connect(InetSocketAddress.createUnresolved(host, port));
    }
}
