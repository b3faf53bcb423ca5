/*
 * Decides whether a redirect target may be followed, and builds the path of the page shown when it
 * may not. canRedirect loads an optional protocol regex and a check-redirect switch from
 * ConfigService once, under a class lock, into static fields. It then accepts a target whose host
 * equals the source domain or a listed trusted-domain entry, and accepts relative paths unless the
 * regex finds a match in them. getErrorPage separately caches the configured or default error page
 * with a __dmfUrl parameter appended.
 */
package com.seldevia.web.util;

import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrustedDomainUtil
{
    public static boolean canRedirect(String sourceUrlDomain, String strUrl)
    {
      // Only the first call loads configuration; later calls see s_isInitialized set and skip the
      // lookups, so later config changes are not picked up.
      synchronized (TrustedDomainUtil.class) {			// custom configuration
	      if(!s_isInitialized)
	      {
	          IConfigLookup lookup = ConfigService.getConfigLookup();
	          String strPatValue = lookup.lookupString(PROTOCOL_PATTERN, new Context());
	          // A missing pattern leaves s_protocol_pat null, which disables both pattern checks
	          // below.
	          if (strPatValue != null ) {
	        	  s_protocol_pat = Pattern.compile(strPatValue,Pattern.CASE_INSENSITIVE);
	          }
	          String strValue = lookup.lookupString(CONFIG_INITALIZED, new Context());
	          // Boolean.valueOf yields true only for "true" in any case, so any other configured
	          // text turns checking off.
	          if (strValue != null)
	        	  s_checkredirect = Boolean.valueOf(strValue);
	          s_isInitialized = true;
	      }
      }
      
                
      // return true,if redirect must not be checked.
      if(!s_checkredirect)
        return true;
      
     // Absolute URLs and network-path references such as //host/x take this branch; a path with a
     // single leading slash goes to the else branch.
     if( (strUrl != null) && (!strUrl.startsWith("/") || isNetworkPathReference(strUrl)) ) {
	      URL redirectUrl = null;
	      try
	      {
	         if (isNetworkPathReference(strUrl))
	            redirectUrl = new URL("http:" + strUrl.replace('\\', '/'));
	         else
	            redirectUrl = new URL(strUrl);
	      }
	      catch(MalformedURLException Ex)
	      {
	    	  if(Trace.TRUSTEDDOMAIN)
		         Trace.error("Error while parsing the redirect URL",Ex);

	    	  // Unparseable text is accepted only when a pattern is configured and finds no match
	    	  // in it; with no pattern configured it is always rejected.
	    	  if ( s_protocol_pat != null) {
	    		  Matcher matcher = s_protocol_pat.matcher(strUrl);
	    		  if (!matcher.find() ) {
		    		  if(Trace.TRUSTEDDOMAIN)
				         Trace.error("assuming to be a valid url, since url does not contain " +
				         		"protocol definition",Ex);
		    		  return true;
	    		  } 
	    	  }
		      return false;
	      }
	      String redirectUrlDomain = redirectUrl.getHost();
	     
	      //  return if the same.
	      if(redirectUrlDomain.equalsIgnoreCase(sourceUrlDomain))
	        return true;
	
	      // get the trusted domains and check.
          IConfigElement configElement = ConfigService.getConfigLookup().lookupElement(CONFIG_ROOT, Context.getApplicationContext());
          // Each listed domain must equal the host apart from case; subdomains are not matched.
          // Children are cast to ConfigElement.
          Iterator hostIterator =  configElement.getChildElements(TRUSTED_DOMAIN_ELE_NAME);
          while(hostIterator.hasNext())
          {
             ConfigElement  domainElement = (ConfigElement)hostIterator.next();
              String domain = domainElement.getValue();
              if(redirectUrlDomain.equalsIgnoreCase(domain))
                return true;
          }
     } else { // relative paths are accepted unless they match the protocol pattern.
    	if ( s_protocol_pat != null) {		
    		Matcher matcher = s_protocol_pat.matcher(strUrl);
  	  	if (matcher.find() ) {
  	  		// protocol pattern and it is relative path so return false.
  	  		return false;
  	  	}
      }
     	return true;
     }
     // An absolute URL whose host matches neither the source nor any listed domain is rejected
     // here.
     return false;
    }
    
    private static boolean isNetworkPathReference(String strUrl)
    {
        // Needs at least two characters; any mix of slash and backslash in the first two positions
        // qualifies.
        if (strUrl.length() < 2)
            return false;
        char first = strUrl.charAt(0);
        char second = strUrl.charAt(1);
        return (first == '/' || first == '\\') && (second == '/' || second == '\\');
    }

    public static String getErrorPage(String contextPath, String strUrl)
    {
        // Built on first use; the separator depends on whether the page already has a query, e.g.
        // /err.jsp?x=1 becomes /err.jsp?x=1&__dmfUrl=.
        if(s_errorPage == null)
        {
            IConfigElement configElement = ConfigService.getConfigLookup().lookupElement(CONFIG_ROOT, Context.getApplicationContext());
            String errorPage = configElement.getChildValue(ERROR_PAGE_ELE_NAME);
            if(errorPage == null || errorPage.length() == 0)
              errorPage = DEFAULT_ERROR_PAGE;
              
            if(errorPage.indexOf("?") >= 0) {
            	errorPage = errorPage + "&" + "__dmfUrl" + "=";
            } else {
            	errorPage = errorPage + "?" +  "__dmfUrl" + "=";
            }
            s_errorPage = errorPage;
        }
        // strUrl is appended unchanged, and escaping is applied only to the whole assembled path.
        String errorPagePath = contextPath + s_errorPage + strUrl; 
       
        return SafeHTMLString.escapeScriptLiteral(errorPagePath);
    }

    private static String s_errorPage =  null;
    private final static String CHECK_REDIRECT_ELE_NAME = "check-redirect";
    private final static String TRUSTED_DOMAIN_ELE_NAME = "trusted-domain";    
    private final static String CONFIG_ROOT = "application.trusted-domains";
    private final static String ERROR_PAGE_ELE_NAME = "error-page";
    private final static String DEFAULT_ERROR_PAGE = "/wdk/system/errormessage/urlRedirectErrorPage.jsp";
    private static boolean s_isInitialized = false;
    private final static String PROTOCOL_PATTERN = "application.trusted-domains.validate-pattern";
    private static Pattern s_protocol_pat =  null;
    private final static String CONFIG_INITALIZED = "application.trusted-domains.check-redirect";
    /**
     * Redirect checking stays on when no check-redirect value is configured.
     */
    private static boolean s_checkredirect = true;
    
}
