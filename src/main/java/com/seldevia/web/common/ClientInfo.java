package com.seldevia.web.common;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.util.Version;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Returns per session client configuration information such as browser
 * and platform used by client. Based on User-Agent header.
 * A typical way to get info on current client is:
 * <pre>
 * if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
 * </pre>
 *
 */
public class ClientInfo
{
  /**
   * Platform type: unknown
   */
  public static final Platform UNKNOWN_PLATFORM = new Platform("UNKNOWN_PLATFORM");

  /**
   * Platform type: Windows
   */
  public static final Platform WIN = new Platform("WIN");

  /**
   * Platform type: Windows NT (Windows NT 4.0)
   */
  public static final Platform WINNT = new Platform("WINNT");

  /**
   * Platform type: Windows 2000 (Windows NT 5.0)
   */
  public static final Platform WIN2K = new Platform("WIN2K");
  
  /**
   * Platform type: Windows XP (Windows NT 5.1)
   */
  public static final Platform WINXP = new Platform("WINXP");

  /**
   * Platform type: Unix, Solaris, AIX, Irix, etc.
   */
  public static final Platform UNIX = new Platform("UNIX");

  /**
   * Platform type: Mac OS 9, Mac OS X
   */
  public static final Platform MACOS = new Platform("MACOS");

  /**
   * Platform type: Mac OS 9
   */
  public static final Platform MACOS_9 = new Platform("MACOS_9");

  /**
   * Platform type: Mac OS X
   */
  public static final Platform MACOS_X = new Platform("MACOS_X");

  /**
   * Platform type: SunOS
   */
  public static final Platform SUNOS = new Platform("SUNOS");

  /**
   * Platform type: Linux
   */
  public static final Platform LINUX = new Platform("LINUX");

  /**
   * Browser type: unknown
   */
  public static final Browser UNKNOWN_BROWSER = new Browser("UNKNOWN_BROWSER");

  /**
   * Browser type: Internet Explorer
   */
  public static final Browser MSIE = new Browser("MSIE");

  /**
   * Browser type: Netscape
   */
  public static final Browser NETSCAPE = new Browser("NETSCAPE");

  /**
   * Browser type: Mozilla
   */
  public static final Browser MOZILLA = new Browser("MOZILLA");

  /**
   * Browser type: Safari
   */
  public static final Browser SAFARI = new Browser("SAFARI");

  /**
   * Browser type: Firefox
   */
  public static final Browser FIREFOX = new Browser("FIREFOX");

  /**
   * Jvm type: unknown
   */
  public static final Jvm UNKNOWN_JVM = new Jvm("UNKNOWN_JVM");

  /**
   * Jvm type: Sun's
   */
  public static final Jvm SUN_JVM = new Jvm("SUN_JVM");

  /**
   * Jvm type: Microsoft's
   */
  public static final Jvm MS_JVM = new Jvm("MS_JVM");

  /**
   * Each map is keyed by a constant's toString(). Several entries can be present at once, e.g.
   * both WIN and WINXP, so an is-check matches the general type as well as the specific one.
   */
  private boolean m_bInitialized = false;
  private boolean m_bJvmInitialized = false;
  private Map m_osInfo = new HashMap();
  private Map m_browserInfo = new HashMap();
  private Map m_jvmInfo = new HashMap();
  private String m_strIPAddress = null;
  private Version m_browserVersion;

  /**
   * User-agent request header name.
   */
  private static final String USER_AGENT_HTTP_HEADER = "user-agent";

  private static final String PROXY_CLIENT_IP_HEADER_FOR_ACS = "application.contentxfer.acs.proxyclientipheader";
  private static final String PROXY_CLIENT_IP_HEADER = "application.clientinfo.proxyclientipheader";

  /**
   * Unknown browser/client version
   */
  public static final Version UNKNOWN_VERSION = new Version(0, 0);

  /**
   * Protected constructor, to prevent external instantiation.
   */
  protected ClientInfo()
  {
  }

  /**
   * Returns true if the current platform is pltfrm.
   * Example:
   * <pre>
   * if (ClientInfoService.getInfo().isPlatform(ClientInfo.WIN))
   * </pre>
   * @param pltfrm the platform to compare with
   * @return true if the current platform is pltfrm
   */
  public synchronized boolean isPlatform(Platform pltfrm)
  {
    // A null argument looks up the null key, which is never stored, so the result is false.
    String strPltfrm = null;
    if (pltfrm != null)
      strPltfrm = pltfrm.toString();

    return m_osInfo.containsKey(strPltfrm);
  }

  /**
   * Returns true if the current browser is brwsr.
   * Example:
   * <pre>
   * if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
   * </pre>
   * @param brwsr the browser to compare with
   * @return true if the current browser is brwsr
   */
  public synchronized boolean isBrowser(Browser brwsr)
  {
    String strBrwsr = null;
    if (brwsr != null)
      strBrwsr = brwsr.toString();

    return m_browserInfo.containsKey(strBrwsr);
  }

  /**
   * Returns true if the current Jvm is jvm.
   * @param jvm the jvm to compare with
   * @return true if the current jvm is jvm
   */
  protected synchronized boolean isJvm(Jvm jvm)
  {
    String strJvm = null;
    if (jvm != null)
      strJvm = jvm.toString();

    return m_jvmInfo.containsKey(strJvm);
  }

  /**
   * Returns true if the current Jvm is jvm.
   * Example:
   * <pre>
   * if (ClientInfoService.getInfo().isJvm(request, ClientInfo.SUN_JVM))
   * </pre>
   * @param request current request's servlet object
   * @param jvm the jvm to compare with
   * @return true if the current jvm is jvm
   */
  public synchronized boolean isJvm(HttpServletRequest request, Jvm jvm)
  {
    if (!isJvmInitialized())
      initializeJvm(request);

    return isJvm(jvm);
  }

  public synchronized String getIPAddress()
  {
    return m_strIPAddress;
  }

  public synchronized void initialize(HttpServletRequest request)
  {
    String strUserAgent = request.getHeader(USER_AGENT_HTTP_HEADER);
    if (strUserAgent == null)
    {
      // If the header is missing, the user agent is read from a request kept under the
      // "javax.servlet.request" attribute, when there is one.
      if (request.getAttribute("javax.servlet.request") != null)
      {
        HttpServletRequest servletRequest = (HttpServletRequest)request.getAttribute("javax.servlet.request");
        strUserAgent = servletRequest.getHeader(USER_AGENT_HTTP_HEADER);
      }
    }

    // if user agent is null or empty - do not initialize
    if (strUserAgent == null || strUserAgent.length() == 0)
      return;

    // normalize useragent to lower case characters
    strUserAgent = strUserAgent.toLowerCase();

    // detect browsers
    boolean bBrowserMsie = ((strUserAgent.indexOf("msie") != -1) && (strUserAgent.indexOf("opera") == -1));
    // MSIE is tested first and wins over Safari. A user agent with "msie" and "opera" is not
    // treated as MSIE.
    boolean bBrowserSafari = strUserAgent.indexOf("safari") != -1;
    if (bBrowserMsie)
    {
      setClientBrowser(MSIE);
    }
    else if (bBrowserSafari)
    {
      setClientBrowser(SAFARI);
    }
    else
    {
      boolean bBrowserMozilla = ((strUserAgent.indexOf("mozilla") != -1) &&
                                 (strUserAgent.indexOf("spoofer") == -1) &&
                                 (strUserAgent.indexOf("compatible") == -1) &&
                                 (strUserAgent.indexOf("opera") == -1) &&
                                 (strUserAgent.indexOf("webtv") == -1) &&
                                 (strUserAgent.indexOf("hotjava") == -1));

      // Netscape and Firefox are only considered when the agent passes the Mozilla test. Both are
      // added on top of MOZILLA rather than replacing it.
      boolean bBrowserNetscape = ((bBrowserMozilla) && (strUserAgent.indexOf("netscape") != -1));
      if (bBrowserMozilla)
      {
        setClientBrowser(MOZILLA);
        if (strUserAgent.indexOf("firefox") != -1)
          setClientBrowser(FIREFOX);
      }

      if (bBrowserNetscape)
        setClientBrowser(NETSCAPE);
    }

    // check if it was still uninitialized
    if (!isClientBrowserKnown())
      setClientBrowser(UNKNOWN_BROWSER);

    // Must run after the browser is set, because the version parsing depends on which browser was
    // found.
    initBrowserVersion(strUserAgent);

    // detect platforms
    boolean bPlatformWindows = ((strUserAgent.indexOf("windows") != -1) ||
                                (strUserAgent.indexOf("win32") != -1) ||
                                (strUserAgent.indexOf("16bit") != -1));
    boolean bPlatformMac = strUserAgent.indexOf("mac") != -1;
    boolean bPlatformMacX = ((bPlatformMac) && (strUserAgent.indexOf("mac os x") != -1));
    boolean bPlatformLinux = strUserAgent.indexOf("linux") != -1;
    boolean bPlatformSunOS = strUserAgent.indexOf("sunos") != -1;
    // Windows overrides every Unix marker. Mac OS X counts as Unix here, but the Mac branch below
    // is taken first, so it is stored as MACOS/MACOS_X.
    boolean bPlatformUnix = ((!bPlatformWindows) &&
                             ((bPlatformMacX) ||
                              (bPlatformLinux) ||
                              (bPlatformSunOS) ||
                              (strUserAgent.indexOf("x11") != -1) ||
                              (strUserAgent.indexOf("irix") != -1) ||
                              (strUserAgent.indexOf("hp-ux") != -1) ||
                              (strUserAgent.indexOf("sco") != -1) ||
                              (strUserAgent.indexOf("unix_sv") != -1) ||
                              (strUserAgent.indexOf("unix_system_v") != -1) ||
                              (strUserAgent.indexOf("ncr") != -1) ||
                              (strUserAgent.indexOf("reliantunix") != -1) ||
                              (strUserAgent.indexOf("dec") != -1) ||
                              (strUserAgent.indexOf("osf1") != -1) ||
                              (strUserAgent.indexOf("dec_alpha") != -1) ||
                              (strUserAgent.indexOf("alphaserver") != -1) ||
                              (strUserAgent.indexOf("ultrix") != -1) ||
                              (strUserAgent.indexOf("alphastation") != -1) ||
                              (strUserAgent.indexOf("sinix") != -1) ||
                              (strUserAgent.indexOf("aix") != -1) ||
                              (strUserAgent.indexOf("inux") != -1) ||
                              (strUserAgent.indexOf("bsd") != -1) ||
                              (strUserAgent.indexOf("freebsd") != -1)));


    if (bPlatformWindows)
    {
      setClientPlatform(WIN);
      
      // Only NT 5.1, 5.0 and 4.0 get a specific entry; any other Windows stays plain WIN.
      if(bPlatformWindows && strUserAgent.indexOf("windows nt 5.1") != -1)        
        setClientPlatform(WINXP);
      else if (bPlatformWindows && strUserAgent.indexOf("windows nt 5.0") != -1)
        setClientPlatform(WIN2K);
      else if (bPlatformWindows && strUserAgent.indexOf("windows nt 4.0") != -1)
        setClientPlatform(WINNT);
    }
    else if (bPlatformMac)
    {
      setClientPlatform(MACOS);
      if (bPlatformMacX)
        setClientPlatform(MACOS_X);
      else if ((bPlatformMac) && (! bPlatformMacX))
        setClientPlatform(MACOS_9);
    }
    else if (bPlatformUnix)
    {
    	setClientPlatform(UNIX);
      if (bPlatformLinux)
        setClientPlatform(LINUX);
      else if (bPlatformSunOS)
        setClientPlatform(SUNOS);
    }

    // check if it was still uninitialized
    if (!isClientPlatformKnown())
      setClientPlatform(UNKNOWN_PLATFORM);
    
    // Set only when a non-empty address was found, so a later call cannot clear an earlier
    // address.
    String strIPAddress = getIPAddressFromRequest(request);
    
    if (strIPAddress != null && strIPAddress.length() > 0)
    {
      m_strIPAddress = strIPAddress;
    }

    // Not reached when the user agent is null or empty, so the object stays uninitialized and
    // bindHttpRequest will try again on the next request.
    setInitialized();
  }
  private String getIPAddressFromRequest(HttpServletRequest request){
      String strIPAddress = request.getRemoteAddr();
      IConfigLookup myConfigLookup = ConfigService.getConfigLookup();
      String strProxyHeader = myConfigLookup.lookupString(PROXY_CLIENT_IP_HEADER_FOR_ACS, Context.getApplicationContext());

      /* If strProxyHeader is null or empty string then check the application.clientinfo.proxyclientipheader configuration */
      
      if(strProxyHeader == null || strProxyHeader.trim().length() == 0)
      {         
        strProxyHeader = myConfigLookup.lookupString(PROXY_CLIENT_IP_HEADER, Context.getApplicationContext());
      }

      if (strProxyHeader != null)
      {
        strProxyHeader = strProxyHeader.trim();
        if (strProxyHeader.length() > 0)
        {
          if (request.getHeader(strProxyHeader) != null)
          {
            String[] proxyClientIPs = request.getHeader(strProxyHeader).split(",");
            
            if(proxyClientIPs[0] != null && proxyClientIPs[0].indexOf('.') != -1)
              {
                //FOR IPV4 
                strIPAddress = proxyClientIPs[0].trim();
              }
          }
        }
      }
      return strIPAddress;
  }
  /**
   * Takes the text between the last '/' and the next space for Netscape, Firefox and Safari. It
   * takes what follows "msie " up to ';', and what follows "rv:" up to ')' for Mozilla. For
   * example, "…rv:1.8.1)" gives "1.8.1". If nothing is found, the version is UNKNOWN_VERSION
   * (0.0).
   */
  private synchronized void initBrowserVersion(String strUserAgent)
  {
    if (strUserAgent != null && strUserAgent.length() != 0)
    {

      int iStart = -1;
      int iEnd = -1;

      // Checked before MOZILLA, because Firefox and Netscape agents also have the MOZILLA entry.
      if (isBrowser(NETSCAPE)  || isBrowser(FIREFOX) || isBrowser(SAFARI))
      {
        iStart = strUserAgent.lastIndexOf("/");
        if (iStart != -1)
        {
          iStart++;
          iEnd = strUserAgent.indexOf(" ", iStart);
          if (iEnd == -1)
            iEnd = strUserAgent.length();
        }
      }
      else if (isBrowser(MSIE))
      {
        iStart = strUserAgent.indexOf("msie ");
        if (iStart != -1)
        {
          iStart += 5;
          iEnd = strUserAgent.indexOf(";", iStart);
        }
      }
      else if (isBrowser(MOZILLA))
      {
        iStart = strUserAgent.indexOf("rv:");
        if (iStart != -1)
        {
          iStart += 3;
          iEnd = strUserAgent.indexOf(")", iStart);
        }
      } 

      if (iStart != -1 && iEnd != -1 && iStart < iEnd)
        m_browserVersion = new Version(strUserAgent.substring(iStart, iEnd));
    }

    if (m_browserVersion == null)
      m_browserVersion = UNKNOWN_VERSION;

  }

  public synchronized Version getBrowserVersion()
  {
    return m_browserVersion;
  }

  /**
   * Runs once per instance. The MS JVM is chosen only for MSIE on a non-Mac platform with an
   * "isMicrosoftVm" cookie whose value is "true" (case-insensitive). The first such cookie
   * decides; otherwise the Sun JVM is used.
   */
  protected synchronized void initializeJvm(HttpServletRequest request)
  {
    if (!isJvmInitialized())
    {
      // Default to Sun's Jvm
      ClientInfo.Jvm jvm = ClientInfo.SUN_JVM;

      // check for Microsoft's Jvm if Browser is 
      // MSIE and Platform is not MAC
      if (isBrowser(ClientInfo.MSIE) && !isPlatform(ClientInfo.MACOS))
      {
        // Microsoft's Jvm is detected by the isMicrosoftVm cookie
        Cookie cookies[] = request.getCookies();
        if (cookies != null)
        {
          for (int i = 0; i < cookies.length; i++)
          {
            Cookie cookie = cookies[i];
            if (cookie.getName().equals("isMicrosoftVm"))
            {
              if (Boolean.valueOf(cookie.getValue()).booleanValue())
              {
                jvm = ClientInfo.MS_JVM;
              }
              break;
            }
          }
        }
      }

      // finally set up the Jvm
      setJvm(jvm);

      // set initialized
      setJvmInitialized();
    }
  }

  public synchronized boolean isInitialized()
  {
    return m_bInitialized;
  }

  protected synchronized boolean isJvmInitialized()
  {
    return m_bJvmInitialized;
  }

  /**
   * These setters are not synchronized on their own; they are called from synchronized methods.
   */
  protected void setInitialized()
  {
    m_bInitialized = true;
  }

  protected void setJvmInitialized()
  {
    m_bJvmInitialized = true;
  }

  protected void setClientBrowser(Browser brwsr)
  {
    m_browserInfo.put(brwsr.toString(), brwsr);
  }

  protected void setClientPlatform(Platform pltfrm)
  {
    m_osInfo.put(pltfrm.toString(), pltfrm);
  }

  protected void setJvm(Jvm jvm)
  {
    m_jvmInfo.put(jvm.toString(), jvm);
  }

  protected boolean isClientBrowserKnown()
  {
    return (m_browserInfo.size() > 0);
  }

  protected boolean isClientPlatformKnown()
  {
    return (m_osInfo.size() > 0);
  }

  protected boolean isClientJvmKnown()
  {
    return (m_jvmInfo.size() > 0);
  }

  /**
   * Values are compared by their name string, not by identity. An instance made with the public
   * constructor has a null name and matches nothing.
   */
  public static final class Platform implements Serializable
  {
    public Platform()
    {
    }

    private Platform(String str)
    {
      m_platform = str;
    }

    public String toString()
    {
      return m_platform;
    }

    private String m_platform = null;
  }

  public static final class Browser implements Serializable
  {
    public Browser()
    {
    }

    private Browser(String str)
    {
      m_browser = str;
    }

    public String toString()
    {
      return m_browser;
    }

    private String m_browser = null;
  }

  public static final class Jvm implements Serializable
  {
    public Jvm()
    {
    }

    private Jvm(String str)
    {
      m_jvm = str;
    }

    public String toString()
    {
      return m_jvm;
    }

    private String m_jvm = null;
  }
}
