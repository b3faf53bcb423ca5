package com.seldevia.webcomponent.testtool.navigators;

import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.ITestCaseNavigator;
import com.seldevia.web.test.clientevent.ClientEvent;

import javax.servlet.ServletRequest;

/**
 * The LauncherNavigator provides a set of methods for the launchers to take actions
 * on the client. These client actions use ClientEvent mechanisms to trigger javascript
 * code on the client.
 * 
 * The ClientEvents call the refreshMonitors() script method and load a URL in the
 * top.document.getElementById('space') frame. Open modal dialogs are closed afterwards.
 */
public class LauncherNavigator implements ITestCaseNavigator
{    
    /**
     * Same session key as RecorderLauncherSetupNavigator.AD_HOC_TESTSUITE_TICKET.
     */
    private static String AD_HOC_TESTSUITE_TICKET = "adhoctestsuiteticket";
    private static final String REDIRECT_URI = "/wdk/redirect.jsp?__dmfUrl=";
        
    public LauncherNavigator()
    {
        // The ticket is consumed: it is removed right after reading, so only the first navigator
        // built after it was stored receives it and later ones get null.
        m_ticket = (String)ClientSessionState.getAttribute(AD_HOC_TESTSUITE_TICKET);
        ClientSessionState.removeAttribute(AD_HOC_TESTSUITE_TICKET);
    }   
    
    /**
     * Field initializers run before the constructor body, so this null does not overwrite the
     * ticket read there.
     */
    private String m_ticket = null;
    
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
        return new ShowTestResultClientEvent(request, m_ticket);
    }

    /**
     * Gets the result url using the request object.
     * 
     * @param request encapsulates info about the web request and used to build the URL
     * @return String the result uri
     */
    public String getShowResultURL(final ServletRequest request)
    {
        // construct the url to open results.jsp
        final String sURI = "/webcomponent/testtool/results.jsp";
        
        final String url = Form.makeUrl(request,sURI);
              
        // The ticket is appended as is; a null ticket gives "?ticket=null".
        final String sURLAppend = "?ticket=" + m_ticket;
        
        return url + sURLAppend;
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
        // The whole target, including any query, is encoded by URLEncoderCache and becomes the
        // value of __dmfUrl.
        final String encodedParamStr = REDIRECT_URI + URLEncoderCache.getEncodedString(sURI);
        return Form.makeUrl(request, encodedParamStr);
    }
    
    /**
     * A ClientEvent that causes the WDK client to load the given URL in the 
     * 'space' frame.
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
            // The URL is embedded inside a single-quoted JavaScript string literal.
            sb.append(restrictedURL);
            // Joined with '&' because the redirect URL already has a '?'; the timestamp makes
            // every URL distinct so the page is reloaded.
            sb.append("' + '&Reload=' + timeStamp;");  
            sb.append("getTopLevelWndForApplication().top.refreshMonitors();");        
            sb.append("getTopLevelWndForApplication().top.document.getElementById('space').contentWindow.location.replace(url);");           
            sb.append("if (window.isModalPopup())");
            sb.append("{");
            // Dialogs are closed only after the monitor refresh and the frame navigation have been
            // issued.
            sb.append("fireClientEvent('closeAllModalDialogs');");
            sb.append("}");
            return sb.toString();
        }
    }
    
    private static class ShowTestResultClientEvent extends ClientEvent
    {
        ServletRequest m_request;
        String m_ticket;
        
        ShowTestResultClientEvent(ServletRequest request, String ticket)
        {
            m_request = request;
            m_ticket = ticket;
        }
        
        public String getJavaScript()
        {
            final String resultsJSP = Form.makeUrl(m_request,"/webcomponent/testtool/results.jsp");
            
            String restrictedURL = makeDispatchableURL(m_request, resultsJSP);
               
            // Appended after wrapping, so the ticket sits outside the encoded __dmfUrl value and
            // the URL ends up with a second '?'.
            restrictedURL += "?ticket=" + m_ticket;
                
        	// add a time stamp so the page will be reloaded
            StringBuffer sb = new StringBuffer();
            sb.append("var timeStamp = new Date().getTime();");
            sb.append("var url = '");
            sb.append(restrictedURL);
            sb.append("' + '&Reload=' + timeStamp;");  
            sb.append("getTopLevelWndForApplication().top.refreshMonitors();");        
            sb.append("getTopLevelWndForApplication().top.document.getElementById('space').contentWindow.location.replace(url);");           
            sb.append("if (window.isModalPopup())");
            sb.append("{");
            sb.append("fireClientEvent('closeAllModalDialogs');");
            sb.append("}");
            
            return sb.toString();
        }
    }   
}
