package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.util.UrlUtils;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * This class loads style values from the URL given by the applet.
 */
public class ServerStyleSource extends StyleSource
{
  /**
   Constructs a server-based style sourcs. It should
   load the styles info from the specified URL.
   @param parentApplet - applet embedding context
   @throws MalformedURLException if bad url is specified in the properties
   @throws IOException if failed to load styles
   */
  public ServerStyleSource(Applet parentApplet)
    throws MalformedURLException, IOException
  {
    // check parameters
    if (parentApplet == null)
      throw new NullPointerException("Parent value cannot be null.");

    m_styleProperties = new Properties();

    String strStyleUrl = parentApplet.getParameter("STYLE_INFO");
    URL context = parentApplet.getDocumentBase();
    // A missing STYLE_INFO parameter gives a null spec, which the URL constructor rejects.
    URL styleUrl = new URL(context, strStyleUrl);
    // ensure there are no spaces
    styleUrl = UrlUtils.escapeSpaces(styleUrl);
    InputStream is = null;
    try
    {
      URLConnection conn = styleUrl.openConnection();

      // client connects to the server
      //
      conn.setUseCaches(true);
      conn.setDoOutput(false);

      conn.setDoInput(true);
      // A NullPointerException on the first getInputStream call is met by one retry; a second
      // failure propagates.
      try
      {
        is = conn.getInputStream();
      }
      catch(NullPointerException e)
      {
        is = conn.getInputStream();
      }
      m_styleProperties.load(is);
    }
    finally
    {
      // The stream is closed even when loading fails, and close errors are ignored.
      if (is != null)
        try
        {
          is.close();
        }
        catch (IOException ignore)
        {
        }
    }
  }

  /**
   * Get the style property
   * @param key - the style property key
   */
  protected String getStyleProperty(Object key)
  {
    return m_styleProperties.getProperty(key.toString());
  }

  private final Properties m_styleProperties;
}
