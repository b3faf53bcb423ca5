/*
 * Drives the search items screen over HTTP as tuser1 and tuser2, making saved searches in the
 * application, through the advanced search dialog or by DQL, and checks what the Search Store form
 * lists, how it sorts, and what its delete does. Each name ends with System.nanoTime(), so this
 * run's rows can be told apart from searches other runs left behind. The Search Store form shows
 * only after a click on the SearchStoreTemplate form's title control. rowAction and names read the
 * returned HTML with regular expressions.
 */
package com.seldevia.webcomponent.library.savedsearches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;
import com.seldevia.webcomponent.library.exporttocsv.ExportToCsvOverHttpTest;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Search store in the running application (from the search items, as the tree's Saved Searches node opens them): its
 * list of whose saved searches to show offers the user's own and all; all shows another user's saved search, but not
 * one saved without "Make the search public".
 */
public class SearchStoreOverHttpTest
{
    @Test
    public void allSavedSearchesShowAnotherUsersSearch() throws Exception
    {
        // The search is made inside the application by the NewSavedSearch helper, not by tuser2,
        // so tuser2 sees it only as another user's search.
        String name = "search-" + System.nanoTime();
        WebAppTestServer.inApplication(ExportToCsvOverHttpTest.NewSavedSearch.class, name);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");

        // Clicking the title control opens the store, and its selection list must offer both the
        // user's own searches and the "all" value.
        HttpResponse<String> store = browser.clickElement(browser.follow(browser.get("/component/searchitems")),
            "SearchStoreTemplate_searchstore_title_control_0");
        assertTrue(store.body(), store.body().contains(">My saved searches<") && store.body().contains("value='all'>All saved searches<"));
        // Picking "all" raises the selection control's event, and the reloaded list shows each
        // row's name inside a nobr element.
        store = browser.event(store, "savedsearchesusersselection", "savedsearchesusersselection", "all");
        assertTrue(store.body(), store.body().contains("<nobr>" + name + "</nobr>"));
    }

    @Test
    public void allSavedSearchesHideAnotherUsersPrivateSearch() throws Exception
    {
        String name = "private search " + System.nanoTime();
        WebAppTestServer.Client owner = new WebAppTestServer.Client();
        owner.login("tuser2", "password");
        HttpResponse<String> page = owner.follow(owner.get("/component/advsearch"));
        page = owner.event(page, "objecttypectrl", "objecttypectrl", "dm_document");
        // The three clicks run the advanced search for dm_document, open the save dialog, and save
        // under the name without ticking "Make the search public".
        owner.click(owner.click(owner.click(page, "Search"), "Save search"), "OK", "body_object_name", name);

        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> store = browser.clickElement(browser.follow(browser.get("/component/searchitems")),
            "SearchStoreTemplate_searchstore_title_control_0");
        store = browser.event(store, "savedsearchesusersselection", "savedsearchesusersselection", "all");
        // The check is on the name anywhere in the page, so the private search must not show in
        // any row or other text.
        assertFalse(store.body(), store.body().contains(name));
    }

    /** The Saved Searches node's lists (search templates, then Search store) sort by the Name header; a second click reverses them. */
    @Test
    public void listsSortByNameAndASecondClickReversesThem() throws Exception
    {
        String tag = " sorted" + System.nanoTime();
        // The names are created in the order beta, Alpha, gamma, which differs from both expected
        // orders. Each name is stored once as a template and once as a smart list, so both forms
        // have rows to sort.
        for (String name : new String[] {"beta", "Alpha", "gamma"})
        {
            for (String type : new String[] {"dm_search_template", "dm_smart_list"})
                ContentTransferScreens.query("create " + type + " object set object_name = '" + name + tag
                    + "', set owner_name = 'tuser1', link '/tuser1'");
        }
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = browser.follow(browser.get("/component/searchitems"));
        for (String form : new String[] {"SearchStoreTemplate", "SearchStore"})
        {
            // The templates form is on the first page. The store form needs its title click before
            // its own sort header exists.
            if (form.equals("SearchStore"))
                list = browser.clickElement(list, "SearchStoreTemplate_searchstore_title_control_0");
            // The first click on the Name header sorts ascending and the second reverses it; each
            // result is compared against the rows carrying this run's tag only.
            list = browser.clickElement(list, form + "_sortname_0");
            assertEquals(list.body(), "[Alpha, beta, gamma]", names(list, tag).toString());
            list = browser.clickElement(list, form + "_sortname_0");
            assertEquals(list.body(), "[gamma, beta, Alpha]", names(list, tag).toString());
        }
    }

    /** Delete on another user's saved search, which the user may only read, is refused before the delete dialog. */
    @Test
    public void deleteOfAnotherUsersSavedSearchIsRefused() throws Exception
    {
        String name = "kept search " + System.nanoTime();
        WebAppTestServer.inApplication(ExportToCsvOverHttpTest.NewSavedSearch.class, name);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");
        // ContentTransferScreens.query returns the first column as a string, and an empty string
        // when nothing matches, as the last assertion relies on.
        String id = ContentTransferScreens.query("select r_object_id from dm_smart_list where object_name = '" + name + "'");
        // tuser2 calls the delete action by its URL with the search's id, so the permission check
        // must stop it before the Delete dialog's page is shown. The refusal is then read from the
        // messages component.
        String page = browser.follow(browser.get("/action/delete?objectId=" + id + "&type=dm_smart_list")).body();
        assertFalse(page, page.contains("<title>Delete Document</title>"));
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains("Action delete cannot be run on " + name + ": it needs the delete_permit permission."));
        // its owner deletes it through the dialog
        WebAppTestServer.Client owner = new WebAppTestServer.Client();
        owner.login("tuser1", "password");
        // The owner confirms the dialog with the delete option set to all versions, after which no
        // smart list of that name is left.
        owner.submitFields(owner.follow(owner.get("/action/delete?objectId=" + id + "&type=dm_smart_list")), "ok", "onOk",
            "deleteoption", "body_deleteallversions_0");
        assertEquals("", ContentTransferScreens.query("select r_object_id from dm_smart_list where object_name = '" + name + "'"));
    }

    /**
     * A search saved with its results: its row in the search store shows the stored results,
     * not a new run's, and deletes it (confirmed, then gone from the list).
     */
    @Test
    public void rowShowsTheStoredResultsAndDeletesTheSearch() throws Exception
    {
        String name = "Okapi" + System.nanoTime();
        // One matching document exists before the search is saved and a second is added after.
        // Stored results list only the first, while a new run would list both.
        WebAppTestServer.newDocument(name + " one", "crtext", "one");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String attr = "attributesctrl_SearchAttr0_ctrl";
        HttpResponse<String> results = browser.click(browser.follow(browser.get("/component/advsearch")), "Search",
            attr + "AttrDD", "object_name", attr + "OperationDD", "8", attr + "FirstV", name);
        // Both the hidden and the visible include-results fields are sent as true, so the search
        // is saved with its results.
        browser.click(browser.click(results, "Save search"), "OK", "body_object_name", name,
            "body_include_results_hidden", "true", "body_include_results", "true");
        WebAppTestServer.newDocument(name + " two", "crtext", "two");

        String saved = rowAction(browser, name, "viewsavedsearchresults").body();
        assertTrue(saved, saved.contains(">" + name + " one<") && !saved.contains(">" + name + " two<"));
        HttpResponse<String> delete = rowAction(browser, name, "delete");
        String store = browser.submitFields(delete, "ok", "onOk", "deleteoption", "body_deleteallversions_0").body();
        // Confirming the delete returns to the Search Store page, which must no longer hold the
        // name.
        assertTrue(store, store.contains("Search Store") && !store.contains(name));
    }

    /** Runs the action of the search store's row of the saved search. */
    private static HttpResponse<String> rowAction(WebAppTestServer.Client browser, String name, String action) throws Exception
    {
        HttpResponse<String> store = browser.follow(browser.get("/component/searchitems"));
        // A page that already holds the SearchStore_0 form is used as it is. Otherwise the title
        // control is clicked to show the store.
        if (!store.body().contains("<form name='SearchStore_0'"))
            store = browser.clickElement(store, "SearchStoreTemplate_searchstore_title_control_0");
        // The pattern captures a control name such as SearchStore_delete_3. The search starts at
        // the first place the search's name appears, so it takes the first such control after that
        // name, which is in that search's row.
        Matcher link = Pattern.compile("name='(SearchStore_" + action + "_\\d+)'").matcher(store.body());
        assertTrue(store.body(), store.body().contains(name) && link.find(store.body().indexOf(name)));
        // clickAfter is given the name and the captured control, so the action runs on the row of
        // this search.
        return browser.clickAfter(store, name, link.group(1));
    }

    /** The names of the list's rows with the given ending, in their order. */
    private static List<String> names(HttpResponse<String> list, String tag)
    {
        // For a row "<nobr>Alpha sorted42</nobr>" and the tag " sorted42", the captured group is
        // "Alpha"; rows without the tag are skipped.
        List<String> names = new ArrayList<String>();
        for (Matcher m = Pattern.compile("<nobr>([^<]*)" + tag + "</nobr>").matcher(list.body()); m.find();)
            names.add(m.group(1));
        return names;
    }
}
