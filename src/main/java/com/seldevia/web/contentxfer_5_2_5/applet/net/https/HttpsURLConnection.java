package com.seldevia.web.contentxfer_5_2_5.applet.net.https;

import com.seldevia.web.contentxfer_5_2_5.applet.net.http.AbstractHttpURLConnection;
import com.seldevia.web.contentxfer_5_2_5.applet.net.http.BaseHttpClient;
import com.sun.net.ssl.HostnameVerifier;
import com.sun.net.ssl.SSLPermission;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.X509Certificate;

import sun.net.ProgressData;
import sun.net.www.protocol.http.HttpAuthenticator;

/**
* 	HttpsURLConnection extends HttpURLConnection with support for https specific
* 	features.
* @see java.net.HttpURLConnection
*/
public class HttpsURLConnection extends AbstractHttpURLConnection
{
        protected HttpsURLConnection(URL u, HttpsURLStreamHandler handler) throws IOException
        {
	        super(u, handler);
       	}


        //------------------------------------------------------------------------
        // HTTPS Specific Features..

        /**
         * Set the default authenticator for this class.
         *
         * @param a  The default authenticator to be used in
         *           "Digest Authentication scheme.
         *
         * @exception SecurityException if a security manager exists and its
         * <code>checkPermission</code> method doesn't allow
         * <code>SSLPermission("setDefaultAuthenticator")</code>.
         */
        public static void setDefaultAuthenticator(HttpAuthenticator a)
        {
                // Permission is built before the check so the same name is used whether or not a
                // security manager is present.
                SSLPermission perm = new SSLPermission("setDefaultAuthenticator");
                SecurityManager security = System.getSecurityManager();
                if (security != null)
                {
                        security.checkPermission(perm);
                }
                // Delegates to the shared base class setting, so the authenticator applies to
                // plain http connections as well.
                AbstractHttpURLConnection.setDefaultAuthenticator(a);
        }

        /**
         * Sets the default hostname verifier in use for all future https
         * connections.  If this is not overridden the default
         * verifier rejects a hostname automatically.
         *
         * @exception SecurityException if a security manager exists and its
         * <code>checkPermission</code> method doesn't allow
         * <code>SSLPermission("setHostnameVerifier")</code>.
         *
         */
        public static void setDefaultHostnameVerifier(HostnameVerifier v)
        {
                SecurityManager sm = System.getSecurityManager();
                if (sm != null)
                {
                        sm.checkPermission(new SSLPermission("setHostnameVerifier"));
                }
                // Affects only connections created after this call, because each instance copies
                // the default at construction.
                s_hostnameVerifier = v;
        }

        /**
         * Returns the default hostname verifier for all https connections.
         */
        public static HostnameVerifier getDefaultHostnameVerifier()
        {
                return s_hostnameVerifier;
        }

        /** Sets the default SSLSocketFactory for new HTTPS connections.
         *
         * <p> The default SSLSocketFactory is SSLSocketFactory.getDefault()
         *
         * @exception SecurityException if a security manager exists and its
         * <code>checkSetFactory</code> method doesn't allow the operation.
         *
         * @see javax.net.ssl.SSLSocketFactory
         */

        public static void setDefaultSSLSocketFactory(SSLSocketFactory f)
        {
                SecurityManager security = System.getSecurityManager();
                if (security != null)
                {
                        security.checkSetFactory();
                }
                // A null factory is stored as given and surfaces later when a connection uses it.
                s_sslSocketFactory = f;
        }

        /** Returns the default SSLSocketFactory for all https connections. */
        public static SSLSocketFactory getDefaultSSLSocketFactory()
        {
                return s_sslSocketFactory;
        }

        public String getCipherSuite()
        {
                // Valid only after connect has set http to an HttpsClient; before that the cast
                // target is null.
                return ((HttpsClient)http).getCipherSuite();
        }

        /**
         *  Sets the hostname verifier to be used with this connection.
         */
        public void setHostnameVerifier(HostnameVerifier v)
        {
                m_hostnameVerifier = v;
        }

        /**
         *  Gets the hostname verifier instance set for
         *  this connection.
         */
        public HostnameVerifier getHostnameVerifier()
        {
                return m_hostnameVerifier;
        }

        /** Sets the SSLSocketFactory to be used with this connection.
         */

        public void setSSLSocketFactory(SSLSocketFactory fact)
        {
                m_sslSocketFactory = fact;
        }

        /** Gets the SSLSocketFactory set for this instance. */
        public SSLSocketFactory getSSLSocketFactory()
        {
                return m_sslSocketFactory;
        }

        /**
         * Returns final destination server certificate chain.
         */
        public X509Certificate [] getServerCertificateChain()
        {
                // Same precondition as getCipherSuite: requires an established HttpsClient.
                return ((HttpsClient)http).getServerCertificateChain();
        }

        //------------------------------------------------------------------------
        // Overrides from HttpURLConnection.

        public void connect() throws IOException
        {
                // Repeated calls are no-ops; the client is created once per connection until
                // disconnect clears the flag.
                if (connected)
                {
                        return;
                }

                // Built from the per-connection factory and verifier, so setSSLSocketFactory and
                // setHostnameVerifier must be called before connect to have any effect.
                http = HttpsClient.New (getSSLSocketFactory(), url, m_hostnameVerifier);

                connected = true;
        }

        public void disconnect()
        {
                // Reset so a later response read does not report the code from the closed
                // exchange.
                responseCode = -1;

                // Stops progress reporting for this transfer before the socket is closed.
                if (pe != null)
                {
                        ProgressData.pdata.unregister (pe);
                }

                // Clearing http and connected together lets a later connect build a fresh client.
                if (http != null)
                {
                        http.closeServer();
                        http = null;
                        connected = false;
                }
        }

        protected BaseHttpClient getNewClient(URL url) throws IOException
        {
                // Unlike connect, passes false as the extra argument to HttpsClient.New.
                return HttpsClient.New (getSSLSocketFactory(), url, m_hostnameVerifier, false);
        }

        protected BaseHttpClient getProxiedClient(URL url,String proxyHost, int proxyPort) throws IOException
        {
                // Like getNewClient, the proxied client opens with this connection's socket
                // factory and its host is checked with this connection's verifier.
                HttpsClient client = new HttpsClient (url, proxyHost, proxyPort);
                client.setSSLSocketFactory(getSSLSocketFactory());
                client.superOpenServer();
                client.verifyHost(m_hostnameVerifier);
                return client;
        }

        //-----------------------------------------------------------------------
        // Private methods and data...
        //-----------------------------------------------------------------------

        protected  HostnameVerifier m_hostnameVerifier =  s_hostnameVerifier;

        /**
         * Default verifier answers false for every host/certificate name pair, so any mismatch is
         * rejected unless a verifier is installed through setDefaultHostnameVerifier or
         * setHostnameVerifier.
         */
        private static HostnameVerifier s_hostnameVerifier = new HostnameVerifier()
        {
                public boolean verify(String urlHostname, String certHostname)
                {
                        return false;
                }
        };


        /**
         * Copied from the static default when the connection is built, so a later
         * setDefaultSSLSocketFactory call affects only connections created afterwards.
         */
        protected  SSLSocketFactory m_sslSocketFactory = s_sslSocketFactory;

        /* Returns the default SSL Socket Factory */
        private static SSLSocketFactory s_sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
}
