package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.resource.IImageSource;
import com.seldevia.web.applet.fileselector.resource.ResourcePathImageSource;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
   This class maps image keys to image names using the
   properties file stored next to this class.
 */
public class LocalImageSource extends ResourcePathImageSource implements IImageSource
{
  private static Properties m_keys;

  static
  {
    String bundleName = new StringBuffer().append('/')
        .append(
          LocalImageSource.class.getName().replace('.', '/')
        )
        .append(".properties").toString();
    InputStream is = LocalImageSource.class.getResourceAsStream(bundleName);
    m_keys = new Properties();
    try
    {
      // A missing properties file makes is null; Properties.load then fails, aborting class
      // loading.
      m_keys.load(is);
    }
    catch(IOException e)
    {
      e.printStackTrace();
      // Fails class initialisation so no instance exists without the key map.
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
     Retrieves the image stored under the specified key
     in the stylesheet definition. This method
     makes the following steps to obtain the image:
      - obtain the alias;
      - lookup the image in the local implementation;
      - if local implementation does not know
        the image return <code>null</code>;
        note - we just call superclass...

     @param key the image key
     @return the image stored under the specified key
   */
  public Image getImage(final Object key)
  {
    // obtain the alias
    String imageKey = m_keys.getProperty(key.toString());
    // Keys absent from the map give null rather than a lookup by the raw key.
    if (imageKey != null)
      return super.getImage(imageKey);
    return null;
  }
}
