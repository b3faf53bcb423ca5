/*
 * Sets up a document with two locations and reads them back through the locations action over
 * HTTP. DQL makes a second folder and adds a link from the document to it, and the page must then
 * name both folders in span elements.
 */
package com.seldevia.webcomponent.library.locations;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/** Locations in the running application: a document linked to a second folder shows both folders. */
public class LocationsOverHttpTest
{
    @Test
    public void bothFoldersAreShown() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The nanoTime suffix keeps the names unique across runs, so objects left by an earlier
        // run cannot match.
        String name = "linked-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", "text\n");
        String second = "second-" + System.nanoTime();
        ContentTransferScreens.query("create dm_folder object set object_name = '" + second + "', set owner_name = 'tuser1', link '/tuser1'");
        // The update adds a link, and the document keeps its first folder, so it ends up with two
        // locations.
        ContentTransferScreens.query("update dm_document object link '/tuser1/" + second + "' where r_object_id = '" + id + "'");

        HttpResponse<String> locations = browser.follow(browser.get("/action/locations?objectId=" + id));
        assertTrue(locations.body(), locations.body().contains(">tuser1</span>"));
        assertTrue(locations.body(), locations.body().contains(">" + second + "</span>"));
    }
}
