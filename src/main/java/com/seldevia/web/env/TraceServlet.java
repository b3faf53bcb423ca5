/*
 * Servlet that shows every Trace key and lets a POST switch each one on or off. The static block
 * fixes the key list once, when the class loads. doGet passes it as the "list" attribute to
 * trace.jsp, and doPost reads parameters Opt0, Opt1 and so on by position in that list.
 */
package com.seldevia.web.env;

import com.seldevia.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TraceServlet extends HttpServlet
{
  /**
   * The positions are fixed when the class loads, so index i in doPost refers to the same key the
   * page showed as row i.
   */
  static ArrayList m_list = new ArrayList();
  private static final String s_strOption = "Opt";

  static
  {
    Enumeration keys = Trace.getTraceKeys();

    while (keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();
      m_list.add(key);
    }
  }

  public final void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    // Together with the no-cache headers, this expiry date stops caching, so every GET shows the
    // current flag states.
    resp.addHeader("Expires", "Sat, 17 Sep 1977 00:00:00 GMT");
    resp.addHeader("Cache-Control", "no-cache");
    resp.addHeader("Cache-Control", "must-revalidate");

    req.setAttribute("list", m_list);

    RequestDispatcher rd = req.getRequestDispatcher("/wdk/trace.jsp");
    rd.include(req, resp);
  }

  /**
   * Sets each trace field from the request option with its index, then
   * shows the trace page again.
   */
  public final void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    for (int i = 0; i < m_list.size(); ++i)
    {
      String str  = (String) m_list.get(i);

      // A missing parameter gives false, so Opt2=true turns on the third key, while an absent or
      // other value turns it off.
      boolean b = Boolean.valueOf(req.getParameter(s_strOption + i))
        .booleanValue();

      Trace.setTraceField(str, b);
    }
    // Shows the updated states through the same page.
    doGet(req, resp);
  }
  
  /**
   * Writes the bytes in the platform's default encoding; any failure, including a null stream, is
   * swallowed and true is returned regardless.
   */
  public boolean writeToResponse(String sHTML, HttpServletResponse resp)
  {
    try
    {
      ServletOutputStream sos = getOutputStream(resp);
      sos.write(sHTML.getBytes());
      sos.flush();
    }
    catch (Throwable t)
    {
      // No-op
    }
    return true;
  }


  /**
   * Returns null when the response throws IOException.
   */
  private ServletOutputStream getOutputStream(HttpServletResponse response)
  {
    ServletOutputStream result = null;
    try
    {
      result = response.getOutputStream();
    }
    catch (IOException e)
    {
      // No-op. result already null
    }
    return result;
  }

}
