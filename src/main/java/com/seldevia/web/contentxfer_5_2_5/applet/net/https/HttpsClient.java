package com.seldevia.web.contentxfer_5_2_5.applet.net.https;

import com.seldevia.web.contentxfer_5_2_5.applet.net.http.BaseHttpClient;
import com.seldevia.web.contentxfer_5_2_5.applet.net.http.KeepAliveStream;
import com.sun.net.ssl.HostnameVerifier;
import com.sun.net.ssl.internal.ssl.SSLSocketFactoryImpl;
import com.sun.net.ssl.internal.ssl.X500Name;
import com.sun.net.ssl.internal.www.protocol.https.RegexpPool;
import com.sun.net.ssl.internal.www.protocol.https.b6;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.X509Certificate;

/**
 * This class implements the SSL HTTPS client protocol over TCP.  It can
 * be used directly, but more typically is used indirectly through the URL
 * class.
 *
 * @see java.net.URL
 */
public class HttpsClient extends BaseHttpClient
implements HandshakeCompletedListener
{
    /* Keep-alive stream of the current response */
    KeepAliveStream m_kas;

    /* Factory used to create the SSL sockets */
    private SSLSocketFactory m_sslSocketFactory;

    // HTTPS proxy host name, port number
    private String m_httpsProxyHost;
    private int m_httpsProxyPort;

    /* SSL session of the current connection */
    private SSLSession m_sslSession;

    /* Cache of open connections */
    private static KeepAliveCache s_kac = new KeepAliveCache();

    /*
     * Default HTTPS proxy host and port, read from the
     * https.proxyHost and https.proxyPort properties.
     */
    private static String s_proxyHost = null;
    private static int s_proxyPort = 80;

    /*
     * Hosts which are in the list of exceptions by the current http protocol
     * should not be proxied for https either.
     */
    private static RegexpPool s_doNotProxy = null;

    /*
     * This identifies the default set of cipher suites which will be
     * used for SSL connections unless the user explicitly requests
     * something else.
     */
    private static String [] s_supportedCipherSuites = null;

    // Default port number for https connections
    private static final int s_httpsPortNumber = 443;

    // User agent sent to the proxy when tunnelling
    private static String s_userAgent;

    
    static {
        // Reads the system properties with this class's own permissions, not those of its callers
        // on the stack.
        AccessController.doPrivileged(new PrivilegedAction()
        {
            @Override
			public Object run() {
                initializePrivileged();
                return null;
            }
        });
    }

    /**
     * Create an HTTPS client URL.  Traffic will be tunneled through any
     * intermediate nodes if a proxy is needed.
     */
    protected HttpsClient(URL url, boolean proxyDisabled) throws IOException
    {
        this(url, null, -1, proxyDisabled);
    }

    protected HttpsClient(SSLSocketFactory sslSocketFactory, URL url, boolean proxyDisabled)
    throws IOException
    {

        this(url, null, -1, proxyDisabled);

        setSSLSocketFactory(sslSocketFactory);
        // doConnect reads m_sslSocketFactory, so the factory must be set before the connection is
        // opened.
        superOpenServer();
    }

    /**
     * Create an HTTPS client URL.  Traffic will be tunneled through
     * specified proxy, if one is needed.
     */
    HttpsClient(URL url, String proxyHost, int proxyPort)
    throws IOException
    {
        this(url, proxyHost, proxyPort, false);
    }

    /**
     * Create an HTTPS client URL.
     *
     * @param url HTTPS URL providing the destination of the data
     * @param proxyHost proxy's hostname (null for direct connection)
     * @param proxyPort proxy's port
     * @param proxyDisabled whether the proxy is disabled
     */
    private HttpsClient(URL url, String proxyHost, int proxyPort, boolean proxyDisabled) 
    throws IOException
    {
        super(url, proxyHost, proxyPort, proxyDisabled);
    }

    private HttpsClient(SSLSocketFactory sslSocketFactory, URL url)
    throws IOException
    {
        // Cache misses in New come here, with the proxy marked as disabled.
        this(sslSocketFactory, url, true);
    }

    /**
     * This is the one where control comes when we return to the cache
     */
    @Override
	public void finished()
    {
        keepAliveConnections--;

        // The client goes back to the cache only while keep-alive uses remain, keep-alive is on,
        // and no write error has been seen; otherwise the socket is closed.
        if (keepAliveConnections > 0 && keepingAlive && !serverOutput.checkError()) 
        {
            // Put ourselves on the keep alive stack
            s_kac.put(this);
        } 
        else 
        {
            closeServer();
        }
    }

    // Notification we've tried to register for on the SSL session
    @Override
    public void handshakeCompleted(
        HandshakeCompletedEvent event)
    {
        // Keeps the session from the latest handshake, including any after the first.
        m_sslSession = event.getSession();
    }

    /**
     * Left empty; the connection is opened only through superOpenServer, once the factory has been
     * set.
     */
    @Override
	public synchronized void openServer() throws IOException
    {
    }

    @Override
	protected int getDefaultPort()
    {
        return s_httpsPortNumber;
    }

    /*
     * Whether the target host is listed in http.nonProxyHosts.
     */
    @Override
	protected boolean isNonProxyHost()
    {
        // Hostnames are lowercased to match the patterns, which were added in lower case.
        if (s_doNotProxy.match(super.url.getHost().toLowerCase()) != null) 
        {
            return (true);
        }
        
        /*
         * Also try the host's IP address
         */
        
        try 
        {
            InetAddress hostAddr = InetAddress.getByName(super.url.getHost());
            String ipString = hostAddr.getHostAddress();
            if (s_doNotProxy.match(ipString) != null) 
            {
                return (true);
            }
        } 
        catch (UnknownHostException uhe) 
        {
            // A host that cannot be resolved counts as not excluded, so the proxy is used.
            return (false);
        }

        return (false);
    }

    protected void setSSLSocketFactory(SSLSocketFactory sslSocketFactory)
    {
        m_sslSocketFactory= sslSocketFactory;
    }

    @Override
	protected Socket doConnect(String host, int port) throws IOException,
            UnknownHostException
    {
        m_httpsProxyHost = s_proxyHost;
        // A negative configured port falls back to the superclass default port, not 443.
        m_httpsProxyPort = s_proxyPort >= 0 ? s_proxyPort
                           : super.getDefaultPort();

        SSLSocket        sslSocket = null;
        SSLSocketFactory factory = m_sslSocketFactory;

        if (m_httpsProxyHost == null || isNonProxyHost()) 
        {
            sslSocket = (SSLSocket) factory.createSocket(host, port);
        } 
        else 
        {
            /*
             * We have a proxy ... try using it; we fall back
             * to a direct connection if we have trouble establishing
             * the proxied connection.
             */
            try {
                /*
                 * First step is establishing the tunnel through the
                 * proxy; then layering SSL on top of it.
                 */

                Socket tmp = new Socket(m_httpsProxyHost, m_httpsProxyPort);
                openProxyTunnel(tmp, host, port);

                // With autoClose set to true, closing the SSL socket also closes the tunnel socket
                // beneath it.
                sslSocket = (SSLSocket) factory.createSocket(tmp, host, port, true);
            } 
            catch (IOException e) 
            {
                /*
                 * Silently fall back to a direct connection; if that
                 * fails too, report the proxy failure.
                 */
                try 
                {
                    sslSocket = (SSLSocket) factory.createSocket(host, port);
                }
                catch (IOException ioe) 
                {
                    // If the direct connection also fails, the proxy error is the one reported.
                    throw e;
                }
            }
        }

        /*
         * Sanity check on socket creation.
         */
        SSLSocketFactoryImpl.checkCreate(sslSocket);
        
        /*
         * Force the use of a specific set of cipher suites, if configured.
         */
        if (s_supportedCipherSuites != null) 
        {
           sslSocket.setEnabledCipherSuites(s_supportedCipherSuites);
        }

        // Initiate handshaking. Register to be noticed when its done
        sslSocket.addHandshakeCompletedListener(this);
        sslSocket.startHandshake();

        m_sslSession = sslSocket.getSession();

        return sslSocket;
    }
    
    protected synchronized void superOpenServer() throws IOException
    {
        super.openServer();
    }

    static HttpsClient New(SSLSocketFactory sslSocketFactory, URL url, HostnameVerifier hostNameVerifier)
    throws IOException
    {
        return New(sslSocketFactory, url, hostNameVerifier, true);
    }

    /**
     * Get a HTTPS client to the URL.
     */
    static HttpsClient New(SSLSocketFactory sslSocketFactory, URL url, HostnameVerifier hostNameVerifier, boolean useCache)
    throws IOException
    {
        HttpsClient ret = null;
        
        if (useCache) 
        {
            // A cached client is reused only when one is idle for this factory and URL.
            ret = (HttpsClient) s_kac.get(sslSocketFactory, url);
        }
        
        if (ret == null) 
        {
            ret = new HttpsClient(sslSocketFactory, url);
        } 
        else 
        {
            // No new socket is made on a cache hit, so the connect permission is checked here.
            SecurityManager security = System.getSecurityManager();
            if (security != null) 
            {
                security.checkConnect(url.getHost(), url.getPort());
            }
            
            ret.url = url;
        }

        // The host is verified for cached and new clients alike.
        ret.verifyHost(hostNameVerifier);
        return ret;
    }

    /**
     * Return the cipher suite in use on this connection.
     */
    String getCipherSuite()
    {
        return (m_sslSession.getCipherSuite());
    }

    /**
     * Return the sslSocketFactory used
     */
    SSLSocketFactory getSSLSocketFactory()
    {
        return m_sslSocketFactory;
    }

    /**
     * Return the certificate chain the server sent back this connection.
     */
    X509Certificate [] getServerCertificateChain()
    {
        try 
        {
            return (m_sslSession.getPeerCertificateChain());
        } 
        catch (SSLPeerUnverifiedException puv) 
        {
            // Null when the peer was not verified.
            return null;
        }
    }
    
    private static void initializePrivileged()
    {
        String proxy = System.getProperty("https.proxyHost");
        if (proxy != null && proxy.length() != 0) 
        {
            s_proxyHost = proxy;
            // Falls back to 80 when https.proxyHost is set but https.proxyPort is missing or not a
            // number.
            s_proxyPort = Integer.getInteger("https.proxyPort", 80).intValue();
        } 
        else 
        {
            s_proxyHost = null;
            s_proxyPort = 80;
        }

        // Optional comma-separated list of cipher suites to enable.
        String ciphers = System.getProperty("https.cipherSuites");
        if (ciphers != null && ciphers.length() != 0) 
        {
            Vector v = new Vector();
            StringTokenizer tokens;
            
            // Tokens are not trimmed: "A,B" gives {"A","B"}, but "A, B" gives "A" and " B".
            tokens = new StringTokenizer(ciphers, ",");
            while (tokens.hasMoreElements()) 
            {
                v.addElement(tokens.nextElement());
            }
            
            s_supportedCipherSuites = new String[v.size()];
            for (int i = 0; i < s_supportedCipherSuites.length; i++) 
            {
                s_supportedCipherSuites[i] = (String) v.elementAt(i);
            }
        } 
        else 
        {
            s_supportedCipherSuites = null;
        }

        // Populate the list of hosts which are not to be proxied.
        s_doNotProxy = new RegexpPool();
        String hosts = System.getProperty("http.nonProxyHosts");
        if (hosts != null) 
        {
            // Entries are separated by '|'. Once the caught exception is thrown, the entries after
            // the failing one are not added, because the loop is inside the try.
            StringTokenizer st = new StringTokenizer(hosts, "|", false);
            try 
            {
                while (st.hasMoreTokens()) 
                {
                    // add the token to the regexp pool in all lower case.
                    String elem = st.nextToken();
                    s_doNotProxy.add(elem.toLowerCase(),
                                     new Boolean(true));
                }
            } 
            catch (b6 t) 
            {
                t.printStackTrace();
            }
        }
        
        /*
         * set the user agent.
         */
        s_userAgent = System.getProperty("https.agent", "JSSE");
    }

    private void openProxyTunnel(Socket tunnelSock,  String host, int port)
    throws IOException
    {
        OutputStream out;

        out = tunnelSock.getOutputStream();

        String userAgent = s_userAgent;

        // The request line ends in a bare "\n"; the header block ends in "\r\n\r\n".
        String cmd = "CONNECT " + host + ":" + port + " HTTP/1.0\n"
                + "User-Agent: " + userAgent + "\r\n\r\n";
        byte b[];
        try 
        {
            /*
             * We really do want ASCII7 -- the http protocol doesn't change
             * with locale.
             */
            b = cmd.getBytes("ASCII7");
        } 
        catch (UnsupportedEncodingException ignored) 
        {
            /*
             * If ASCII7 isn't there, fall back to the default encoding.
             */
            b = cmd.getBytes();
        }
        out.write(b);
        out.flush();

        /*
         * We need to store the reply so we can create a detailed
         * error message to the user.
         */
        byte          reply[] = new byte[200];
        int           replyLen = 0;
        int           newlinesSeen = 0;
        boolean       headerDone = false;     /* Done on first newline */

        InputStream in = tunnelSock.getInputStream();

        // Read until the blank line that ends the proxy headers: two newlines in a row, with
        // carriage returns ignored. Only the first line is kept, up to 200 bytes. For example,
        // "HTTP/1.0 200 Connection established\r\n\r\n" keeps "HTTP/1.0 200 Connection
        // established".
        while (newlinesSeen < 2) 
        {
            int i = in.read();
            if (i < 0) 
            {
                throw new IOException("Unexpected EOF from proxy");
            }
            if (i == '\n') 
            {
                headerDone = true;
                ++newlinesSeen;
            } 
            else if (i != '\r') 
            {
                newlinesSeen = 0;
                if (!headerDone && replyLen < reply.length)
                    reply[replyLen++] = (byte) i;
            }
        }

        /*
         * Converting the byte array to a string is slightly wasteful
         * in the case where the connection was successful, but it's
         * insignificant compared to the network overhead.
         */
        String replyStr;
        try 
        {
            replyStr = new String(reply, 0, replyLen, "ASCII7");
        } 
        catch (UnsupportedEncodingException ignored) 
        {
            replyStr = new String(reply, 0, replyLen);
        }

        // Only a status line that starts with exactly "HTTP/1.0 200" counts as success.
        if (!replyStr.startsWith("HTTP/1.0 200")) 
        {
            throw new IOException("Unable to tunnel through "
                                  + m_httpsProxyHost + ":" + m_httpsProxyPort
                                  + ".  Proxy returns \"" + replyStr + "\"");
        }
    }

    void verifyHost(HostnameVerifier hv) throws IOException
    {
        String hostName = null;

        // get the name from the certificate
        try 
        {
            // The name is the common name of the first certificate in the peer chain. It stays
            // null if the chain cannot be retrieved.
            Principal hostDNPrincipal =
                m_sslSession.getPeerCertificateChain()[0].getSubjectDN();

            X500Name hostX500 =
                new X500Name(hostDNPrincipal.getName());
            hostName = hostX500.getCommonName();
        } 
        catch (SSLPeerUnverifiedException puv) 
        {
            // retrieval of the certificate failed
        }

        /*
         * Accept if the certificate name matches the host, or if the
         * hostname verifier accepts it.
         */
        if (!(hostName != null && hostName.equalsIgnoreCase(super.url.getHost())) 
            && !(hv != null && hv.verify(super.url.getHost(), hostName))) 
        {
            // On a mismatch the socket is closed and the session is invalidated, so the session
            // cannot be resumed.
            super.serverSocket.close();
            m_sslSession.invalidate();
            throw new IOException("HTTPS hostname wrong:  should be <"
                                  + super.url.getHost() + ">, "
                                  + "but cert says <" + hostName + ">");
        }
    }
}
