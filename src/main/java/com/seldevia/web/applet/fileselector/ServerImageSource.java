package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.util.UrlUtils;

import java.applet.Applet;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

/**
   This class falls back to the applet parameters for images
   the local image source does not know.
 */
public class ServerImageSource extends LocalImageSource
{
  /**
     Constructs an image source from html page embedding the applet.

     @param parentApplet the applet embedding context
     @exception NullPointerException if <code>parentApplet</code> is <code>null</code>
   */
  public ServerImageSource(Applet parentApplet)
  {
    // check parameters
    if (parentApplet == null)
      throw new NullPointerException("Applet cannot be null.");

    // Held to resolve image URLs against the page and to load them.
    m_applet = parentApplet;
  }


  /**
     Retrieves the image stored under the specified key
     in the stylesheet definition. This method
     makes the following steps to obtain the image:
      - look up th value in the default implementation;
      - if default implementation does not know the alias, look for the
        corresponding applet parameter.
      - retrieve the image for the url

     @param key the image key
     @return the image stored under the specified key, or <code>null</code>
  */
  public Image getImage(final Object key)
  {
    // look up the value in the default implementation
    Image image = super.getImage(key);
    if (image == null)
    {
      // look for the corresponding applet parameter
      String strUrl = m_applet.getParameter(key.toString());
      if (strUrl != null)
      {
        // A relative parameter value is resolved against the page that embeds the applet.
        image = getImageFromURL(strUrl);
      }
    }
    return image;
  }

  /** get the image object by Image URL */
  protected Image getImageFromURL(final String strUrl)
  {
    Image image = null;
    if (strUrl != null)
    {
      try
      {
        URL context = m_applet.getDocumentBase();
        // An invalid URL is printed and null is returned instead of throwing.
        URL url = new URL(context, strUrl);
        // Spaces are escaped before loading since they are not allowed in URLs.
        image = m_applet.getImage(UrlUtils.escapeSpaces(url));
      }
      catch (MalformedURLException ignore)
      {
        ignore.printStackTrace();
      }
    }
    return image;
  }

  //////////////////////////////////////////////////////////////////////////////////
  // Properties
  //////////////////////////////////////////////////////////////////////////////////

  /**
     Method returns the interface parent applet.
   */
  protected final Applet getParentApplet()
  {
    return m_applet;
  }

  //////////////////////////////////////////////////////////////////////////////////
  // Data Members
  //////////////////////////////////////////////////////////////////////////////////

  /** parent applet instance */
  private final Applet m_applet;
}
