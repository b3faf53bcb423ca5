package com.seldevia.webcomponent.library.imaging.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The dashboard's report list (services action 4) and a chart report (reports servlet) read the
 * report caching setting of DashboardProperties.xml; without a process-reporting server the
 * services servlet answers its error element and the reports servlet sends the browser to the
 * dashboard error page.
 */
public class DashboardReportingServletsTest
{
    @Test
    public void reportListAndChartAnswerWithoutReportingServer() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // Any logged-in user reaches the servlets; tuser1 is used.
        browser.login("tuser1", "password");

        HttpResponse<String> list = browser.get("/servlet/DashboardServicesServlet?action=4");
        // The error comes with status 200 and an error element, code 2, in the body, so callers
        // cannot rely on the status alone.
        assertEquals(200, list.statusCode());
        assertTrue(list.body(), list.body().startsWith("<error><message>Config locations must not be null</message><code>2</code>"));

        HttpResponse<String> chart = browser.get("/servlet/DashboardReportsServlet?reportGenType=Fusion&reportName=claims");
        // The chart servlet answers with a redirect instead of a body. The error page is
        // URL-encoded inside the redirectUrl parameter.
        assertEquals(302, chart.statusCode());
        assertTrue(chart.headers().firstValue("Location").get(), chart.headers().firstValue("Location").get()
            .contains("redirectUrl=%2Ftaskspace%2Flibrary%2Fdashboard%2FcustomeError.jsp"));
    }
}
