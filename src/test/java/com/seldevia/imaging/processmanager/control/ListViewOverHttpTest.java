package com.seldevia.imaging.processmanager.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The merge documents screen's list view, as a browser runs it: the scripts the page loads (run by
 * node on the page's rows) select a row, move it and remove one, keeping in step the hidden field of
 * row ids that the screen reads back (the list's data field, ListView.getDataFieldName).
 */
public class ListViewOverHttpTest
{
    @Test
    public void rowsMovedAndRemovedKeepTheListsDataFieldInStep() throws Exception
    {
        String a = WebAppTestServer.newDocument("lv-a", "crtext", "a");
        String b = WebAppTestServer.newDocument("lv-b", "crtext", "b");
        String c = WebAppTestServer.newDocument("lv-c", "crtext", "c");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The main TaskSpace component is opened before the merge screen, in the order a browser
        // would use.
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        HttpResponse<String> page = browser.follow(browser.get("/component/mergedocumentscontainer?component=mergedocuments"
            + "&objectIds=" + a + "&objectIds=" + b + "&objectIds=" + c));
        String html = page.body();
        assertTrue(html, html.contains("DocumentListView.getList('listview').onSelected(this)"));
        // Group 1 is the hidden field's name and group 2 its value. The quotes and attribute order
        // must match the page exactly.
        Matcher data = Pattern.compile("<input type='hidden' name='([^']*)' id='listview_data' value='([^']*)'>").matcher(html);
        assertTrue(html, data.find());
        // The field starts with the ids, comma-joined in request order.
        assertEquals(a + "," + b + "," + c, data.group(2));

        StringBuilder scripts = new StringBuilder();
        // The page's scripts are fetched and joined in page order, so later scripts find what
        // earlier ones define.
        for (Matcher src = Pattern.compile("<script src=\"([^\"]*)\"").matcher(html); src.find();)
            scripts.append(browser.get(src.group(1)).body()).append('\n');
        // the page's rows and field in a stand-in of the browser's document: c is picked and moved up, then removed
        String order = node(scripts + "DATA.value = '" + data.group(2) + "';" + rows(html)
            + "var list = DocumentListView.getList('listview'); list.enterList(); list.onSelected(BODY.rows[2]); list.moveupRow();"
            + "var moved = DATA.value; var removed = list.deleteSelectedRow();"
            + "process.stdout.write(moved + ' ' + removed + ' ' + DATA.value);");
        // Starting from a,b,c, moving c up gives a,c,b. Deleting the selected row returns c and
        // leaves a,b.
        assertEquals(a + "," + c + "," + b + " " + c + " " + a + "," + b, order);
    }

    /**
     * The merge screen's Remove (the list's) and Remove Document remove the chosen row and raise the screen's
     * onRemoveDocument with the removed document (objectId), so the server's list follows the browser's.
     */
    @Test
    public void removedRowIsRemovedAtTheServer() throws Exception
    {
        String a = WebAppTestServer.newDocument("lv-a", "pdf", "a");
        String b = WebAppTestServer.newDocument("lv-b", "pdf", "b");
        String c = WebAppTestServer.newDocument("lv-c", "pdf", "c");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        HttpResponse<String> page = browser.follow(browser.get("/component/mergedocumentscontainer?component=mergedocuments"
            + "&objectIds=" + a + "&objectIds=" + b + "&objectIds=" + c));
        String html = page.body();
        Matcher data = Pattern.compile("<input type='hidden' name='([^']*)' id='listview_data' value='([^']*)'>").matcher(html);
        assertTrue(html, data.find());
        StringBuilder scripts = new StringBuilder();
        for (Matcher src = Pattern.compile("<script src=\"([^\"]*)\"").matcher(html); src.find();)
            scripts.append(browser.get(src.group(1)).body()).append('\n');
        // Only the inline scripts that define the two remove handlers are added.
        for (Matcher inline = Pattern.compile("<script type=\"text/javascript\">([\\s\\S]*?)</script>").matcher(html); inline.find();)
        {
            if (inline.group(1).contains("btnRemove_onclick") || inline.group(1).contains("removeSelectedDocument"))
                scripts.append(inline.group(1)).append('\n');
        }
        // c removed by the list's Remove, then b by Remove Document: what the page posts, and the field left
        String posted = node(scripts + "DATA.value = '" + data.group(2) + "';" + rows(html)
            + "var posts = []; postServerEvent2 = function(f, p, c, h, m, n, v) { posts.push(m + ' ' + n + '=' + v); };"
            + "var list = DocumentListView.getList('listview'); list.onSelected(BODY.rows[2]); btnRemove_onclick();"
            + "list.onSelected(BODY.rows[1]); removeSelectedDocument({});"
            + "process.stdout.write(posts.join('|') + ' ' + DATA.value);");
        // Each removal posts onRemoveDocument with the removed id, and the field is left with a
        // only.
        assertEquals("onRemoveDocument objectId=" + c + "|onRemoveDocument objectId=" + b + " " + a, posted);
        // Raising the event at the server with the field value a renders a list that holds a
        // alone.
        page = browser.raise(page, "", "MergeDocumentsContainer_0", "onRemoveDocument", "objectId=" + b, data.group(1), a);
        assertTrue(page.body(), page.body().contains("id='listview_data' value='" + a + "'"));
    }

    /** The rows of the page's list, put in the stand-in table body. */
    private static String rows(String html)
    {
        // Each row whose onclick calls DocumentListView becomes an object with its id and class.
        // Its parentNode is BODY, so removing and moving can find it.
        StringBuilder rows = new StringBuilder();
        for (Matcher m = Pattern.compile("<tr id=\"([^\"]*)\" onclick=\"DocumentListView[^>]*class=\"([^\"]*)\">").matcher(html); m.find();)
            rows.append("BODY.rows.push({id: '").append(m.group(1)).append("', className: '").append(m.group(2)).append("', parentNode: BODY});");
        return rows.toString();
    }

    private static String node(String script) throws Exception
    {
        // The script from stdin runs in a context whose window, top and self are that context
        // itself. getElementById gives DATA for listview_data, the rows of BODY for
        // listview_content, and null otherwise. insertBefore takes the row out before putting it
        // back ahead of the reference row.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm');"
            + "const BODY = {rows: [], removeChild(r) { this.rows.splice(this.rows.indexOf(r), 1); },"
            + " insertBefore(r, ref) { this.removeChild(r); this.rows.splice(this.rows.indexOf(ref), 0, r); }};"
            + "const DATA = {value: ''};"
            + "const w = {process, BODY, DATA, location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''}, document: {forms: {},"
            + " getElementsByTagName: () => [], getElementById: id => id == 'listview_data' ? DATA"
            + " : id == 'listview_content' ? {getElementsByTagName: () => BODY.rows} : null}};"
            + "w.window = w.top = w.self = w; vm.createContext(w); vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);")
            .start();
        // Closing stdin ends the input that readFileSync(0) waits for.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // node must exit with 0; its error output becomes the failure message.
        assertEquals(errors, 0, node.waitFor());
        return out;
    }
}
