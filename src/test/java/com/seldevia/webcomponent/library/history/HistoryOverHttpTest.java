package com.seldevia.webcomponent.library.history;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/** History in the running application: the save that made a document and its checkout are listed. */
public class HistoryOverHttpTest
{
    @Test
    public void theDocumentsEventsAreListed() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("audited-" + System.nanoTime(), "crtext", "text\n");
        ContentTransferScreens.finish(browser, ContentTransferScreens.start(browser, "checkout", "objectId=" + id));

        HttpResponse<String> history = browser.follow(browser.get("/action/history?objectId=" + id));
        String body = history.body();
        assertTrue(body, body.contains(">dm_save</span>") && body.contains(">dm_checkout</span>") && body.contains(">tuser1</span>"));
    }
}
