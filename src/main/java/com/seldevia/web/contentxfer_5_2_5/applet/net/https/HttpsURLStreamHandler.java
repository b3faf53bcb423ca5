package com.seldevia.web.contentxfer_5_2_5.applet.net.https;

import com.seldevia.web.contentxfer_5_2_5.applet.net.http.HttpURLStreamHandler;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
* HttpsURLStreamHandler adds https specific features to HttpURLStreamHandler.
*/
public class HttpsURLStreamHandler extends HttpURLStreamHandler
{
	public HttpsURLStreamHandler()
	{
		super();
	}

	/**
	 * Creates a handler with a nondefault proxy hostname
	 * and port.
	 */
	public HttpsURLStreamHandler (String proxyHost, int proxyPort)
	{
		super (proxyHost, proxyPort);
	}

	public URLConnection openConnection(URL u) throws IOException
	{		
		// Each connection keeps a reference to this handler, which carries any proxy host and
		// port.
		return new HttpsURLConnection(u, this);
	}

	/**
	 * Used when the URL carries no explicit port.
	 */
	protected int getDefaultPort() { return 443; }
}
