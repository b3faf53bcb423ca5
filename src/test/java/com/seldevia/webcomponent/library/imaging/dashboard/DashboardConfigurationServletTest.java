package com.seldevia.webcomponent.library.imaging.dashboard;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * /servlet/DashboardConfigurationServlet: a dashboard configuration cached in the session (command 4)
 * is what a load with cacheNotify=1 (command 1) answers; an unknown command fails.
 */
public class DashboardConfigurationServletTest
{
    @Test
    public void cachedConfigurationIsLoadedBack() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        String config = WebAppTestServer.enc("<dashboard id=\"d1\"><dashlet id=\"a\"/></dashboard>");

        HttpResponse<String> cached = browser.get("/servlet/DashboardConfigurationServlet?command=4&dashboardid=d1&xmlconfig=" + config);
        assertEquals("<dashboardconfig><status>OK</status><data></data></dashboardconfig>", cached.body());

        HttpResponse<String> loaded = browser.get("/servlet/DashboardConfigurationServlet?command=1&cacheNotify=1&dashboardid=d1");
        assertEquals("<dashboardconfig><status>OK</status><data><?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
            + "<dashboard id=\"d1\"><dashlet id=\"a\"/></dashboard></data></dashboardconfig>", loaded.body());

        HttpResponse<String> unknown = browser.get("/servlet/DashboardConfigurationServlet?command=7");
        assertEquals("<dashboardconfig><status>FAILED</status><data>unknown command:7</data></dashboardconfig>", unknown.body());
    }
}
