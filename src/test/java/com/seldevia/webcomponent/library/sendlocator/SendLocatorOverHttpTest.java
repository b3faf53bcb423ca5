/*
 * Creates a document as tuser1, opens the sendlocator action for it, checks the shown message and
 * its mailto link, closes the page, and then calls the action with the id of no object.
 */
package com.seldevia.webcomponent.library.sendlocator;

import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/** Send locator over HTTP: the message for the mail program names the object and its locator. */
public class SendLocatorOverHttpTest
{
    @Test
    public void messageNamesTheObjectAndItsLocator() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("Zebra budget", "crtext", "budget");
        HttpResponse<String> page = browser.follow(browser.get("/action/sendlocator?objectId=" + id));
        String body = page.body();
        assertTrue(body, body.contains("Zebra budget: http://") && body.contains("/drl/objectId/" + id + "</pre>"));
        // The mailto body holds the same message percent-encoded, so a space becomes %20 and the
        // colon becomes %3A.
        assertTrue(body, body.contains("href=\"mailto:?body=Zebra%20budget%3A%20http"));
        String done = browser.click(page, "Close").body();
        assertTrue(done, done.contains("Action sendlocator executed successfully."));

        // an object that is not there: no message
        String none = browser.follow(browser.get("/action/sendlocator?objectId=0900000100fff999")).body();
        // For an id with no object, no message page is shown and the action reports failure.
        assertTrue(none, none.contains("Action sendlocator failed."));
    }
}
