package com.seldevia.web.contentxfer_5_2_5.applet.net.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A stream handler that opens connections through this package's
 * HttpURLConnection, optionally via a proxy.
 */
public class HttpURLStreamHandler extends URLStreamHandler
{
   /**
    * Null, with a port of -1, when built by the default constructor; both are set only by the
    * two-argument constructor.
    */
   protected String m_proxy = null;
   protected int m_proxyPort = -1;

   /** 
    * Default ctor
    */
   public HttpURLStreamHandler()
   {
   }

   /** 
    * Set up a proxy/port
    */
   public HttpURLStreamHandler(String hostName, int port)
   {
      m_proxy = hostName;
      m_proxyPort = port;
   }

   /**
    * Open the connection to the given URL. Overridden to return an
    * instance of our HttpURLConnection, rather than the sun one.
    */
   public URLConnection openConnection(URL url) throws IOException
   {
      // Every URL opened through this handler gets this package's connection class, with the
      // handler itself passed in.
      return (new HttpURLConnection(url, this));
   }

   /**
    * Default the port to the well-known HTTP port, 80.
    */
   protected int getDefaultPort()
   {
      // URL uses this when the URL names no port.
      return 80;
   }
}
