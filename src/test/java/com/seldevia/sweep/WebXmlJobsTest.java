package com.seldevia.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * The servlets of web.xml no other test requests, one request each, in the running application.
 */
public class WebXmlJobsTest
{
    /** /wdk5-contentreceiver takes no upload from a browser without a repository session. */
    @Test
    public void contentReceiverRefusesUploadWithoutSession() throws Exception
    {
        HttpResponse<String> answer = new WebAppTestServer.Client().post("/wdk5-contentreceiver", "application/octet-stream", new byte[] {1});
        assertEquals(403, answer.statusCode());
    }

    /** /JsonRenderer writes the request's JSON_DATA; a request without it gets an empty answer. */
    @Test
    public void jsonRendererWritesNothingWithoutData() throws Exception
    {
        HttpResponse<String> answer = new WebAppTestServer.Client().get("/JsonRenderer");
        assertEquals(200, answer.statusCode());
        assertEquals("", answer.body());
        assertTrue(answer.headers().firstValue("Content-Type").isEmpty());
    }

    /** /servlet/DashboardServicesServlet answers an unknown service action with its error element (code 2). */
    @Test
    public void dashboardServicesAnswerUnknownAction() throws Exception
    {
        HttpResponse<String> answer = new WebAppTestServer.Client().get("/servlet/DashboardServicesServlet?action=0");
        assertEquals(200, answer.statusCode());
        assertTrue(answer.body(), answer.body().startsWith("<error><message>undefined servlet action </message><code>2</code>"));
    }

    /** /servlet/DashboardReportsServlet sends a browser without a session to the dashboard error page. */
    @Test
    public void dashboardReportsNeedASession() throws Exception
    {
        HttpResponse<String> answer = new WebAppTestServer.Client().get("/servlet/DashboardReportsServlet");
        assertEquals(302, answer.statusCode());
        assertTrue(answer.headers().firstValue("Location").get(), answer.headers().firstValue("Location").get()
            .contains("redirectUrl=%2Ftaskspace%2Flibrary%2Fdashboard%2FcustomeError.jsp"));
    }

    /** /servlet/DashboardDiagramServlet describes the process diagram as XML for a logged-in user. */
    @Test
    public void dashboardDiagramDescribesTheProcess() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> answer = browser.get("/servlet/DashboardDiagramServlet");
        assertEquals("text/xml;charset=utf-8", answer.headers().firstValue("Content-Type").get());
        assertTrue(answer.body(), answer.body().contains("<process id=\"0\" instanceId=\"0\""));
        assertTrue(answer.body(), answer.body().contains("error=\"false\""));
    }
}
