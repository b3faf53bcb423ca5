/*
 * Logs in, creates a text document, checks it out through the content transfer screens, then loads
 * its virtual document list and requires the checked-out lock title and a 200 answer for each
 * image source.
 */
package com.seldevia.webcomponent.navigation.vdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The virtual document list of a document checked out by the user draws its lock icon from the theme (not src="null"). */
public class VDMListResourcesOverHttpTest
{
    @Test
    public void aCheckedOutDocumentsListNamesOnlyImagesThatExist() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("locked-" + System.nanoTime(), "crtext", "text\n");
        ContentTransferScreens.finish(browser, ContentTransferScreens.start(browser, "checkout", "objectId=" + id));

        String list = browser.follow(browser.get("/component/vdmlist?objectId=" + id)).body();
        assertTrue(list, list.contains("title='Checked out by you'"));
        // A source that does not start with "/" is requested as "/null" rather than as written;
        // the whole matched tag is the failure message.
        for (Matcher m = Pattern.compile("<img [^>]*src=[\"']?([^\"' >]*)").matcher(list); m.find();)
            assertEquals(m.group(), 200, browser.get(m.group(1).startsWith("/") ? m.group(1) : "/null").statusCode());
    }
}
