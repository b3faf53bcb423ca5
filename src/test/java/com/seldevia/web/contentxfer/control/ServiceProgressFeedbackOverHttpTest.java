/*
 * Drives the export container as a logged-in browser would: it creates a document, opens the
 * container for it, presses OK, and replays the page's progress scripts in node to read what the
 * panel finally shows. The node helper runs whatever script it gets on standard input inside a vm
 * context whose document.body.appendChild keeps the appended element as PANEL. The test then reads
 * the message text and the bar width from that element's children. The assertion expects the first
 * setMessage text and a width of 100%, so node must be on the PATH for the test to run.
 */
package com.seldevia.web.contentxfer.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The progress of the export applet container's service (ServiceProgressFeedbackTag), as a browser
 * runs it: after OK the page's calls setMessage and setProgress (run by node on the page's scripts)
 * show the service's step and how far it is.
 */
public class ServiceProgressFeedbackOverHttpTest
{
    @Test
    public void exportShowsItsProgress() throws Exception
    {
        // The nanoTime suffix keeps the document name unique across tests that share the running
        // server.
        String id = WebAppTestServer.newDocument("progress-" + System.nanoTime(), "crtext", "exported\n");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The container's first response is followed to its screen, and then its form is submitted
        // with the ok control's onOk event; the reply is the page carrying the progress calls.
        String html = browser.submit(browser.follow(browser.get("/component/contentxfer_exportcontainer?componentArgs="
            + WebAppTestServer.enc("component=contentxfer_export&objectId=" + id))), "ok", "onOk").body();
        // Only the first inline setMessage call is captured, and its quoted text is the panel text
        // expected at the end.
        Matcher message = Pattern.compile("<script>setMessage\\('([^']*)'\\);</script>").matcher(html);
        assertTrue(html, message.find());

        // The linked scripts are appended before the inline calls, so that setMessage and
        // setProgress are defined by the time the calls run in page order.
        StringBuilder scripts = new StringBuilder();
        for (Matcher src = Pattern.compile("<script (?:type=\"text/javascript\" )?src=\"([^\"]*)\"").matcher(html); src.find();)
            scripts.append(browser.get(src.group(1)).body()).append('\n');
        for (Matcher call = Pattern.compile("<script>(set(?:Message|Progress)\\([^<]*\\);)</script>").matcher(html); call.find();)
            scripts.append(call.group(1)).append('\n');
        // Prints the message text and the bar width joined by '|', which must equal the first
        // message followed by "|100%".
        String shown = node(scripts + "process.stdout.write(PANEL.kids[0].kids[0].text + '|' + PANEL.kids[1].kids[0].style.width);");
        assertEquals(message.group(1) + "|100%", shown);
    }

    /** Runs the script in a stand-in of the browser's window; the element the page's body gets is PANEL. */
    private static String node(String script) throws Exception
    {
        // The window, top and self all refer to one object, the innerHTML setter empties an
        // element's kids, and body.appendChild stores the panel as PANEL.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm');"
            + "const element = () => ({style: {}, kids: [], set innerHTML(v) { this.kids = []; },"
            + " appendChild(k) { this.kids.push(k); return k; }});"
            + "const w = {process, location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''},"
            + " document: {forms: {}, getElementsByTagName: () => [], getElementById: () => null, createElement: element,"
            + " createTextNode: text => ({text}), body: {appendChild(panel) { w.PANEL = panel; }}}};"
            + "w.window = w.top = w.self = w; vm.createContext(w); vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);")
            .start();
        // Closing standard input ends node's read of file descriptor 0, and only then does the
        // script run.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test with node's error output as the message.
        assertEquals(errors, 0, node.waitFor());
        return out;
    }
}
