package com.seldevia.webcomponent.library.progress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * An export through the job progress monitor as the browser runs its pages (Events.js and the pages' scripts with
 * node): the launch page starts the job by itself, the progress page, drawn once the job is through, goes on by itself
 * (onProgressComplete) and fetches the content in a frame of its own, so the post doesn't cancel the download.
 */
public class JobProgressMonitorOverHttpTest
{
    /**
     * The type attribute is optional; group 2 is the script's body, matched lazily across lines.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script( type=\"text/javascript\")?>(.*?)</script>", Pattern.DOTALL);

    @Test
    public void exportRunsThroughTheMonitorWithoutAClickAndKeepsItsDownload() throws Exception
    {
        String text = "exported through the monitor\n";
        String id = WebAppTestServer.newDocument("monitored-" + System.nanoTime(), "crtext", text);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> launch = browser.follow(browser.get("/action/export?objectId=" + id));
        assertTrue(launch.body(), launch.body().contains("<form name='JobProgressMonitor_"));
        // The launch page posts onLaunchProgress on its own and does not navigate (href stays
        // empty).
        assertEquals("post onLaunchProgress href=", run(browser, launch.body()));

        HttpResponse<String> running = ContentTransferScreens.post(browser, launch, "onLaunchProgress");
        String loads = run(browser, running.body());
        // matches() needs the whole output, so the page posted onLaunchProgress's successor and
        // added just one frame.
        Matcher frame = Pattern.compile("post onProgressComplete href= frame=(\\S+)").matcher(loads);
        assertTrue(loads, frame.matches());

        HttpResponse<String> next = ContentTransferScreens.post(browser, running, "onProgressComplete");
        assertFalse(next.body(), next.body().contains("<form name='JobProgressMonitor_"));
        // The frame's url is resolved against the progress page's uri; its bytes must be the
        // document's text, so the download was kept.
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8),
            browser.getBytes(running.uri().resolve(frame.group(1)).toString()).body());
    }

    /**
     * Runs Events.js, keyboard.js and the page's scripts (its timers at once): "post &lt;method&gt;" for the event its form posts,
     * then the window's location and the frames the page added ("frame=url").
     */
    private static String run(WebAppTestServer.Client browser, String page) throws Exception
    {
        // setTimeout is replaced so timers run at once: a function is called, a string evaluated.
        StringBuilder scripts = new StringBuilder(browser.get("/wdk/include/Events.js").body()).append('\n')
            .append(browser.get("/wdk/include/keyboard.js").body())
            .append("\nfunction setTimeout(c) { typeof c == 'function' ? c() : eval(c); }");
        // Each script runs in its own try, so one failing on the stubbed DOM doesn't stop the
        // later ones.
        for (Matcher m = SCRIPT.matcher(page); m.find(); )
            scripts.append("\ntry {").append(m.group(2)).append("\n} catch (e) { }");
        // Forms are made on first use; submit puts "post <method>" first, dropping the form's name
        // and the one character after it from __dmfAction. The href goes after the post if there
        // is one, the frames after that.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'); const out = [];"
            + "const w = {location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''}, console: console,"
            + " document: {cookie: '', addEventListener() {}, getElementsByTagName: () => [], getElementById: () => null,"
            + " createElement: (t) => ({style: {}}), body: {style: {}, appendChild: (e) => out.push('frame=' + e.src)},"
            + " forms: new Proxy({}, {get: (t, n) => t[n] = t[n] || {elements: new Proxy({}, {get: (e, k) => e[k] = e[k] || {value: ''}}),"
            + " submit() { out.unshift('post ' + this.elements['__dmfAction'].value.substring(n.length + 1)); }}})}};"
            + "w.window = w.top = w.self = w; vm.createContext(w);"
            + "vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);"
            + "out.splice(out.length && out[0].startsWith('post') ? 1 : 0, 0, 'href=' + w.location.href);"
            + "process.stdout.write(out.join(' '));").start();
        // Closing stdin ends the input that readFileSync(0) reads.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(scripts.toString().getBytes(StandardCharsets.UTF_8));
        }
        String result = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails with node's stderr as the message.
        assertEquals(errors, 0, node.waitFor());
        return result;
    }
}
