package com.seldevia.webcomponent.testtool.navigators;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.ITestCaseNavigator;
import com.seldevia.web.test.TestPlanStorageService;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.webcomponent.testtool.RecorderParameterStorageService;

import java.net.URLEncoder;

import javax.servlet.ServletRequest;

/**
 * The RecorderLauncherSetupNavigator is used to start recording tests. Its result URL, given by the
 * getShowResultURL() method, opens emptyadhocmediator.jsp with the ad hoc test suite ticket and the
 * class ticket as parameters.
 */
public class RecorderLauncherSetupNavigator implements ITestCaseNavigator
{    
    /**
     * Also used as the query parameter names in getShowResultURL.
     */
    public static final String AD_HOC_TESTSUITE_TICKET = "adhoctestsuiteticket";
    
    public static final String CLASS_TICKET = "classticket";
    
    private static final String REDIRECT_URI = "/wdk/redirect.jsp?__dmfUrl=";
    
    public RecorderLauncherSetupNavigator()
    {
        // Both tickets are consumed: removed from the session right after reading, so later
        // navigators get null.
        m_ticket = (String)ClientSessionState.getAttribute(AD_HOC_TESTSUITE_TICKET);
        m_classTicket = (String)ClientSessionState.getAttribute(CLASS_TICKET);
        ClientSessionState.removeAttribute(AD_HOC_TESTSUITE_TICKET);
        ClientSessionState.removeAttribute(CLASS_TICKET);
    }   
    
    /**
     * Initializers run before the constructor body and do not overwrite the tickets read there.
     */
    private String m_ticket = null;
    
    private String m_classTicket = null;
    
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
        // Unlike the other navigators, the event is built from both tickets.
        return new ShowTestResultClientEvent(request, m_ticket, m_classTicket);
    }

    /**
     * Gets the result url using the request object.
     * 
     * @param request encapsulates info about the web request and used to build the URL
     * @return String the result uri
     */
    public String getShowResultURL(final ServletRequest request)
    {
        // construct the url to open emptyadhocmediator.jsp
        final String sURI = 
        	"/webcomponent/testtool/emptyadhocmediator.jsp"
        	+ "?"+AD_HOC_TESTSUITE_TICKET+"="+m_ticket
        	+ "&"+CLASS_TICKET+"="+m_classTicket; 
              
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
            // Loads into the WebTop frame, not the 'space' frame used by LauncherNavigator.
            sb.append("getTopLevelWndForApplication().top.getWebTopFrame().contentWindow.location.replace(url);");            
            sb.append("if (window.isModalPopup())");
            sb.append("{");
            sb.append("fireClientEvent('closeAllModalDialogs');");
            sb.append("}");
            return sb.toString();
        }
    }
    
    /**
     * A ClientEvent that refreshes the monitor frames and starts recording at the recording URL,
     * passing the user, password, docbase and folder path from the TestPlanStorageService
     * as URL parameters for those that are set.
     */
    private static class ShowTestResultClientEvent extends ClientEvent
    {
        ServletRequest m_request;
        private String m_ticket = null;
        private String m_classTicket = null;     
        
        ShowTestResultClientEvent(ServletRequest request, String ticket, String classTicket)
        {
            m_request = request;
            m_ticket = ticket;
            m_classTicket = classTicket;
        }        
        
        public String getJavaScript()
        {             
            // The recorder parameters below are joined to this URL with '&' directly.
            String restrictedURL = RecorderParameterStorageService.getService().getRecordingURL(m_request, m_classTicket); 

            TestPlanStorageService storageService = TestPlanStorageService.getService();
            // All four values come from the test bag of the consumed ad hoc ticket.
            String user = storageService.getTestBag(m_ticket).getUser();
            String password = storageService.getTestBag(m_ticket).getPassword();
            String docbase = storageService.getTestBag(m_ticket).getDocbase();
            String folderPath = storageService.getTestBag(m_ticket).getFolderpath();
                        
            // add the recorder parameters that are set to the recording URL
            if(user != null && !user.equals(""))
            {
            // Null or empty values add no parameter at all rather than an empty one.
            restrictedURL += "&user="+URLEncoder.encode(user);
            }

            if(password != null && !password.equals(""))
            {
                restrictedURL += "&password="+URLEncoder.encode(password);
            }
            
            if(docbase != null && !docbase.equals(""))
            {
                restrictedURL += "&docbase="+URLEncoder.encode(docbase);
            }
            if(folderPath != null && !folderPath.equals(""))
            {
                restrictedURL += "&folderPath="+URLEncoder.encode(folderPath);
            }

            // Form.makeUrl is applied after all parameters are added, and this URL is not wrapped
            // by makeDispatchableURL.
            restrictedURL = Form.makeUrl(m_request,restrictedURL);
            
            StringBuffer sb = new StringBuffer();
            // The URL is embedded in a single-quoted JavaScript string; no Reload timestamp is
            // added here.
            sb.append("window.top.refreshMonitorsAndStartRecording('");
            sb.append(restrictedURL);
            sb.append("');");         
            sb.append("if (window.isModalPopup())");
            sb.append("{");
            sb.append("fireClientEvent('closeAllModalDialogs');");
            sb.append("}");
            
            return sb.toString();
        }
    }   
}
