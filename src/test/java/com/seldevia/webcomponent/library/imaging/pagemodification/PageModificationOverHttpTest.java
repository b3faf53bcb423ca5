/*
 * Drives the page modification screen over HTTP as tuser1, then checks the result in the
 * repository. Every test reaches the screen through open, which logs in, finds the Folders tab's
 * action control for pagemodification and raises its onaction event with a document id. The
 * container form's element name is then scraped from the page script, so that later raise calls
 * reach the container's server handlers. Results are read back by path lookup or through TwoPages
 * running inside the application. The page script's client-side checks are run under node against
 * stub objects.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.io.File;
import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Page modification of a pdf document from the TaskSpace Folders tab as tuser1: the tab offers the documents' action
 * pagemodification (Modify pages, one of the application's actions), which opens the page modification screen (its
 * precondition finds the format's viewer). Extract with the chosen page raises launchPageExtractionWizard, whose handler
 * opens the extract confirmation with the pages; its OK makes a new document of the page in the document's folder.
 * Reorder gives the document the pages in the order sent, keeping every page; the insert confirmation's After and Before
 * are one choice.
 */
public class PageModificationOverHttpTest
{
    @Test
    public void extractPagesMakesANewDocumentOfThePages() throws Exception
    {
        // A unique name means the path "/tuser1/Pages of <name>" can only have been made by this
        // run.
        String name = ImagingTestSupport.unique("scan-");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // extractConfirmation leaves the browser on the confirmation, and clicking its OK element
        // runs the extraction; a non-null id at the expected path is the whole check.
        browser.clickElement(extractConfirmation(browser, name), "PageModificationConfirmationContainer_ok_0");
        assertNotNull(WebAppTestServer.objectId("/tuser1/Pages of " + name));
    }

    /** Cancel in the extract confirmation returns unsuccessful: no document is made (the dialog's Cancel returned success). */
    @Test
    public void cancelledExtractMakesNoDocument() throws Exception
    {
        String name = ImagingTestSupport.unique("scan-");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.clickElement(extractConfirmation(browser, name), "PageModificationConfirmationContainer_cancel_0");
        // objectId is expected to throw a RuntimeException when no object has the path. fail
        // throws an AssertionError, which this catch does not take, so the test fails only when
        // the lookup finds a document.
        try
        {
            fail("made " + WebAppTestServer.objectId("/tuser1/Pages of " + name));
        }
        catch (RuntimeException noSuchObject)
        {
        }
    }

    private static HttpResponse<String> extractConfirmation(WebAppTestServer.Client browser, String name) throws Exception
    {
        // A single page of content gives the page list one option, value 1, which the assertion
        // below looks for.
        String docId = WebAppTestServer.newDocument(name, "pdf", "%PDF-1.4 one page");
        HttpResponse<String> page = open(browser, docId);
        // Group 1 is the container form's name, taken from the handler call in the page script
        // that posts the "pages" parameter; every later event is raised on it.
        Matcher handler = Pattern.compile("null, null, \"([^\"]*)\", method, \"pages\"").matcher(page.body());
        // Three things must hold before any raise: the container name was found, the list offers
        // page 1, and the extraction wizard's client handler is registered. The page body is the
        // failure message so a mismatch shows the markup.
        assertTrue(page.body(), handler.find() && Pattern.compile("<option\\s+value='1'").matcher(page.body()).find()
            && page.body().contains("registerClientEventHandler(null, \"launchPageExtractionWizard\""));
        // onExtractPages answers only with a client event. The next raise,
        // onLaunchExtractPageWizard, is what the registered handler would post, so the test plays
        // both browser steps itself.
        page = browser.raise(page, "", handler.group(1), "onExtractPages", "pages=1");
        assertTrue(page.body(), page.body().contains("fireClientEvent('launchPageExtractionWizard','1')"));
        page = browser.raise(page, "", handler.group(1), "onLaunchExtractPageWizard", "pages=1");
        // "Extract page 1" shows that the pages value reached the confirmation.
        assertTrue(page.body(), page.body().contains("Extract page 1"));
        return page;
    }

    /**
     * Reorder sends the page list in its order (page 2 moved up: "2,1"; a list sending page 2 only, as the list did,
     * keeps page 1 after it); the insert confirmation's After and Before are one radio group, Before inserts before.
     */
    @Test
    public void reorderKeepsEveryPageInTheOrderGivenAndInsertGoesBeforeThePage() throws Exception
    {
        String name = ImagingTestSupport.unique("pages-");
        // A name without a leading slash makes TwoPages create the two-page document and return
        // its id.
        String docId = (String)WebAppTestServer.inApplication(TwoPages.class, name);
        // This one-page document, content "new", is the one inserted later.
        String insertId = WebAppTestServer.newDocument(name + "-new", "pdf", "new");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> page = open(browser, docId);
        String container = container(page);
        // Only page 2 is sent. The expected "two 2" below means page 2 became first while page 1
        // was kept after it, so the count stays 2.
        page = browser.raise(page, "", container, "onReorderPages", "pages=2");
        assertTrue(page.body(), page.body().contains("fireClientEvent('launchPageReorderWizard','2')"));
        page = browser.raise(page, "", container, "onLaunchReorderPageDialog", "pages=2");
        page = browser.clickElement(page, "PageModificationConfirmationContainer_ok_0");
        // Given a path, TwoPages answers "<first page text> <page count>".
        assertEquals("two 2", WebAppTestServer.inApplication(TwoPages.class, "/tuser1/" + name));

        // Insert at page 1: the file selector's chosen document, then the confirmation with Before chosen
        page = browser.click(browser.raise(page, "", container(page), "onLaunchInsertPageDialog", "pages=1"), "Add",
            "attachmentlocator_contents_addobjectids", insertId);
        // The file selector's OK answers with a launchInsertPageConfirmation event carrying the
        // chosen object id and a mode, which the next lines capture.
        page = browser.click(page, "OK");
        Matcher confirm = Pattern.compile("fireClientEvent\\('launchInsertPageConfirmation','([^']*)','([^']*)'\\)").matcher(page.body());
        assertTrue(page.body(), confirm.find());
        // Replays the post the client handler would make, passing the captured objectId and mode
        // unchanged.
        page = browser.raise(page, "", container(page), "onLaunchInsertPageConfirmation", "objectId=" + confirm.group(1) + "&mode=" + confirm.group(2));
        // Keyed by "after" or "before", each entry holds that radio input's name and value.
        Map<String, String[]> radios = new HashMap<String, String[]>();
        // The dots match either quote character around the attributes; group 3 is the position
        // suffix of the value.
        for (Matcher m = Pattern.compile("<input type=.radio. name=.([^'\"]*). [^>]*value=.([^'\"]*_ctrl_insert(after|before)_0).")
            .matcher(page.body()); m.find();)
            radios.put(m.group(3), new String[] {m.group(1), m.group(2)});
        // Both radios must share one name, that is, form one group, so choosing Before cannot also
        // leave After selected.
        assertTrue(page.body(), page.body().contains("Insert pages next to page 1") && radios.size() == 2
            && radios.get("after")[0].equals(radios.get("before")[0]));
        // OK is posted with Before's name and value added as the selected radio.
        browser.clickElement(page, "PageModificationConfirmationContainer_ok_0", radios.get("before")[0], radios.get("before")[1]);
        // "new 3": the inserted content is now the first page, and the count grew from 2 to 3.
        assertEquals("new 3", WebAppTestServer.inApplication(TwoPages.class, "/tuser1/" + name));
    }

    /** Extract with no page chosen in the list sends nothing (the page tells the user to choose pages) and with one sends it. */
    @Test
    public void extractWithNoPageChosenSendsNoPages() throws Exception
    {
        // One page gives the list a single option, which the node stub LIST mirrors.
        String docId = WebAppTestServer.newDocument(ImagingTestSupport.unique("scan-"), "pdf", "%PDF-1.4 one page");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> page = open(browser, docId);
        // Finds the extract button and the function its handler hands to safeCall; group 1 is that
        // function's name in the page script.
        Matcher extract = Pattern.compile("name=.PageModificationContainer_ctrl_extract_0.[\\s\\S]*?safeCall\\((\\w+),obj\\)").matcher(page.body());
        // Only the inline script that defines postPages is taken, so node runs it without the rest
        // of the page.
        Matcher script = Pattern.compile("<script type=\"text/javascript\">\\s*(function postPages[\\s\\S]*?)</script>").matcher(page.body());
        assertTrue(page.body(), extract.find() && script.find());
        // The extract function is called twice: first with no option selected, then after
        // selecting the list's only option. OUT records what the stubs saw, joined with "|".
        String run = "var f = this['" + extract.group(1) + "'];"
            + "f({}); LIST.options[0].selected = true; f({}); process.stdout.write(OUT.join('|'));";
        // The first call must only alert; the second must post onExtractPages with pages=1.
        assertEquals("alert Choose the pages in the list first.|post onExtractPages pages=1", node(script.group(1) + run));
    }

    /** The page modification screen of the document, opened by the Folders tab's Modify pages as tuser1. */
    private static HttpResponse<String> open(WebAppTestServer.Client browser, String docId) throws Exception
    {
        browser.login("tuser1", "password");
        HttpResponse<String> view = ImagingTestSupport.frame(browser, ImagingTestSupport.openFoldersTab(browser), "folderContent_folders");
        // Group 1 is the id of the action panel element that registered the pagemodification
        // action; it becomes the source element of the raised onaction.
        Matcher button = Pattern.compile("registerActionControl\\('[^']*?(FolderContentViewComponent_FolderContentViewComponent_actionspanel_\\d+)','pagemodification'")
            .matcher(view.body());
        assertTrue(view.body(), button.find() && view.body().contains(">Modify pages</button>"));
        // Raises onaction on the folder content component with the action name and the document
        // id, as the button would.
        return browser.raise(view, button.group(1), "FolderContentViewComponent_0", "onaction", "action=pagemodification&objectId=" + docId);
    }

    /** The element name of the page modification container's form, which its page buttons raise. */
    private static String container(HttpResponse<String> page)
    {
        Matcher handler = Pattern.compile("null, null, \"([^\"]*)\", method, \"pages\"").matcher(page.body());
        assertTrue(page.body(), handler.find());
        return handler.group(1);
    }

    /** The page script run by node with the page list (one page, none chosen): the alerts and posts it makes. */
    private static String node(String script) throws Exception
    {
        // Builds a vm context w holding the stubs: LIST with one unselected option, querySelector
        // always returning LIST, and alert and postServerEvent2 both pushing onto OUT. The script
        // from stdin then runs inside w, so its globals become properties of w.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'), OUT = [];"
            + "const LIST = {options: [{value: '1', selected: false}]};"
            + "const w = {process, OUT, LIST, alert: (m) => OUT.push('alert ' + m), document: {querySelector: () => LIST}, registerClientEventHandler() {},"
            + " postServerEvent2: (f, p, c, h, m, n, v) => OUT.push('post ' + m + ' ' + n + '=' + v)};"
            + "vm.createContext(w); vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);").start();
        // Closing stdin ends the input that readFileSync(0) waits for.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit code fails the test, with node's stderr as the message.
        assertEquals(errors, 0, node.waitFor());
        return out;
    }

    /**
     * Runs in the application as tuser1: with a name, makes the pdf document /tuser1/&lt;name&gt; of two pages ("one",
     * "two") and answers its id; with a path, answers the first page's content and the page count of the document.
     */
    public static final class TwoPages extends WebAppTestServer.InSession
    {
        public TwoPages()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String arg) throws Exception
        {
            // An argument beginning with "/" is a path to read back; anything else names a new
            // document.
            if (arg.startsWith("/"))
            {
                IDfSysObject doc = (IDfSysObject)session.getObjectByPath(arg);
                // The primary content is the first page, so "two" here means the reorder moved
                // page 2 to the front.
                return new String(doc.getContent().readAllBytes(), StandardCharsets.UTF_8) + " " + doc.getPageCount();
            }
            IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
            doc.setObjectName(arg);
            doc.setContentType("pdf");
            doc.link("/tuser1");
            doc.setFile(page("one"));
            // The second page, "two", is added as a pdf rendition under page number 1, after the
            // primary content set by setFile.
            doc.addRenditionEx(page("two"), "pdf", 1, null, false);
            // The page count is set by hand to match the two pages added.
            doc.setInt("r_page_cnt", 2);
            doc.save();
            return doc.getObjectId().getId();
        }

        private static String page(String text) throws Exception
        {
            // The temporary file holds only the given text and is deleted when the JVM exits.
            File file = File.createTempFile("page", ".pdf");
            file.deleteOnExit();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return file.getPath();
        }
    }
}
