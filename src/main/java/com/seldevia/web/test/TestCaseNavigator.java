/*
 * Supplies the driver's navigation: a client event that loads a given URL, a client event that
 * loads the show-result page, and the show-result URL itself. Both events emit JavaScript that
 * appends a Reload parameter set to the browser's current time in milliseconds and replaces the
 * application's top-level window location. The script also fires closeAllModalDialogs when running
 * inside a modal popup.
 */
package com.seldevia.web.test;

import com.seldevia.web.form.Form;
import com.seldevia.web.test.clientevent.ClientEvent;

import javax.servlet.ServletRequest;

public class TestCaseNavigator implements ITestCaseNavigator
{

    public ClientEvent getLoadURLEvent(ServletRequest request, String url)
    {
        return new LoadURLClientEvent(request, url);
    }

    public ClientEvent getShowResultEvent(ServletRequest request)
    {
        return new ShowTestResultClientEvent(request);
    }

    public String getShowResultURL(ServletRequest request)
    {
        return Form.makeUrl(request, "/testcasedriver?action=showTestResult");
    }
    
    private static class LoadURLClientEvent extends ClientEvent
    {
        ServletRequest m_request;
        String m_url;
    
        LoadURLClientEvent(ServletRequest req, String url)
        {
            m_request = req;
            m_url = url;
        }
        
        /**
         * The URL is made dispatchable when the script is built and placed inside single quotes;
         * the Reload part starts with '&', so a URL such as /page?id=1 becomes /page?id=1&Reload=
         * followed by the timestamp.
         */
        public String getJavaScript()
        {
            String url = TestCaseDriver.makeDispatchableURL(m_request, m_url);
            StringBuffer sb = new StringBuffer();
            sb.append("var timeStamp = new Date().getTime();");
            sb.append("var url = '").append(url).append("'").append(" + '&Reload=' + timeStamp;");
            sb.append("getTopLevelWndForApplication().location.replace(url);");
            sb.append("if (window.isModalPopup())");
            sb.append("{");
            sb.append("fireClientEvent('closeAllModalDialogs');");
            sb.append("}");
            return sb.toString();
        }
    }

    private static class ShowTestResultClientEvent extends ClientEvent
    {
        ServletRequest m_request;
        
        ShowTestResultClientEvent(ServletRequest req)
        {
            m_request = req;
        }
        
        /**
         * Builds the same URL as getShowResultURL and then makes it dispatchable, as the load
         * event does.
         */
        public String getJavaScript()
        {
            String url = "/testcasedriver?action=showTestResult";
            url = Form.makeUrl(m_request, url);
            url = TestCaseDriver.makeDispatchableURL(m_request, url);
    
            StringBuffer sb = new StringBuffer();
            sb.append("var timeStamp = new Date().getTime();");
            sb.append("var url = '").append(url).append("'").append(" + '&Reload=' + timeStamp;");
            sb.append("getTopLevelWndForApplication().location.replace(url);");
            sb.append("if (window.isModalPopup())");
            sb.append("{");
            sb.append("fireClientEvent('closeAllModalDialogs');");
            sb.append("}");
            return sb.toString();
        }
        
    }
}
