package com.seldevia.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

/** The action and repository-link dispatchers of the running application, over HTTP. */
public class DispatchersOverHttpTest
{
    /** /action/subscribe runs the action on the object; the second time its precondition refuses it. */
    @Test
    public void actionDispatcherRunsTheAction() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("subscribed-" + System.nanoTime(), "crtext", "x");

        HttpResponse<String> page = browser.follow(browser.get("/action/subscribe?objectId=" + id));
        assertTrue(page.body(), page.body().contains("Action subscribe executed successfully."));

        page = browser.follow(browser.get("/action/subscribe?objectId=" + id));
        assertTrue(page.body(), page.body().contains("Action subscribe cannot be executed"));
    }

    /** /drl/objectId/<id>/format/<f> sends the browser to drl.html with the pairs as parameters. */
    @Test
    public void drlDispatcherMapsTheLinkToTheDrlPage() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        String id = WebAppTestServer.objectId("/tuser1/Welcome");

        HttpResponse<String> response = browser.get("/drl/objectId/" + id + "/format/crtext");
        assertEquals(302, response.statusCode());
        assertEquals(WebAppTestServer.base() + "/drl.html?objectId=" + id + "&format=crtext",
            response.headers().firstValue("Location").get());
    }
}
