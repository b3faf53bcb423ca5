package com.seldevia.web.virtuallink;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.contentxfer.http.HttpTransportManager;
import com.seldevia.web.env.WDKController;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs virtual-link requests inside the WDK controller's request lifecycle and serves
 * content-transfer requests through the same entry point.
 */
public class WDKVirtualLinkHandler extends VirtualLink404Handler
{
    private static NlsResourceBundle m_messageBundle = 
                       new NlsResourceBundle("com.seldevia.web.virtuallink.VirtualLinkNlsProp");
	  
	private static final String ARG_APPNAME = "appname";
    private static final String ARG_DEFAULT_APP_NANE = "DefaultWdkAppName";
    private static final String DEFAULT_APP_NAME = "webtop";

	public WDKVirtualLinkHandler()
	{
	    super();
	}	
	
	
    /**
     * Handles a request within the WDK controller. Requests carrying a content ticket
     * are passed to the content transfer manager, all others to the virtual link handler.
     * @param request the servlet request, HttpServletRequest normally
     * @param response the servlet response, HttpServletResponse normally
     * @exception ServletException if the request could not be handled
     * @exception IOException if an I/O error occurs
     */    
    public void service(ServletRequest request, ServletResponse response)
        throws ServletException, IOException
	{
    	// These casts throw ClassCastException for non-HTTP requests, so only HTTP servlet
    	// requests are handled.
    	HttpServletRequest httpServletRequest = (HttpServletRequest)request;
    	HttpServletResponse httpServletResponse = (HttpServletResponse)response;

    	// Get the web controller
		WDKController controller = WDKController.getInstance();    	
		
		// doEndRequest runs in finally so the controller closes the request even when handling
		// throws; it receives the possibly null wrapped request.
		try
		{
			// The controller may replace the request with a wrapped one; a null return means it
			// has already handled the request, so nothing further is done.
			httpServletRequest = controller.doStartRequest(httpServletRequest, httpServletResponse);    			
			if(httpServletRequest != null)
	    	{    		
	            // Call the http servlet implementation.
	    		if(httpServletRequest.getParameter("contentTicket") == null)
	    		    super.service(httpServletRequest, response);
	    		else
					// Check for transport procedure.
					HttpTransportManager.getManager().sendOutgoing(httpServletRequest, httpServletResponse);
	    	}
		}    
		finally
		{
			// Request is finished
			controller.doEndRequest(httpServletRequest, httpServletResponse);
		}
	}
    

    /**
     *  This method reads the resource <code>String</code> matching the supplied key. 
     *  Subclasses are expected to override this method to provide an appropriate
     *  <code>String</code> for the relevant locale.
     * 
     *  @param key key to a resource string
     *  @param locale locale used to get the string
     *  @return the relevant <code>String</code>
     */
    protected String getResourceString(String key, Locale locale)
    {
        return m_messageBundle.getString(key, locale);
    }   
    


    /**
     *  This method returns the name of the application. This default implementation examines
     *  the <code>HttpServletRequest</code> to obtain the application name from
     *  the first segment of <code>getContextPath</code>.  
     * 
     *  @param request the <code>HttpServletRequest</code> associated with this request.
     *  @return the name of the application.
     */
    protected String getWdkAppName(HttpServletRequest request)
    {
        
        String appName = request.getContextPath();
        // For a context path of "/webtop/sub" this yields "webtop"; the root context "" or "/" is
        // returned unchanged.
        if (appName.length() > 1 && appName.charAt(0) == '/') 
        {
            appName = appName.substring(1);
            // indexOf greater than zero skips a leading slash left after the first one is
            // stripped, so "//x" stays "/x".
            if (appName.indexOf('/') > 0)
                appName = appName.substring(0, appName.indexOf('/'));
        }
           
        if(Trace.VIRTUALLINK)
            Trace.println("VirtualLink404Handler: getWdkAppName:appname = " + appName);
        
        return appName;
    }
    
}
