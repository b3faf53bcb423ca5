/*
 * Pools idle HttpsClient connections in a Hashtable keyed by KeepAliveKey, so a connection is
 * shared only when protocol, host, port and socket factory all match. Each key maps to a
 * ClientVector; put creates one per new destination and starts a daemon thread running it, and get
 * hands lookups to that vector.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.net.https;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import sun.security.action.GetIntegerAction;

class KeepAliveCache extends Hashtable
{
	private static final int LIFETIME = 5000;
	private static final int PROXY_LIFETIME = 10000;

	/**
	 * Reads the http.maxConnections system property under doPrivileged, with a default of 2; a
	 * value of zero or less, such as -1, also gives 2.
	 */
	static int getMaxConnections()
	{
		Integer i = (java.lang.Integer)
			AccessController.doPrivileged(new GetIntegerAction("http.maxConnections",
												2));
		int result = i.intValue();
		if (result <= 0)
			return 2;
		else
			return result;
	}

	synchronized void removeKey (KeepAliveKey key)
	{
		super.remove (key);
	}

	/**
	 * Return a cached KeepAliveServer object if one exists
	 */
	Object get (SSLSocketFactory f, URL u)
	{
		KeepAliveKey key = new KeepAliveKey (f, u);
		ClientVector v = (ClientVector)super.get (key);
		if (v == null)
		{
			return null;
		}
		return v.get();
	}

	/**
	 * Does not check to make sure client is in the cache
	 */
	synchronized void put (final HttpsClient client)
	{
		final KeepAliveKey key = new KeepAliveKey (client);

		ClientVector v = (ClientVector)super.get (key);
		final URL final_url = client.url;

		if (v == null)
		{
			// This is the first idle client for this destination, so a new vector is made with the
			// proxy or direct lifetime, stored and given its own thread; later clients for the
			// same key only join the existing vector.
			final ClientVector final_v = new ClientVector (this, key, client.isUsingProxy()?PROXY_LIFETIME:LIFETIME);
			final_v.put (client);
			super.put (key, final_v);

			final ClientVector final_clientvector = final_v;

			// start the idle-timeout thread for this destination with elevated privileges
			java.security.AccessController.doPrivileged(
				new java.security.PrivilegedAction()
				{
    					public Object run()
					{
						Thread dt = null;
						dt = new Thread(final_clientvector, "Keep-Alive-Timer:"+final_url.getHost());

						dt.setDaemon(true);
						dt.setPriority(Thread.MAX_PRIORITY-2);
						dt.start();

						return null;
					}
				}
			);
		}
		else
			v.put (client);
	}

	private void readObject (ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		throw new NotSerializableException();
	}

	private void writeObject (ObjectOutputStream stream) throws IOException
	{
		throw new NotSerializableException();
	}
}
