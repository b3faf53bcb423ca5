package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.WebAppTestServer;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The steps of the library jobs in the running application: an action run as a screen's link runs it, the job progress monitor of a content transfer (launched, then completed as its page's
 * client event does), the content the HTTP transport hands to the browser, and attribute values
 * of an object as the repository has them.
 */
public final class ContentTransferScreens
{
    /** The call of the download's client event in a page (its handler is in Events.js). */
    private static final Pattern DOWNLOAD = Pattern.compile("fireClientEvent\\('httpDownloadContent'(,'[^']*')*\\)");

    /** The call of the download event of several files (a virtual document's view or export). */
    private static final Pattern MULTI_DOWNLOAD = Pattern.compile("fireClientEvent\\('httpMultiDownloadContent'(,'[^']*')*\\)");

    /** The form of a page (its name). */
    private static final Pattern FORM = Pattern.compile("<form name='([^']*)'");

    /**
     * Holds only static helpers; no instance is made.
     */
    private ContentTransferScreens()
    {
    }

    /** Runs an action as a link of a screen does (the action dispatcher); returns the page reached. */
    public static HttpResponse<String> start(WebAppTestServer.Client browser, String action, String arguments)
        throws Exception
    {
        // The arguments are appended as given, so they must already be URL-encoded. An empty
        // string still leaves a bare "?".
        return browser.follow(browser.get("/action/" + action + "?" + arguments));
    }

    /**
     * On the job progress monitor: launches the job, then completes the monitor, as its pages do
     * by themselves (the progress page is drawn once the job is through); returns the pages shown
     * (the last is the one reached). Any other page is returned as it is.
     */
    public static List<HttpResponse<String>> finish(WebAppTestServer.Client browser, HttpResponse<String> page)
        throws Exception
    {
        List<HttpResponse<String>> pages = new ArrayList<HttpResponse<String>>();
        pages.add(page);
        // Only a page whose form name starts with JobProgressMonitor_ gets the two posts. Any
        // other page comes back as a one-element list.
        if (page.body().contains("<form name='JobProgressMonitor_"))
        {
            // Order matters: the completion is posted from the page the launch returned, not from
            // the monitor page first passed in.
            HttpResponse<String> running = post(browser, page, "onLaunchProgress");
            pages.add(running);
            pages.add(post(browser, running, "onProgressComplete"));
        }
        return pages;
    }

    /** Posts a method of the page's form as the page's own script does (postServerEvent2 with no control); returns the page reached. */
    public static HttpResponse<String> post(WebAppTestServer.Client browser, HttpResponse<String> page, String method)
        throws Exception
    {
        Matcher form = FORM.matcher(page.body());
        // Only the first form of the page is used, so a page with several forms posts to the
        // first.
        if (!form.find())
            throw new AssertionError("no form in page: " + page.body());
        // The empty control name plays a server event raised with no control.
        return browser.submitIncluded(page, "", form.group(1), method);
    }

    /**
     * The content the pages hand to the browser for download (null: none): what the URL that the
     * page's handler of the download event loads answers.
     */
    public static byte[] download(WebAppTestServer.Client browser, List<HttpResponse<String>> pages) throws Exception
    {
        HttpResponse<byte[]> response = downloadResponse(browser, pages);
        // Null when no page of the list calls the download event.
        return response == null ? null : response.body();
    }

    /** As download, the whole answer of that URL (its headers name the file), or null. */
    public static HttpResponse<byte[]> downloadResponse(WebAppTestServer.Client browser, List<HttpResponse<String>> pages)
        throws Exception
    {
        // The first page that calls the event wins, and later pages are not looked at. The last
        // page of finish is usually the one that calls it.
        for (HttpResponse<String> page : pages)
        {
            Matcher m = DOWNLOAD.matcher(page.body());
            if (m.find())
                return browser.getBytes(page.uri().resolve(loadedUrl(browser, m.group())).toString());
        }
        return null;
    }

    /** The download window that the pages open for several files (their names, each with its Download), or null. */
    public static HttpResponse<String> downloadWindow(WebAppTestServer.Client browser, List<HttpResponse<String>> pages)
        throws Exception
    {
        for (HttpResponse<String> page : pages)
        {
            Matcher m = MULTI_DOWNLOAD.matcher(page.body());
            if (m.find())
                return browser.follow(browser.get(page.uri().resolve(loadedUrl(browser, m.group())).toString()));
        }
        return null;
    }

    /**
     * The URL a client event call of a page sends the browser to: the application's Events.js and
     * the call run by node (the frame the handler adds to the page, else the window's location or the window it opens).
     */
    private static String loadedUrl(WebAppTestServer.Client browser, String call) throws Exception
    {
        // Events.js is fetched from the application on every call, so the handler run is the one
        // it serves now.
        String events = browser.get("/wdk/include/Events.js").body();
        // The stub window records the URL the handler loads. A call to open or an appended frame
        // sets src; otherwise the script prints whatever it left in location.href.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'); let src = null;"
            + "const w = {location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''}, open: (u) => src = u,"
            + " document: {getElementsByTagName: () => [], forms: {}, createElement: () => ({style: {}}), body: {appendChild: (f) => src = f.src}}};"
            + "w.window = w.top = w.self = w; vm.createContext(w);"
            + "vm.runInContext(require('fs').readFileSync(0, 'utf8'), w); process.stdout.write(String(src || w.location.href));")
            .start();
        // readFileSync(0) reads stdin up to its end, so the stream must be closed before output is
        // read. Otherwise node waits for more input.
        try (OutputStream in = node.getOutputStream())
        {
            in.write((events + "\n" + call + ";\n").getBytes(StandardCharsets.UTF_8));
        }
        String url = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit, for example when the call throws, fails with node's error output.
        if (node.waitFor() != 0)
            throw new AssertionError(call + ": " + errors);
        return url;
    }

    /**
     * The user (password "password") logs in and renames the document in the rename action's dialog; returns the
     * name the repository then has.
     */
    public static String renameAs(String user, String documentId, String newName) throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login(user, "password");
        HttpResponse<String> rename = start(browser, "rename", "objectId=" + documentId);
        browser.submitFields(rename, "ok", "onOk", "body_body_attr_value_object_name_value_0_0", newName);
        // The id is put straight into the DQL string, so it must be a plain object id.
        return query("select object_name from dm_document where r_object_id = '" + documentId + "'");
    }

    /** The values of an attribute of the object at a path of repository "main", joined by ",". */
    public static String attribute(String path, String attribute) throws Exception
    {
        // Path and attribute are sent as one "path\nattribute" string. A path must therefore not
        // be empty, or the attribute would be run as a query.
        return (String)WebAppTestServer.inApplication(Attribute.class, path + "\n" + attribute);
    }

    /** The values of the first column of a DQL query on repository "main" (as dmadmin), joined by ",". */
    public static String query(String dql) throws Exception
    {
        // The empty first line makes Attribute run the text as DQL.
        return (String)WebAppTestServer.inApplication(Attribute.class, "\n" + dql);
    }

    /** Runs in the application as dmadmin: "path\nattribute", or "\nquery" (see query). */
    public static final class Attribute extends WebAppTestServer.InSession
    {
        public Attribute()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String pathAndAttribute) throws Exception
        {
            // Limit 2 keeps a query that holds newlines in one piece.
            String[] parts = pathAndAttribute.split("\n", 2);
            if (parts[0].length() > 0)
                return session.getObjectByPath(parts[0]).getAllRepeatingStrings(parts[1], ",");
            IDfQuery query = new DfQuery();
            query.setDQL(parts[1]);
            IDfCollection rows = query.execute(session, IDfQuery.DF_READ_QUERY);
            List<String> values = new ArrayList<String>();
            while (rows.next())
                values.add(rows.getString(rows.getAttr(0).getName()));
            rows.close();
            return String.join(",", values);
        }
    }
}
