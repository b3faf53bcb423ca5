/*
 * As dmadmin in TaskSpace, gathers the HTML of the configuration browser plus three inline
 * expansions of the queue administration tree. Every image and style sheet path found in that HTML
 * must then answer 200. The tree page's TreeConfig script supplies two things: the hidden field
 * that names the node to expand, and the URL to post to. Each expansion reposts all the page's
 * hidden inputs with that field replaced.
 */
package com.seldevia.webcomponent.library.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The images and style sheets TaskSpace's trees name exist: the Configuration tree (configbrowser: its root's icon
 * and the page's style sheets, the Internet Explorer 6 one among them) and the Administration tree (queueadmintree)
 * with Administration › User management and Queue management expanded as its script posts them.
 */
public class TreeResourcesOverHttpTest
{
    /**
     * Captures an img tag's src or a stylesheet link's href, quoted or not, up to the first quote,
     * space or '>'.
     */
    private static final Pattern RESOURCE = Pattern.compile("<(?:img [^>]*src|link rel=\"stylesheet\" href)=[\"']?([^\"' >]*)");

    @Test
    public void treesNameOnlyImagesAndStyleSheetsThatExist() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        String pages = browser.follow(browser.get("/component/configbrowser")).body();

        HttpResponse<String> tree = browser.follow(browser.get("/component/queueadmintree"));
        // Group 1 is the fourth quoted argument, a word naming the node field. Group 2 is the
        // quoted argument eight arguments later, the URL prefix that the encoded node id is
        // appended to.
        Matcher config = Pattern.compile("new TreeConfig\\((?:'[^']*',){3}'(\\w+)',(?:[^,]*,){8}'([^']*)'").matcher(tree.body());
        assertTrue(tree.body(), config.find());
        for (String node : new String[] {"__ROOT.tsadministration", "__ROOT.tsadministration.ts_nodemanagement", "__ROOT.queuemanagement"})
        {
            List<String> fields = new ArrayList<String>();
            for (Matcher hidden = Pattern.compile("<input type='hidden' name='([^']*)'(?: value='([^']*)')?>").matcher(tree.body()); hidden.find();)
                Collections.addAll(fields, hidden.group(1), hidden.group(1).equals(config.group(1)) ? node : hidden.group(2) == null ? "" : hidden.group(2));
            pages += browser.post(config.group(2) + WebAppTestServer.enc(node) + "&__dmfInlineRequest=true", fields.toArray(new String[0])).body();
        }
        // The labels prove the expansions rendered nodes, so the resource check below is not run
        // over empty pages.
        assertTrue(pages, pages.contains(">TaskSpace</span>") && pages.contains(">Roles</span>") && pages.contains(">Skills</span>"));
        for (Matcher m = RESOURCE.matcher(pages); m.find();)
            assertEquals(m.group(), 200, browser.get(m.group(1).startsWith("/") ? m.group(1) : "/null").statusCode());
    }
}
