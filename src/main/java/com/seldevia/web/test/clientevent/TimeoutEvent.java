package com.seldevia.web.test.clientevent;

import com.seldevia.web.form.Form;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.TestFrameworkBootstrapService;

import java.util.Date;

import javax.servlet.ServletRequest;

/**
 * This client event is fired to navigate to the results page once the test case has timed out.
 */
public class TimeoutEvent extends ClientEvent
{   	
    //timeout value
    private int m_timeoutInMs = 0;
    /**
     * The request is kept so the timeout URL can be built and the load-URL event produced when the
     * script is generated, not when the event is constructed.
     */
    private ServletRequest m_request;
    
    public TimeoutEvent(ServletRequest  request)
    {   
       // The timeout setting is read once per event, so a changed setting only affects events
       // created afterwards.
       TestFrameworkBootstrapService service = TestFrameworkBootstrapService.getService();     
       // The setting is in minutes; for example 5 becomes 5 * 60 * 1000 = 300000 ms. Zero gives a
       // check on the first timer tick that fires almost at once.
       int testCaseTimeout = service.getTestCaseTimeout();
       m_request = request;
       // convert to ms
       m_timeoutInMs = testCaseTimeout * 60 * 1000;
    }
    
    /**
     * Get the java script for this event
     * @return String javascript
     */    
    public String getJavaScript()
    {
        StringBuffer sb = new StringBuffer();
        String strURL = "/testcasedriver?action=timeoutTestCase&teststep=" + 
            TestCaseDriver.getInstance().getCurrentTestStepName();
        strURL = Form.makeUrl(m_request, strURL);
        //get the client event for redirecting to the result page
        ClientEvent loadURLEvent = TestCaseDriver.getInstance().getNavigator().getLoadURLEvent(m_request, strURL);
        
        // The server render time tags this script, so that among several generated pages only the
        // latest one to reach the top window arms the timeout.
        sb.append("var thisStepServerRenderedTime = " ).append(new Long (( new Date() ).getTime() )).append(";\n");
        
        //Keep track of update time for top most form
        sb.append("var targetWindow = top;");
        
        // The top window keeps the greatest render time seen; an older page loading late cannot
        // move it back.
        sb.append("if (typeof targetWindow.__latestStepServerRenderedTime == \"undefined\" ");
        sb.append("|| targetWindow.__latestStepServerRenderedTime == null )");
        sb.append("{\n");
        sb.append("targetWindow.__latestStepServerRenderedTime = thisStepServerRenderedTime;\n");
        sb.append("}\n");
        sb.append("else if (thisStepServerRenderedTime > targetWindow.__latestStepServerRenderedTime) \n");
        sb.append("{\n");
        sb.append("targetWindow.__latestStepServerRenderedTime = thisStepServerRenderedTime;\n");       
        sb.append("}\n");        
        
        // The top window's update time is refreshed to the browser clock on every page load. The
        // timeout is measured from the last activity, not from when the test started.
        sb.append("if (typeof targetWindow.__WDKTestFrameworkUpdateTime == \"undefined\")\n");
        sb.append("{\n");
        sb.append("targetWindow.__WDKTestFrameworkUpdateTime = new Date().getTime()").append(";\n");
        sb.append("}\n");
        sb.append("else\n");
        sb.append("{\n");
        sb.append("var currentWindowWDKTestFrameworkUpdateTime = new Date().getTime() ").append(";\n");
        sb.append("if (currentWindowWDKTestFrameworkUpdateTime > targetWindow.__WDKTestFrameworkUpdateTime)\n");
        sb.append("{\n");
        sb.append("targetWindow.__WDKTestFrameworkUpdateTime = currentWindowWDKTestFrameworkUpdateTime;\n");
        sb.append("}\n");
        sb.append("}\n");
        
        //if the step id for this step is the same then go ahead and schedule a timeout
        //else do nothing.
        //Something else got loaded to the top form later.
        sb.append("if (thisStepServerRenderedTime == targetWindow.__latestStepServerRenderedTime)\n");
        // Only the latest page replaces the shared timeout handler. An older page would otherwise
        // redirect using a stale step name.
        sb.append("{\n");
        sb.append("targetWindow.__fireTimeOut = function fireTimeOut()\n");
	    sb.append("{\n"); 
	    sb.append(loadURLEvent.getJavaScript()).append("\n");
        sb.append("}\n");
        sb.append("}\n");
        sb.append("function checkWDKTestFrameworkTimeout()\n");
        sb.append("{\n");        
        sb.append("var currentTime = new Date().getTime();\n");
        //timeout only if you dont have a popup opened    
        sb.append("if(typeof getTopLevelWnd().getRegisteredModalPopupWindow == 'undefined' ");
        sb.append("|| (typeof getTopLevelWnd().getRegisteredModalPopupWindow == 'function' && ");
        sb.append("getTopLevelWnd().getRegisteredModalPopupWindow() == null))");        
        sb.append("{");        
        // Firing needs the full timeout to have passed since the last page update, not since this
        // script ran.
        sb.append("\tif (currentTime > (targetWindow.__WDKTestFrameworkUpdateTime + ").append(m_timeoutInMs).append("))\n"); 
        sb.append("\t{\n");
        sb.append("\t\ttargetWindow.__fireTimeOut();\n");
        sb.append("\t}\n");
        sb.append("\telse\n");
        sb.append("\t{\n");
        // check again after 1 minute
        sb.append("\t\tsetTimeout(checkWDKTestFrameworkTimeout, ").append("60000").append(");\n");
        sb.append("\t}\n");
        sb.append("}");
        sb.append("}\n");
	    // The first check waits the full timeout. With a 5 minute setting the earliest redirect is
	    // after 300000 ms of inactivity.
	    sb.append("setTimeout(checkWDKTestFrameworkTimeout, ").append(m_timeoutInMs).append(");\n");
		return sb.toString();
    }

}
