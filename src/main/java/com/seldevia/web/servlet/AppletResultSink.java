package com.seldevia.web.servlet;

import com.seldevia.web.common.SessionState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stores one key/value pair in SessionState per request. It replies with a single serialized
 * String: empty on success, or a stack trace.
 */
public class AppletResultSink extends HttpSessionServlet
{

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
	// Form posts store the list of every "value" parameter under "key". A missing key or no values
	// throws IllegalStateException, which is not caught here.
	if(contentType.equalsIgnoreCase("application/x-www-form-urlencoded"))
	{
	  String key = req.getParameter("key");
	  if(key == null)
	    throw new IllegalStateException("key value required");
	  String values[] = req.getParameterValues("value");
	  if(values == null || values.length == 0)
	    throw new IllegalStateException("values required");
	  SessionState.setAttribute(key, Arrays.asList(values));
	} else
	{
	  // Other content types are read as two serialized objects, key first and then value. The key
	  // is stored by its toString().
	  if(contentType.equalsIgnoreCase("application/x-deflated-java-serialized-object"))
	    in = new ObjectInputStream(new InflaterInputStream(req.getInputStream()));
	  else
	    in = new ObjectInputStream(req.getInputStream());
	  Object keyObj = in.readObject();
	  Object valueObj = in.readObject();
	  SessionState.setAttribute(keyObj.toString(), valueObj);
	}
      }
      catch(ClassNotFoundException e)
      {
	// Only ClassNotFoundException becomes a reply. Other exceptions propagate without a reply
	// body.
	err = e;
      }
      resp.setContentType("application/x-java-serialized-object");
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
      // Each close is guarded on its own, so a failure closing the input still lets the output
      // close.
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
