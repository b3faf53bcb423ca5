package com.seldevia.webcomponent.library.savedsearches;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.exporttocsv.ExportToCsvOverHttpTest;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Search store in the running application (from the search items, as the tree's Saved Searches node opens them): its
 * list of whose saved searches to show offers the user's own and all; all shows another user's saved search.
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
}
