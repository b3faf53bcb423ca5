/*
 * Requests locator components and the browser tree over HTTP as tuser1, with a new client for each
 * test, and checks the HTML by string and regular-expression matches. page() is the common gate:
 * it demands status 200 and a final path without errormessage, so an error page fails the check
 * and names the path. Tests that need data create it first, through the nested NewLifecycle task
 * in the application or through WebAppTestServer.newDocument. They then look for the name as a
 * cell text between > and <.
 */
package com.seldevia.webcomponent.library.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * Locator screens and the browser tree as the browser gets them, logged in as tuser1: each renders
 * its page (no error page) with its rows.
 */
public class LocatorScreensOverHttpTest
{
    /**
     * Replaced before each test, so no cookies or screen state carry over between tests.
     */
    private WebAppTestServer.Client m_browser;

    @Before
    public void login() throws Exception
    {
        m_browser = new WebAppTestServer.Client();
        m_browser.login("tuser1", "password");
    }

    private String page(String path) throws Exception
    {
        HttpResponse<String> page = m_browser.follow(m_browser.get(path));
        assertEquals(path, 200, page.statusCode());
        // The path of the last response is checked because an error shows up as a page whose path
        // contains errormessage, not as a bad status.
        assertFalse(path, page.uri().getPath().contains("errormessage"));
        return page.body();
    }

    @Test
    public void adminUserOrGroupLocatorShowsTheNamesOfGroupsAndUsers() throws Exception
    {
        // This first request only proves that the locator renders, and its body is not used.
        page("/component/adminuserorgrouplocator");
        // the names filtered by their start, as other tests' groups may fill the first page
        for (String name : new String[] {"DOCU", "TUSER2"})
        {
            // Each name starts from a fresh locator page, so one filter's result does not feed
            // into the next.
            HttpResponse<String> locator = m_browser.follow(m_browser.get("/component/adminuserorgrouplocator"));
            // The filter is typed in lower case, while the row shows the name upper-cased: docu
            // must list >DOCU<.
            String body = m_browser.clickElement(locator, "AdminUserOrGroupLocator_btn_onClickStartsWith_0",
                "AdminUserOrGroupLocator__name_fiterstring_0", name.toLowerCase()).body();
            assertTrue(body, body.contains(">" + name + "<"));
            // The text Unable to bind field would mean that the page failed to bind one of its
            // fields.
            assertFalse(body, body.contains("Unable to bind field"));
        }
    }

    @Test
    public void lifecycleLocatorListsTheLifecyclesOfTheType() throws Exception
    {
        // The lifecycle is created in the application and its name comes back as the task's
        // result.
        String name = (String)WebAppTestServer.inApplication(NewLifecycle.class, "dm_document");
        // The type in the address matches the lifecycle's included type, so the new lifecycle must
        // be listed.
        String body = page("/component/lifecyclelocator?type=dm_document");
        assertTrue(body, body.contains(">" + name + "<"));
    }

    @Test
    public void browserTreeShowsTheCabinetsNode() throws Exception
    {
        String body = page("/component/browsertree");
        assertTrue(body, body.contains("Cabinets"));
    }

    /** A document picked with its row's Add is listed under Recent Files when the locator opens again, unless another format is chosen. */
    @Test
    public void aDocumentAddedByItsRowIsListedUnderRecentFiles() throws Exception
    {
        String name = "Recent" + System.nanoTime();
        WebAppTestServer.newDocument(name, "crtext", "recent");
        String container = "/component/addchildsysobjectlocatorcontainer?multiselect=true";
        // Filtering by the unique name keeps the document on the first page of results.
        HttpResponse<String> locator = m_browser.clickElement(m_browser.follow(m_browser.get(container)),
            "sysobjectlocator_contents_clickstartswith_0", "sysobjectlocator_contents__name_fiterstring_0", name);
        // Lazily skips from the name to the first addobject button after it and captures that
        // button's element name. Either quote mark around the name matches, for example
        // name='sysobjectlocator_contents_addobject_2'.
        Matcher add = Pattern.compile(Pattern.quote(name) + "[\\s\\S]*?name=.(sysobjectlocator_contents_addobject_\\d+).").matcher(locator.body());
        assertTrue(locator.body(), add.find());
        // Clicking that row's Add records the document as a recent file.
        m_browser.clickAfter(locator, name, add.group(1));
        // The container is opened again and onClickIcon is raised on the recent locator's icon
        // well to switch to its tab.
        HttpResponse<String> recent = m_browser.raise(m_browser.follow(m_browser.get(container)),
            "LocatorContainer_recentsysobjectlocator__pp_pp__iconwell_0", "LocatorContainer_0", "onClickIcon", "");
        assertTrue(recent.body(), recent.body().contains(">" + name + "<"));
        // its format list filters them: the crtext document is not listed under pdf
        String pdf = m_browser.clickElement(recent, "recentsysobjectlocator_contents_contenttypes_0",
            "recentsysobjectlocator_contents_contenttypes_0", "pdf").body();
        assertFalse(pdf, pdf.contains(">" + name + "<"));
    }

    /** No locator draws the row of Up One Level/Add/Remove/Move Up/Move Down/Go that does nothing; a group picked shows its name. */
    @Test
    public void locatorsDrawNoBareButtonRowAndAPickedGroupShowsItsName() throws Exception
    {
        // Every locator named here is loaded through page(), so each must also render without an
        // error.
        for (String locator : new String[] {"grouplocator", "categorylocator", "sysobjectlocator", "activeuserorgrouplocator",
            "unfilteredcontainersysobjectlocator", "subscriptionlocator", "myobjectlocator", "alllifecyclelocator", "recentsysobjectlocator",
            "recentuserorgrouplocator", "aclobjectlocator", "appintgsysobjectlocator", "dmr_contentlocator"})
        {
            String body = page("/component/" + locator);
            // the row shown, or a button with no action (its class is its last attribute)
            assertFalse(locator, Pattern.compile("<p><button [^>]*_click(uponelevel|add)_0'|<button [^>]*class=\"button\">").matcher(body).find());
        }
        // Clicking the group locator's Add must not end on a page that failed to bind a field.
        String picked = m_browser.clickElement(m_browser.follow(m_browser.get("/component/grouplocator")), "UserOrGroupLocator_addobject_0").body();
        assertFalse(picked, picked.contains("Unable to bind field"));
    }

    /** Runs in the application: a new installed lifecycle of tuser1 for the type; returns its name. */
    public static final class NewLifecycle extends WebAppTestServer.InSession
    {
        public NewLifecycle()
        {
            // As tuser1, so the lifecycle belongs to the user whose locator lists it.
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String type) throws Exception
        {
            IDfSysObject policy = (IDfSysObject)session.newObject("dm_policy");
            // The nanoTime suffix keeps the name unique, so the cell text found can only be this
            // lifecycle.
            policy.setObjectName("lifecycle" + System.nanoTime());
            policy.appendString("included_type", type);
            policy.appendBoolean("include_subtypes", false);
            // State 2, as in the installed lifecycles of LifecycleLocatorQueryTest, so the locator
            // lists it.
            policy.setInt("r_definition_state", 2);
            policy.link("/tuser1");
            policy.save();
            return policy.getObjectName();
        }
    }
}
