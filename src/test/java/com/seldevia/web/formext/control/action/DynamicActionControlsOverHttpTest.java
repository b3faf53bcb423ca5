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

/** The main screen's dynamic menu items as the client script (Events.js, run with node) enables them for the list shown. */
public class DynamicActionControlsOverHttpTest
{
    /**
     * The Cabinets list shows no folder, so nothing may be made there by tuser1 (the list's generic action table
     * says so): File › New › Cabinet..., Folder..., Room..., Document..., Form Document... and File › Import... are disabled.
     */
    @Test
    public void newItemsFollowTheGenericActionsOfTheCabinetsList() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        String main = browser.login("tuser1", "password").body();
        String list = browser.follow(browser.get("/component/cabinets")).body();
        // The list page defines the generic action tables as script assignments; they are pulled
        // out and later run in a separate context named list.
        Matcher tables = Pattern.compile("genericActionIdTbl=\\[[^\\]]*\\];genericActionExecuteTbl=\\[[^\\]]*\\];").matcher(list);
        assertTrue(list, tables.find());
        StringBuilder script = new StringBuilder(browser.get("/wdk/include/Events.js").body())
            .append("\nvar list = {}; vm.runInNewContext('").append(tables.group()).append("', list);\n");
        // Only the File › New and File › Import controls of the main page are registered, so these
        // are the only ones reported.
        for (Matcher m = Pattern.compile("registerActionControl\\('\\w*menubar_file_(new|import)\\w*'[^;]*\\);").matcher(main); m.find(); )
            script.append(m.group()).append('\n');
        // Sorted so the result does not depend on registration order.
        script.append("var out = []; for (var n in g_actionControls) out.push(g_actionControls[n].action + '=' + isDynamicActionExecutable(g_actionControls[n], list));"
            + "out.sort().join(' ');");
        // node runs the script read from stdin in a minimal window object that holds only the
        // globals this script touches.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm');"
            + "const w = {vm: vm, location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''},"
            + " document: {addEventListener() {}, getElementsByTagName: () => [], forms: {}}};"
            + "w.window = w.top = w.self = w; vm.createContext(w);"
            + "process.stdout.write(String(vm.runInContext(require('fs').readFileSync(0, 'utf8'), w)));").start();
        // Closing stdin ends the input; node reads the script until end of stream.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(script.toString().getBytes(StandardCharsets.UTF_8));
        }
        String enabled = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // stderr becomes the failure message if node exits with a non-zero code.
        assertEquals(errors, 0, node.waitFor());
        assertEquals("import=false newcabinet=false newdocument=false newfolder=false newroom=false newxformsdocument=false", enabled);
    }
}
