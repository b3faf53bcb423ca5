/*
 * Keeps one CookieJar per HTTP session, builds it lazily from the cookies of the request bound to
 * the current thread, and writes it into the page output whenever a form finishes rendering.
 * Callers must bind the request and response on the rendering thread beforehand and release them
 * afterwards. Every lookup reads these thread values, so with no bound request no jar or request
 * cookie is found. Building a jar also expires cookies named in an older encoded scheme and sends
 * an appname cookie.
 */
package com.seldevia.web.form.common;

import com.seldevia.web.common.CookieJar;
import com.seldevia.web.common.PseudoBase64;
import com.seldevia.web.common.ThreadLocalVariable;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.IFormRenderListener;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CookieManager implements IFormRenderListener
{
  /**
   * Per-thread request read by getRequest, so every session and cookie lookup depends on
   * bindHttpRequest having run on the same thread.
   */
  private static ThreadLocalVariable s_request = new ThreadLocalVariable("CookieJarRequest");

  /**
   * Per-thread response, read only when a new jar is built, to send the expired and appname
   * cookies.
   */
  private static ThreadLocalVariable s_response = new ThreadLocalVariable("CookieJarResponse");

  private static final String COOKIE_JAR_NAME = "com.seldevia.web.form.common.CookieJar";

  public static void bindHttpRequest(HttpServletRequest request)
  {
    s_request.setThreadValue(request);
  }

  public static void bindHttpResponse(HttpServletResponse response)
  {
    s_response.setThreadValue(response);
  }

  /**
   * Sets the thread value to null; the argument is not consulted.
   */
  public static void releaseHttpRequest(HttpServletRequest request)
  {
    s_request.setThreadValue(null);
  }

  public static void releaseHttpResponse(HttpServletResponse response)
  {
    s_response.setThreadValue(null);
  }

  public void notifyFormRenderStart(Form form)
  {
  }

  /**
   * Returns without output when no request is bound or no session exists; write failures surface
   * as an unchecked exception.
   */
  public void notifyFormRenderFinish(Form form)
  {
    CookieJar cookieJar = getCookieJar();
    if (cookieJar == null)
      return;
    try
    {
      cookieJar.serialize(form.getPageContext().getOut());
    }
    catch (IOException e)
    {
      throw new WrapperRuntimeException("Could not set cookies", e);
    }
  }

  /**
   * getSession(false) never creates a session, so this returns null before one exists. The
   * unlocked check skips the session lock when a usable jar is already stored, and initCookieJar
   * repeats it under the lock.
   */
  public static CookieJar getCookieJar()
  {
    HttpSession session = getSession();
    if (session == null)
      return null;
    CookieJar cookieJar = (CookieJar)session.getAttribute("com.seldevia.web.form.common.CookieJar");
    if ((cookieJar == null) || (!cookieJar.isInitialized()))
      cookieJar = initCookieJar(session);
    return cookieJar;
  }

  /**
   * Returns the first cookie whose name matches exactly and case-sensitively; null for a null
   * name, no bound request or no cookies.
   */
  public static Cookie getRequestCookie(String name, CookieJar.Friend friend)
  {
    if (name == null)
      return null;
    HttpServletRequest request = getRequest();
    if (request != null)
    {
      Cookie[] cookies = request.getCookies();
      if (cookies != null)
        for (int i = 0; i < cookies.length; i++)
          if (cookies[i].getName().equals(name))
            return cookies[i];
    }
    return null;
  }

  private static HttpSession getSession()
  {
    HttpServletRequest request = getRequest();
    if (request != null)
      return request.getSession(false);
    return null;
  }

  private static HttpServletRequest getRequest()
  {
    return (HttpServletRequest)s_request.getThreadValue();
  }

  private static HttpServletResponse getResponse()
  {
    return (HttpServletResponse)s_response.getThreadValue();
  }

  private static CookieJar initCookieJar(HttpSession session)
  {
    // Re-checked under the session lock so that only one cookie jar is created per session
    synchronized (session)
    {
      CookieJar cookieJar = (CookieJar)session.getAttribute("com.seldevia.web.form.common.CookieJar");
      if ((cookieJar == null) || (!cookieJar.isInitialized()))
      {
        HttpServletRequest request = getRequest();
        HttpServletResponse response = getResponse();
        Cookie[] cookies = request.getCookies();
        // Old-format cookies are expired before the jar is built, though the jar still receives
        // the array read above.
        clearOldCookies(request, response);
        // The root context's path is "", which a browser takes as the page's own folder
        String cookiePath = request.getContextPath();
        cookieJar = new CookieJar(cookies, request.isSecure(), cookiePath.length() == 0 ? "/" : cookiePath);
        setApplicationCookie(request, response);
        session.setAttribute("com.seldevia.web.form.common.CookieJar", cookieJar);
      }
      return cookieJar;
    }
  }

  private static void setApplicationCookie(HttpServletRequest request, HttpServletResponse response)
  {
    // Example: context path "/crm" gives the value "crm", and the root context "" gives an empty
    // value.
    String appName = request.getContextPath();
    if (appName.startsWith("/"))
      appName = appName.substring(1);
    Cookie cookie = new Cookie("appname", appName);
    // Path "/" exposes the cookie to every path on the host, and max age -1 keeps it only for the
    // browser session.
    cookie.setPath("/");
    cookie.setMaxAge(-1);
    if (request.isSecure())
      cookie.setSecure(true);
    response.addCookie(cookie);
  }

  // Expires cookies stored in the old encoded format by sending them back with a zero max age
  private static void clearOldCookies(HttpServletRequest request, HttpServletResponse response)
  {
    Cookie[] cookies = request.getCookies();
    if (cookies == null)
      return;
    for (int i = 0; i < cookies.length; i++)
    {
      Cookie oldCookie = cookies[i];
      String name = oldCookie.getName();
      // Names the jar recognises are kept, and only names decoding to a legacy key are expired.
      if ((!CookieJar.isWDKCookie(name)) && (isOldEncodedWDKCookie(name)))
      {
        Cookie expiredCookie = (Cookie)oldCookie.clone();
        // Max age 0 asks the browser to delete the cookie, and deletion only hits a stored cookie
        // with the same path, here "/".
        expiredCookie.setMaxAge(0);
        expiredCookie.setPath("/");
        response.addCookie(expiredCookie);
        if (Trace.COOKIE)
        {
          Trace.println("CookieJar: Deleted old format cookie: " + PseudoBase64.decodeString(oldCookie.getName()));
        }
      }
    }
  }

  /**
   * Names that fail to decode, or decode to null or empty, are not legacy. Example: a name
   * decoding to "theme" matches, one decoding to "themeX" does not, while anything beginning
   * "application.language" matches by prefix.
   */
  private static boolean isOldEncodedWDKCookie(String name)
  {
    String decodedName;
    try
    {
      decodedName = PseudoBase64.decodeString(name);
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
    if ((decodedName == null) || (decodedName.length() == 0))
      return false;
    if ((decodedName.startsWith("application.display")) || (decodedName.startsWith("application.authentication")) || (decodedName.startsWith("application.accessibility")) || (decodedName.startsWith("application.language")) || (decodedName.startsWith("component[id=main]")) || (decodedName.startsWith("component[id=combocontainer]")) || (decodedName.startsWith("component[id=browsertree]")) || (decodedName.startsWith("component[id=cancelcheckoutcontainer]")) || ("theme".equals(decodedName)) || ("fileselectorLastDirectory".equals(decodedName)) || ("confirmxformschanges.showprompt".equals(decodedName)))
      return true;
    return false;
  }
}
