/*
 * Drives the subscribe, unsubscribe and notification actions and the subscription list over HTTP,
 * with a fresh logged-in client in each test. Outcomes are checked in the returned pages. For
 * notifications they are also checked in the user's registry rows for the object, read by a DQL
 * query through ContentTransferScreens.query. count tallies how often an element text appears,
 * which is how the list's row count after an unsubscribe is judged.
 */
package com.seldevia.webcomponent.library.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import org.junit.Test;

/**
 * Subscriptions over HTTP: the subscribe action of two documents, the list naming them, its
 * unsubscribe and change notification actions; the read notification actions.
 */
public class SubscriptionsOverHttpTest
{
    @Test
    public void subscribeTwoListThemUnsubscribeOneAndNotify() throws Exception
    {
        // Each test makes its own client and documents, so no test depends on another's
        // subscriptions.
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");
        String budget = WebAppTestServer.newDocument("Zebra budget", "crtext", "budget");
        String minutes = WebAppTestServer.newDocument("Zebra minutes", "crtext", "minutes");
        for (String id : new String[] {budget, minutes})
        {
            String done = browser.follow(browser.get("/action/subscribe?objectId=" + id)).body();
            // Both documents must be subscribed before the list is read.
            assertTrue(done, done.contains("Action subscribe executed successfully."));
        }
        // subscribed already: the action is not offered
        String again = browser.follow(browser.get("/action/subscribe?objectId=" + budget)).body();
        assertTrue(again, again.contains("cannot be executed"));

        HttpResponse<String> list = browser.follow(browser.get("/component/subscriptions"));
        assertTrue(list.body(), list.body().contains(">Zebra budget<") && list.body().contains(">Zebra minutes<"));

        // The click acts on the list just drawn; afterwards exactly one of the two names may
        // remain.
        String one = browser.click(list, "Unsubscribe").body();
        assertEquals(one, 1, count(one, ">Zebra budget<") + count(one, ">Zebra minutes<"));

        // The list is fetched again so the notification click starts from a fresh page.
        HttpResponse<String> rest = browser.follow(browser.get("/component/subscriptions"));
        String notified = browser.click(rest, "Turn on notification").body();
        // Turning notification on must show the check-in event and the change mode in the list.
        assertTrue(notified, notified.contains(">dm_checkin<") && notified.contains(">Notify on change<"));
        String off = browser.click(browser.follow(browser.get("/component/subscriptions")), "Turn off notification").body();
        assertFalse(off, off.contains(">dm_checkin<"));
    }

    /** Change notification turned on and off by the object's id alone, and turned off by unsubscribing. */
    @Test
    public void changeNotificationIsTurnedOnAndOffByTheObjectAlone() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("Zebra plan", "crtext", "plan");
        // The registry query is built from the new document's id and the user, so it sees only
        // this test's registrations.
        String registry = "select event from dmi_registry where user_name = 'tuser1' and registered_id = '" + id + "'";
        browser.follow(browser.get("/action/subscribe?objectId=" + id));
        // The action is called by the object id and a status parameter alone, with no page; the
        // registry must then hold dm_checkin.
        browser.follow(browser.get("/action/registerevents?objectId=" + id + "&notificationStatus=off"));
        assertTrue(ContentTransferScreens.query(registry).contains("dm_checkin"));
        browser.follow(browser.get("/action/unregisterevents?objectId=" + id + "&notificationStatus=Notify%20on%20change"));
        // After unregistering, the query must answer with nothing.
        assertEquals("", ContentTransferScreens.query(registry));

        // Registered again so that the unsubscribe below has a registration to remove.
        browser.follow(browser.get("/action/registerevents?objectId=" + id + "&notificationStatus=off"));
        String done = browser.follow(browser.get("/action/unsubscribe?objectId=" + id)).body();
        assertTrue(done, done.contains("Action unsubscribe executed successfully."));
        // Unsubscribing removes the change registration too, leaving no registry row.
        assertEquals("", ContentTransferScreens.query(registry));
    }

    /**
     * Read notification is turned on with an empty events parameter and off by naming dm_getfile;
     * the registry must hold exactly that event in between and nothing after.
     */
    @Test
    public void readNotificationIsTurnedOnAndOff() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("Zebra report", "crtext", "report");
        String registry = "select event from dmi_registry where user_name = 'tuser1' and registered_id = '" + id + "'";
        String on = browser.follow(browser.get("/action/registerreadevent?objectId=" + id + "&events=")).body();
        assertTrue(on, on.contains("Action registerreadevent executed successfully."));
        assertEquals("dm_getfile", ContentTransferScreens.query(registry));
        String off = browser.follow(browser.get("/action/unregisterreadevent?objectId=" + id + "&events=dm_getfile")).body();
        assertTrue(off, off.contains("Action unregisterreadevent executed successfully."));
        assertEquals("", ContentTransferScreens.query(registry));
    }

    /** Columns... offers the document's properties; the one added shows as a column of the list after OK. */
    @Test
    public void columnsAddsADocumentPropertyToTheList() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> selector = browser.click(browser.follow(browser.get("/component/subscriptions")), "Columns...");
        // The selector must offer the Document type, whose properties can be added.
        assertTrue(selector.body(), selector.body().contains(">Document</option>"));
        // The selected-items field posted with OK holds the name and the document title attribute
        // but no owner, so the list gains Title and loses Owner.
        String list = browser.click(selector, "OK", "body_attributeselectorControl_hdnSelectedItems",
            "object_nameV*V*NameE*E*dm_documentT*T*titleV*V*Title").body();
        assertTrue(list, list.contains(">Title<") && !list.contains(">Owner<"));
    }

    private static int count(String text, String part)
    {
        // Counts the non-overlapping occurrences of part: splitting on the quoted text with limit
        // -1 keeps trailing empty pieces, so "a>X<b>X<" on ">X<" gives three pieces and a count of
        // 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
