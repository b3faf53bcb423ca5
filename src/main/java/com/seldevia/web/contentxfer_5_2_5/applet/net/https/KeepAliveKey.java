package com.seldevia.web.contentxfer_5_2_5.applet.net.https;

import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/**
 * We keep a hashtable (KeepAliveCache) of https connections. Items get
 * added to this hashtable only when the connection is not currently
 * being used. The hashtable is indexed by the destination of the
 * connection. A timeout thread removes
 * connections that have been idle a while. This class defines
 * the keys to the hashtable (the destinations).
 * For https keepalive associate a ssl socket factory with a
 * connection. So two connections with the same protocol, host, port
 * but with different ssl socket factory cannot be shared.
 */
class KeepAliveKey
{
	/**
	 * Protocol, host, port and socket factory together form the identity of a cached connection.
	 */
	private String m_protocol = null;
	private String m_host = null;
	private int m_port = 0;

	/* for https */
	private SSLSocketFactory m_socketFactory;

	public KeepAliveKey (HttpsClient client)
	{
		m_socketFactory = client.getSSLSocketFactory();
		this.m_protocol = client.url.getProtocol();
		this.m_host = client.url.getHost();
		// getPort returns -1 when the URL has no explicit port, so a URL with :443 and one without
		// form different keys.
		this.m_port = client.url.getPort();
	}

	public KeepAliveKey (SSLSocketFactory factory, URL url)
	{
		this.m_socketFactory = factory;
		this.m_protocol = url.getProtocol();
		this.m_host = url.getHost();
		this.m_port = url.getPort();
	}

	/**
	 * Determine whether or not two objects of this type are equal
	 */
	public boolean equals (Object obj)
	{
		if (!(obj instanceof KeepAliveKey))
		{
			return false;
		}

		KeepAliveKey kae = (KeepAliveKey)obj;

		/* if host names, protocols and ports and factories are equal, we
		 * match for https.
		 */
		return m_host.equals(kae.m_host) &&
		       m_port == kae.m_port &&
		       m_protocol.equals(kae.m_protocol) &&
		       m_socketFactory.getClass().equals(kae.m_socketFactory.getClass()) &&
		       this.m_socketFactory.equals(kae.m_socketFactory);
	} // equals

	/**
	 * Consistent with equals: equal keys share protocol, host, port and an equal factory, so the
	 * sum is equal.
	 */
	public int hashCode()
	{
		/** use string hash code */
		String str = new StringBuffer().append(m_protocol).append(m_host).append(m_port).toString();
		int res = str.hashCode();
		res +=  m_socketFactory.hashCode();
		return res;
	}
}
