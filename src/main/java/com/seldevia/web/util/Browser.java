package com.seldevia.web.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Contains static utility methods for detecting the browser type and
 * operating system.
 */
public class Browser
{

   /** Character expected to appear between host name and port */
   private static final String PORT_IDENTIFIER = ":";

   /** Suffix expected after protocol type */
   private static final String PROTOCOL_SUFFIX = "://";

   /** Name of HTTP header containing agent descriptor */
   private static final String USER_AGENT_HTTP_HEADER = "user-agent";

   /** Mozilla token in the user agent */
   private static final String MOZILLA_BROWSER = "mozilla";

   /** Browser id for Microsoft Internet Explorer */
   protected static final String IE_BROWSER = "msie";

   /** Browser id for Netscape */
   protected static final String NETSCAPE_BROWSER = "navigator";

   /* OS ids */
   protected static final String MACPC_OS = "mac_powerpc";
   protected static final String MAC_OS   = "macintosh";
   protected static final String MAC_OS_X = "mac os x";

   protected static final String WIN_OS   = "windows";

   /**
    * Determines if a browser is Netscape.
    * @param request HttpServletRequest to be checked.
    * @return 'true' if browser is Netscape.
    */
   public static boolean isNetscape (HttpServletRequest request)
   {
      String strBrowser = detectBrowser(request);
      return strBrowser != null && strBrowser.equals(NETSCAPE_BROWSER);
   }

   /**
    * Determines if a browser is Microsoft Internet Explorer.
    *
    * @param request HttpServletRequest to be checked.
    * @return 'true' if browser is IE.
    */
   public static boolean isIE (HttpServletRequest request)
   {
      String strBrowser = detectBrowser(request);
      return strBrowser != null && strBrowser.equals(IE_BROWSER);
   }

   /**
    * Detects which browser is being used.
    *
    * @param request HttpServletRequest to be checked.
    * @return A string identifying the browser type.
    */
   public static String detectBrowser(HttpServletRequest request) 
   {
      // Defaults to IE: with no user-agent header, or one lacking the "mozilla" token, the result
      // is IE. Any Mozilla agent without "msie" is reported as Netscape, so the result is never
      // null. Example: "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)" contains "msie" once
      // lower-cased, so it is IE.
      String strBrowser = IE_BROWSER;
      String strUserAgent = getUserAgentHeader(request);
      if (strUserAgent != null)
      {
         strUserAgent = strUserAgent.toLowerCase();
         if (strUserAgent.indexOf(MOZILLA_BROWSER) != -1)
         {
            //check if it is Internet Explorer
            if(strUserAgent.indexOf(IE_BROWSER) != -1)
               strBrowser = IE_BROWSER;
            else
               strBrowser = NETSCAPE_BROWSER;
         }
      }
      return strBrowser;
   }

   /**
    * Determine if the user's client is running the VM plug_in.
    *
    * @param request 
    * @return  'true' if running the plug-in
    */
   public static boolean isBrowserUsingPlugin(HttpServletRequest request) {
      boolean bUsingPlugIn = true;

      // Non-IE browsers and IE on a Mac are always treated as using the plug-in; only IE elsewhere
      // reaches the cookie check.
      if (!isIE(request) || isMac(request))
         return bUsingPlugIn;

      // test for presence of our cookie, so we know not to try to scan
      // all applets to determine if the plugin is running
      Cookie[] cookies = request.getCookies();
      // No cookies at all, or no "isMicrosoftVm" cookie, also means the plug-in is assumed.
      if (cookies == null)
         return bUsingPlugIn;
      for (int i = 0; i < cookies.length; i++) {
            Cookie cookie = cookies[i];

            if (cookie.getName().equals("isMicrosoftVm")) {

               String val = cookie.getValue();
               // Boolean.valueOf is true only for "true" ignoring case, so any other value,
               // including an empty one, counts as the plug-in being used.
               bUsingPlugIn = ! Boolean.valueOf(val).booleanValue();
               break;
            }
         }

       return bUsingPlugIn;
   }

   /**
    * Determines if user is running Windows O.S.
    *
    * @param request HttpServletRequest to be checked.
    * @return  'true' if running Windows O.S.
    */
   public static boolean isWin(HttpServletRequest request) {
      String strUserAgent = getUserAgentHeader(request);
      boolean retval = false;
      if (strUserAgent != null) {
         strUserAgent = strUserAgent.toLowerCase();
         if ((strUserAgent.indexOf(WIN_OS) != -1) )
            retval =  true;
      }
      return retval;
   }

   /**
    * Determines if user is running Mac O.S.
    *
    * @param request HttpServletRequest to be checked.
    * @return  'true' if running Mac O.S.
    */
   public static boolean isMac(HttpServletRequest request) {
      String strUserAgent = getUserAgentHeader(request);
      boolean retval = false;
      if (strUserAgent != null) {
         strUserAgent = strUserAgent.toLowerCase();
         // Either token marks a Mac, so an agent containing "macintosh" matches whether or not it
         // also says "mac os x".
         if ((strUserAgent.indexOf(MACPC_OS) != -1) ||
            (strUserAgent.indexOf(MAC_OS) != -1))
            retval =  true;
      }
      return retval;
   }

   /**
    * Determines if user is running a non-IE browser on Mac O.S. X.
    *
    * @param request HttpServletRequest to be checked.
    * @return  'true' if running a non-IE browser on Mac O.S. X.
    */
   public static boolean isMacOSXNav(HttpServletRequest request) 
   {
      // An IE agent never counts, even on OS X, and the "mac os x" test only runs for agents
      // already seen as Mac.
      if (isIE(request) || !isMac(request))
         return false;

      String strUserAgent = getUserAgentHeader(request);
      boolean retval = false;
      if (strUserAgent != null) {
         strUserAgent = strUserAgent.toLowerCase();
         if (strUserAgent.indexOf(MAC_OS_X) != -1)
            retval = true;
      }
      return retval;
      
   }
   
   /**
    * All user-agent matching in this class reads the header through here; the header name is
    * looked up without regard to case.
    */
   private static String getUserAgentHeader(HttpServletRequest request)
   {
      String strUserAgent = (String)request.getHeader(USER_AGENT_HTTP_HEADER);
      
      // When the header is missing and the request carries the original request under
      // "javax.servlet.request", that request's header is used instead. Only one level is
      // followed.
      if (strUserAgent == null && request.getAttribute("javax.servlet.request") != null)
      {
         // if header is null on a proxied request, get the userAgent from the original request
         strUserAgent = (String)((HttpServletRequest)request.getAttribute("javax.servlet.request")).getHeader(USER_AGENT_HTTP_HEADER);
      }
      
      return strUserAgent;
      
   }
}
