package com.seldevia.web.form.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Add to Favorites of the Properties screen's bookmark link (Firefox, Internet Explorer), as the browser
 * runs it: the scripts the page loads run the menu item's call (node), which adds the object's link to
 * the browser's favorites under the object's name.
 */
public class BookmarkLinkOverHttpTest
{
    /**
     * Sent with the main page and the Properties page, so both are drawn as for this browser.
     */
    private static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0";

    @Test
    public void addToFavoritesAddsTheObjectsLinkUnderItsName() throws Exception
    {
        // The non-ASCII letter checks that the label reaches the favorites unchanged, since the
        // scripts and the call go to node as UTF-8.
        String id = WebAppTestServer.newDocument("Bookmarked é", "crtext", "text");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.get("/component/main", "User-Agent", FIREFOX);
        browser.login("tuser1", "password");
        String html = browser.follow(browser.get("/component/properties?objectId=" + id, "User-Agent", FIREFOX)).body();
        // The call is taken only up to its first semicolon, so its arguments must hold none.
        Matcher call = Pattern.compile("addToFavorites\\([^;]*\\);").matcher(html);
        assertTrue(html, call.find());
        StringBuilder scripts = new StringBuilder();
        // Scripts are joined in page order, so each one sees what the earlier ones defined; a tag
        // may have the type attribute before src and either quote.
        for (Matcher src = Pattern.compile("<script (?:type='text/javascript' )?src=[\"']([^\"']*)[\"']").matcher(html); src.find();)
            scripts.append(browser.get(src.group(1)).body()).append('\n');

        // Internet Explorer's favorites (window.external.AddFavorite), as the menu item's call fills them
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'); const added = [];"
            + "const w = {atob, escape, location: {href: ''}, frames: [], name: '', navigator: {userAgent: ''},"
            + " external: {AddFavorite: (url, label) => added.push(label + ' ' + url)},"
            + " document: {getElementsByTagName: () => [], forms: {}}};"
            + "w.window = w.top = w.self = w; vm.createContext(w);"
            + "vm.runInContext(require('fs').readFileSync(0, 'utf8'), w); process.stdout.write(added.join('|'));").start();
        // Closing node's input ends what it reads from descriptor 0; without it node would wait
        // for more and never exit.
        try (OutputStream in = node.getOutputStream())
        {
            in.write((scripts + "\n" + call.group() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String added = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // On a non-zero exit, node's error output becomes the failure message.
        assertEquals(errors, 0, node.waitFor());
        // Favorites are joined with "|", so a bar means the call added more than one; each entry
        // is the label, a space, then a link holding the object's id.
        assertTrue(added, added.startsWith("Bookmarked é http://") && added.contains(id) && !added.contains("|"));
    }
}
