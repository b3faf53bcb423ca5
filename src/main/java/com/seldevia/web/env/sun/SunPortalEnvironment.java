/*
 * Adapts the JSR-168 environment to a portal whose namespaces contain '|' and whose trusted
 * authentication mode passes the user through the underlying servlet or portlet request. In
 * trusted mode, getUserPrincipal unwraps the request and uses its principal. If there is none, it
 * builds one from the portlet's remote user name, trimming a leading "uid=" entry. Every path that
 * ends with no principal falls back to the inherited lookup.
 */
package com.seldevia.web.env.sun;

import com.seldevia.web.env.Trace;
import com.seldevia.web.env.jsr168.Jsr168Environment;

import java.security.Principal;

import javax.portlet.PortletRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

public class SunPortalEnvironment extends Jsr168Environment
{
    @Override
    protected String getNamespace(RenderResponse response)
    {
        // Each '|' becomes '_', and a null namespace is returned unchanged.
        String namespace = response.getNamespace();
        if(namespace != null)
        {
            namespace = namespace.replace('|', '_');
        }
        return namespace;
    }

    @Override
    public Principal getUserPrincipal()
    {
        Principal userPrincipal = null;

        String authMode = this.getProperty("AuthenticationMode");
        // The property is compared ignoring case, so a missing value or any other value skips
        // straight to the inherited lookup at the end.
        if(authMode != null && authMode.equalsIgnoreCase("trusted"))
        {
        	if (Trace.ENVIRONMENT) {
        		log("in Trusted Authentication mode");
        	}
        	
            HttpServletRequest request = this.getRequest();
            if(request != null)
            {
                HttpServletRequest realRequest = request;
                
                String userRemoteName = null;
                
                // Getting the real request from the wrapper
                if(request.getAttribute("javax.servlet.request") != null )
                {
                    // The unwrapped container request may be stored under this attribute; without
                    // it, the given request is used directly.
                    realRequest = (HttpServletRequest)request.getAttribute("javax.servlet.request");
                }
                
                // Getting user info
                userPrincipal = realRequest.getUserPrincipal();
                
                // The portlet remote user is consulted only when the container request carries no
                // principal.
                if (userPrincipal == null )
                { 
	                // Getting portlet info  
	                PortletRequest portletRequest = (PortletRequest) realRequest.getAttribute("javax.portlet.request");
	                
	                if( portletRequest != null ) {
	                	// Extracting user info from remote user
	                	userRemoteName = portletRequest.getRemoteUser();
	                }
	                
	                if( userRemoteName != null )
	                {	
	                	String preFix = "uid=";
	                	
	                	// Example: "uid=jdoe,ou=people" gives iStart 3 and iEnd 8, so the name
	                	// becomes "jdoe". For "uid=jdoe", iEnd is -1, so the name is taken from
	                	// index 4 onward. A bare "uid=" or a name without the prefix is kept
	                	// whole.
	                	if( userRemoteName.startsWith(preFix) && userRemoteName.length() > preFix.length() )
	                	{
	                		int iStart = userRemoteName.indexOf("=");
	                		int iEnd   = userRemoteName.indexOf(',');
	                		
	                		if( iEnd >= iStart  )
	                		{
	                			userRemoteName = userRemoteName.substring(iStart + 1, iEnd);	
	                		} 
	                		else 
	                		{
	                			userRemoteName = userRemoteName.substring(iStart + 1);
	                		}
	                	}
	                	
	                	// Wraps the possibly trimmed name, which is never null at this point.
	                	userPrincipal = new SunDummyPrincipal(userRemoteName);	
	                }
                }
            }
        }
        else
        {
            if (Trace.ENVIRONMENT) {
                log("not using Trusted Authentication");
                
            }
        }

        if (userPrincipal == null) {
            // Reached when trusted mode is off, the request is missing, or no user name was found.
            userPrincipal = super.getUserPrincipal();
        }
        
        return userPrincipal;
    }
    
    /**
     * This implementation creates a simple user principal to be returned by the getUserPrincipal().
     */
    private class SunDummyPrincipal implements Principal {
        
        private String m_userName = null;
        
        public SunDummyPrincipal(String userName) {
            super();
            
            m_userName = userName;
        }
        
        public String getName() {
            return m_userName;
        }
    }
}
