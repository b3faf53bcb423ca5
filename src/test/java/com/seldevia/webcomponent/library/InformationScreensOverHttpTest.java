package com.seldevia.webcomponent.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The small screens over HTTP, each showing what its code computes: about (the builds), config preview
 * (an element of the configuration and the files it comes from), the modal error dialog (the errors of
 * the session), the component list, the job progress monitor (the job launched).
 */
public class InformationScreensOverHttpTest
{
    /**
     * One logged-in client shared by every test in the class. Tests whose session state must stay
     * apart, such as errors, make their own client.
     */
    private static WebAppTestServer.Client s_browser;

    @BeforeClass
    public static void login() throws Exception
    {
        s_browser = new WebAppTestServer.Client();
        s_browser.login("tuser1", "password");
    }

    /**
     * Fetches the path, follows any redirects and returns the body of the final page.
     */
    private static String page(String path) throws Exception
    {
        return s_browser.follow(s_browser.get(path)).body();
    }

    @Test
    public void aboutShowsTheBuilds() throws Exception
    {
        String about = page("/component/about");
        // Each build label must be an element's whole text, hence the angle brackets around it.
        assertTrue(about, about.contains(">1.0-SNAPSHOT<") && about.contains(">1.0 Stand-in<"));
    }

    @Test
    public void configPreviewShowsTheElementAndItsFiles() throws Exception
    {
        HttpResponse<String> preview = s_browser.follow(s_browser.get("/component/dialogcontainer?component=configpreview"));
        // The element path is a selector. The result must name the file that configures the about
        // component.
        String result = s_browser.click(preview, "OK", "body_element_path", "component[id=about]").body();
        assertTrue(result, result.contains("webcomponent/config/library/about/about_component.xml"));
        // no element path: nothing is looked up, the form stays
        HttpResponse<String> again = s_browser.follow(s_browser.get("/component/dialogcontainer?component=configpreview"));
        // A path of one blank must leave the form in place, with its field still named with the _0
        // suffix.
        String empty = s_browser.click(again, "OK", "body_element_path", " ").body();
        assertTrue(empty, empty.contains("name='body_element_path_0'"));
        assertFalse(empty, empty.contains("Configuration file"));
    }

    @Test
    public void modalErrorDialogShowsTheSessionsError() throws Exception
    {
        // A client of its own, so the error raised here lands in this session only and not in the
        // shared one.
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // Subscribing to this id must leave the repository's "no longer exists" error in the
        // session for the dialog to show.
        browser.follow(browser.get("/action/subscribe?objectId=0900000100fff999"));
        HttpResponse<String> dialog = browser.follow(browser.get("/component/modalerrordialog"));
        assertTrue(dialog.body(), dialog.body().contains(">The object no longer exists in the repository.<"));
        // OK closes the dialog and lands on the welcome page.
        assertTrue(browser.click(dialog, "OK").body().contains("Welcome, tuser1."));
    }

    @Test
    public void componentListAndJobProgress() throws Exception
    {
        String list = page("/component/componentlist");
        // The row is matched as rendered, with its apostrophes escaped as &#39;.
        assertTrue(list, list.contains("<td >about</td><td >application=&#39;webcomponent&#39;</td><td >No</td>"));

        // The monitor must run its job to the end, and download must then yield non-null content.
        String id = WebAppTestServer.objectId("/tuser1/Welcome");
        HttpResponse<String> monitor = s_browser.follow(s_browser.get("/action/view?objectId=" + id));
        // the launch page raises onLaunchProgress itself; the job may be through before the monitor is drawn
        assertNotNull(ContentTransferScreens.download(s_browser, ContentTransferScreens.finish(s_browser, monitor)));
    }

    /** A virtual document's click set to open its content (viewcontent) views the content as View does. */
    @Test
    public void viewContentOfAVirtualDocumentViewsItsContent() throws Exception
    {
        String id = WebAppTestServer.objectId("/tuser1/Welcome");
        HttpResponse<String> monitor = s_browser.follow(s_browser.get("/action/viewcontent?objectId=" + id));
        assertNotNull(ContentTransferScreens.download(s_browser, ContentTransferScreens.finish(s_browser, monitor)));
    }
}
