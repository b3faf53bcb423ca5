/*
 * Checks the main screen's menu bar end to end over HTTP. After login, the test reads two class
 * names from the page's menu group call and the address of its screen style sheet, then checks
 * that sheet's rules for those classes. It then joins the popup menu library with every inline
 * script that builds menus and runs them in a node process over a small model of the page. The run
 * drives Tools, Workflow and Edit and prints positions and display states as one space-separated
 * line. rules parses the CSS and node runs the script.
 */
package com.seldevia.webcomponent.library.menubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The main screen's menu bar as a browser draws it: the screen style sheet the page links styles the classes the menu
 * group writes (the titles side by side, an opaque pop-up), and the page's menu scripts (run by node on a stand-in of
 * the document) open Tools › Workflow beside Tools, not over it, and close both when Edit is chosen.
 */
public class MenuBarMenusOverHttpTest
{
    @Test
    public void menusOpenReadableOverThePageAndCloseWhenAnotherIsChosen() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        String html = browser.login("tuser1", "password").body();
        // Matches the first createMenuGroup call whose second and third arguments are null. Group
        // 1 is its fourth argument, checked below for a background. Group 2 is its eighth, checked
        // for inline-block.
        Matcher group = Pattern.compile("createMenuGroup\\('[^']*',null,null,'([^']*)','[^']*','[^']*','[^']*','([^']*)'").matcher(html);
        Matcher sheet = Pattern.compile("<link rel=\"stylesheet\" href=\"([^\"]*)\" media=\"screen\"").matcher(html);
        // Both finds must succeed before group(n) is read, since Matcher.group throws without a
        // successful find. The && skips the second find once the first fails, and the page text
        // becomes the failure message.
        assertTrue(html, group.find() && sheet.find());
        String css = browser.get(sheet.group(1)).body();
        // contains runs over the declarations of every matching rule joined together, so one rule
        // anywhere with inline-block is enough.
        assertTrue(css, rules(css, group.group(2)).contains("display: inline-block"));
        assertTrue(css, rules(css, group.group(1)).contains("background"));

        // The library goes first so that its functions exist before the inline menu scripts call
        // them. orElseThrow fails the test if the page links no popupMenu.js.
        StringBuilder scripts = new StringBuilder(browser.get(Pattern.compile("src='([^']*popupMenu.js)'").matcher(html)
            .results().findFirst().orElseThrow().group(1)).body());
        // [^<]* keeps only inline scripts with no '<' in their body that mention one of the three
        // builder calls. They are appended in page order.
        for (Matcher script = Pattern.compile("<script[^>]*>([^<]*(?:createMenu|addSubMenu|addMenuItem)[^<]*)</script>").matcher(html); script.find();)
            scripts.append('\n').append(script.group(1));
        // Opens Tools, then calls onclick on the first Tools row that has a 'Workflow' text child.
        // It counts the open menus, opens Edit, and prints five values joined by spaces.
        String out = node(scripts + "\npopupMenu('menubar_tools_menu_0'); var tools = g_menus['menubar_tools_menu_0'].element;"
            + "tools.childNodes.filter(r => r.childNodes.some(t => t.text == 'Workflow'))[0].onclick();"
            + "var workflow = g_menus['menubar_tools_workflow_menu_0'].element; var open = g_openMenus.length;"
            + "popupMenu('menubar_edit_menu_0');"
            + "process.stdout.write([parseInt(workflow.style.left) - parseInt(tools.style.left) >= tools.offsetWidth, open,"
            + " tools.style.display, workflow.style.display, g_menus['menubar_edit_menu_0'].element.style.display].join(' '));");
        // Every element is 120 wide, so if Tools sits at left 200, Workflow must start at 320 or
        // more to be beside it. Two menus were open before Edit, Tools and Workflow are hidden
        // afterwards, and Edit is shown.
        assertEquals("true 2 none none block", out);
    }

    /** The declarations of the style sheet's rules whose selector names the class. */
    private static String rules(String css, String cssClass)
    {
        StringBuilder declarations = new StringBuilder();
        // Each match is a selector list in group 1 and the text up to the next closing brace in
        // group 2.
        for (Matcher m = Pattern.compile("([^{}]*)\\{([^}]*)\\}").matcher(css); m.find();)
        {
            // The class is put into the pattern as written. \b(?!-) makes ".mb" match ".mb" and
            // ".mb:hover" but not ".mbTitle" or ".mb-open".
            if (Pattern.compile("\\." + cssClass + "\\b(?!-)").matcher(m.group(1)).find())
                declarations.append(m.group(2));
        }
        // Returns an empty string when no selector names the class, which makes the callers'
        // contains checks fail.
        return declarations.toString();
    }

    /** Runs the script in node on a stand-in of the page: elements with their box (120 x 18) and the menus' anchors. */
    private static String node(String script) throws Exception
    {
        // node -e runs this bootstrap. Every element is 120 x 18; offsetLeft comes from
        // style.left, and offsetTop from style.top or else the row index times 18 (the third row
        // gives 36). Ids ending in _anchor give a box at 200, 80. The script read from stdin runs
        // in a vm context whose global is w, which exposes process for the final write.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm');"
            + "function el(tag) { return {tagName: tag, style: {}, childNodes: [], parentNode: null, offsetWidth: 120, offsetHeight: 18,"
            + " get offsetLeft() { return parseInt(this.style.left) || 0; },"
            + " get offsetTop() { return parseInt(this.style.top) || (this.parentNode ? this.parentNode.childNodes.indexOf(this) * 18 : 0); },"
            + " get offsetParent() { return this.parentNode == BODY ? null : this.parentNode; },"
            + " appendChild(c) { c.parentNode = this; this.childNodes.push(c); return c; },"
            + " removeChild(c) { this.childNodes.splice(this.childNodes.indexOf(c), 1); } }; }"
            + "const BODY = el('BODY');"
            + "const w = {process, document: {body: BODY, createElement: el, createTextNode: t => ({text: t}), addEventListener() {},"
            + " getElementsByName: () => [], getElementById: id => id.endsWith('_anchor') ? {offsetLeft: 200, offsetTop: 80, offsetHeight: 0} : null},"
            + " registerActionControl() {}};"
            + "w.window = w; vm.createContext(w); vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);").start();
        // Closing stdin is required: readFileSync(0) reads to end of input, so node does not start
        // the script until the stream closes.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // A script error makes node exit non-zero with its stack on stderr, and that text becomes
        // the failure message.
        assertEquals(errors, 0, node.waitFor());
        return out;
    }
}
