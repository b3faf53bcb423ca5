/*
 * Drives the application integration controller over HTTP as a desktop application would, through
 * WebAppTestServer.Client. Each test requests the controller with a dispatch item, a type and
 * optional arguments, then walks the pages by clicking elements, submitting forms and uploading
 * files. It asserts on the final page, whose name and value table cells report what the controller
 * returned. Repository state is created and read back with WebAppTestServer and
 * ContentTransferScreens queries. The private helpers open Save As for a file name, switch its
 * tabs through the icon well, and narrow a locator list with its Starts with filter.
 */
package com.seldevia.webcomponent.library.appintgcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A desktop application asks the controller to run the XDQL component with a query in its dispatch arguments
 * ("name~value"): the success page lists the values the component returned; an unknown dispatch type is refused
 * with its message. Log-in-as with disconnect: the disconnect page's link ends the session and asks for the login,
 * which ends on the success page listing the new user. Log-in-as without a session asks for the login once and ends on the success page.
 */
public class AppIntgControllerOverHttpTest
{
    @Test
    public void dispatchedQueryReturnsItsResult() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // dispatchargs carries name~value pairs, and enc encodes them for the query string; here
        // the single query pair is run by the XDQL component.
        HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgxdql"
            + "&dispatchtype=component&dispatchargs="
            + WebAppTestServer.enc("query~select object_name from dm_cabinet where object_name = 'tuser2'")));
        String body = page.body();
        assertTrue(body, body.contains("<td class='name'>success</td><td class='value'>true</td>"));
        // The returned values appear as escaped XML inside a value cell, hence the &lt; and &gt;
        // entities.
        assertTrue(body, body.contains("&lt;object_name&gt;tuser2&lt;/object_name&gt;"));

        // program is not an accepted dispatch type, so the controller shows its refusal message
        // instead.
        page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgxdql&dispatchtype=program"));
        assertTrue(page.body(), page.body().contains("The dispatch type must be action, component or page."));
    }

    @Test
    public void disconnectEndsTheSessionAndReturnsTheNewLogin() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=loginas"
            + "&dispatchtype=action&disconnect=true&docbase=main"));
        // Captures the href of the Continue link on the disconnect page.
        Matcher next = Pattern.compile("<a href=\"([^\"]*)\"><span  class='defaultLabelStyle'>Continue</span>").matcher(page.body());
        assertTrue(page.body(), next.find());
        // the link ends the session (logout.jsp), whose page sends the browser on to the login to continue with
        HttpResponse<String> login = browser.follow(browser.get(next.group(1).replace("&amp;", "&")));
        // The login form is submitted as tuser2 through its onLogin event; the final page must
        // then report the new user and docbase.
        String body = browser.follow(browser.submit(login, "loginButton", "onLogin",
            "username", "tuser2", "password", "password", "docbase", "main")).body();
        assertTrue(body, body.contains("<td class='name'>success</td><td class='value'>true</td>")
            && body.contains("<td class='name'>username</td><td class='value'>tuser2</td>")
            && body.contains("<td class='name'>docbase</td><td class='value'>main</td>"));
    }

    @Test
    public void loginAsWithoutSessionAsksForTheLoginOnce() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // No login comes first, so the controller answers with the login page; one submission is
        // enough to reach success.
        HttpResponse<String> login = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=loginas"
            + "&dispatchtype=action&docbase=main"));
        String body = browser.follow(browser.submit(login, "loginButton", "onLogin",
            "username", "tuser1", "password", "password", "docbase", "main")).body();
        assertTrue(body, body.contains("<td class='name'>success</td><td class='value'>true</td>")
            && body.contains("<td class='name'>username</td><td class='value'>tuser1</td>"));
    }

    @Test
    public void saveAsImportsTheFileIntoTheChosenFolderAndReturnsTheNewDocument() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // System.nanoTime makes the file name unique, so reruns against the same repository do not
        // meet an earlier import.
        String name = "saved-as-" + System.nanoTime() + ".txt";
        HttpResponse<String> page = saveAs(browser, name);
        // Opens the tuser1 folder in the locator and confirms it as the destination with OK.
        page = browser.clickElement(page, WebAppTestServer.Client.link(page, "tuser1"));
        page = browser.clickElement(page, "appintgsaveas_contents_okbtn_0");
        // The upload sends the file's bytes with a Windows path as the file name field, as the
        // desktop would.
        page = browser.upload(page, "next", "onNext", new String[] {"HttpImportContainer_filebrowse_0__fIlEbRoWsE"},
            new String[] {name}, new byte[][] {"saved as\n".getBytes(StandardCharsets.UTF_8)}, "HttpImportContainer_filebrowse_0",
            "C:\\docs\\" + name);
        // Continue edit is ticked through both its hidden field and its checkbox, and the
        // assertion below expects tuser1 as lock owner of the new document.
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser,
            browser.submitFields(page, "ok", "onOk", "import_0_checkboxContinueEdit_hidden_0", "true", "import_0_checkboxContinueEdit_0", "on"));
        // The last page of the first run goes through finish again, and only the page after that
        // is checked.
        pages = ContentTransferScreens.finish(browser, pages.get(pages.size() - 1));
        String body = pages.get(pages.size() - 1).body();
        assertEquals("saved as\n", WebAppTestServer.content("/tuser1/" + name));
        assertTrue(body, body.contains("<td class='name'>objectId</td><td class='value'>" + WebAppTestServer.objectId("/tuser1/" + name) + "</td>")
            && body.contains("<td class='name'>success</td><td class='value'>true</td>")
            && body.contains("<td class='name'>lockOwner</td><td class='value'>tuser1</td>"));
    }

    @Test
    public void saveAsOntoADocumentReturnsItsNewVersionCheckedOut() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("saved-over-" + System.nanoTime(), "crtext", "first\n");
        // newDocument returns only the id, so the name is read back from the repository.
        String name = ContentTransferScreens.query("select object_name from dm_document where r_object_id = '" + id + "'");
        HttpResponse<String> page = saveAs(browser, name);
        // The name filter narrows tuser1's listing until the existing document's link is on the
        // page.
        page = startsWith(browser, browser.clickElement(page, WebAppTestServer.Client.link(page, "tuser1")), name);
        page = browser.clickElement(page, WebAppTestServer.Client.link(page, name));
        // Picking an existing document's name leads to the check-in form (the httpcheckin fields)
        // rather than to import.
        page = browser.submit(page, "ok", "onOk");
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, browser.upload(page, "ok", "onOk",
            "httpcheckin_0_filebrowse_0__fIlEbRoWsE", name, "second\n".getBytes(StandardCharsets.UTF_8), "httpcheckin_0_filebrowse_0", "C:\\docs\\" + name));
        pages = ContentTransferScreens.finish(browser, pages.get(pages.size() - 1));
        String body = pages.get(pages.size() - 1).body();
        // The first version's id is the chronicle id, so this finds the version that now carries
        // CURRENT, which the page must report.
        String current = ContentTransferScreens.query("select r_object_id from dm_document where i_chronicle_id = '" + id + "' and any r_version_label = 'CURRENT'");
        assertEquals("second\n", WebAppTestServer.content("/tuser1/" + name));
        assertTrue(body, body.contains("<td class='name'>objectId</td><td class='value'>" + current + "</td>")
            && body.contains("<td class='name'>lockOwner</td><td class='value'>tuser1</td>"));
    }

    @Test
    public void insertWebLinkReturnsTheObjectChosenByItsName() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintginsertweblink"
            + "&dispatchtype=component"));
        // The filter brings the Welcome document in /tuser1 onto the page before its link is
        // clicked.
        page = startsWith(browser, browser.clickElement(page, WebAppTestServer.Client.link(page, "tuser1")), "Welcome");
        String body = browser.clickElement(page, WebAppTestServer.Client.link(page, "Welcome")).body();
        // The web link is a /drl/objectId/ URL ending in the object's id.
        assertTrue(body, body.contains("<td class='name'>ObjectName</td><td class='value'>Welcome</td>")
            && body.contains("/drl/objectId/" + WebAppTestServer.objectId("/tuser1/Welcome") + "</td>"));
    }

    /** Open from, Insert object and Insert web link: a row's Add, then OK chooses the object as a click on its name does. */
    @Test
    public void locatorsReturnTheObjectAddedThenOk() throws Exception
    {
        String id = WebAppTestServer.newDocument("added-" + System.nanoTime(), "crtext", "added, then OK\n");
        String name = ContentTransferScreens.query("select object_name from dm_document where r_object_id = '" + id + "'");
        // Each row pairs a dispatch item with a piece of its final page: Open from shows the name
        // with version 1.0, Insert object the id cell, and Insert web link the drl URL.
        String[][] itemAndResult = {{"appintgopenfrom", ">" + name + ", 1.0<"},
            {"appintginsertobject", "<td class='name'>objectId</td><td class='value'>" + id + "</td>"}, {"appintginsertweblink", "/drl/objectId/" + id}};
        for (String[] expected : itemAndResult)
        {
            // A new client for each item, so no session or locator state carries over from one
            // item to the next.
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser1", "password");
            HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=" + expected[0]
                + "&dispatchtype=component"));
            page = startsWith(browser, browser.clickElement(page, WebAppTestServer.Client.link(page, "tuser1")), name);
            // Clicks Add on the first row, which the name filter left as the new document, then
            // the container's OK.
            page = browser.clickElement(browser.clickElement(page, "appintgsysobjectlocator_contents_addobject_0"), "LocatorContainer_ok_0");
            List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, page);
            String body = pages.get(pages.size() - 1).body();
            // The dispatch item prefixes the message, so a failure names the locator that broke.
            assertTrue(expected[0] + ": " + body, body.contains(expected[1]));
        }
    }

    @Test
    public void openFromViewSendsTheContentAndReturnsTheDocument() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("opened-" + System.nanoTime(), "crtext", "opened from the desktop\n");
        String name = ContentTransferScreens.query("select object_name from dm_document where r_object_id = '" + id + "'");
        HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgopenfrom"
            + "&dispatchtype=component"));
        page = startsWith(browser, browser.clickElement(page, WebAppTestServer.Client.link(page, "tuser1")), name);
        page = browser.clickElement(page, WebAppTestServer.Client.link(page, name));
        // The View event sends the content as a download, which download reads from the pages
        // finish collected.
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, browser.submit(page, "clickview", "onClickView"));
        assertArrayEquals("opened from the desktop\n".getBytes(StandardCharsets.UTF_8), ContentTransferScreens.download(browser, pages));
        String body = pages.get(pages.size() - 1).body();
        assertTrue(body, body.contains("<td class='name'>objectId</td><td class='value'>" + id + "</td>")
            && body.contains("<td class='name'>mode</td><td class='value'>view</td>"));
    }

    /** Save As and Open from draw their locators once: the icon well (an icon opens its locator), no format list without its label, no Open button without an object. */
    @Test
    public void locatorPagesDrawEachControlOnce() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = saveAs(browser, "x.txt");
        // Splitting on the label and subtracting one counts its occurrences; limit -1 keeps
        // trailing empty pieces, so a match at the very end still counts. Example: "a>My Files<b"
        // splits into 2 pieces, giving 1.
        assertEquals(page.body(), 1, page.body().split(">My Files<", -1).length - 1);
        // No format list is drawn on the Save As page.
        assertTrue(page.body(), !page.body().contains("contenttypes"));
        page = tab(browser, page, "appintgsaveasmyfiles");
        // The My Files tab opened through its icon must show its heading.
        assertTrue(page.body(), page.body().contains("<h1><span  class='defaultLabelStyle'>My Files</span>"));

        page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgopenfrom&dispatchtype=component"));
        // Open from, with no object chosen yet, draws neither an Open button nor a format list.
        assertTrue(page.body(), !page.body().contains(">Open</button>") && !page.body().contains("contenttypes"));
    }

    /** Save As › Recent Files lists a document picked in Open from by name; its name saves over it as on the first tab. */
    @Test
    public void saveAsRecentFilesListsThePickedDocument() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("recent-" + System.nanoTime(), "crtext", "recent\n");
        String name = ContentTransferScreens.query("select object_name from dm_document where r_object_id = '" + id + "'");
        HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgopenfrom&dispatchtype=component"));
        page = startsWith(browser, browser.clickElement(page, WebAppTestServer.Client.link(page, "tuser1")), name);
        // The returned page is not kept; only picking the document matters for the Recent Files
        // tab.
        browser.clickElement(browser.clickElement(page, "appintgsysobjectlocator_contents_addobject_0"), "LocatorContainer_ok_0");
        page = saveAs(browser, name);
        page = tab(browser, page, "appintgsaveasrecentfiles");
        page = browser.clickElement(page, WebAppTestServer.Client.link(page, name));
        // The check-in file field shows the recent document's name led to saving over it rather
        // than to an import.
        assertTrue(page.body(), page.body().contains("httpcheckin_0_filebrowse_0"));
    }

    /** Save As › Categories lists the taxonomy; its category opens and the file is saved into it. */
    @Test
    public void saveAsCategoriesSavesIntoTheOpenedCategory() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        String name = "categorized-" + System.nanoTime() + ".txt";
        HttpResponse<String> page = saveAs(browser, name);
        page = tab(browser, page, "appintgsaveascategories");
        page = browser.clickElement(page, WebAppTestServer.Client.link(page, "Products"));
        // Opens Hardware under Products, then the tab's OK takes that category as the destination.
        page = browser.clickElement(browser.clickElement(page, WebAppTestServer.Client.link(page, "Hardware")), "appintgsaveascategories_contents_okbtn_0");
        page = browser.upload(page, "next", "onNext", "HttpImportContainer_filebrowse_0__fIlEbRoWsE", name,
            "categorized\n".getBytes(StandardCharsets.UTF_8), "HttpImportContainer_filebrowse_0", "C:\\docs\\" + name);
        ContentTransferScreens.finish(browser, browser.submit(page, "ok", "onOk"));
        // The content is read back from the path under /Categories, so the file must have landed
        // in the opened category.
        assertEquals("categorized\n", WebAppTestServer.content("/Categories/Products/Hardware/" + name));
    }

    /** Save As: an item of the breadcrumb under the list (main in main/tuser1) opens that folder, the cabinets. */
    @Test
    public void saveAsLowerBreadcrumbOpensItsFolder() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = saveAs(browser, "x.txt");
        page = browser.clickElement(page, WebAppTestServer.Client.link(page, "tuser1"));
        // Clicks the lower breadcrumb's item 0 by setting its hidden field to "0"; in main/tuser1
        // that is main.
        page = browser.clickElement(page, "appintgsaveas_contents__web_path_0", "appintgsaveas_contents__web_path_hidden_0", "0");
        WebAppTestServer.Client.link(page, "tuser1");
    }

    /** Save As of a crtext file of the given name, as the desktop integration dispatches it. */
    private static HttpResponse<String> saveAs(WebAppTestServer.Client browser, String name) throws Exception
    {
        // The file path and content type go as two name~value pairs joined by | in one encoded
        // dispatchargs value; x.txt gives filenamewithpath~C:\docs\x.txt|contentType~crtext.
        return browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgsaveascontainer&dispatchtype=component"
            + "&dispatchargs=" + WebAppTestServer.enc("filenamewithpath~C:\\docs\\" + name + "|contentType~crtext")));
    }

    /** A Save As tab opened by its icon in the icon well. */
    private static HttpResponse<String> tab(WebAppTestServer.Client browser, HttpResponse<String> page, String component) throws Exception
    {
        // Finds the postServerEvent call of the icon whose control name contains the component
        // name. Group 1 is that control name and group 2 the next quoted value, and both go to
        // raise with the onClickIcon event.
        Matcher icon = Pattern.compile("postServerEvent,\"[^\"]*\", \"([^\"]*" + component + "[^\"]*)\",\"([^\"]*)\",\"onClickIcon\"").matcher(page.body());
        assertTrue(page.body(), icon.find());
        return browser.raise(page, icon.group(1), icon.group(2), "onClickIcon", "");
    }

    /** The locator's name filter and its Starts with button: a folder of many objects lists the named one. */
    private static HttpResponse<String> startsWith(WebAppTestServer.Client browser, HttpResponse<String> page, String name)
        throws Exception
    {
        // Field and button are found by the ends of their names, since the start of each name
        // depends on the locator component.
        Matcher field = Pattern.compile("name='([^']*contents__name_fiterstring_0)'").matcher(page.body());
        Matcher button = Pattern.compile("name='([^']*clickstartswith_0)'").matcher(page.body());
        assertTrue(page.body(), field.find() && button.find());
        // Clicks the Starts with button with the filter field set to the name, which submits the
        // filter.
        return browser.clickElement(page, button.group(1), field.group(1), name);
    }
}
