/*
 * Drives the dashboard configuration servlet over HTTP with the numbered commands the designer
 * posts, and checks each answer, which always comes in one envelope of a status (OK or FAILED) and
 * a data part. The first test needs no login: it caches a configuration in the session and reads
 * it back. The second logs in, opens the application and then makes, saves and reloads a dashboard
 * before checking the dashboard list component, so the order of its requests matters.
 */
package com.seldevia.webcomponent.library.imaging.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * /servlet/DashboardConfigurationServlet with the commands the dashboard designer sends: a
 * dashboard configuration cached in the session (command 4) is what a load with cacheNotify=1
 * (command 1) answers; a dashboard made (command 0) and saved (command 2) by the designer of the
 * TaskSpace application is loaded back and listed with its label; an unknown command fails.
 */
public class DashboardConfigurationServletTest
{
    /**
     * The query string is appended straight after the trailing question mark by every request.
     */
    private static final String SERVLET = "/servlet/DashboardConfigurationServlet?";

    @Test
    public void cachedConfigurationIsLoadedBack() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // The encoded XML goes into the query as the xmlconfig value.
        String config = WebAppTestServer.enc("<dashboard id=\"d1\"><dashlet id=\"a\"/></dashboard>");

        HttpResponse<String> cached = browser.get(SERVLET + "command=4&dashboardid=d1&xmlconfig=" + config);
        // Caching answers OK with an empty data part.
        assertEquals("<dashboardconfig><status>OK</status><data></data></dashboardconfig>", cached.body());

        // With cacheNotify=1 the answer is the session-cached configuration written out again with
        // an XML declaration in front. A stored dashboard loaded without the flag comes back
        // exactly as saved.
        HttpResponse<String> loaded = browser.get(SERVLET + "command=1&cacheNotify=1&dashboardid=d1");
        assertEquals("<dashboardconfig><status>OK</status><data><?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
            + "<dashboard id=\"d1\"><dashlet id=\"a\"/></dashboard></data></dashboardconfig>", loaded.body());

        // No command is numbered 7, so the failure names the number it got.
        HttpResponse<String> unknown = browser.get(SERVLET + "command=7");
        assertEquals("<dashboardconfig><status>FAILED</status><data>unknown command:7</data></dashboardconfig>", unknown.body());
    }

    @Test
    public void designerMakesSavesAndLoadsADashboard() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // Making and saving need a logged-in user with the application open, unlike the cache
        // commands.
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        String first = WebAppTestServer.enc("<dashboard id=\"claims\"><dashlet id=\"a\"/></dashboard>");
        String second = WebAppTestServer.enc("<dashboard id=\"claims\"><dashlet id=\"b\"/></dashboard>");

        HttpResponse<String> made = browser.get(SERVLET + "command=0&dashboardid=claims&dashboardlabel=Claims&xmlconfig=" + first);
        // Only the prefix is checked, because the new object's id differs on every run.
        assertTrue(made.body(), made.body().startsWith("<dashboardconfig><status>OK</status><data>r_object_id="));
        // the same id again: refused with its message
        HttpResponse<String> again = browser.get(SERVLET + "command=0&dashboardid=claims&dashboardlabel=Claims&xmlconfig=" + first);
        // A second make with the same dashboardid is refused, and the id is named in the message.
        assertEquals("<dashboardconfig><status>FAILED</status><data>Component already exists: claims</data></dashboardconfig>",
            again.body());

        // Saving an existing dashboard replaces both its label (%20 decodes to a space, so Open
        // claims) and its configuration, which the load on the next line then shows.
        HttpResponse<String> saved = browser.get(SERVLET + "command=2&dashboardid=claims&dashboardlabel=Open%20claims&xmlconfig=" + second);
        assertEquals("<dashboardconfig><status>OK</status><data></data></dashboardconfig>", saved.body());
        HttpResponse<String> loaded = browser.get(SERVLET + "command=1&dashboardid=claims");
        assertEquals("<dashboardconfig><status>OK</status><data><dashboard id=\"claims\"><dashlet id=\"b\"/></dashboard></data></dashboardconfig>",
            loaded.body());

        // saving a dashboard not made yet makes it and answers with its id
        HttpResponse<String> savedNew = browser.get(SERVLET + "command=2&dashboardid=claims2&dashboardlabel=Claims&xmlconfig=" + first);
        // Save on an unknown id falls through to making it, so it answers like command 0.
        assertTrue(savedNew.body(), savedNew.body().startsWith("<dashboardconfig><status>OK</status><data>r_object_id="));

        HttpResponse<String> list = browser.follow(browser.get("/component/taskspacedashboardlist"));
        // (?s) lets the dots cross lines, and the lazy .*? keeps the label match close after the
        // id. The list must show the label set by the save, not the one given when the dashboard
        // was made.
        assertTrue(list.body(), list.body().matches("(?s).*<nobr>claims</nobr>.*?<span  class='defaultLabelStyle'>Open claims</span>.*"));
    }
}
