package com.seldevia.webcomponent.library.searchmonitoring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/** The search monitoring screen of the last search, over HTTP. */
public class SearchMonitoringOverHttpTest
{
    /** The query description label shows the text of its NLS string, not the string's key. */
    @Test
    public void queryDescriptionLabelShowsTheNlsText() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.objectId("/tuser1/Welcome");
        // the search screen registers its search (with a description) as the session's last search
        browser.follow(browser.get("/component/search60?objectId=" + id));

        HttpResponse<String> page = browser.follow(browser.get("/component/searchmonitoring"));
        String body = page.body();
        assertTrue(body, body.contains("SearchMonitoring_"));
        // Checks both that the key is absent and that its text is present.
        assertFalse(body, body.contains("MSG_QUERY_DEFINITON"));
        assertTrue(body, body.contains(">Query definition<"));
    }
}
