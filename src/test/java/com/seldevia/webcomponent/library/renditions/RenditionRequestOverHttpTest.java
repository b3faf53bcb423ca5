/*
 * Requests renditions and deletes them through the application's action URLs, as tuser1 on
 * documents made for each test, and checks the outcome in the repository with queries. The first
 * test reads the rendering queue's items for its document. The second imports a pdf rendition,
 * deletes rows on the renditions screen and then checks which content is left.
 */
package com.seldevia.webcomponent.library.renditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A list row's Create PDF rendition and Create HTML rendition over HTTP: each queues its request to the
 * rendering queue; a row of the renditions screen deletes its rendition, not the primary content.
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
        // Both requests become queue items on dm_autorender_win31. Sorted by message in descending
        // order, the pdf request comes before the html one, and the expected string joins the two
        // messages with a comma in that order.
        assertEquals("rendition_req_ps_pdf,rendition_req_html:html:zip_html", ContentTransferScreens.query(
            "select message from dmi_queue_item where name = 'dm_autorender_win31' and item_id = '" + id + "' order by message desc"));
    }

    @Test
    public void renditionRowDeletesThePdfRenditionButNotThePrimaryContent() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("Rendered notes", "crtext", "notes");
        // The upload posts the file part, the browse field's client path and the format list set
        // to pdf, so the imported bytes are stored as a pdf rendition of the document.
        ContentTransferScreens.finish(browser, browser.upload(browser.follow(browser.get("/action/importrendition?objectId=" + id)),
            "ok", "onOk", "httpimportrendition_0_filebrowse_0__fIlEbRoWsE", "r.pdf", "%PDF-1.4\n".getBytes(StandardCharsets.UTF_8),
            "httpimportrendition_0_filebrowse_0", "C:\\r.pdf", "httpimportrendition_0_formatList_0", "pdf"));
        HttpResponse<String> list = browser.follow(browser.get("/action/renditions?objectId=" + id + "&contentType=crtext"));
        // Delete is clicked on the crtext row as well as the pdf row. The assertions then require
        // crtext to remain, both in the list and as the document's only dmr_content format.
        list = browser.follow(browser.clickAfter(list, ">crtext</span>", "Renditions_deleterendition_0"));
        list = browser.follow(browser.clickAfter(list, ">pdf</span>", "Renditions_deleterendition_1"));
        assertTrue(list.body(), list.body().contains(">crtext</span>") && !list.body().contains(">pdf</span>"));
        assertEquals("crtext", ContentTransferScreens.query("select full_format from dmr_content where any parent_id = '" + id + "'"));
    }
}
