/*
 * Drives the history screen over HTTP as the logged-in user tuser1 and checks the rendered markup.
 * Each test makes a new document whose name carries System.nanoTime(). It then requests
 * /action/history with that object's id and looks in the body for event names wrapped in span
 * tags. The second test makes a new version in a server-side session through NextVersion and
 * switches the listed version with the version_filter event. The third opens the document from its
 * history, downloads its content through the content-transfer screens, and checks that a folder's
 * history has no version list.
 */
package com.seldevia.webcomponent.library.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** History in the running application: the save that made a document and its checkout are listed; Open shows the object. */
public class HistoryOverHttpTest
{
    @Test
    public void theDocumentsEventsAreListed() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The nanoTime suffix keeps the document name distinct across runs; the returned id is
        // what both the checkout screen and the history URL take.
        String id = WebAppTestServer.newDocument("audited-" + System.nanoTime(), "crtext", "text\n");
        // The checkout runs through start and finish so that the history holds a dm_checkout event
        // besides the save that created the document.
        ContentTransferScreens.finish(browser, ContentTransferScreens.start(browser, "checkout", "objectId=" + id));

        HttpResponse<String> history = browser.follow(browser.get("/action/history?objectId=" + id));
        String body = history.body();
        // The body is the assertion message so that a failure shows the whole page; each marker
        // includes the closing span so the same text elsewhere on the page does not match.
        assertTrue(body, body.contains(">dm_save</span>") && body.contains(">dm_checkout</span>") && body.contains(">tuser1</span>"));
    }

    /** The version list raises onSelectVersionFilter: choosing 1.0 on 1.1's history lists 1.0's events. */
    @Test
    public void anotherVersionsHistoryIsShown() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("versioned-" + System.nanoTime(), "crtext", "text\n");
        // NextVersion runs in a session inside the application and answers the new version's id;
        // the cast is needed because inApplication answers Object.
        String next = (String)WebAppTestServer.inApplication(NextVersion.class, id);

        HttpResponse<String> history = browser.follow(browser.get("/action/history?objectId=" + next));
        // The checkout was made on the first version, so dm_checkout missing here shows that the
        // page lists only this version's events.
        assertTrue(history.body(), !history.body().contains(">dm_checkout</span>"));
        // Raises version_filter with the first version's id as its value; the listing then
        // switches to that version, whose events include the checkout.
        history = browser.event(history, "version_filter", "version_filter", id);
        assertTrue(history.body(), history.body().contains(">dm_checkout</span>"));
    }

    /** Open shows the document whose history is listed; a folder's history has no version list. */
    @Test
    public void openShowsTheDocumentAndAFolderHasNoVersionList() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("opened-" + System.nanoTime(), "crtext", "opened from its history\n");
        HttpResponse<String> history = browser.follow(browser.get("/action/history?objectId=" + id));
        // Open leads into the content-transfer screens: finish completes the transfer and download
        // fetches the bytes; the null check on the next line turns a missing download into an
        // assertion failure rather than an exception.
        byte[] content = ContentTransferScreens.download(browser, ContentTransferScreens.finish(browser, browser.click(history, "Open")));
        assertEquals("opened from its history\n", content == null ? null : new String(content, StandardCharsets.UTF_8));

        // The folder's id is looked up by its path; its history page must still render, as the
        // title check shows, but without any version_filter control.
        history = browser.follow(browser.get("/action/history?objectId=" + WebAppTestServer.objectId("/tuser1/Projects")));
        assertTrue(history.body(), history.body().contains("<title>History</title>") && !history.body().contains("version_filter"));
    }

    /** Checks the document out and in as tuser1; answers the new version's id. */
    public static final class NextVersion extends WebAppTestServer.InSession
    {
        public NextVersion()
        {
            super("tuser1", "password");
        }

        /**
         * Checking out and back in with false and an empty label makes a new version; the id of
         * the object that checkin answers is what the test gets back.
         */
        protected Object run(IDfSession session, String id) throws Exception
        {
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(id));
            doc.checkout();
            return doc.checkin(false, "").getId();
        }
    }
}
