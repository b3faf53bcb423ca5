/*
 * Drives the running web application through a logged-in browser client, one test per content
 * transfer action. Most actions go through ContentTransferScreens: start opens the action's first
 * page, finish submits whatever follows it, and download fetches the file that the finished pages
 * offer. Setup that no screen offers runs inside the application through
 * WebAppTestServer.inApplication with an InSession subclass. Such a class takes its argument as
 * one string, for example a newline-separated list of ids. Results are then checked through
 * attribute lookups by path, DQL queries, or the bytes the browser receives.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * View, export, check out, edit, cancel checkout, check in and import rendition in the running application (content transfer
 * mode HTTP): the actions run from the main screen, the content the browser gets is the stored
 * content, the lock is taken and given back.
 */
public class ContentTransferOverHttpTest
{
    /**
     * The trailing newline is part of the stored content, so downloads are compared byte for byte
     * with its UTF-8 encoding.
     */
    private static final String TEXT = "content of the document\n";

    /**
     * Each test gets its own client, so the session and cookies are never shared between tests.
     */
    private static WebAppTestServer.Client tuser1() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        return browser;
    }

    @Test
    public void viewAndExportBringTheContentBack() throws Exception
    {
        WebAppTestServer.Client browser = tuser1();
        String id = WebAppTestServer.newDocument("viewed-" + System.nanoTime(), "crtext", TEXT);
        byte[] expected = TEXT.getBytes(StandardCharsets.UTF_8);

        // View and export go through the same start, finish and download steps, and the action
        // name labels any failing assertion.
        for (String action : new String[] {"view", "export"})
        {
            List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser,
                ContentTransferScreens.start(browser, action, "objectId=" + id));
            assertArrayEquals(action, expected, ContentTransferScreens.download(browser, pages));
        }

        // A document with empty content makes the export action refuse before any screen opens;
        // that refusal is what the next assertion reads.
        String empty = WebAppTestServer.newDocument("empty-" + System.nanoTime(), "crtext", "");
        HttpResponse<String> refused = browser.follow(browser.get("/action/export?objectId=" + empty));
        assertTrue(refused.body(), refused.body().contains("Action export cannot be executed"));
    }

    @Test
    public void viewOfADocumentDeletedMeanwhileFails() throws Exception
    {
        WebAppTestServer.Client browser = tuser1();
        String id = WebAppTestServer.newDocument("gone-" + System.nanoTime(), "crtext", TEXT);
        // The object is destroyed after the browser learns its id, so the view request below names
        // an object that no longer exists.
        WebAppTestServer.inApplication(Destroy.class, id);

        HttpResponse<String> page = browser.follow(browser.get("/action/view?objectId=" + id));
        assertTrue(page.body(), page.body().contains("Action view failed."));
    }

    /** Destroys the object (id), as tuser1. */
    public static final class Destroy extends WebAppTestServer.InSession
    {
        /**
         * Every Destroy run logs in as tuser1, the same user as the browser.
         */
        public Destroy()
        {
            super("tuser1", "password");
        }

        /**
         * Takes the object id as its only argument and returns nothing to the caller.
         */
        protected Object run(IDfSession session, String id) throws Exception
        {
            session.getObject(new DfId(id)).destroy();
            return null;
        }
    }

    @Test
    public void viewOfAVirtualDocumentGivesEachOfItsFiles() throws Exception
    {
        WebAppTestServer.Client browser = tuser1();
        String root = WebAppTestServer.newDocument("book-" + System.nanoTime(), "crtext", TEXT);
        // Root first, then each part on its own line; AddParts splits the string on newlines and
        // treats the first entry as the root.
        String ids = root;
        for (String part : new String[] {"part one\n", "part two\n"})
            ids += "\n" + WebAppTestServer.newDocument("part-" + System.nanoTime(), "crtext", part);
        WebAppTestServer.inApplication(AddParts.class, ids);

        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser,
            ContentTransferScreens.start(browser, "view", "objectId=" + root));
        // the download window lists the three files (the document's and its children's); each Download fetches one
        HttpResponse<String> files = ContentTransferScreens.downloadWindow(browser, pages);
        Set<String> got = new HashSet<String>();
        // One Download click per file. Each click's page becomes the next page clicked. A set is
        // compared because the test does not rely on the order of the files.
        for (int i = 0; i < 3; i++)
        {
            files = browser.click(files, "Download");
            got.add(new String(ContentTransferScreens.download(browser, List.of(files)), StandardCharsets.UTF_8));
        }
        assertEquals(Set.of(TEXT, "part one\n", "part two\n"), got);
    }

    @Test
    public void checkoutOfAVirtualDocumentOffersItsDescendantsAndChecksThemOutWhenChosen() throws Exception
    {
        WebAppTestServer.Client browser = tuser1();
        String root = WebAppTestServer.newDocument("book-" + System.nanoTime(), "crtext", TEXT);
        String part = WebAppTestServer.newDocument("part-" + System.nanoTime(), "crtext", "part\n");
        WebAppTestServer.inApplication(AddParts.class, root + "\n" + part);

        // The checkout's first page offers a choice for a virtual document; finish runs only after
        // the descendants option is submitted.
        HttpResponse<String> options = ContentTransferScreens.start(browser, "checkout", "objectId=" + root);
        assertTrue(options.body(), options.body().contains("This object and its descendants"));
        ContentTransferScreens.finish(browser,
            browser.submitFields(options, "ok", "onOk", "vdmoptiongroup", "checkout_0_alldescendents_0"));
        // The child's lock owner shows that choosing the descendants checked out the part as well
        // as the root.
        assertEquals("tuser1", ContentTransferScreens.query("select r_lock_owner from dm_document where r_object_id = '" + part + "'"));
    }

    /** Makes the first document (id) a virtual document whose children are the others (ids, one a line), as tuser1. */
    public static final class AddParts extends WebAppTestServer.InSession
    {
        public AddParts()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String ids) throws Exception
        {
            // id[0] is the root, and every later entry becomes a child.
            String[] id = ids.split("\n");
            IDfSysObject root = (IDfSysObject)session.getObject(new DfId(id[0]));
            IDfVirtualDocument vdm = root.asVirtualDocument("CURRENT", false);
            for (int i = 1; i < id.length; i++)
                vdm.addNode(vdm.getRootNode(), null, ((IDfSysObject)session.getObject(new DfId(id[i]))).getChronicleId(), "CURRENT", false, false);
            root.fetch(null);
            root.save();
            return null;
        }
    }

    @Test
    public void checkoutAndEditLockAndCancelCheckoutUnlocks() throws Exception
    {
        WebAppTestServer.Client browser = tuser1();
        String name = "locked-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", TEXT);
        // The path is used for the attribute lookups, since the assertions read the lock owner by
        // path rather than by id.
        String path = "/tuser1/" + name;

        // Cancel checkout is refused while the document is not checked out, before any checkout
        // has run.
        HttpResponse<String> refused = browser.follow(browser.get("/action/cancelcheckout?objectId=" + id));
        assertTrue(refused.body(), refused.body().contains("Action cancelcheckout cannot be executed"));

        // the checkout container's job takes the lock and sends the content
        List<HttpResponse<String>> checkout = ContentTransferScreens.finish(browser,
            ContentTransferScreens.start(browser, "checkout", "objectId=" + id));
        assertEquals("tuser1", ContentTransferScreens.attribute(path, "r_lock_owner"));
        assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), ContentTransferScreens.download(browser, checkout));
        cancelCheckout(browser, id);
        // An empty lock owner means cancel checkout gave the lock back.
        assertEquals("", ContentTransferScreens.attribute(path, "r_lock_owner"));

        // editfile takes the lock and sends the content just as checkout does, and cancel checkout
        // below releases it again.
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser,
            ContentTransferScreens.start(browser, "editfile", "objectId=" + id));
        assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), ContentTransferScreens.download(browser, pages));
        assertEquals("tuser1", ContentTransferScreens.attribute(path, "r_lock_owner"));
        cancelCheckout(browser, id);
        assertEquals("", ContentTransferScreens.attribute(path, "r_lock_owner"));
    }

    @Test
    public void checkinOfANewFileMakesTheNextVersion() throws Exception
    {
        WebAppTestServer.Client browser = tuser1();
        String name = "checkedin-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", TEXT);
        // The checkout must finish first, or the checkin action would have no lock to give back.
        ContentTransferScreens.finish(browser, ContentTransferScreens.start(browser, "checkout", "objectId=" + id));

        HttpResponse<String> checkin = browser.follow(browser.get("/action/checkin?objectId=" + id));
        // For this single object the checkin page offers no Next control.
        assertTrue(checkin.body(), !checkin.body().contains("name='CheckinContainer_next_0'"));
        // OK without a file answers with the page whose file field the upload then fills.
        HttpResponse<String> noFile = browser.submit(checkin, "ok", "onOk");
        assertTrue(noFile.body(), noFile.body().contains("name='httpcheckin_0_filebrowse_0__fIlEbRoWsE'"));
        byte[] newText = "the new content\n".getBytes(StandardCharsets.UTF_8);
        // The upload carries the file's bytes under the hidden field and the client-side path
        // under the visible one.
        ContentTransferScreens.finish(browser, browser.upload(noFile, "ok", "onOk",
            "httpcheckin_0_filebrowse_0__fIlEbRoWsE", "new.txt", newText, "httpcheckin_0_filebrowse_0", "C:\\docs\\new.txt"));

        // Checkin of a 1.0 document makes 1.1 and moves CURRENT to it, and the lock is released.
        assertEquals("1.1,CURRENT", ContentTransferScreens.attribute("/tuser1/" + name, "r_version_label"));
        assertEquals("", ContentTransferScreens.attribute("/tuser1/" + name, "r_lock_owner"));
        // The path now resolves to the new version's id, so viewing that id must give the uploaded
        // bytes.
        String current = ContentTransferScreens.attribute("/tuser1/" + name, "r_object_id");
        assertArrayEquals(newText, ContentTransferScreens.download(browser, ContentTransferScreens.finish(browser,
            ContentTransferScreens.start(browser, "view", "objectId=" + current))));
    }

    @Test
    public void importRenditionAddsTheUploadedFileAsARenditionListedWithThePrimaryContent() throws Exception
    {
        WebAppTestServer.Client browser = tuser1();
        String id = WebAppTestServer.newDocument("rendered-" + System.nanoTime(), "crtext", TEXT);

        // Like checkin, the first OK without a file returns the page with the file field.
        HttpResponse<String> dialog = browser.follow(browser.get("/action/importrendition?objectId=" + id));
        HttpResponse<String> noFile = browser.submit(dialog, "ok", "onOk");
        assertTrue(noFile.body(), noFile.body().contains("name='httpimportrendition_0_filebrowse_0__fIlEbRoWsE'"));
        ContentTransferScreens.finish(browser, browser.upload(noFile, "ok", "onOk",
            "httpimportrendition_0_filebrowse_0__fIlEbRoWsE", "r.pdf", "%PDF-1.4\n".getBytes(StandardCharsets.UTF_8),
            "httpimportrendition_0_filebrowse_0", "C:\\docs\\r.pdf", "httpimportrendition_0_formatList_0", "pdf"));

        // Ordered by rendition, so the primary crtext content comes before the pdf rendition just
        // imported.
        assertEquals("crtext,pdf", ContentTransferScreens.query(
            "select full_format from dmr_content where any parent_id = '" + id + "' order by rendition"));
        // the renditions screen lists the primary content and the rendition (it needs the object's format)
        HttpResponse<String> renditions = browser.follow(browser.get("/action/renditions?objectId=" + id + "&contentType=crtext"));
        assertTrue(renditions.body(), renditions.body().contains(">crtext</span>") && renditions.body().contains(">pdf</span>"));
        HttpResponse<String> refused = browser.follow(browser.get("/action/renditions?objectId=" + id));
        assertTrue(refused.body(), refused.body().contains("Action renditions cannot be executed"));
    }

    /** Cancel checkout: its warning page, OK, the job. */
    static void cancelCheckout(WebAppTestServer.Client browser, String id) throws Exception
    {
        HttpResponse<String> warning = ContentTransferScreens.start(browser, "cancelcheckout", "objectId=" + id);
        assertTrue(warning.body(), warning.body().contains("Changes made since the checkout will be lost."));
        ContentTransferScreens.finish(browser, browser.submit(warning, "ok", "onOk"));
    }
}
