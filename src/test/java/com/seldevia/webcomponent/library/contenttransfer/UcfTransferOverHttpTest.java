package com.seldevia.webcomponent.library.contenttransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.ucf.client.runtime.ClientRuntime;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.web.formext.config.ConfigFile;
import com.seldevia.web.formext.config.ConfigService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Content transfer with the mechanism ucf (set for tuser3 only, so the other tests keep HTTP): the export
 * action draws the launcher page, the client runtime (its stand-in) is started with the launcher's
 * parameters and connects; export writes the document's content to the folder chosen on the client,
 * import reads the file chosen on the client into a new document, check in reads it into the next version. The browser has no Java: the file
 * selector applet's part (its answer to the result sink and its event) is played as the applet sends it.
 */
public class UcfTransferOverHttpTest
{
    /**
     * Parameters are matched with double-quoted attributes only. Their values are unescaped in
     * params.
     */
    private static final Pattern PARAM = Pattern.compile("<param name=\"([^\"]+)\" value=\"([^\"]*)\">");

    @Test
    public void exportImportAndCheckinGoThroughTheClientRuntime() throws Exception
    {
        // Each test sets ucf for tuser3 first and removes the added configuration in finally, so
        // the other tests keep HTTP.
        File client = ucfForTuser3();
        try
        {
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser3", "password");
            // The nanoTime suffix keeps document names apart in the shared repository across runs.
            String name = "ucf-exported-" + System.nanoTime();
            String id = WebAppTestServer.newDocument("tuser3", name, "crtext", "exported through the client\n");

            // the export needs the client runtime: the launcher page comes first; connected, it asks for the folder
            HttpResponse<String> selectFolder = connect(browser, ContentTransferScreens.start(browser, "export", "objectId=" + id));
            File exported = new File(client, "exported");
            // The trailing "/" makes the chosen path a folder, as the export's selection asks for
            // one.
            HttpResponse<String> progress = chooseFiles(browser, selectFolder, exported.getPath() + "/");
            ContentTransferScreens.finish(browser, progress);
            File[] files = exported.listFiles();
            // Exactly one file is expected, whose name starts with the document's name; the file
            // may carry an extension.
            assertTrue(String.valueOf(exported), files != null && files.length == 1 && files[0].getName().startsWith(name));
            assertEquals("exported through the client\n", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));

            // import: the chosen file of the client becomes a document
            File chosen = new File(client, "ucf-imported-" + System.nanoTime() + ".txt");
            Files.write(chosen.toPath(), "imported through the client\n".getBytes(StandardCharsets.UTF_8));
            HttpResponse<String> selection = ContentTransferScreens.start(browser, "import",
                "objectId=" + WebAppTestServer.objectId("/tuser3"));
            // The page chooseFiles returns is not used: the selection page itself is then
            // submitted with Next.
            chooseFiles(browser, selection, chosen.getPath());
            HttpResponse<String> page = browser.submit(selection, "next", "onNext");
            // One import page per chosen file, so the first is import_0.
            assertTrue(page.body(), page.body().contains("name='import_0_attribute_object_name_0'"));
            ContentTransferScreens.finish(browser, browser.submit(page, "ok", "onOk"));
            assertEquals("imported through the client\n", WebAppTestServer.content("/tuser3/" + chosen.getName()));

            // check in from a file chosen on the client: the new version has its content
            ContentTransferScreens.finish(browser, ContentTransferScreens.start(browser, "checkout", "objectId=" + id));
            File newContent = new File(client, "new-version.txt");
            Files.write(newContent.toPath(), "checked in through the client\n".getBytes(StandardCharsets.UTF_8));
            HttpResponse<String> checkin = ContentTransferScreens.start(browser, "checkin", "objectId=" + id);
            // The major-version option is picked by its value, so the check-in gives 2.0 from 1.0.
            Matcher major = Pattern.compile("name='version'[^>]* value='([^']*majorversion[^']*)'").matcher(checkin.body());
            assertTrue(checkin.body(), major.find());
            AppletTransferOverHttpTest.assertLabels(checkin, "Check in from file", "Make this the current version",
                "Keep the document checked out", "Subscribe", "Version label");
            // The hidden field set to "true" selects check-in from a file; filebrowse names the
            // client's file to read.
            ContentTransferScreens.finish(browser, browser.submitFields(checkin, "ok", "onOk",
                "ucfcheckin_0_checkinfromfile_hidden_0", "true", "ucfcheckin_0_checkinfromfile_0", "",
                "ucfcheckin_0_filebrowse_0", newContent.getPath(), "version", major.group(1)));
            assertEquals("2.0,CURRENT", ContentTransferScreens.attribute("/tuser3/" + name, "r_version_label"));
            assertEquals("checked in through the client\n", WebAppTestServer.content("/tuser3/" + name));
        }
        finally
        {
            // "" removes all added modifications, not only the one this test made.
            WebAppTestServer.inApplication(Mechanism.class, "");
        }
    }

    /**
     * Check out and Edit as the first transfer of their session: the launcher page comes first; once the client
     * runtime is connected, the content is written in the client's folder and the document is locked.
     */
    @Test
    public void checkoutAndEditAsTheFirstTransferLaunchTheClientRuntime() throws Exception
    {
        File client = ucfForTuser3();
        try
        {
            // Each action gets a new browser session, so each is the first transfer of its session
            // and meets the launcher page.
            for (String action : new String[] {"checkout", "editfile"})
            {
                WebAppTestServer.Client browser = new WebAppTestServer.Client();
                browser.login("tuser3", "password");
                String name = "ucf-" + action + "-" + System.nanoTime();
                String id = WebAppTestServer.newDocument("tuser3", name, "crtext", action + " through the client\n");
                ContentTransferScreens.finish(browser, connect(browser, ContentTransferScreens.start(browser, action, "objectId=" + id)));
                File written;
                // The whole folder tree is walked, since the written file may sit in a subfolder
                // of the client's folder.
                try (Stream<Path> paths = Files.walk(client.toPath()))
                {
                    written = paths.map(Path::toFile).filter(f -> f.getName().startsWith(name)).findFirst().orElse(null);
                }
                assertTrue(action, written != null);
                assertEquals(action + " through the client\n", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
                assertEquals("tuser3", ContentTransferScreens.attribute("/tuser3/" + name, "r_lock_owner"));
            }
        }
        finally
        {
            WebAppTestServer.inApplication(Mechanism.class, "");
        }
    }

    /** View asks for no folder: once the client runtime is connected, the content is written in its viewed folder. */
    @Test
    public void viewWritesTheContentInTheViewedFolder() throws Exception
    {
        File client = ucfForTuser3();
        try
        {
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser3", "password");
            String name = "ucf-viewed-" + System.nanoTime();
            String id = WebAppTestServer.newDocument("tuser3", name, "crtext", "viewed through the client\n");
            ContentTransferScreens.finish(browser, connect(browser, ContentTransferScreens.start(browser, "view", "objectId=" + id)));
            // Only the client's folder itself is listed: view writes there, not in a subfolder.
            File[] files = client.listFiles((dir, file) -> file.startsWith(name));
            assertTrue(String.valueOf(client), files != null && files.length == 1);
            assertEquals("viewed through the client\n", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        }
        finally
        {
            WebAppTestServer.inApplication(Mechanism.class, "");
        }
    }

    /**
     * Check out, edit the file the client runtime wrote, check in keeping the document checked out, edit it again, check
     * in: each new version holds the edit made before its check-in.
     */
    @Test
    public void checkinSendsTheFileItsCheckoutWrote() throws Exception
    {
        File client = ucfForTuser3();
        try
        {
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser3", "password");
            String name = "ucf-edited-" + System.nanoTime();
            String id = WebAppTestServer.newDocument("tuser3", name, "crtext", "as checked out\n");
            ContentTransferScreens.finish(browser, connect(browser, ContentTransferScreens.start(browser, "checkout", "objectId=" + id)));
            Path written;
            try (Stream<Path> paths = Files.walk(client.toPath()))
            {
                // get() fails the test when the checkout wrote no file with that name.
                written = paths.filter(f -> f.getFileName().toString().startsWith(name)).findFirst().get();
            }
            // The edit overwrites the file in place. The check-in must read this same path.
            Files.write(written, "edited on the client\n".getBytes(StandardCharsets.UTF_8));
            HttpResponse<String> checkin = ContentTransferScreens.start(browser, "checkin", "objectId=" + id);
            Matcher major = Pattern.compile("name='version'[^>]* value='([^']*majorversion[^']*)'").matcher(checkin.body());
            assertTrue(checkin.body(), major.find());
            // The lock is kept so the second check-in can run without another checkout.
            ContentTransferScreens.finish(browser, browser.submitFields(checkin, "ok", "onOk", "version", major.group(1),
                "ucfcheckin_0_retainlock_hidden_0", "true", "ucfcheckin_0_retainlock_0", "on"));
            assertEquals("2.0,CURRENT", ContentTransferScreens.attribute("/tuser3/" + name, "r_version_label"));
            assertEquals("edited on the client\n", WebAppTestServer.content("/tuser3/" + name));

            Files.write(written, "edited again\n".getBytes(StandardCharsets.UTF_8));
            // After a check-in the path points to the new version, so its object id is looked up
            // again instead of reusing id.
            checkin = ContentTransferScreens.start(browser, "checkin", "objectId=" + ContentTransferScreens.attribute("/tuser3/" + name, "r_object_id"));
            // The same major-version option value is reused, so the second check-in gives 3.0 from
            // 2.0.
            ContentTransferScreens.finish(browser, browser.submitFields(checkin, "ok", "onOk", "version", major.group(1)));
            assertEquals("3.0,CURRENT", ContentTransferScreens.attribute("/tuser3/" + name, "r_version_label"));
            assertEquals("edited again\n", WebAppTestServer.content("/tuser3/" + name));
        }
        finally
        {
            WebAppTestServer.inApplication(Mechanism.class, "");
        }
    }

    /**
     * The desktop integration's Save As with UCF: the client's file that the client names is read through the client
     * runtime without a file selection (the import page comes at once); with Continue editing the new document is
     * checked out and returned with its lock owner and the file the client wrote.
     */
    @Test
    public void saveAsReadsTheNamedClientFileWithoutAFileSelection() throws Exception
    {
        File client = ucfForTuser3();
        try
        {
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser3", "password");
            // The file lies in a "desktop" subfolder. The client writes its own copy in the
            // client's folder, which the end asserts through filenamewithpath.
            File file = new File(Files.createDirectory(new File(client, "desktop").toPath()).toFile(), "ucf-saved-" + System.nanoTime() + ".txt");
            Files.write(file.toPath(), "saved through the client\n".getBytes(StandardCharsets.UTF_8));
            // dispatchargs holds name~value pairs separated by "|", encoded as one query value.
            HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgsaveascontainer"
                + "&dispatchtype=component&dispatchargs=" + WebAppTestServer.enc("filenamewithpath~" + file + "|contentType~crtext")));
            page = browser.clickElement(page, WebAppTestServer.Client.link(page, "tuser3"));
            // OK is the first transfer of the session, so the launcher page comes before the
            // import page.
            page = connect(browser, browser.clickElement(page, "appintgsaveas_contents_okbtn_0"));
            assertTrue(page.body(), page.body().contains("name='import_0_attribute_object_name_0'"));
            List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, browser.submitFields(page, "ok", "onOk",
                "import_0_checkboxContinueEdit_hidden_0", "true", "import_0_checkboxContinueEdit_0", "on"));
            // With Continue editing, the first finish ends on another job monitor (the checkout).
            // This second finish completes it.
            pages = ContentTransferScreens.finish(browser, pages.get(pages.size() - 1));
            assertEquals("saved through the client\n", WebAppTestServer.content("/tuser3/" + file.getName()));
            String body = pages.get(pages.size() - 1).body();
            // The closing page lists its arguments as name/value cells; the new document's id is
            // read back from the repository.
            assertTrue(body, body.contains("<td class='name'>objectId</td><td class='value'>"
                + ContentTransferScreens.query("select r_object_id from dm_document where object_name = '" + file.getName() + "'") + "</td>")
                && body.contains("<td class='name'>lockOwner</td><td class='value'>tuser3</td>")
                && body.contains("<td class='name'>filenamewithpath</td><td class='value'>" + new File(client, file.getName()) + "</td>"));
        }
        finally
        {
            WebAppTestServer.inApplication(Mechanism.class, "");
        }
    }

    /**
     * The desktop integration's Save As onto a document with UCF: the check-in reads the client's file that the client
     * names (filenamewithpath); the new version holds it and is returned checked out.
     */
    @Test
    public void saveAsOntoADocumentChecksInTheNamedClientFile() throws Exception
    {
        File client = ucfForTuser3();
        try
        {
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser3", "password");
            String name = "ucf-saved-over-" + System.nanoTime();
            String id = WebAppTestServer.newDocument("tuser3", name, "crtext", "first\n");
            File file = new File(client, name + ".txt");
            Files.write(file.toPath(), "saved over through the client\n".getBytes(StandardCharsets.UTF_8));
            HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgsaveascontainer"
                + "&dispatchtype=component&dispatchargs=" + WebAppTestServer.enc("filenamewithpath~" + file + "|contentType~crtext")));
            page = browser.clickElement(page, WebAppTestServer.Client.link(page, "tuser3"));
            Matcher filter = Pattern.compile("name='([^']*contents__name_fiterstring_0)'").matcher(page.body());
            Matcher startsWith = Pattern.compile("name='([^']*clickstartswith_0)'").matcher(page.body());
            assertTrue(page.body(), filter.find() && startsWith.find());
            // Filters the folder's list to names starting with the document's name, so its link is
            // on the page.
            page = browser.clickElement(page, startsWith.group(1), filter.group(1), name);
            HttpResponse<String> checkin = connect(browser, browser.clickElement(page, WebAppTestServer.Client.link(page, name)));
            List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, browser.submit(checkin, "ok", "onOk"));
            pages = ContentTransferScreens.finish(browser, pages.get(pages.size() - 1));
            assertEquals("saved over through the client\n", WebAppTestServer.content("/tuser3/" + name));
            String body = pages.get(pages.size() - 1).body();
            // The returned id must be the new current version, found through the chronicle of the
            // original id.
            assertTrue(body, body.contains("<td class='name'>objectId</td><td class='value'>" + ContentTransferScreens.query(
                "select r_object_id from dm_document where i_chronicle_id = '" + id + "' and any r_version_label = 'CURRENT'") + "</td>")
                && body.contains("<td class='name'>lockOwner</td><td class='value'>tuser3</td>"));
        }
        finally
        {
            WebAppTestServer.inApplication(Mechanism.class, "");
        }
    }

    /** Tools > Preferences before any transfer: the general tab asks the (absent) client for its checkout folder. */
    @Test
    public void preferencesOpenWithNoClientConnected() throws Exception
    {
        // The folder is not used; only the mechanism setting is needed.
        ucfForTuser3();
        try
        {
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser3", "password");
            HttpResponse<String> preferences = ContentTransferScreens.start(browser, "preferences", "");
            // The page must draw (status 200) even though no client runtime has connected.
            assertEquals(preferences.body(), 200, preferences.statusCode());
            assertTrue(preferences.body(), preferences.body().contains("checkoutPathLink"));
        }
        finally
        {
            WebAppTestServer.inApplication(Mechanism.class, "");
        }
    }

    /** Cancel checkout as the first transfer of its session: the launcher page comes first, then the warning; OK unlocks. */
    @Test
    public void cancelCheckoutAsTheFirstTransferLaunchesTheClientRuntime() throws Exception
    {
        ucfForTuser3();
        try
        {
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser3", "password");
            String name = "ucf-cancelled-" + System.nanoTime();
            String id = WebAppTestServer.newDocument("tuser3", name, "crtext", "checked out\n");
            ContentTransferScreens.finish(browser, connect(browser, ContentTransferScreens.start(browser, "checkout", "objectId=" + id)));
            assertEquals("tuser3", ContentTransferScreens.attribute("/tuser3/" + name, "r_lock_owner"));

            // A second session of the same user makes cancel checkout the first transfer of its
            // own session. The lock owner is still tuser3.
            WebAppTestServer.Client other = new WebAppTestServer.Client();
            other.login("tuser3", "password");
            HttpResponse<String> warning = connect(other, ContentTransferScreens.start(other, "cancelcheckout", "objectId=" + id));
            assertTrue(warning.body(), warning.body().contains("Changes made since the checkout will be lost."));
            ContentTransferScreens.finish(other, other.submit(warning, "ok", "onOk"));
            // An unlocked document has an empty lock owner.
            assertEquals("", ContentTransferScreens.attribute("/tuser3/" + name, "r_lock_owner"));
        }
        finally
        {
            WebAppTestServer.inApplication(Mechanism.class, "");
        }
    }

    /** Sets the mechanism ucf for tuser3, with a new folder of the client; returns the folder. */
    private static File ucfForTuser3() throws Exception
    {
        // A new temporary folder per test keeps their written files apart.
        File client = Files.createTempDirectory("ucf-client").toFile();
        // The same folder is given for Unix and Windows, so the client uses it on either platform.
        WebAppTestServer.inApplication(Mechanism.class, "<config><scope user='tuser3'>"
            + "<application modifies='webcomponent/app.xml'><insert path='contentxfer'><mechanism>ucf</mechanism>"
            + "<client><userlocationunix>" + client + "</userlocationunix><userlocationwindows>" + client
            + "</userlocationwindows></client></insert></application></scope></config>");
        return client;
    }

    /**
     * The launcher page draws the launcher applet: the client runtime (its stand-in) is started with its parameters
     * and, once connected, Continue is pressed; returns the page reached.
     */
    private static HttpResponse<String> connect(WebAppTestServer.Client browser, HttpResponse<String> launcher)
        throws Exception
    {
        Map<String, String> params = params(launcher);
        assertTrue(launcher.body(), params.containsKey("UCF_REQ_KEY_VALUE"));
        List<String> args = new ArrayList<String>();
        // The client runtime takes the server base first, then name=value pairs taken from the
        // launcher's parameters.
        args.add(WebAppTestServer.base());
        for (String param : new String[] {"JSESSN_ID", "CONTX_PATH", "UCF_REQ_KEY_VALUE", "USER_LOC_PATH"})
            args.add(param + "=" + params.get(param));
        ClientRuntime runtime = new ClientRuntime(args.toArray(new String[0]));
        // Connect runs before Continue is posted, so the server has the connection when
        // onInvokeUcfDone is handled.
        runtime.connect();
        Thread thread = new Thread(() -> {
            try
            {
                runtime.run();
            }
            catch (Exception e)
            {
                // A failure here is only printed. The test sees it through its later assertions.
                e.printStackTrace();
            }
        });
        // Daemon so the runtime's loop, which is never joined, does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return browser.submit(launcher, "connect", "onInvokeUcfDone");
    }

    /** The applet parameters of a page, by name. */
    private static Map<String, String> params(HttpResponse<String> page)
    {
        Map<String, String> params = new HashMap<String, String>();
        for (Matcher m = PARAM.matcher(page.body()); m.find();)
            params.put(m.group(1), m.group(2).replace("&amp;", "&"));
        return params;
    }

    /**
     * The file selector applet of the page answers as it does when the user chose the paths: it sends them to
     * the result sink under its result key, then raises its select handler (when it has one) with option_ok.
     */
    static HttpResponse<String> chooseFiles(WebAppTestServer.Client browser, HttpResponse<String> page, String path)
        throws Exception
    {
        Map<String, String> params = params(page);
        assertTrue(page.body(), params.containsKey("RSLT_KEY"));
        // The result sink must answer 200 to the chosen path under the applet's result key.
        assertEquals(200, browser.post(params.get("RSLT_SRVLT"), "key", params.get("RSLT_KEY"), "value", path).statusCode());
        // Without a select handler the page is returned unchanged, as the import's selection page
        // is.
        if (!params.containsKey("ON_SLCT_HNDLR_NM"))
            return page;
        // The request id and handler arguments are encoded; the handler id and name are sent as
        // the page gives them.
        return browser.follow(browser.get(params.get("HNDLR_URL") + "?__dmfRequestId=" + WebAppTestServer.enc(params.get("RQST_ID"))
            + "&__dmfHandler=" + params.get("HNDLR_ID") + "&__dmfAction=" + params.get("ON_SLCT_HNDLR_NM")
            + "&__dmfFromModalPopup=false&__dmfTargetWindowName=_self&__dmfHandlerArgs="
            + WebAppTestServer.enc("selectOption=option_ok")));
    }

    /** Runs in the application: adds the configuration given (XML), or removes the added modifications (""). */
    public static final class Mechanism implements Function<String, Object>
    {
        public Object apply(String xml)
        {
            try
            {
                if (xml.length() == 0)
                    ConfigService.removeAllModifications();
                else
                    ConfigService.addConfigDOMObject(ConfigFile.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                        "ucf", null, null));
                return null;
            }
            catch (Exception e)
            {
                // Function.apply cannot throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        }
    }
}
