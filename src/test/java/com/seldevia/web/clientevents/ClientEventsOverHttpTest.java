package com.seldevia.web.clientevents;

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
 * Client events that screens send (setClientEvent) lead the browser where the sender means: the page's scripts
 * (wdk/include/Events.js and the page's own) run with Node.js on the event call the page holds; the test then makes
 * the request the handler makes and checks what it answers.
 */
public class ClientEventsOverHttpTest
{
    private static final Pattern SCRIPT = Pattern.compile("<script( type=\"text/javascript\")?>(.*?)</script>", Pattern.DOTALL);

    /** TaskSpace opened with a folder: the work area opens it as an item, whose frame lists the folder. */
    @Test
    public void taskSpaceOpenedWithAnObjectShowsIt() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String folder = WebAppTestServer.objectId("/tuser1/Projects");
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace&objectId=" + folder));
        HttpResponse<String> workarea = browser.follow(browser.get("/component/taskspacecontentcomponent"));
        HttpResponse<String> item = follow(browser, workarea, loads(browser, workarea, "launchFolder", ""));
        item = browser.follow(browser.get(frame(item, "[^\"]*_folderview_[^\"]*")));
        assertTrue(browser.follow(browser.get(frame(item, "folderContent_[^\"]*"))).body().contains(">Manual<"));
    }

    /** The source of the page's frame whose name matches. */
    static String frame(HttpResponse<String> page, String name)
    {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]* src=\"([^\"]*)\"").matcher(page.body());
        assertTrue(page.body(), m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** Where the handler led: the URL loaded, or the event posted ("post method args") by the page's form. */
    static HttpResponse<String> follow(WebAppTestServer.Client browser, HttpResponse<String> page, String led) throws Exception
    {
        if (!led.startsWith("post "))
            return browser.follow(browser.get(led));
        String[] post = led.split(" ", 4);
        return browser.raise(page, "", post[1], post[2], post.length > 3 ? post[3] : "");
    }

    /**
     * Where the page's call of the client event leads: the event its form posts ("post handler method args"), else
     * the URL loaded ("frame=url,..." for the named frames): Events.js and the page's scripts run by node in a window
     * with the named frames.
     */
    static String loads(WebAppTestServer.Client browser, HttpResponse<String> page, String event, String frames) throws Exception
    {
        Matcher call = Pattern.compile("fireClientEvent\\('" + event + "'(,('[^']*'|null))*\\)").matcher(page.body());
        assertTrue(event + " not sent: " + page.body(), call.find());
        // the page's scripts in their order, its timers at once (the form's init function fires the events)
        StringBuilder scripts = new StringBuilder(browser.get("/wdk/include/Events.js").body())
            .append("\nfunction setTimeout(c) { typeof c == 'function' ? c() : eval(c); }");
        for (Matcher m = SCRIPT.matcher(page.body()); m.find(); )
            scripts.append("\ntry {").append(m.group(2)).append("\n} catch (e) { console.error(e); }");
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm');"
            + "const win = (name) => ({name: name, location: {href: ''}, frames: [], navigator: {userAgent: ''},"
            + " document: {getElementsByTagName: () => [], getElementById: () => null, forms: new Proxy({}, {get: (t, n) =>"
            + " t[n] = t[n] || {elements: new Proxy({}, {get: (e, k) => e[k] = e[k] || {value: ''}}), submit() { w.posted = [n, this]; }}})}});"
            + "const w = win(''); w.window = w.top = w.self = w; w.parent = w; w.console = console;"
            + "for (const n of process.argv[1].split(',').filter(n => n)) { const f = win(n); f.top = f.parent = w; w.frames.push(f); }"
            + "vm.createContext(w); vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);"
            + "const p = w.posted, f = (k) => p[1].elements[k].value.substring(p[0].length + 1);"
            + "process.stdout.write(p ? 'post ' + f('__dmfHandler') + ' ' + f('__dmfAction') + ' ' + f('__dmfHandlerArgs') : [w].concat(w.frames).filter(f => f.location.href).map(f => (f.name ? f.name + '=' : '') + f.location.href).join(','));",
            frames).start();
        try (OutputStream in = node.getOutputStream())
        {
            in.write(scripts.toString().getBytes(StandardCharsets.UTF_8));
        }
        String url = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(errors, 0, node.waitFor());
        return url;
    }
}
