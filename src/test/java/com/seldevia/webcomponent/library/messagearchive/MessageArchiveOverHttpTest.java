/*
 * Imports a .eml file through the import action over HTTP and checks the result. The test opens
 * import on the user's folder, uploads the file with the next event, checks the page that follows,
 * then submits ok and finishes the content transfer. It then reads the object list, an attribute
 * through DQL and the properties page; the second test sends a multipart message and looks for its
 * attachment on the properties page.
 */
package com.seldevia.webcomponent.library.messagearchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import org.junit.Test;

/**
 * A .eml file imported from the import action becomes an archived message, listed in its folder by its subject
 * with the sender, its properties show its attachments.
 */
public class MessageArchiveOverHttpTest
{
    @Test
    public void importedMailFileIsArchivedAndListed() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The archived message is named by its subject, so the nanoTime suffix gives a unique
        // name, which the test later uses to look the object up under the folder.
        String subject = "Zebra mail " + System.nanoTime();
        // Headers end with CRLF, and a blank line separates them from the body, as an RFC 5322
        // message needs.
        String eml = "From: ann@example.com\r\nTo: bob@example.com\r\nSubject: " + subject + "\r\nMIME-Version: 1.0\r\n"
            + "Content-Type: text/plain\r\n\r\nThe minutes.\r\n";
        HttpResponse<String> selection = browser.follow(browser.get("/action/import?objectId=" + WebAppTestServer.objectId("/tuser1")));
        // The bytes go in the browse control's upload field under the file name minutes.eml, and
        // the control's own value carries a client-side path ending in .eml.
        HttpResponse<String> page = browser.upload(selection, "next", "onNext",
            new String[] {"HttpImportContainer_filebrowse_0__fIlEbRoWsE"}, new String[] {"minutes.eml"},
            new byte[][] {eml.getBytes(StandardCharsets.US_ASCII)}, "HttpImportContainer_filebrowse_0", "C:\\mail\\minutes.eml");
        // The type list field of the emfimportcontent page shows that the upload reached the page
        // for importing messages.
        assertTrue(page.body(), page.body().contains("name='emfimportcontent_0_objectTypeList_0'"));
        // ok alone does not complete the import; finish drives the content transfer to its end.
        ContentTransferScreens.finish(browser, browser.submit(page, "ok", "onOk"));

        String list = browser.follow(browser.get("/component/objectlist?folderPath=/tuser1")).body();
        assertTrue(list, list.contains(">" + subject + "<"));
        // The sender from the From header is stored in from_addr.
        assertEquals("ann@example.com", ContentTransferScreens.attribute("/tuser1/" + subject, "from_addr"));
        // its properties show the message's attributes by their data dictionary labels
        String properties = browser.follow(browser.get("/component/properties?objectId=" + WebAppTestServer.objectId("/tuser1/" + subject))).body();
        assertTrue(properties, properties.contains(">From<") && properties.contains("ann@example.com"));
    }

    /**
     * A .eml file with an attachment imported: its properties show the attachments screen, which lists the
     * attachment the message holds (no attachments folder is made for it).
     */
    @Test
    public void propertiesOfAnImportedMessageShowItsAttachment() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String subject = "Zebra report " + System.nanoTime();
        // A multipart/mixed body with boundary b1: a text part, then a part marked as an
        // attachment named figures.txt, closed by --b1--.
        String eml = "From: ann@example.com\r\nTo: bob@example.com\r\nSubject: " + subject + "\r\n"
            + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
            + "--b1\r\nContent-Type: text/plain\r\n\r\nSee the attachment.\r\n"
            + "--b1\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"figures.txt\"\r\n\r\n"
            + "1 2 3\r\n--b1--\r\n";
        HttpResponse<String> selection = browser.follow(browser.get("/action/import?objectId=" + WebAppTestServer.objectId("/tuser1")));
        HttpResponse<String> page = browser.upload(selection, "next", "onNext",
            new String[] {"HttpImportContainer_filebrowse_0__fIlEbRoWsE"}, new String[] {"report.eml"},
            new byte[][] {eml.getBytes(StandardCharsets.US_ASCII)}, "HttpImportContainer_filebrowse_0", "C:\\mail\\report.eml");
        ContentTransferScreens.finish(browser, browser.submit(page, "ok", "onOk"));

        String id = WebAppTestServer.objectId("/tuser1/" + subject);
        String properties = browser.follow(browser.get("/component/properties?objectId=" + id)).body();
        // The search for the file name starts after the attachments component's marker, so the
        // name found anywhere else on the page does not count.
        int attachments = properties.indexOf("INCLUDED COMPONENT id: 'messagearchiveattach'");
        assertTrue(properties, attachments > 0 && properties.indexOf(">figures.txt<", attachments) > 0);
        // The query helper returns an empty string when no folder named after the subject plus "
        // Attachments" exists.
        assertEquals("", ContentTransferScreens.query("select object_name from dm_folder where object_name = '" + subject + " Attachments'"));
    }
}
