package com.seldevia.web.formext.control.action;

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
 * The context menu of a row of the main screen's document list: each row's context-menu group
 * (ActionMultiselectCheckboxTag) draws the configured menuconfig[id=context-menu] of the row's
 * object, whose items are the actions on the chosen row; the page's script (wdk/include/contextmenu.js)
 * shows the menu on a right-click on the row, choosing that row alone in the list's multi-selection; a
 * later row's menu of another object type loads popupMenu.js again, which keeps the menus drawn before.
 */
public class RowContextMenuOverHttpTest
{
    @Test
    public void rightClickOnARowShowsTheActionsOnThatRow() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String list = browser.follow(browser.get("/component/objectlist?folderPath=/tuser1")).body();
        // Captures the menu id the row's context-menu group draws; the script run by node below
        // uses it.
        Matcher menu = Pattern.compile("<span class='contextMenuId' style='display:none' id='cntxtmenu:([^']*)'>").matcher(list);
        assertTrue(list, list.contains("/wdk/include/contextmenu.js") && menu.find());
        // The Properties control must be registered and then added as an item of that same menu.
        assertTrue(list, Pattern.compile("registerActionControl\\('([^']*contextmenu_properties[^']*)','properties',null,true,true,1,true,''\\);\\s*"
            + "addMenuItem\\('\\1','" + Pattern.quote(menu.group(1)) + "','Properties',null,'fireDynamicActionEvent").matcher(list).find());

        // popupMenu.js loaded again by a later row's menu group keeps the menus drawn before; then the context menu script
        // on a right-click on a cell of the second of two rows
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'), fired = [], scripts = require('fs').readFileSync(0, 'utf8').split('\\0');"
            + "function row(mark) { const tr = {tagName: 'TR', getElementsByTagName: () => mark ? [mark] : []};"
            + " const td = {tagName: 'TD', parentNode: tr, getElementsByTagName: () => []}; return {tr, td, box: {parentNode: td}}; }"
            + "const first = row(null), second = row({className: 'contextMenuId', id: 'cntxtmenu:M'}); first.box.checked = true;"
            + "const w = {document: {documentElement: {}}, getMultiselectCheckboxes: () => [first.box, second.box], fireClientEvent: e => fired.push(e)};"
            + "w.window = w; vm.createContext(w);"
            + "vm.runInContext(scripts[0], w); vm.runInContext(\"createMenuGroup('G'); createMenu('M', 'G', 'false', 'context-menu');\", w);"
            + "vm.runInContext(scripts[0], w); const m = w.g_menus.M; w.closeMenus = () => {}; w.showMenu = menu => { menu.element = {style: {}}; };"
            + "vm.runInContext(scripts[1], w);"
            + "const shown = w.onContextMenu({target: second.td, clientX: 40, clientY: 30, preventDefault() {}});"
            + "process.stdout.write([shown, first.box.checked, second.box.checked, fired, m.element.style.left, m.element.style.top].join(' '));")
            .start();
        // popupMenu.js and contextmenu.js are sent in one stream separated by a NUL character,
        // which the node script splits into scripts[0] and scripts[1].
        try (OutputStream in = node.getOutputStream())
        {
            in.write((browser.get("/wdk/include/popupMenu.js").body() + "\0" + browser.get("/wdk/include/contextmenu.js").body())
                .getBytes(StandardCharsets.UTF_8));
        }
        // stdout is read before waitFor, so a full output pipe cannot stall node.
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8), 0, node.waitFor());
        // The handler returns false, the first row is unchecked and only the clicked row is
        // checked, one updateDynamicControls event fires, and the menu sits at the click position.
        assertEquals("false false true updateDynamicControls 40px 30px", out);
    }
}
