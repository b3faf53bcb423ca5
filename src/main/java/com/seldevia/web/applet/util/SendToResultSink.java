/*
 * Sends a keyed Java object to the result servlet named by the RSLT_SRVLT applet parameter, then
 * reads back one serialized reply and prints it when it is non-empty. Set the data, and optionally
 * a key and compression, before calling sendDataToSink. The request body holds two serialized
 * objects, the key followed by the data.
 */
package com.seldevia.web.applet.util;

import java.applet.Applet;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.DeflaterOutputStream;

public class SendToResultSink
{
  protected final Applet m_parent;
  private boolean m_compression = false;
  private Object m_data;
  private String m_key;

  public SendToResultSink(Applet parent)
  {
    m_parent = parent;
  }

  public void sendDataToSink()
    throws IOException, ClassNotFoundException
  {
    ObjectOutputStream out = null;
    ObjectInputStream in = null;
    try
    {
      String servletUrl = m_parent.getParameter("RSLT_SRVLT");
      String jsession = m_parent.getParameter("JSESSN_ID");
      if ((jsession != null) && (jsession.length() > 0))
        servletUrl = servletUrl + ";jsessionid=" + jsession;
      URL daURL = UrlUtils.getAbsoluteURL(m_parent, servletUrl, true);
      URLConnection connection = daURL.openConnection();
      // The content type tells the server whether the serialized stream is deflate-compressed.
      connection.setRequestProperty("Content-Type", m_compression ? "application/x-deflated-java-serialized-object" : "application/x-java-serialized-object");
      connection.setUseCaches(false);
      connection.setDoOutput(true);
      connection.setDoInput(true);
      out = m_compression ? new ObjectOutputStream(new DeflaterOutputStream(connection.getOutputStream())) : new ObjectOutputStream(connection.getOutputStream());
      // An explicit key wins; if it is null or empty, the RSLT_KEY applet parameter is used.
      out.writeObject((m_key != null) && (m_key.length() > 0) ? m_key : m_parent.getParameter("RSLT_KEY"));
      out.writeObject(m_data);
      out.flush();
      // Closing the output finishes the deflate stream and completes the request body, so it must
      // happen before the response is read. The second close in finally ignores errors.
      out.close();
      in = new ObjectInputStream(connection.getInputStream());
      // The reply is one serialized object whose string form is printed to standard output when it
      // is non-empty.
      String msg = in.readObject().toString();
      if ((msg != null) && (msg.length() > 0))
        System.out.println(msg);
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
        }
      }
      if (in != null)
        try
        {
          in.close();
        }
        catch (IOException e)
        {
        }
    }
  }

  public void setCompression(boolean compress)
  {
    m_compression = compress;
  }

  public void setData(Object data)
  {
    m_data = data;
  }

  public void setKey(String key)
  {
    m_key = key;
  }
}
