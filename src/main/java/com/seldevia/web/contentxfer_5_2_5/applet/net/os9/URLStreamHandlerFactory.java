/*
 * Supplies handlers for http and https by loading fixed class names by reflection and creating
 * them. A null, empty or other protocol, or a class that cannot be found or created, yields null,
 * which lets java.net.URL fall back to its default handler lookup.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.net.os9;

import java.net.URLStreamHandler;

public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory
{
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		if (protocol == null || protocol.length() <= 0)
		{
			return null;
		}
		try
		{
			if (protocol.equals("http"))
			{
				Class c = Class.forName("sun.net.www.protocol.http.Handler");
				return (URLStreamHandler)c.newInstance();
			}
			else if (protocol.equals("https"))
			{
				Class c = Class.forName("com.apple.mrj.protocol.www.https.Handler");
				return (URLStreamHandler)c.newInstance();
			}
			else
			{
				return null;
			}
		}
		catch (ClassNotFoundException ignore)
		{
			return null;
		}
		catch (IllegalAccessException ignore)
		{
			return null;
		}
		catch (InstantiationException ignore)
		{
			return null;
		}
	}
}
