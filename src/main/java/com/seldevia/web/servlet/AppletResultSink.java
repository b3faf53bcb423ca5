/*
 * Stores results that applets post as session attributes and replies with one serialized string:
 * empty on success, or a stack trace when a class is missing. A form post gives a key and one or
 * more values, stored as a list. Any other content type is read as two serialized objects, key
 * then value, deflate-compressed for one content type, checked against the class allow-list. The
 * finally block closes both streams and ignores close failures.
 */
package com.seldevia.web.servlet;

import com.seldevia.web.common.SessionState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletResultSink extends HttpSessionServlet
{
  /**
   * The classes the applets send: the key and text results as strings, checkout states as
   * hashtables of vectors, and the file selector's vector of selected files and preference values.
   * Any other class is rejected before it is instantiated.
   */
  private static final ObjectInputFilter RESULT_FILTER = ObjectInputFilter.Config.createFilter(
    "java.lang.String;java.util.Vector;java.lang.Object;java.util.Hashtable;java.util.Map$Entry;"
    + "com.seldevia.web.applet.fileselector.FileSelectorDelegate$FileImpl;com.seldevia.web.form.control.fileselector.IFile;"
    + "com.seldevia.web.applet.fileselector.PreferenceValueWrapper;!*");

  public AppletResultSink()
  {
  }

  protected void service(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    ObjectInputStream in = null;
    ObjectOutputStream out = null;
    try
    {
      Exception err = null;
      String contentType = req.getContentType();
      try
      {
	if(contentType.equalsIgnoreCase("application/x-www-form-urlencoded"))
	{
	  String key = req.getParameter("key");
	  if(key == null)
	    throw new IllegalStateException("key value required");
	  String values[] = req.getParameterValues("value");
	  if(values == null || values.length == 0)
	    throw new IllegalStateException("values required");
	  // Arrays.asList wraps the array as a fixed-size list, so value=a&value=b stores [a, b] under
	  // the key.
	  SessionState.setAttribute(key, Arrays.asList(values));
	} else
	{
	  if(contentType.equalsIgnoreCase("application/x-deflated-java-serialized-object"))
	    in = new ObjectInputStream(new InflaterInputStream(req.getInputStream()));
	  else
	    in = new ObjectInputStream(req.getInputStream());
	  // The filter must be set before the first readObject, because ObjectInputStream refuses a
	  // filter once reading has begun.
	  in.setObjectInputFilter(RESULT_FILTER);
	  Object keyObj = in.readObject();
	  Object valueObj = in.readObject();
	  // The key object's toString becomes the attribute name, so any allowed class can act as the
	  // key.
	  SessionState.setAttribute(keyObj.toString(), valueObj);
	}
      }
      catch(ClassNotFoundException e)
      {
	// Only a missing class is sent back in the reply; a filter rejection raises
	// InvalidClassException, an IOException, which propagates out of service.
	err = e;
      }
      resp.setContentType("application/x-java-serialized-object");
      // Constructing the ObjectOutputStream writes its stream header at once, so the content type
      // is set first.
      out = new ObjectOutputStream(resp.getOutputStream());
      if(err != null)
      {
	ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
	err.printStackTrace(new PrintStream(baos));
	out.writeObject(baos.toString());
      } else
      {
	out.writeObject("");
      }
      out.flush();
    }
    finally
    {
      try
      {
	if(in != null)
	  in.close();
      }
      catch(IOException ignored) { }
      try
      {
	if(out != null)
	  out.close();
      }
      catch(IOException ignored) { }
    }
  }
}
