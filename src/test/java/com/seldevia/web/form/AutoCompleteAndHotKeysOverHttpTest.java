package com.seldevia.web.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.web.formext.config.ConfigService;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Auto-complete and hot keys (wdk/include/keyboard.js): a value typed in a text field and posted is offered to that
 * field the next time its page is drawn (AutoCompleteService); the TaskSpace action configuration offers the hot
 * keys of the registry (hotkeys[id=hotkeys]), and an action keeps the key chosen for it.
 */
public class AutoCompleteAndHotKeysOverHttpTest
{
    @Test
    public void searchedWordIsOfferedInTheSearchBoxNextTime() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // Spaces are removed so the posted value stays one word, since the pattern below matches
        // it as written.
        String word = ImagingTestSupport.unique("claim").replace(" ", "");
        browser.click(browser.follow(browser.get("/component/main")), "Search", "searchbox_txtSearch", word);
        HttpResponse<String> main = browser.follow(browser.get("/component/main"));
        // The binding lists the remembered values in brackets, followed by the form name and the
        // field id.
        assertTrue(main.body(), Pattern.compile("autoCompleteTextBinding\\( \\[[^\\]]*\"" + word + "\"[^\\]]*\\], \"Component_0\", "
            + "\"searchbox_txtSearch_0\"").matcher(main.body()).find());
    }

    /** General preferences' Clear, beside "Remember my entries", forgets them: the search box offers the word no more. */
    @Test
    public void clearInGeneralPreferencesForgetsTheEntries() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");
        String word = ImagingTestSupport.unique("claim").replace(" ", "");
        browser.click(browser.follow(browser.get("/component/main")), "Search", "searchbox_txtSearch", word);
        browser.click(browser.follow(browser.get("/action/preferences")), "Clear");
        HttpResponse<String> main = browser.follow(browser.get("/component/main"));
        // After Clear the word appears nowhere on the page as a quoted value.
        assertFalse(main.body(), main.body().contains("\"" + word + "\""));
    }

    /**
     * Properties' title field, whose tag cancels Enter's key down (disable-enter): typed "Qua", Down and Enter take the
     * value typed there before, as the page's field and keyboard.js (run by node on a stand-in of the field) handle the keys.
     */
    @Test
    public void enterTakesTheChosenValueInAFieldThatDisablesEnter() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("autocompleted-" + System.nanoTime(), "crtext", "text\n");
        String title = "attributes_contents_attributes_contents_attributes_contents_attrlist_general_title_dm_document_0_value_0_0";
        // This first save is what puts "Quarterly report" among the title field's remembered
        // values.
        browser.submitFields(browser.follow(browser.get("/action/properties?objectId=" + id)), "ok", "onOk", title, "Quarterly report");
        String html = browser.follow(browser.get("/action/properties?objectId=" + id)).body();
        // Group 1 is the field's onkeypress, group 2 its onkeydown, and group 3 the binding script
        // that follows the input.
        Matcher field = Pattern.compile("<input [^>]*name='" + title + "'[^>]* onkeypress='([^']*)' onkeydown='([^']*)'>"
            + "<script[^>]*>\\s*(autoCompleteTextBinding\\([^<]*)</script>").matcher(html);
        assertTrue(html, field.find() && field.group(3).contains("\"Quarterly report\""));

        // The page's own keyboard.js is fetched through whatever path the page links it under.
        String keyboard = browser.get(Pattern.compile("<script src=\"([^\"]*keyboard.js)\"").matcher(html).results().findFirst()
            .orElseThrow().group(1)).body();
        // Node reads the script from stdin and runs it in a vm context. That context has a stub
        // input that records its listeners and a minimal document. The field's final value is
        // written to stdout.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'); const listeners = {};"
            + "const input = {value: '', setAttribute() {}, getBoundingClientRect: () => ({left: 0, bottom: 0, width: 100}),"
            + " addEventListener: (type, l) => (listeners[type] = listeners[type] || []).push(l), dispatchEvent() {}};"
            + "function el() { return {style: {}, childNodes: [], appendChild(c) { c.parentNode = this; this.childNodes.push(c); },"
            + " removeChild(c) {} }; }"
            + "const w = {input, listeners, Event, process, pageXOffset: 0, pageYOffset: 0, document: {forms: {}, body: el(),"
            + " createElement: el, createTextNode: t => ({text: t})}};"
            + "w.window = w; vm.createContext(w); vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);").start();
        // The form name is the quoted argument just before the field name in the binding call.
        String form = Pattern.compile("\"([^\"]*)\", \"" + title).matcher(field.group(3)).results().findFirst().orElseThrow().group(1);
        // a key as the browser delivers it: the field's key down, then its listeners; the key press only if not cancelled
        String keys = "document.forms['" + form + "'] = {elements: {'" + title + "': input}};" + field.group(3)
            + "\nfunction key(code) { var e = {keyCode: code, target: input, defaultPrevented: false,"
            + " preventDefault() { this.defaultPrevented = true; }};"
            + " if (function(event) { " + field.group(2) + " }(e) == false) e.defaultPrevented = true;"
            + " (listeners.keydown || []).forEach(l => l(e));"
            + " if (!e.defaultPrevented) (function(event) { " + field.group(1) + " })(e); }"
            + "\ninput.value = 'Qua'; listeners.input.forEach(l => l()); key(40); key(13); process.stdout.write(input.value);";
        // Closing stdin ends the input, so readFileSync(0) returns and the script runs.
        try (OutputStream in = node.getOutputStream())
        {
            in.write((keyboard + "\n" + keys).getBytes(StandardCharsets.UTF_8));
        }
        String value = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Stderr serves as the message, so a script error shows when the exit code is not 0.
        assertEquals(new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8), 0, node.waitFor());
        // After "Qua", Down (40) picks the remembered value and Enter (13) takes it, even though
        // the field's onkeydown cancels Enter.
        assertEquals("Quarterly report", value);
    }

    @Test
    public void hotKeyChosenForAnActionIsKept() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> tree = browser.follow(browser.get("/component/configbrowser"));
        // The part of the node id after "__x<digits>." is the selection value posted to
        // docbrowser.
        Matcher node = Pattern.compile("id=\"?__x[0-9a-z]*\\.([^\" >]*)\"?><nobr>(?:<img[^>]*>)*<a [^>]*><img[^>]*>&nbsp;<span[^>]*>"
            + "Actions</span>").matcher(tree.body());
        assertTrue(tree.body(), node.find());
        tree = browser.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", node.group(1));
        // The list component to open is named in the onNodeSelected client event of the response.
        Matcher list = Pattern.compile("fireClientEvent\\('onNodeSelected','([^']*)','TaskSpace'\\)").matcher(tree.body());
        assertTrue(tree.body(), list.find());
        HttpResponse<String> actions = browser.follow(browser.get("/component/" + list.group(1) + "?type=TaskSpace"));

        String id = ImagingTestSupport.unique("keyprops");
        HttpResponse<String> dialog = browser.click(browser.click(actions, "New action"), "Next", "body_lstActionList", "properties");
        // The dialog offers the registry's hot keys, and Ctrl+Shift+2 must be among them.
        assertTrue(dialog.body(), dialog.body().contains("value='Ctrl+Shift+2'>Ctrl+Shift+2</option>"));
        actions = browser.click(dialog, "Finish", "body_txtActionId", id, "body_txtActionLabel", "Claim properties",
            "body_lstHotkey", "Ctrl+Shift+2");
        HttpResponse<String> action = browser.click(actions, id);
        // When the saved action is reopened, the chosen key comes back selected.
        assertTrue(action.body(), action.body().contains("value='Ctrl+Shift+2' selected>Ctrl+Shift+2</option>"));
    }

    /** The configuration tree's node of the label opened in its list. */
    private static HttpResponse<String> openNode(WebAppTestServer.Client browser, String label) throws Exception
    {
        HttpResponse<String> tree = browser.follow(browser.get("/component/configbrowser"));
        Matcher node = Pattern.compile("id=\"?__x[0-9a-z]*\\.([^\" >]*)\"?><nobr>(?:<img[^>]*>)*<a [^>]*><img[^>]*>&nbsp;<span[^>]*>"
            + label + "</span>").matcher(tree.body());
        assertTrue(tree.body(), node.find());
        tree = browser.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", node.group(1));
        Matcher list = Pattern.compile("fireClientEvent\\('onNodeSelected','([^']*)','TaskSpace'\\)").matcher(tree.body());
        assertTrue(tree.body(), list.find());
        return browser.follow(browser.get("/component/" + list.group(1) + "?type=TaskSpace"));
    }

    /**
     * The designer's new action (Properties, for one chosen object) with a hot key stays defined when the configuration
     * is reloaded outside a request (TaskSpacePresetListener converting the configured actions of the saved package).
     * Chosen for the Folders tab ("The actions chosen below"), the tab's action panel draws its button and registers
     * the key for it; the rows' check boxes are the page's action multi-selection, through which the button and the
     * key run the action on the ticked row.
     */
    @Test
    public void hotKeyOfAnActionChosenForTheFoldersTabRunsIt() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        String id = ImagingTestSupport.unique("keydata");
        HttpResponse<String> dialog = browser.click(browser.click(openNode(browser, "Actions"), "New action"), "Next", "body_lstActionList", "properties");
        browser.click(dialog, "Finish", "body_txtActionId", id, "body_txtActionLabel", "Claim data", "body_lstHotkey", "Ctrl+Shift+3",
            "body_lstActionDynamic", "singleselect");
        // the configuration reloaded outside a request, as the preset listener's timer reloads it after the save
        WebAppTestServer.inApplication(RefreshConfiguration.class, null);
        // a document of its own on the list's first page (sorted by name), whatever the other tests added
        String doc = "0 " + id;
        // Opening the action directly must already show the properties screen, which proves it
        // survived the reload.
        HttpResponse<String> action = browser.follow(browser.get("/action/" + id + "?objectId=" + WebAppTestServer.newDocument(doc, "crtext", "x")));
        assertTrue(action.body(), action.body().contains("class='properties'"));
        HttpResponse<String> tab = browser.click(openNode(browser, "Tabs"), "folders");
        // Override switches the tab from its standard actions to the chosen ones.
        tab = browser.clickElement(browser.click(tab, "Next"), "body_btnOverride_0", "actiondisplay", "body_btnOverride_0");
        // Each hidden selected item is the action id, then "V*V*", then its label.
        browser.click(tab, "Finish", "body_lstTabActionSelector_hdnSelectedItems", id + "V*V*Claim data");
        try
        {
            // A second client sees the changed tab as an ordinary user would.
            WebAppTestServer.Client member = new WebAppTestServer.Client();
            member.login("tuser1", "password");
            HttpResponse<String> content = ImagingTestSupport.frame(member, ImagingTestSupport.openFoldersTab(member), "folderContent_folders");
            // The key is registered in upper case and fires the same dynamic action event as the
            // button.
            Matcher key = Pattern.compile("registerHotKeyHandler\\('CTRL\\+SHIFT\\+3', 'fireDynamicActionEvent\\(\"([^\"]*)\"\\)'").matcher(content.body());
            assertTrue(content.body(), key.find() && content.body().contains("onclick=\"setKeys(event); fireDynamicActionEvent('" + key.group(1)
                + "');\" >Claim data</button>"));
            // the button's and the key's post (postMultiselectActionEvent) with the document's row ticked
            Matcher post = Pattern.compile("safeCall\\(postServerEvent2,'[^']*',prefs,'([^']*)','([^']*)','onaction','action',strActionId,'selection'")
                .matcher(content.body());
            assertTrue(content.body(), post.find());
            // Each row's check box id starts with this prefix, so piece 0 is the page before the
            // first row.
            String[] rows = content.body().split("id='actionmultiselectcheckbox_");
            StringBuilder selection = new StringBuilder();
            // The selection has one character per row in page order, with '1' only for the
            // document's row.
            for (int i = 1; i < rows.length; i++)
                selection.append(rows[i].contains(">" + doc + "</a>") ? '1' : '0');
            HttpResponse<String> ran = member.raise(content, post.group(1), post.group(2), "onaction", "action=" + id + "&selection=" + selection);
            // Requiring a '1' proves the document's row was on the page and was ticked.
            assertTrue(ran.body(), selection.indexOf("1") >= 0 && ran.body().contains("class='properties'") && ran.body().contains(">" + doc + "<"));
        }
        finally
        {
            // the Folders tab shows its standard actions again, as the other tests expect
            tab = browser.click(openNode(browser, "Tabs"), "folders");
            // Standard puts the tab back to its default actions, even if the try failed.
            browser.click(browser.clickElement(browser.click(tab, "Next"), "body_btnStandard_0", "actiondisplay", "body_btnStandard_0"), "Finish");
        }
    }

    /** Runs in the application: ConfigService.refresh outside a request (no HTTP session bound). */
    public static final class RefreshConfiguration implements Function<String, Object>
    {
        public Object apply(String ignored)
        {
            // This runs outside any request, so no HTTP session is bound.
            ConfigService.refresh();
            return null;
        }
    }
}
