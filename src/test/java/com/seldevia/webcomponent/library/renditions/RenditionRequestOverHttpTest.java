package com.seldevia.webcomponent.library.renditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import org.junit.Test;

/**
 * A list row's Create PDF rendition and Create HTML rendition over HTTP: each queues its request to the
 * rendering queue.
 */
public class RenditionRequestOverHttpTest
{
    @Test
    public void pdfAndHtmlRenditionsAreRequested() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("Zebra notes", "crtext", "notes");
        for (String action : new String[] {"createpdfrendition", "createhtmlrendition"})
        {
            String done = browser.follow(browser.get("/action/" + action + "?objectId=" + id)).body();
            assertTrue(done, done.contains("Action " + action + " executed successfully."));
        }
        assertEquals("rendition_req_ps_pdf,rendition_req_html:html:zip_html", ContentTransferScreens.query(
            "select message from dmi_queue_item where name = 'dm_autorender_win31' and item_id = '" + id + "' order by message desc"));
    }
}
