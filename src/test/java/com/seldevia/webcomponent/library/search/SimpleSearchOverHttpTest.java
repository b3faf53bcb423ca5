/*
 * Tests the search components over HTTP through one shared client, logged in once. The class setup
 * makes two documents whose names share a word, so that searching that word finds both. Each test
 * fetches a search page, follows it, clicks links or buttons, and checks the HTML by substring or
 * regex. Two tests also run the page's own JavaScript under node through runPage. runPage builds a
 * minimal window with forms and XMLHttpRequest, runs the scripts, and reports what they submitted
 * or sent. The test then replays that over HTTP. quote turns Java text into the JSON string
 * literals that runPage feeds to node.
 */
package com.seldevia.webcomponent.library.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.seldevia.web.WebAppTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The simple search of the search box, over HTTP: the word finds the documents, a row opens its object. */
public class SimpleSearchOverHttpTest
{
    /**
     * The client every test uses, so all tests share its login session; documents sets it up
     * before any test runs, and it stays null until then.
     */
    private static WebAppTestServer.Client s_browser;

    /**
     * Runs once for the class: the two documents made here are what every search for the word
     * finds, and no document made here holds the word the no-results check uses.
     */
    @BeforeClass
    public static void documents() throws Exception
    {
        WebAppTestServer.newDocument("Zebra budget", "crtext", "budget");
        WebAppTestServer.newDocument("Zebra minutes", "crtext", "minutes");
        s_browser = new WebAppTestServer.Client();
        s_browser.login("tuser1", "password");
    }

    /** The keyword search lists both documents in rows of the configured columns; a row opens the object. */
    @Test
    public void keywordFindsDocumentsAndRowOpensObject() throws Exception
    {
        // Without queryType=string in the query, this component's keyword search is not the one
        // exercised; the followed response is what the checks and the click below work on.
        HttpResponse<String> page = s_browser.follow(s_browser.get("/component/search?queryType=string&query=Zebra"));
        String body = page.body();
        // Wrapping a name in > and < matches it only as an element's whole text, so a name found
        // in an attribute or script does not satisfy the check; the body is the failure message so
        // a failing run shows the page.
        assertTrue(body, body.contains(">Zebra budget<") && body.contains(">Zebra minutes<"));
        assertTrue(body, body.contains(">Owner<") && body.contains(">tuser1<"));
        assertFalse(body, body.contains("No results"));

        // the view action of the document (its screen, its content transfer's progress, or its content)
        HttpResponse<String> view = s_browser.click(page, "Zebra budget");
        // Any of three outcomes passes: a path with a /view/ or /progress/ segment, or a body
        // holding the document's content word.
        assertTrue(view.uri() + view.body(), view.uri().getPath().matches(".*/(view|progress)/.*") || view.body().contains("budget"));
    }

    /** The modification date column shows a date, not the milliseconds the result hands on; names stay as they are. */
    @Test
    public void dateColumnShowsTheDate() throws Exception
    {
        // Both components are checked the same way, each on a fresh page for the same word.
        for (String component : new String[] {"search60", "searchex"})
        {
            String body = s_browser.follow(s_browser.get("/component/" + component + "?query=Zebra")).body();
            assertTrue(component + body, body.contains(">Modified<") && body.contains(">Zebra budget<"));
            // The cell must be a one- or two-digit month and day, a two-digit year, a comma,
            // hour:minutes, one whitespace character and AM or PM; Java's \s matches only ASCII
            // whitespace here.
            assertTrue(component + body, Pattern.compile(">\\d{1,2}/\\d{1,2}/\\d{2}, \\d{1,2}:\\d{2}\\s[AP]M<").matcher(body).find());
            // A cell of twelve or more digits alone would be the raw millisecond count, so none
            // may appear.
            assertFalse(component + body, Pattern.compile(">\\d{12,}<").matcher(body).find());
        }
    }

    /** search60 and searchex take the word of the search box as well; a word that matches nothing gives no rows. */
    @Test
    public void search60AndSearchExTakeTheWord() throws Exception
    {
        // The three components take the word from query alone, with no queryType parameter.
        for (String component : new String[] {"search60", "searchex", "messagearchivesearch60"})
        {
            String body = s_browser.follow(s_browser.get("/component/" + component + "?query=Zebra")).body();
            assertTrue(component + body, body.contains(">Zebra budget<") && body.contains(">Zebra minutes<"));
        }
        // A word that none of the setup documents hold, so the keyword component must draw its
        // empty state and neither name.
        String none = s_browser.follow(s_browser.get("/component/search?queryType=string&query=Okapi")).body();
        assertTrue(none, none.contains("No results"));
        assertFalse(none, none.contains(">Zebra budget<"));
    }

    /** The result screen's Status shows the search's sources; a source's Show detail shows the query it ran, Hide details hides it. */
    @Test
    public void statusShowsTheSourcesAndTheirQuery() throws Exception
    {
        // The Status link is clicked on the results page of the search just run, so the status
        // screen belongs to that search.
        HttpResponse<String> status = s_browser.click(s_browser.follow(s_browser.get("/component/search60?query=Zebra")), "Status");
        // Details start collapsed: the screen offers Show details, so Hide details must not yet be
        // there.
        assertTrue(status.body(), status.body().contains("Completed") && !status.body().contains("Hide details"));
        HttpResponse<String> detail = s_browser.click(status, "Show details");
        // The source's query text appears only once the details are shown.
        assertTrue(detail.body(), detail.body().contains("FROM dm_sysobject"));
        String hidden = s_browser.click(detail, "Hide details").body();
        // Both the query and the details heading must be gone, so hiding does not leave an empty
        // details block behind.
        assertFalse(hidden, hidden.contains("FROM dm_sysobject") || hidden.contains("Details of"));
    }

    /** The status screen of a search that is not in the session draws, with its (empty) source list. */
    @Test
    public void statusOfAnUnknownSearchDraws() throws Exception
    {
        // A queryId the session never held; the screen must still draw its first source-grid
        // control rather than fail.
        String body = s_browser.follow(s_browser.get("/component/searchstatus?queryId=nosuchquery")).body();
        assertTrue(body, body.contains("SearchStatus_sourcestatusgrid_0"));
    }

    /** Columns... opens the column selector; with Owner taken out and OK, the results show no Owner column. */
    @Test
    public void columnsChangesTheResultsColumns() throws Exception
    {
        HttpResponse<String> page = s_browser.follow(s_browser.get("/component/search?queryType=string&query=Zebra"));
        // Owner is checked first, so its later absence comes from the column change and not from a
        // list that never had it.
        assertTrue(page.body(), page.body().contains(">Owner<"));
        HttpResponse<String> selector = s_browser.click(page, "Columns...");
        // The selector must offer owner_name among the attributes, in a list box drawn with size
        // 10.
        assertTrue(selector.body(), selector.body().contains("size='10'") && selector.body().contains("value='owner_name'"));
        // The hidden selected-items field is posted with the OK click; its value leaves owner_name
        // out, which is what removes the column.
        String body = s_browser.click(selector, "OK", "body_attributeselectorControl_hdnSelectedItems",
            "object_nameV*V*NameE*E*r_object_typeV*V*TypeE*E*r_modify_dateV*V*Modified").body();
        assertTrue(body, body.contains(">Zebra budget<") && body.contains(">Modified<"));
        // Neither the heading nor the owner's name may remain once the column is gone.
        assertFalse(body, body.contains(">Owner<") || body.contains(">tuser1<"));
    }

    /** Enter in the main screen's search box (its key script, run by node) raises the Search button's event: the word's results. */
    @Test
    public void enterInTheSearchBoxRunsTheSearch() throws Exception
    {
        HttpResponse<String> main = s_browser.follow(s_browser.get("/component/main"));
        // Captures the search box's field name and its onkeypress script; the regex needs
        // single-quoted attributes in this order.
        Matcher box = Pattern.compile("<input type='text' name='(searchbox_txtSearch_0)'[^>]* onkeypress='([^']*)'").matcher(main.body());
        assertTrue(main.body(), box.find());
        // The key script is wrapped in a function and called with this set to the input and an
        // event with keyCode 13, so it sees an Enter press; the result is split on spaces into
        // control, handler and method.
        String[] posted = runPage(main, "var input = document.forms[g_serverForm.name].elements['" + box.group(1) + "'];"
            + "(function(event) {" + box.group(2) + "}).call(input, {keyCode: 13, target: input, preventDefault() {}});").split(" ");
        // The last token is the posted method; it must be the Search button's handler.
        assertEquals("onClickSearch", posted[posted.length - 1]);
        // The event is replayed with the control, handler and method the script chose, the search
        // box field set to the word, and an empty fourth argument.
        String results = s_browser.raise(main, posted[0], posted[1], posted[2], "", box.group(1), "Zebra").body();
        assertTrue(results, results.contains(">Zebra budget<") && results.contains(">Zebra minutes<"));
    }

    /** Outside a cluster (no page draws a cluster tree) the results draw none of the cluster links (Clusters answered 500). */
    @Test
    public void resultsOutsideAClusterDrawNoClusterLinks() throws Exception
    {
        for (String component : new String[] {"search60", "appintgsearch60"})
        {
            String body = s_browser.follow(s_browser.get("/component/" + component + "?query=Zebra")).body();
            // Checking the result grid first proves results drew, so the absence of cluster links
            // is not just an empty page.
            assertTrue(component + body, body.contains("_doclistgrid_"));
            assertFalse(component + body, body.contains("_clusterLink_") || body.contains("_allresultslink_"));
        }
    }

    /**
     * The results page asks the search's status in the background (its script, run by node, sends the inline request):
     * the answer first tells it to show the results, then that the search is completed, with the page's count.
     */
    @Test
    public void resultsPageAsksTheStatusInTheBackground() throws Exception
    {
        HttpResponse<String> page = s_browser.follow(s_browser.get("/component/search60?query=Zebra"));
        // Before the background request answers, the page must not carry the Update Status text.
        assertFalse(page.body(), page.body().contains("Update Status"));
        // No extra code is run: the output holds only what the page's scripts and timers did while
        // loading.
        String sent = runPage(page, "");
        // The background request must be an inline request that raises the status update event.
        assertTrue(sent, sent.startsWith("send ") && sent.contains("__dmfInlineRequest=true") && sent.contains("_onUpdateSearchStatus"));
        // The form's action and the result count drawn on the page are read so the replayed
        // request goes to the same URL and its answer can be compared with the count.
        Matcher action = Pattern.compile("<form name='[^']*'[^>]* action='([^']*)'").matcher(page.body());
        Matcher count = Pattern.compile("<span id=\"resultcount\" class='[^']*'>(\\d+)<").matcher(page.body());
        assertTrue(page.body(), action.find() && count.find());
        // The action may be relative, so it is resolved against the page's own URI.
        String url = page.uri().resolve(action.group(1)).toString();
        // The text after the send prefix is the request body the script posted.
        byte[] body = sent.substring("send ".length()).getBytes(StandardCharsets.UTF_8);
        // The same body is posted twice, and the order matters: the first answer only tells the
        // page to show the results, and the second reports completion.
        assertEquals("{\"show_results\":true}", s_browser.post(url, "application/x-www-form-urlencoded", body).body());
        String status = s_browser.post(url, "application/x-www-form-urlencoded", body).body();
        // The second answer must carry the count shown on the page; a page showing 2 needs
        // "results":2 closing the JSON.
        assertTrue(status, status.contains("\"is_completed\":true") && status.contains("\"results\":" + count.group(1) + "}"));
    }

    /** The search status screen's Refresh and Stop draw the sources' status again. */
    @Test
    public void statusRefreshAndStopDrawTheStatusAgain() throws Exception
    {
        HttpResponse<String> status = s_browser.click(s_browser.follow(s_browser.get("/component/search60?query=Zebra")), "Status");
        // Both buttons are clicked against the same status page, not against the previous click's
        // result.
        for (String button : new String[] {"body_refresh_statusbtn_0", "body_stop_searchbtn_0"})
        {
            String body = s_browser.clickElement(status, button).body();
            // Each redraw must still show the source named main as Completed.
            assertTrue(button + body, body.contains(">main<") && body.contains(">Completed<"));
        }
    }

    /** The status screen of a completed search draws the container's Refresh and Stop disabled, as its updateControls sets them. */
    @Test
    public void statusOfACompletedSearchDisablesRefreshAndStop() throws Exception
    {
        String body = s_browser.click(s_browser.follow(s_browser.get("/component/search60?query=Zebra")), "Status").body();
        // The pattern needs disabled= inside the same button tag as the name, after it.
        for (String button : new String[] {"SearchStatusContainer_refresh_statusbtn_0", "SearchStatusContainer_stop_searchbtn_0"})
            assertTrue(button + body, Pattern.compile("<button [^>]*name='" + button + "'[^>]* disabled=").matcher(body).find());
    }

    /**
     * Runs Events.js, keyboard.js and the page's own scripts with node in a stand-in window (its forms hold the page's
     * hidden fields), then the timers they set (in the order of their delays) and the given code. Returns the event a
     * form posted ("control handler method", without the form prefix) and the background requests sent ("send body").
     */
    private static String runPage(HttpResponse<String> page, String code) throws Exception
    {
        // Events.js and keyboard.js are fetched from the server and placed first, so the page
        // scripts find the functions they call.
        StringBuilder scripts = new StringBuilder(s_browser.get("/wdk/include/Events.js").body()).append('\n')
            .append(s_browser.get("/wdk/include/keyboard.js").body());
        // DOTALL lets a script span lines, and the non-greedy group matches each script block on
        // its own; each body is wrapped in try/catch so one failing script does not stop the later
        // ones.
        for (Matcher m = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL).matcher(page.body()); m.find();)
            scripts.append("\ntry {").append(m.group(1)).append("\n} catch (e) {}");
        StringBuilder fields = new StringBuilder();
        // Hidden inputs become a flat name,value,name,value list for the node side, and a missing
        // value attribute becomes an empty string.
        for (Matcher m = Pattern.compile("<input type='hidden' name='([^']*)'(?: value='([^']*)')?>").matcher(page.body()); m.find();)
            fields.append(fields.length() == 0 ? "" : ",").append(quote(m.group(1))).append(',').append(quote(m.group(2) == null ? "" : m.group(2)));
        // node reads [scripts, code, fields] as JSON from stdin. Each form is made on first access
        // and reused, holds the hidden fields by index and name, and makes an empty element for
        // any unknown name. submit records control, handler and action with the form name and one
        // separator removed, so form F with F_btn gives btn. setTimeout only queues, and
        // XMLHttpRequest.send records "send body". After the scripts, queued timers run once in
        // order of delay, ones they add are not run, and then the code runs. Output lines are
        // joined by newlines.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'), fs = require('fs'), out = [], timers = [];"
            + "const [scripts, code, fields] = JSON.parse(fs.readFileSync(0, 'utf8'));"
            + "const form = (n) => { const els = []; for (let i = 0; i < fields.length; i += 2) els.push(els[fields[i]] = {name: fields[i], value: fields[i + 1], type: 'hidden'});"
            + " return {name: n, action: '', elements: new Proxy(els, {get: (t, k) => k in t ? t[k] : (t[k] = {name: k, value: ''})}),"
            + " submit() { const v = (k) => this.elements[k].value.substring(n.length + 1); out.push(v('__dmfControl') + ' ' + v('__dmfHandler') + ' ' + v('__dmfAction')); }}; };"
            + "const w = {location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''}, setTimeout: (c, ms) => timers.push([ms || 0, c]),"
            + " XMLHttpRequest: function() { this.open = this.setRequestHeader = () => {}; this.send = (b) => out.push('send ' + b); },"
            + " document: {cookie: '', addEventListener() {}, getElementsByTagName: () => [], getElementById: () => null, forms: new Proxy({}, {get: (t, n) => t[n] = t[n] || form(n)})}};"
            + "w.window = w.self = w.top = w.parent = w; vm.createContext(w); vm.runInContext(scripts, w);"
            + "for (const [, c] of timers.splice(0).sort((a, b) => a[0] - b[0])) try { typeof c == 'function' ? c() : vm.runInContext(c, w); } catch (e) {}"
            + "vm.runInContext(code, w); process.stdout.write(out.join('\\n'));").start();
        // Closing the stream ends node's stdin, which readFileSync(0) needs before it returns.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(("[" + quote(scripts.toString()) + "," + quote(code) + ",[" + fields + "]]").getBytes(StandardCharsets.UTF_8));
        }
        // stdout is read to its end before stderr; stderr's text is then the failure message when
        // node exits non-zero.
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(errors, 0, node.waitFor());
        return out;
    }

    private static String quote(String text)
    {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray())
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' || c > '~' ? String.format("\\u%04x", (int)c) : String.valueOf(c));
        return quoted.append('"').toString();
    }
}
