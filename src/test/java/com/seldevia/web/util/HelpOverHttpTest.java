/*
 * Runs a screen's Help button as a browser would. The test logs in, loads the preferences
 * component, and takes from the page the SetHelpURL client-event call plus the Help button's
 * onclick body and the inline script after it. It runs these after Events.js in a node vm sandbox
 * whose window stub records every window.open URL. The single opened URL must be the help form
 * page; the test then follows that page's location.replace target and expects the Help page. A
 * node executable must be on the path.
 */
package com.seldevia.web.util;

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
 * A screen's Help button, as the browser runs it (Events.js and the page's scripts with node): the window it opens
 * shows the help form's page (/wdk/help.jsp, the URL the screen's component sent with SetHelpURL), which goes on to
 * the help-index's default page.
 */
public class HelpOverHttpTest
{
    @Test
    public void helpButtonOpensTheDefaultHelpPageThroughTheHelpForm() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String page = browser.follow(browser.get("/component/preferences")).body();
        Matcher url = Pattern.compile("fireClientEvent\\('SetHelpURL'[^;]*;").matcher(page);
        // Group 1 is the button's onclick body, group 2 the inline script that follows the button.
        Matcher button = Pattern.compile("name='\\w+_help_0'[^>]*onclick='([^']*)'[^>]*>Help</button><script type=\"text/javascript\">([^<]*)</script>").matcher(page);
        assertTrue(page, url.find() && button.find());
        // Order matters: Events.js defines the functions, the SetHelpURL call sets the URL before
        // the click, and the onclick body runs as a function with an empty object as this.
        String script = browser.get("/wdk/include/Events.js").body() + "\n" + url.group() + "\n" + button.group(2) + "\n"
            + "(function() {" + button.group(1) + "}).call({});";
        // The stub window offers only the members listed; open pushes each URL, and the URLs are
        // joined with "|", so a second open makes the equality below fail.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'); const opened = [];"
            + "const w = {location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''}, event: {},"
            + " open: (url, name) => opened.push(url), document: {addEventListener() {}, getElementsByTagName: () => [], forms: {}}};"
            + "w.window = w.top = w.self = w; vm.createContext(w);"
            + "vm.runInContext(require('fs').readFileSync(0, 'utf8'), w); process.stdout.write(opened.join('|'));").start();
        try (OutputStream in = node.getOutputStream())
        {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        String opened = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // The node process's error output becomes the assertion message when it exits with a
        // non-zero code.
        assertEquals(errors, 0, node.waitFor());
        assertEquals("/wdk/help.jsp", opened);

        HttpResponse<String> help = browser.follow(browser.get(opened));
        // The help form page moves on through window.location.replace; its quoted argument is the
        // help-index page requested next.
        Matcher target = Pattern.compile("window\\.location\\.replace\\('([^']*)'\\)").matcher(help.body());
        assertTrue(help.body(), target.find());
        HttpResponse<String> helpPage = browser.get(target.group(1));
        assertEquals(200, helpPage.statusCode());
        assertTrue(helpPage.body(), helpPage.body().contains("<title>Help</title>"));
    }
}
