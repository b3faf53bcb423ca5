package com.seldevia.webcomponent.testtool.navigators;

import com.seldevia.web.form.Form;
import com.seldevia.web.test.ITestCaseNavigator;
import com.seldevia.web.test.clientevent.ClientEvent;

import java.net.URLEncoder;

import javax.servlet.ServletRequest;

/**
 * The RecorderLauncherTearDownNavigator is responsible for showing the results 
 * after tests are run, loading the testrecorderresults.jsp page.
 */
public class RecorderLauncherTearDownNavigator implements ITestCaseNavigator
{    
    /**
     * Public here, while the other navigators keep their copy private.
     */
    public static final String REDIRECT_URI = "/wdk/redirect.jsp?__dmfUrl=";
    /**
     * Holds no state, so no session attributes are read or removed.
     */
    public RecorderLauncherTearDownNavigator()
    {
    }   
    
    /**
     * @param request the web request, used to build the URL
     * @param url url string of new page to open
     */   
    public ClientEvent getLoadURLEvent(ServletRequest request, String url)
    {
        return new LoadURLClientEvent(request, url);
    }   

    public ClientEvent getShowResultEvent(ServletRequest request)
    {
        // The event goes through the redirect page, while getShowResultURL returns the direct URL.
        return new ShowTestResultClientEvent(request);
    }

    /**
     * Gets the result url using the request object.
     * 
     * @param request encapsulates info about the web request and used to build the URL
     * @return String the result uri
     */
    public String getShowResultURL(final ServletRequest request)
    {
        // construct the url to open testrecorderresults.jsp
        final String sURI = 
        	"/webcomponent/testtool/testrecorderresults.jsp"; 
              
        // return the string with the URL
        return Form.makeUrl(request, sURI);
    }   

    /** 
     * Wraps original target url with the 'redirect' mechanism so it is 
     * redirected from the dispatcher servlet.
     *  
     *  @param request context object of the webapp servlet  
     *  @param sURI the original url
     *  @return String the redirect url with the encoded original url as the __dmfUrl parameter.
     */
    static String makeDispatchableURL( final ServletRequest request, final String sURI )
    {    
        // URLEncoder.encode(String) uses the platform default encoding; e.g. "/a b.jsp" becomes
        // "%2Fa+b.jsp".
        final String encodedParamStr = REDIRECT_URI 
        	+ URLEncoder.encode(sURI);
        
        return Form.makeUrl(request, encodedParamStr);
    }
    
    /**
     * A ClientEvent that loads the given URL in the WebTop frame.
     */
    private static class LoadURLClientEvent extends ClientEvent
    {
        ServletRequest m_request;
        String m_url;
        
        LoadURLClientEvent(ServletRequest request, String url)
        {
            m_request = request;
            m_url = url;
        }
        
        public String getJavaScript()
        {         
        	// add a time stamp so the page will be reloaded
            String restrictedURL = makeDispatchableURL(m_request, m_url);
            StringBuffer sb = new StringBuffer();
            sb.append("var timeStamp = new Date().getTime();");
            sb.append("var url = '");
            sb.append(restrictedURL);
            sb.append("' + '&Reload=' + timeStamp;");  
            sb.append("getTopLevelWndForApplication().top.refreshMonitors();");        
            sb.append("getTopLevelWndForApplication().top.getWebTopFrame().contentWindow.location.replace(url);");            
            sb.append("if (window.isModalPopup())");
            sb.append("{");
            sb.append("fireClientEvent('closeAllModalDialogs');");
            sb.append("}");
            return sb.toString();
        }
    }
    
    /**
     * A ClientEvent that loads the test recorder results page in the WebTop frame.
     */
    private static class ShowTestResultClientEvent extends ClientEvent
    {
        ServletRequest m_request;
      
        ShowTestResultClientEvent(ServletRequest request)
        {
            m_request = request;
        }        
        
        public String getJavaScript()
        {             
            String restrictedURL = 
            	Form.makeUrl(m_request,"/webcomponent/testtool/testrecorderresults.jsp"); 
     
            // The already built page URL is encoded whole into __dmfUrl, and Form.makeUrl is then
            // applied again to the redirect path.
            restrictedURL = makeDispatchableURL(m_request,restrictedURL);  
        	// add a time stamp so the page will be reloaded
            StringBuffer sb = new StringBuffer();
            sb.append("var timeStamp = new Date().getTime();");
            sb.append("var url = '");
            sb.append(restrictedURL);
            // Joined with '&' because the redirect URL already has a '?'; the timestamp forces a
            // reload.
            sb.append("' + '&Reload=' + timeStamp;");  
            sb.append("getTopLevelWndForApplication().top.refreshMonitors();");        
            // Loads into the WebTop frame.
            sb.append("getTopLevelWndForApplication().top.getWebTopFrame().contentWindow.location.replace(url);");           
            sb.append("if (window.isModalPopup())");
            sb.append("{");
            sb.append("fireClientEvent('closeAllModalDialogs');");
            sb.append("}");
                     
            return sb.toString();
        }
    }   
}
