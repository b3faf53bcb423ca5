/*
 * Logs in, creates a folder and walks the new XForms document wizard to render a form from the
 * template listed as Request. It then takes three things out of the form's HTML: the field's
 * onchange handler, the validator script block and the page's script URLs. Each script must answer
 * 200. All of them, the validator block and a small driver then run in the vm sandbox that node
 * builds, which records what the handler did to the alert icon, the message element and the tip.
 * The one line of output is compared with the expected refused-then-accepted state.
 */
package com.seldevia.web.formext.control.xforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The client scripts of an XForms form (XFormsTag), as a browser runs them: each is served, and a
 * value the field's checks refuse (the starting data's form template: Subject, at most 40
 * characters) shows the field's alert icon and the check's message, which goes again with a value
 * the checks accept (the field's own script, run by node on the page's scripts).
 */
public class XFormsClientScriptsOverHttpTest
{
    @Test
    public void refusedValueShowsItsMessage() throws Exception
    {
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("tuser1", "password");
        // The folder name carries the nanosecond clock, so each run creates a new folder; the
        // returned string is passed to the wizard as its objectId.
        String folder = ContentTransferScreens.query("create dm_folder object set object_name = 'checks-" + System.nanoTime()
            + "', set owner_name = 'tuser1', link '/tuser1'");
        HttpResponse<String> wizard = user.follow(user.get("/component/newxformscontainer?component=newxformsdocument&objectId=" + folder));
        // The option value must be exactly 16 hex digits, and the pattern keeps the two spaces
        // after option as the page writes them; if find fails, the assertion prints the whole
        // page.
        Matcher template = Pattern.compile("<option  value='([0-9a-f]{16})'[^>]*>Request</option>").matcher(wizard.body());
        assertTrue(wizard.body(), template.find());
        // Goes to the wizard's next step with the chosen template and a unique object name; the
        // body of the response is the rendered form.
        String form = user.submitIncluded(wizard, "NewXFormsContainer_next_0", "NewXFormsContainer_0", "onNext",
            "body_xformList_0", template.group(1), "body_attribute_object_name_0", "checked" + System.nanoTime()).body();
        // Captures the single-quoted onchange handler of the first field whose name ends in
        // _C1_0_value_0_0; because it sits inside an HTML attribute, it still holds &quot;
        // entities.
        Matcher onchange = Pattern.compile("name='[^']*_C1_0_value_0_0'[^>]*onchange='([^']*)'").matcher(form);
        // DOTALL lets the lazy match span lines, so the validator block is taken up to its first
        // closing script tag.
        Matcher messages = Pattern.compile("<script type=\"text/javascript\">(\\s*XFormsValidator\\..*?)</script>", Pattern.DOTALL)
            .matcher(form);
        // Both element ids must be on the page, because the node sandbox provides only these two
        // elements up front.
        assertTrue(form, onchange.find() && messages.find() && form.contains("id=\"C1___E_ICON\"") && form.contains("id=\"C1___E\""));

        StringBuilder scripts = new StringBuilder();
        // The optional type attribute matches script tags written either way, and the scripts are
        // joined in page order so later scripts can use what earlier ones define.
        for (Matcher src = Pattern.compile("<script (?:type=\"text/javascript\" )?src=\"([^\"]*)\"").matcher(form); src.find();)
        {
            HttpResponse<String> script = user.get(src.group(1));
            assertEquals(src.group(1), 200, script.statusCode());
            scripts.append(script.body()).append('\n');
        }
        // Restores the quotes and wraps the handler body in a function with an event parameter, so
        // it can be called with FIELD as this, as a browser calls it.
        String change = "(function(event) {" + onchange.group(1).replace("&quot;", "\"") + "})";
        // The driver first fires the handler with 41 characters, one more than the 40 allowed, and
        // records icon display, message HTML, tip display and tip text. It then fires it with
        // 'Printer' and writes only the two display values after a space.
        String shown = node(scripts + messages.group(1)
            + "const FIELD = {value: 'x'.repeat(41), style: {}}; " + change + ".call(FIELD, null);"
            + "const TIP = document.getElementById('xformsErrorTip'), ICON = ELEMENTS.C1___E_ICON;"
            + "const refused = [ICON.style.display, ELEMENTS.C1___E.innerHTML, TIP.style.display, TIP.innerHTML].join('|');"
            + "FIELD.value = 'Printer'; " + change + ".call(FIELD, null);"
            + "process.stdout.write(refused + ' ' + ICON.style.display + '|' + TIP.style.display);");
        // The refused state is inline, the message, block and the message again; the accepted
        // state is none for both the icon and the tip.
        assertEquals("inline|The value is too long.|block|The value is too long. none|none", shown);
    }

    /** Runs the script in a stand-in of the browser's window with the page's alert icon and message of Subject (C1). */
    private static String node(String script) throws Exception
    {
        // A sandbox element reports innerHTML as the text of its appended text nodes when it has
        // any, otherwise as the last string assigned. body.appendChild registers an element under
        // the id it has at that moment, which is how the tip created by the scripts becomes
        // reachable through getElementById.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm');"
            + "const element = id => ({id, style: {}, kids: [], html: '',"
            + " get innerHTML() { return this.kids.length ? this.kids.map(k => k.text).join('') : this.html; },"
            + " set innerHTML(v) { this.html = v; this.kids = []; }, appendChild(k) { this.kids.push(k); return k; }});"
            + "const ELEMENTS = {C1___E_ICON: element('C1___E_ICON'), C1___E: element('C1___E')};"
            + "const body = {appendChild(e) { ELEMENTS[e.id] = e; return e; }};"
            + "const w = {process, ELEMENTS, location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''},"
            + " document: {forms: {}, body, getElementsByTagName: () => [], getElementById: id => ELEMENTS[id] || null,"
            + " createElement: () => element(null), createTextNode: text => ({text})}};"
            + "w.window = w.top = w.self = w; vm.createContext(w); vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);")
            .start();
        // The script goes in through stdin, which the -e program reads with readFileSync(0);
        // closing the stream ends the input so node can run it.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test with node's error output as the message.
        assertEquals(errors, 0, node.waitFor());
        return out;
    }
}
