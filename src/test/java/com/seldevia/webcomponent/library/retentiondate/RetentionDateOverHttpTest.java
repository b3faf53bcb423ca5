package com.seldevia.webcomponent.library.retentiondate;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * Set retention date over HTTP: offered only where the server has a retention-enabled content-addressed
 * store; the starting repository has none, so the action is refused.
 */
public class RetentionDateOverHttpTest
{
    @Test
    public void refusedWithoutARetentionStore() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String doc = WebAppTestServer.newDocument("Zebra budget", "crtext", "budget");
        // The starting repository has no retention store, so the action's precondition refuses it.
        String body = browser.follow(browser.get("/action/setretentiondate?objectId=" + doc)).body();
        assertTrue(body, body.contains("Action setretentiondate cannot be executed"));
    }
}
