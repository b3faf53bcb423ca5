package com.seldevia.web.env;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import com.seldevia.web.env.standalone.StandaloneJsr168Environment;

/** This request filter is used to secure those request to the
  /common WDK pages such as component.jsp coming from outside
  of portlets. This filter will mark all those HttpServletRequest
  requestScopedEnvironmentClass parameter as the StandAlone environment
  mode and to force to use HttpPreferences when rendering those pages to
  make the portlet preferences stuff invisible
 */
public class PortalRequestFilter implements Filter
{
  /**
   * A request that carries this parameter, with any value, is treated as standalone whatever its
   * path.
   */
  public static final String STR_REQPARAM_STANDALONE_WDKREQUEST = "__dmfnonportletrequest";

	private static final String STR_INIPARAM_STANDALONE_WDKREQUEST = "standaloneWDKRequest";

  private Pattern m_patternStandaloneWDKRequests = null; 
  
	private static final String STR_REQATTR_STANDALONE_WDKREQUEST = PortalRequestFilter.class.getName() + ".isstandalonewdkrequest";
  
  public PortalRequestFilter()
  {
  }

  public void init(FilterConfig filterConfig)
  {
    // Determine the value of the standalone WDK requests
    String strStandalonePages = filterConfig.getInitParameter(STR_INIPARAM_STANDALONE_WDKREQUEST);
    if (strStandalonePages != null)
    {
      strStandalonePages = strStandalonePages.trim(); 
      if (strStandalonePages.length() > 0)
      {
        // The pattern comes from the filter's init parameter and is matched ignoring case. With no
        // parameter, or a blank one, the filter marks no request.
        m_patternStandaloneWDKRequests = Pattern.compile(strStandalonePages, Pattern.CASE_INSENSITIVE);
      }
    }
  }

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException
	{
    if (request instanceof HttpServletRequest && isStandaloneRootRequest((HttpServletRequest) request))
    {
      // These attributes make the request use the standalone environment and HTTP-based
      // preferences in place of portlet preferences.
      request.setAttribute("requestScopedEnvironmentClass", StandaloneJsr168Environment.class.getName());
      request.setAttribute("requestScopedPreferenceStoreClass", HttpPreferences.class.getName());
    }
    chain.doFilter(request, response);
  }

  public void destroy()
  {
  }

	private boolean isStandaloneRootRequest(HttpServletRequest request)
	{
    boolean fStandAlone = false;
    // An included request is a part of another request and is never marked standalone
    // here; neither is a request that specifies a client environment.
    if (m_patternStandaloneWDKRequests != null && ! WDKController.isIncludedRequest(request) && request.getParameter("clientenv") == null)
    {
      // Requests carrying the __dmfnonportletrequest parameter are standalone
      if (request.getParameter(STR_REQPARAM_STANDALONE_WDKREQUEST) != null)
        fStandAlone = true;
      else
      {
        // Otherwise match the context relative path against the standalone pattern
        String strPath = request.getRequestURI();
        // Example: context path /app and URI /app/component/x/ give /component/x before matching.
        // The URI /app/ gives "/", which is skipped as the context root.
        if (strPath != null && strPath.length() > 0)
        {
          String strContextPath = request.getContextPath();
          if (strContextPath != null && strPath.startsWith(strContextPath))
          {
            // This is part of the WDK application
            strPath = strPath.substring(strContextPath.length());

            // The context root itself is not matched
            if (strPath.length() > 1)
            {
              // Cut off trailing slashes
              while (strPath.length() > 0 && strPath.charAt(strPath.length()-1) == '/')
                strPath = strPath.substring(0, strPath.length()-1);

              // find() accepts a match anywhere in the path, so the pattern must be anchored to
              // match the whole path.
              fStandAlone = m_patternStandaloneWDKRequests.matcher(strPath).find();
            }
          }
        }
      }

      // Propagate the standalone mark to included pages
      if (fStandAlone)
        request.setAttribute(STR_REQATTR_STANDALONE_WDKREQUEST, Boolean.TRUE);
    }
    return fStandAlone;
	}

	static boolean isPortletRequest(ServletRequest request)
	{
		// Any request the filter did not mark is treated as a portlet request, including requests
		// the filter never saw.
		return request.getAttribute(STR_REQATTR_STANDALONE_WDKREQUEST) == null;
	}

}
