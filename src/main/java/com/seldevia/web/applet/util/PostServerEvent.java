/*
 * Builds a request URL for a server-side handler and asks the browser, through the applet context,
 * to open it in a named window. Callers first set the handler method and optionally extra query
 * text and arguments, then call postServerEvent. The request id, handler id and handler URL come
 * from applet parameters, and a missing one throws IllegalStateException. When another applet on
 * the page is a LaunchRuntime, its client session values are added to the query.
 */
package com.seldevia.web.applet.util;

import java.applet.Applet;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

public class PostServerEvent
{
  /**
   * The applet whose parameters, code base and context are used to build and display the URL.
   */
  protected final Applet m_parent;
  /**
   * Extra query text appended as is after the fixed parameters; it is not encoded here, so it must
   * already be encoded.
   */
  private String queryString;
  private String handlerMethod;
  /**
   * Raw handler arguments, which postServerEvent URL-encodes; null or empty produces an empty
   * __dmfHandlerArgs value.
   */
  private String handlerArgs;

  public PostServerEvent(Applet parent)
  {
    m_parent = parent;
  }

  public void postServerEvent()
    throws MalformedURLException
  {
    // The action name is the one required value not read from applet parameters, so
    // setHandlerMethod must be called before posting.
    if ((handlerMethod == null) || (handlerMethod.length() == 0))
      throw new IllegalStateException("Handler method name cannot be empty");
    String requestId = getParamAssertNotEmpty("RQST_ID", "Request id cannot be empty");
    String handlerId = getParamAssertNotEmpty("HNDLR_ID", "Handler id cannot be empty");
    String handlerUrl = getParamAssertNotEmpty("HNDLR_URL", "Handler url cannot be empty");
    String targetName = m_parent.getParameter("TARGET_NAME");
    if ((targetName == null) || (targetName.length() == 0))
      targetName = "_self";
    if ((!handlerUrl.startsWith("http:")) && (!handlerUrl.startsWith("https:")))
    {
      if (handlerUrl.charAt(0) != '/')
        handlerUrl = '/' + handlerUrl;
      URL url = new URL(m_parent.getCodeBase(), handlerUrl);
      handlerUrl = url.toExternalForm();
    }
    // The query is stripped so that the fixed parameters come first; delim keeps its position in
    // handlerUrl so the original query can be appended later.
    String urlBase = handlerUrl;
    int delim = urlBase.indexOf('?');
    if (delim != -1)
      urlBase = urlBase.substring(0, delim);
    else
    {
      delim = urlBase.toLowerCase().indexOf("%3f");
      if (delim != -1)
        urlBase = urlBase.substring(0, delim);
    }
    StringBuffer handlerUrlBuffer = new StringBuffer(urlBase);
    // The session id goes in as a ;jsessionid path parameter, which must come before the '?'.
    String jsession = m_parent.getParameter("JSESSN_ID");
    if ((jsession != null) && (jsession.length() > 0))
      handlerUrlBuffer.append(";jsessionid=").append(jsession);
    handlerUrlBuffer.append('?');
    appendQryVal(handlerUrlBuffer, "__dmfRequestId", requestId);
    appendNextQryVal(handlerUrlBuffer, "__dmfHandler", handlerId);
    appendNextQryVal(handlerUrlBuffer, "__dmfAction", handlerMethod);
    // This is true for any target other than _self, compared ignoring case; a TARGET_NAME of popup
    // gives true.
    appendNextQryVal(handlerUrlBuffer, "__dmfFromModalPopup", String.valueOf(!targetName.equalsIgnoreCase("_self")));
    appendNextQryVal(handlerUrlBuffer, "__dmfTargetWindowName", targetName);
    appendUcfSessionParams(handlerUrlBuffer);
    if ((queryString != null) && (queryString.length() > 0))
      handlerUrlBuffer.append('&').append(queryString);
    if ((handlerArgs != null) && (handlerArgs.length() > 0))
      appendNextQryVal(handlerUrlBuffer, "__dmfHandlerArgs", URLEncoder.encode(handlerArgs));
    else
      appendNextQryVal(handlerUrlBuffer, "__dmfHandlerArgs", "");
    // A hex timestamp, so that each posted URL is different.
    appendNextQryVal(handlerUrlBuffer, "Reload", Long.toHexString(System.currentTimeMillis()));
    if ((delim != -1) && (delim < handlerUrl.length() - 1))
    {
      handlerUrl.substring(0, delim);
      handlerUrlBuffer.append('&').append(handlerUrl.substring(delim + 1));
    }
    String newUrl = handlerUrlBuffer.toString();
    URL url = new URL(newUrl);
    // The browser loads the URL in the named window; the default is _self, the applet's own page.
    m_parent.getAppletContext().showDocument(url, targetName);
  }

  public void setQueryString(String queryString)
  {
    this.queryString = queryString;
  }

  public void setHandlerMethod(String handlerMethod)
  {
    this.handlerMethod = handlerMethod;
  }

  public void setHandlerArgs(String handlerArgs)
  {
    this.handlerArgs = handlerArgs;
  }

  /**
   * Reads a required applet parameter and throws IllegalStateException with errMsg if it is
   * missing or empty.
   */
  private String getParamAssertNotEmpty(String paramName, String errMsg)
  {
    String val = m_parent.getParameter(paramName);
    if ((val == null) || (val.length() == 0))
      throw new IllegalStateException(errMsg);
    return val;
  }

  private void appendNextQryVal(StringBuffer buf, String qryName, String qryValue)
  {
    buf.append('&');
    appendQryVal(buf, qryName, qryValue);
  }

  /**
   * Scans the other applets in the same context for one whose class name is exactly LaunchRuntime
   * and calls its three getters through reflection. The client id and cookie are URL-encoded and
   * the request key is not. The cookie is added only when it is non-empty. The method returns
   * after the first applet whose calls succeed. If a call fails, the stack trace is printed and
   * the scan moves on, and an applet without the getters is skipped without output.
   */
  private void appendUcfSessionParams(StringBuffer buf)
  {
    Enumeration apps = m_parent.getAppletContext().getApplets();
    while (apps.hasMoreElements())
    {
      Applet app = (Applet)apps.nextElement();
      if ((app == m_parent) || (!app.getClass().getName().equals("com.seldevia.web.applet.ucfinvoker.LaunchRuntime")))
        continue;
      try
      {
        Method getUcfSessionIdMeth = app.getClass().getMethod("getUcfSessionId");
        Method getReqKeyMeth = app.getClass().getMethod("getSessionRequestKey");
        Method getUcfCookieMeth = app.getClass().getMethod("getUcfCookie");
        try
        {
          String ucfId = URLEncoder.encode((String)getUcfSessionIdMeth.invoke(app));
          String reqKey = (String)getReqKeyMeth.invoke(app);
          appendNextQryVal(buf, "__dmfUcfClientId", ucfId);
          appendNextQryVal(buf, "__dmfUcfClientReqKey", reqKey);
          String cookie = (String)getUcfCookieMeth.invoke(app);
          if ((cookie != null) && (cookie.length() > 0))
          {
            appendNextQryVal(buf, "_clientUcfCookie", URLEncoder.encode(cookie));
          }
          return;
        }
        catch (IllegalAccessException e)
        {
          e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
          e.printStackTrace();
        }
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
      catch (NoSuchMethodException e)
      {
      }
    }
  }

  /**
   * Writes name=value with no encoding, so the caller must pass values that are safe in a URL.
   */
  private void appendQryVal(StringBuffer buf, String qryName, String qryValue)
  {
    buf.append(qryName);
    buf.append('=');
    buf.append(qryValue);
  }
}
