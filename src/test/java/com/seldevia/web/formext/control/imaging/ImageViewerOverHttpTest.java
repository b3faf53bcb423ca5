package com.seldevia.web.formext.control.imaging;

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
 * The image viewer of page modification (DaejaParameterHandler), as a browser runs it: the viewer
 * framework's script the page loads takes the viewer the handler writes (ivfcommon.createViewer and
 * its setters) and shows the document's content where the viewer's applet stands (run by node on
 * the page's scripts); the frame's address answers the document's content.
 */
public class ImageViewerOverHttpTest
{
    @Test
    public void viewerShowsTheDocumentsContent() throws Exception
    {
        String id = WebAppTestServer.newDocument("viewed-" + System.nanoTime(), "pdf", "%PDF-1.4 viewed page\n");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        String html = browser.follow(browser.get("/component/pagemodification?objectId=" + id)).body();
        Matcher applet = Pattern.compile("<applet [^>]*id=[\"']([^\"']*)[\"']").matcher(html);
        // DOTALL with a lazy match takes the viewer script across lines and stops at its own
        // closing tag.
        Matcher viewer = Pattern.compile("<script>(\\s*var viewer=ivfcommon\\.createViewer.*?)</script>", Pattern.DOTALL).matcher(html);
        assertTrue(html, applet.find() && viewer.find());

        // The scripts the page loads are fetched and joined in page order, so the framework
        // defines ivfcommon before the viewer script calls it.
        StringBuilder scripts = new StringBuilder();
        for (Matcher src = Pattern.compile("<script src=\"([^\"]*)\"").matcher(html); src.find();)
            scripts.append(browser.get(src.group(1)).body()).append('\n');
        // The id is set before the viewer script runs, so its lookups by id find the applet.
        String shown = node(scripts + "APPLET.id = '" + applet.group(1) + "';" + viewer.group(1)
            + "process.stdout.write(FRAMES.length + ' ' + FRAMES[0].src);");
        // Exactly one frame must be inserted, and its address must name the document; substring(2)
        // then drops the leading "1 ".
        assertTrue(shown, shown.startsWith("1 http") && shown.contains("objectId=" + id));
        assertEquals("%PDF-1.4 viewed page\n", browser.get(shown.substring(2)).body());
    }

    /** Runs the script in a stand-in of the browser's window whose document holds the viewer's applet (APPLET). */
    private static String node(String script) throws Exception
    {
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'); const FRAMES = [];"
            + "const element = () => ({style: {}, attributes: {}, setAttribute(n, v) { this.attributes[n] = v; },"
            + " getAttribute(n) { return this.attributes[n]; }});"
            + "const APPLET = Object.assign(element(), {attributes: {width: '0', height: '0'},"
            + " parentNode: {insertBefore(frame, next) { FRAMES.push(frame); }}});"
            + "const w = {process, APPLET, FRAMES, setTimeout, location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''},"
            + " document: {forms: {}, getElementsByTagName: () => [], createElement: element,"
            + " getElementById: id => id == APPLET.id ? APPLET : FRAMES.find(f => f.id == id) || null}};"
            + "w.window = w.top = w.self = w; vm.createContext(w); vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);")
            .start();
        // Closing the input ends standard input, so readFileSync(0) returns and node runs the
        // script.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails with node's error output as the message.
        assertEquals(errors, 0, node.waitFor());
        return out;
    }
}
