package com.seldevia.webcomponent.library.savedsearches;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.exporttocsv.ExportToCsvOverHttpTest;

import java.net.http.HttpResponse;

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
        String name = "search-" + System.nanoTime();
        WebAppTestServer.inApplication(ExportToCsvOverHttpTest.NewSavedSearch.class, name);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");

        HttpResponse<String> store = browser.clickElement(browser.follow(browser.get("/component/searchitems")),
            "SearchStoreTemplate_onClickSearchStore_0");
        assertTrue(store.body(), store.body().contains(">My saved searches<") && store.body().contains("value='all'>All saved searches<"));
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
        owner.click(owner.click(owner.click(page, "Search"), "Save search"), "OK", "body_object_name", name);

        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> store = browser.clickElement(browser.follow(browser.get("/component/searchitems")),
            "SearchStoreTemplate_onClickSearchStore_0");
        store = browser.event(store, "savedsearchesusersselection", "savedsearchesusersselection", "all");
        assertFalse(store.body(), store.body().contains(name));
    }
}
