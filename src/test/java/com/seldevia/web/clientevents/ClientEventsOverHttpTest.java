/*
 * Checks, over HTTP against a test server, that the client events screens fire lead the browser to
 * the right place. Each test logs in as tuser1, fetches a page and passes its HTML to loads or
 * runs. Those methods run Events.js, keyboard.js and the page's inline scripts in Node.js against
 * stub windows and print either the URLs the windows were sent to or the form event posted. follow
 * then makes that request on the same client, so the session carries over, and the test asserts on
 * the answer. NewVirtualDocument runs inside the application to build the paged virtual document
 * that two tests need.
 */
package com.seldevia.web.clientevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;
import com.seldevia.webcomponent.library.imaging.fixedfolder.FoldersTabOverHttpTest;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Client events that screens send (setClientEvent) lead the browser where the sender means: the page's scripts
 * (wdk/include/Events.js and the page's own) run with Node.js on the event call the page holds; the test then makes
 * the request the handler makes and checks what it answers.
 */
public class ClientEventsOverHttpTest
{
    /**
     * Captures each inline script body, with or without the text/javascript type attribute; a tag
     * with any other attribute, such as src, is not matched. DOTALL lets a body span lines, and
     * the lazy group keeps each script separate.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script( type=\"text/javascript\")?>(.*?)</script>", Pattern.DOTALL);

    /** TaskSpace opened with a folder: the work area opens it as an item, whose frame lists the folder. */
    @Test
    public void taskSpaceOpenedWithAnObjectShowsIt() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String folder = WebAppTestServer.objectId("/tuser1/Projects");
        // The ts_main page must be fetched first: it puts the object id into the session that the
        // content component reads next.
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace&objectId=" + folder));
        HttpResponse<String> workarea = browser.follow(browser.get("/component/taskspacecontentcomponent"));
        // launchFolder leads to the item page, whose folder-view frame holds the content frame
        // that lists the folder.
        HttpResponse<String> item = follow(browser, workarea, loads(browser, workarea.body(), "launchFolder"));
        item = browser.follow(browser.get(frame(item, "[^\"]*_folderview_[^\"]*")));
        assertTrue(browser.follow(browser.get(frame(item, "folderContent_[^\"]*"))).body().contains(">Manual<"));
    }

    /** A folder opened in the TaskSpace Folders tab's content list: the tree beside it selects the folder's node. */
    @Test
    public void folderOpenedInTheContentIsSelectedInTheTree() throws Exception
    {
        // a folder named to be on the list's first page, whatever other tests put in the cabinet
        String name = "0 0 sync-" + System.nanoTime();
        // Runs inside the application to create the folder before the browser logs in, so the
        // first listing already holds it.
        WebAppTestServer.inApplication(FoldersTabOverHttpTest.NewFolder.class, name + "\nd");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> tab = ImagingTestSupport.openFoldersTab(browser);
        HttpResponse<String> tree = ImagingTestSupport.frame(browser, tab, "folderTree_folders");
        HttpResponse<String> content = browser.click(ImagingTestSupport.frame(browser, tab, "folderContent_folders"), name);
        // The tree frame's own scripts run beside the content page under the name
        // folderTree_folders, so a post from the sync event is raised on the tree page.
        tree = follow(browser, tree, loads(browser, content.body(), "SYNC_FOLDER_TREE_NODE", "folderTree_folders", tree.body()));
        assertTrue(tree.body(), tree.body().contains("<span class=defaultTreeSelectedStyle>" + name + "</span>"));
    }

    /** A virtual document listed with a node chosen that lies past its first page: the list shows the node's page. */
    @Test
    public void virtualDocumentListShowsTheChosenNodesPage() throws Exception
    {
        // Split into the root's object id and the node id of part-119, the last part added.
        String[] vdm = ((String)WebAppTestServer.inApplication(NewVirtualDocument.class, "vdm-" + System.nanoTime())).split("\n");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = browser.follow(browser.get("/component/vdmlist?objectId=" + vdm[0] + "&selectedNodeIds=" + vdm[1]));
        list = follow(browser, list, loads(browser, list.body(), "selectInVdmGrid"));
        // part-119 shown and part-0 absent means the list moved past page one rather than drawing
        // the first page.
        assertTrue(list.body(), list.body().contains(">part-119<") && !list.body().contains(">part-0<"));
    }

    /** The TaskSpace Folders tab's content list, whose pager runs at the client (XFormsComponent): Next page shows page 2. */
    @Test
    public void folderContentListTurnsToItsNextPage() throws Exception
    {
        // Adds 120 documents to /tuser1, so the folder content list has more than one page and
        // draws a Next control.
        WebAppTestServer.inApplication(NewVirtualDocument.class, "pages-" + System.nanoTime());
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = ImagingTestSupport.frame(browser, ImagingTestSupport.openFoldersTab(browser), "folderContent_folders");
        // Group 1 is the Next control's onclick code and group 2 its name, which ends in _next_
        // and a number.
        Matcher next = Pattern.compile("onclick='([^']*)' +name='([^']*_next_\\d+)'").matcher(list.body());
        assertTrue(list.body(), next.find());
        // Wraps the onclick code in a function called with a stub element as this (nodeType 1 plus
        // the name), since the handler reads the clicked element. It is appended after the page so
        // that it runs last.
        String click = "<script>(function(event) {" + next.group(1) + "}).call({nodeType: 1, name: '" + next.group(2) + "'});</script>";
        // Uses runs and not loads, because the click is not a fireClientEvent call that loads
        // could look for.
        list = follow(browser, list, runs(browser, list.body() + click));
        assertTrue(list.body(), list.body().contains("title='Go to page&nbsp;2&nbsp;of"));
    }

    /** Makes (as tuser1) a virtual document with 120 parts (more than a page); returns its id and the last part's node id. */
    public static final class NewVirtualDocument extends WebAppTestServer.InSession
    {
        public NewVirtualDocument()
        {
            super("tuser1", "password");
        }

        /**
         * Adds each part after the previously added node, so the parts keep the order 0 to 119 and
         * node ends as part-119. The parts are linked to the virtual document only when the root
         * is saved after the loop. The result is "rootId\nnodeId".
         */
        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfSysObject root = document(session, name);
            IDfVirtualDocument vdm = root.asVirtualDocument("CURRENT", false);
            IDfVirtualDocumentNode node = null;
            for (int i = 0; i < 120; i++)
                node = vdm.addNode(vdm.getRootNode(), node, document(session, "part-" + i).getChronicleId(), "CURRENT", false, false);
            // the parts are the document's once it is saved (the document was marked virtual)
            root.fetch(null);
            root.save();
            return root.getObjectId().getId() + "\n" + node.getId().getId();
        }

        /**
         * Makes and saves a plain dm_document linked into /tuser1. The save gives it the chronicle
         * id that addNode needs.
         */
        private static IDfSysObject document(IDfSession session, String name) throws Exception
        {
            IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
            doc.setObjectName(name);
            doc.link("/tuser1");
            doc.save();
            return doc;
        }
    }

    /**
     * Import of two files finished on the first file's page (Save Changes? › Continue): each page the auto-commit draws
     * posts the event its end names (onNext, then onOk), and both files are imported.
     */
    @Test
    public void importFinishedOnItsFirstPageImportsEveryFile() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String first = "autocommit-1-" + System.nanoTime() + ".txt";
        String second = "autocommit-2-" + System.nanoTime() + ".txt";
        // Uploads both files in one Next post. The field names pair each browse control with its
        // file, and the C:\docs paths stand in as the client-side file names.
        HttpResponse<String> page = browser.upload(browser.follow(browser.get("/action/import?objectId=" + WebAppTestServer.objectId("/tuser1"))),
            "next", "onNext", new String[] {"HttpImportContainer_filebrowse_0__fIlEbRoWsE", "HttpImportContainer_filebrowse_1__fIlEbRoWsE"},
            new String[] {first, second}, new byte[][] {"first file\n".getBytes(StandardCharsets.UTF_8), "second file\n".getBytes(StandardCharsets.UTF_8)},
            "HttpImportContainer_filebrowse_0", "C:\\docs\\" + first, "HttpImportContainer_filebrowse_1", "C:\\docs\\" + second);
        // OK, then Continue on the Save Changes? prompt, finishes the import from the first file's
        // page.
        page = browser.submit(browser.submit(page, "ok", "onOk"), "continue", "onContinue");
        // The auto-commit pages must post onNext and then onOk in that order. Each step follows
        // the post on the page it came from, and the answer becomes the next page.
        for (String event : new String[] {"onNext", "onOk"})
        {
            String led = loads(browser, page.body(), "onPostAutoCommitEvent");
            assertTrue(led, led.startsWith("post HttpImportContainer_0 " + event + " "));
            page = follow(browser, page, led);
        }
        ContentTransferScreens.finish(browser, page);
        assertEquals("first file\n", WebAppTestServer.content("/tuser1/" + first));
        assertEquals("second file\n", WebAppTestServer.content("/tuser1/" + second));
    }

    /**
     * The browser tree asks for the login to a repository it has no session with (authenticate, as its
     * requestDocbaseAuthentication sends it): the login to that repository comes up, and once passed the tree shows it.
     */
    @Test
    public void treeAsksForTheLoginToARepository() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> tree = browser.follow(browser.get("/component/browsertree"));
        // The bare browser tree never fires authenticate itself, so a call like the one
        // requestDocbaseAuthentication sends is injected before </body>. That gives loads the
        // fireClientEvent call it checks for.
        String body = tree.body().replace("</body>", "<script type=\"text/javascript\">fireClientEvent('authenticate','archive');</script></body>");
        HttpResponse<String> login = follow(browser, tree, loads(browser, body, "authenticate"));
        assertTrue(login.body(), login.body().contains(">archive<"));
        // Submitting the login form on the same client adds the archive session, after which the
        // redrawn tree names the repository and its user.
        tree = browser.submit(login, "loginButton", "onLogin", "username", "tuser1", "password", "password");
        assertTrue(tree.body(), tree.body().contains(">archive : tuser1<"));
    }

    /** The log-off asked to close the window: the window closes (its location shows "closed"). */
    @Test
    public void logoffClosesTheWindow() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> logoff = browser.follow(browser.get("/component/logoff?afterLogoff=closeWindow"));
        // Only the top window's close() was called, and the top window has an empty name, so the
        // output is just "closed" with no frame prefix.
        assertEquals("closed", loads(browser, logoff.body(), "logoffCloseWindow"));
    }

    /** Revise held with Shift (showQuery: the search's query id): the search's status shows, whose source shows the query it ran. */
    @Test
    public void searchShowsItsQuery() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> search = browser.follow(browser.get("/component/searchex?query=Manual"));
        Matcher form = Pattern.compile("<form name='([^']*)'").matcher(search.body());
        assertTrue(search.body(), form.find());
        // Raises onClickRevise on the search form with shiftKeyPressed=true as the argument
        // string, which makes the page fire showQuery.
        search = browser.raise(search, "", form.group(1), "onClickRevise", "shiftKeyPressed=true");
        HttpResponse<String> status = follow(browser, search, loads(browser, search.body(), "showQuery"));
        assertTrue(status.body(), browser.click(status, "Show details").body().contains("FROM dm_sysobject"));
    }

    /** The source of the page's frame whose name matches. */
    static String frame(HttpResponse<String> page, String name)
    {
        // name is a regex fragment, so callers can pass patterns. The src value is HTML-escaped,
        // so &amp; is turned back into & before the URL is requested.
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]* src=\"([^\"]*)\"").matcher(page.body());
        assertTrue(page.body(), m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** Where the handler led: the URL loaded, or the event posted ("post method args") by the page's form. */
    static HttpResponse<String> follow(WebAppTestServer.Client browser, HttpResponse<String> page, String led) throws Exception
    {
        // Anything without the "post " prefix is taken as a single URL to fetch and follow.
        if (!led.startsWith("post "))
            return browser.follow(browser.get(led));
        // Limit 4 keeps arguments that contain spaces whole. For "post H_0 onNext a=1 b=2",
        // post[1] is "H_0", post[2] is "onNext" and post[3] is "a=1 b=2". With no arguments post
        // has length 3 and "" is sent.
        String[] post = led.split(" ", 4);
        return browser.raise(page, "", post[1], post[2], post.length > 3 ? post[3] : "");
    }

    /**
     * Where the page's call of the client event leads: the event a form posts ("post handler method args"), else the
     * URLs loaded ("url", "frame=url,...", "closed" for a closed window). Each window (the page's, and the named frames beside it: name, page,
     * ...) runs Events.js and its page's scripts with node, the frames first.
     */
    static String loads(WebAppTestServer.Client browser, String page, String event, String... frames)
        throws Exception
    {
        // Fails early with the page in the message when the page never calls the event, rather
        // than letting node print an empty location.
        assertTrue(event + " not sent: " + page, page.contains("fireClientEvent('" + event + "'"));
        return runs(browser, page, frames);
    }

    /** Where the page's scripts lead, as loads tells it. */
    static String runs(WebAppTestServer.Client browser, String page, String... frames) throws Exception
    {
        // Builds a JSON object keyed by window name, with "" for the top window. frames is read in
        // name/page pairs, so it must have even length.
        StringBuilder input = new StringBuilder("{\"\": ").append(quote(scripts(browser, page)));
        for (int i = 0; i < frames.length; i += 2)
            input.append(", ").append(quote(frames[i])).append(": ").append(quote(scripts(browser, frames[i + 1])));
        // The node script makes one stub window per key; form and element objects are made on
        // first access. A form's submit() records [form name, form] on the top window. Frames are
        // run before the top window, each in its own vm context whose parent is the top. The
        // output is either "post handler action args" or the comma-joined "name=href" of every
        // window with a location, with the top window unprefixed.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'), pages = JSON.parse(require('fs').readFileSync(0, 'utf8'));"
            + "const win = (name) => ({name: name, location: {href: ''}, frames: [], close() { this.location.href = 'closed'; }, navigator: {userAgent: ''}, console: console,"
            + " document: {addEventListener() {}, getElementsByTagName: () => [], getElementById: () => null, forms: new Proxy({}, {get: (t, n) =>"
            + " t[n] = t[n] || {elements: new Proxy({}, {get: (e, k) => e[k] = e[k] || {value: ''}}), submit() { w.posted = [n, this]; }}})}});"
            + "const w = win(''); w.top = w;"
            + "for (const n of Object.keys(pages).filter(n => n)) { const f = win(n); f.top = w; w.frames.push(f); }"
            + "for (const f of w.frames.concat([w])) { f.window = f.self = f; f.parent = w; vm.createContext(f); vm.runInContext(pages[f.name], f); }"
            + "const p = w.posted, v = (k) => p[1].elements[k].value.substring(p[0].length + 1);"
            + "process.stdout.write(p ? 'post ' + v('__dmfHandler') + ' ' + v('__dmfAction') + ' ' + v('__dmfHandlerArgs') : [w]"
            + ".concat(w.frames).filter(f => f.location.href).map(f => (f.name ? f.name + '=' : '') + f.location.href).join(','));").start();
        // Closing the stream sends end-of-file, which readFileSync(0) needs before it returns the
        // input.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(input.append("}").toString().getBytes(StandardCharsets.UTF_8));
        }
        String url = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test with node's stderr as the message, which includes the
        // script errors the try/catch wrappers logged.
        assertEquals(errors, 0, node.waitFor());
        return url;
    }

    /** Events.js, keyboard.js and the page's scripts in their order, each on its own, the page's timers run at once (the form's init function fires the events). */
    private static String scripts(WebAppTestServer.Client browser, String page) throws Exception
    {
        // setTimeout is redefined to run its callback or code string at once, so init functions
        // that defer firing the event still fire before node prints.
        StringBuilder scripts = new StringBuilder(browser.get("/wdk/include/Events.js").body()).append('\n').append(browser.get("/wdk/include/keyboard.js").body())
            .append("\nfunction setTimeout(c) { typeof c == 'function' ? c() : eval(c); }");
        for (Matcher m = SCRIPT.matcher(page); m.find(); )
            scripts.append("\ntry {").append(m.group(2)).append("\n} catch (e) { console.error(e); }");
        return scripts.toString();
    }

    private static String quote(String text)
    {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray())
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' || c > '~' ? String.format("\\u%04x", (int)c) : String.valueOf(c));
        return quoted.append('"').toString();
    }
}
