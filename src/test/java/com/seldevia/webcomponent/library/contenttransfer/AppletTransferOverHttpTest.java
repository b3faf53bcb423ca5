package com.seldevia.webcomponent.library.contenttransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Content transfer with the mechanism applet (set for tuser2 only): the export action launches the applet
 * mechanism's export container (a ContentTransferContainer). The applets run in the browser's Java plug-in,
 * which is not here: their events (the applet check done, the service done) are raised as the page's applets
 * raise them, and the server side ends where the export applet gets its content ticket and the content
 * sender's address; the content staged under that ticket (in the server content location) is the document's.
 */
public class AppletTransferOverHttpTest
{
    /**
     * The applet mechanism is scoped to tuser2, so these tests log in as tuser2.
     */
    @Before
    public void appletMechanismForTuser2() throws Exception
    {
        WebAppTestServer.inApplication(UcfTransferOverHttpTest.Mechanism.class, "<config><scope user='tuser2'>"
            + "<application modifies='webcomponent/app.xml'><insert path='contentxfer'><mechanism>applet</mechanism>"
            + "</insert></application></scope></config>");
    }

    @After
    public void configuredMechanismAgain() throws Exception
    {
        // An empty configuration puts the configured mechanism back, so later tests do not run
        // with the applet.
        WebAppTestServer.inApplication(UcfTransferOverHttpTest.Mechanism.class, "");
    }

    @Test
    public void exportStagesTheContentForTheExportApplet() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");
        String id = WebAppTestServer.newDocument("tuser2", "applet-exported-" + System.nanoTime(), "crtext",
            "exported for the applet\n");

        HttpResponse<String> start = ContentTransferScreens.start(browser, "export", "objectId=" + id);
        // The hidden form class shows that the export container was launched.
        assertTrue(start.body(), start.body().contains(
            "name='__dmfFormclass' value='com.seldevia.webcomponent.library.export.ExportContainer'"));
        // This raises the event the applet check sends when it is done. The progress page then
        // reports 100.
        HttpResponse<String> progress = browser.submit(start, "exportapplet", "onCheckAppletComplete");
        assertTrue(progress.body(), progress.body().contains("setProgress(100);"));
        // This is the event the service sends when it is done. The answer carries the export
        // applet's params: the content sender's address and the content ticket.
        HttpResponse<String> download = browser.submit(progress, "exportapplet", "onContentTransferServiceComplete");
        assertTrue(download.body(), download.body().contains("<param name=\"serviceUrl\" value=\"/wdk5-contentsender\">"));
        Matcher ticket = Pattern.compile("<param name=\"contentTicket\" value=\"([^\"]+)\">").matcher(download.body());
        assertTrue(download.body(), ticket.find());

        // the export's files for the applet: <server content location>/.../send/<ticket>/
        Path staged;
        // Searches the whole content location for a directory named after the ticket whose parent
        // is send, since the path in between is not fixed.
        try (Stream<Path> paths = Files.walk(Paths.get("/tmp/contentxfer")))
        {
            staged = paths.filter(p -> p.getFileName().toString().equals(ticket.group(1))
                && p.getParent().getFileName().toString().equals("send")).findFirst().orElse(null);
        }
        assertNotNull(ticket.group(1), staged);
        // The staged file's name starts with the document id. Exactly one must be there, and it
        // must hold the document's text.
        File[] files = staged.toFile().listFiles((dir, name) -> name.startsWith(id));
        assertTrue(String.valueOf(staged), files != null && files.length == 1);
        assertEquals("exported for the applet\n", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Import with the mechanism applet: the applet check page, then the file selection (the file selector applet's
     * answer given as it sends it); Next shows the import page of the file chosen (its fields labelled, Next off with
     * one file), OK hands the file, its name, type and format and the folder to the import applet. The check in page
     * labels its fields too.
     */
    @Test
    public void importShowsItsFileSelectionFirst() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");
        String folderId = WebAppTestServer.objectId("/tuser2");
        HttpResponse<String> start = ContentTransferScreens.start(browser, "import", "objectId=" + folderId);
        assertEquals(start.body(), 200, start.statusCode());
        HttpResponse<String> selection = browser.submit(start, "importapplet", "onCheckAppletComplete");
        // The file selector applet's answer, naming the one file chosen.
        UcfTransferOverHttpTest.chooseFiles(browser, selection, "/tmp/applet-imported.txt");
        HttpResponse<String> page = browser.submit(selection, "next", "onNext");
        assertTrue(page.body(), page.body().contains("name='contentxfer_importcontent_0_attribute_object_name_0' value='applet-imported.txt'"));
        // With one file chosen, the page offers OK and no Next.
        assertTrue(page.body(), page.body().contains("name='ImportContainer_ok_0' title=\"OK\" class"));
        assertTrue(page.body(), !page.body().contains("name='ImportContainer_next_0' title=\"Next\" class"));
        assertLabels(page, "Name", "Format", "Type");
        HttpResponse<String> upload = browser.submit(page, "ok", "onOk");
        // Each fragment completes an import applet param from the end of its name through its
        // value: file path, format, file name, folder.
        for (String param : new String[] {"file\" value=\"/tmp/applet-imported.txt", "format\" value=\"crtext",
            "file_Name\" value=\"applet-imported.txt", "folderId\" value=\"" + folderId})
            assertTrue(upload.body(), upload.body().contains("<param name=\"" + param + "\">"));

        String id = WebAppTestServer.newDocument("tuser2", "applet-checkin-" + System.nanoTime(), "crtext", "to check in\n");
        // Check in is offered only on a checked out document, so the document is checked out
        // first.
        ContentTransferScreens.finish(browser, ContentTransferScreens.start(browser, "checkout", "objectId=" + id));
        assertLabels(ContentTransferScreens.start(browser, "checkin", "objectId=" + id), "Check in from file", "Make this the current version",
            "Keep the document checked out", "Subscribe", "Keep a local copy after check in", "Check in descendants", "Version label");
    }

    /** The page shows each label (a label or a check box's). */
    static void assertLabels(HttpResponse<String> page, String... labels)
    {
        // Matching ">label<" requires the label to be the whole text of an element, not part of a
        // longer text.
        for (String label : labels)
            assertTrue(label + ": " + page.body(), page.body().contains(">" + label + "<"));
    }
}
