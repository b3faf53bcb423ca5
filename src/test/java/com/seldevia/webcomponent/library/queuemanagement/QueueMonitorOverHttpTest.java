/*
 * Drives the queue monitor as tuser2 over HTTP. The application first makes a category holding two
 * queues, and tuser2 subscribes to it through My categories.... The category and filter dropdowns
 * are then switched by posting their events: the category alone lists only tuser2's queue, and
 * filter value 1 lists both. Columns... is set to name and overdue count, and the list is checked
 * for the new header. The finally block unsubscribes, so the subscription ends even when an
 * assertion fails.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.imaging.queuemanagement.ImagingQueueOverHttpTest;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The queue monitor as tuser2: My categories... subscribes to the categories chosen in its locator
 * (myworkqueuecategories), whose queues the monitor lists; My work queues lists those tuser2 manages, All work queues
 * all of them; Columns... offers the figures the monitor computes, and a chosen one is shown.
 */
public class QueueMonitorOverHttpTest
{
    @Test
    public void myCategoriesSubscribesAndMyWorkQueuesListsTheUsersQueues() throws Exception
    {
        // A base-36 nanoTime suffix keeps the category and queue names apart from those of earlier
        // runs.
        String suffix = Long.toString(System.nanoTime(), 36);
        String category = "Watched " + suffix;
        WebAppTestServer.inApplication(ImagingQueueOverHttpTest.Queue.class, category + "\nmine" + suffix + " tuser2\ntheirs" + suffix);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");
        try
        {
            HttpResponse<String> locator = browser.click(browser.follow(browser.get("/component/queuemonitor")), "My categories...");
            // The lazy match takes the first Add button after the category's text, which is that
            // category's row. The dots on either side of the name accept either quote.
            Matcher add = Pattern.compile(Pattern.quote(category) + "[\\s\\S]*?name=.(sysobjectlocator_contents_addobject_\\d+).")
                .matcher(locator.body());
            assertTrue(locator.body(), add.find());
            HttpResponse<String> monitor = browser.click(browser.clickAfter(locator, category, add.group(1)), "OK");
            monitor = browser.event(monitor, "__CATEGORY_DROPDOWN_CONTROL_NAME", "__CATEGORY_DROPDOWN_CONTROL_NAME", category);
            assertTrue(monitor.body(), monitor.body().contains(">mine" + suffix + "<") && !monitor.body().contains(">theirs" + suffix + "<"));
            monitor = browser.event(monitor, "__CATEGORY_FILTER_DROPDOWN_CONTROL_NAME", "__CATEGORY_FILTER_DROPDOWN_CONTROL_NAME", "1");
            assertTrue(monitor.body(), monitor.body().contains(">mine" + suffix + "<") && monitor.body().contains(">theirs" + suffix + "<"));

            HttpResponse<String> selector = browser.click(monitor, "Columns...");
            assertTrue(selector.body(), selector.body().contains("value='overdue_count'"));
            // Entries are joined by E*E*, and each is an attribute, V*V*, then its label. Choosing
            // only name and overdue_count drops the Tasks column checked below.
            monitor = browser.click(selector, "OK", "body_attributeselectorControl_hdnSelectedItems",
                "wq_nameV*V*Work queueE*E*overdue_countV*V*Overdue");
            assertTrue(monitor.body(), monitor.body().contains(">Overdue<") && monitor.body().contains(">theirs" + suffix + "<"));
            assertFalse(monitor.body(), monitor.body().contains(">Tasks<"));
        }
        finally
        {
            browser.follow(browser.get("/action/unsubscribe?objectId="
                + WebAppTestServer.objectId("/System/Queue Management/Work Queue Categories/" + category)));
        }
    }
}
