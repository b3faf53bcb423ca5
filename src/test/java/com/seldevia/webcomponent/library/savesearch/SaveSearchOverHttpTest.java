package com.seldevia.webcomponent.library.savesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Save search from the result screen of an advanced search (action savesearch: savesearchex in savesearchcontainer):
 * its fields show their labels; a name is required; saving the saved search again asks whether to replace it (its No
 * saves a new one), and a new one of a name the folder holds asks whether to save another of that name; a search no
 * longer kept returns with the error.
 */
public class SaveSearchOverHttpTest
{
    private static final String ATTR = "attributesctrl_SearchAttr0_ctrl";

    /** Runs in the application: the number of saved searches (dm_smart_list) of the name. */
    public static final class Count extends WebAppTestServer.InSession
    {
        public Count()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfQuery query = new DfQuery();
            query.setDQL("select count(*) as n from dm_smart_list where object_name = '" + name + "'");
            IDfCollection rows = query.execute(session, IDfQuery.DF_READ_QUERY);
            try
            {
                rows.next();
                return Integer.valueOf(rows.getInt("n"));
            }
            finally
            {
                rows.close();
            }
        }
    }

    @Test
    public void nameIsRequiredAndSavingAgainAsks() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        WebAppTestServer.newDocument("Quokka notes", "crtext", "notes");
        HttpResponse<String> page = browser.follow(browser.get("/component/advsearch"));
        page = browser.event(page, "objecttypectrl", "objecttypectrl", "dm_document");
        HttpResponse<String> results = browser.click(page, "Search", ATTR + "AttrDD", "object_name", ATTR + "OperationDD", "8",
            ATTR + "FirstV", "okka");
        String name = "quokka search " + System.nanoTime();

        HttpResponse<String> save = browser.click(results, "Save search");
        for (String label : new String[] {">Name<", ">Description<", ">Include the results</label>", ">Make the search public</label>"})
            assertTrue(label, save.body().contains(label));
        HttpResponse<String> empty = browser.click(save, "OK", "body_object_name", "");
        assertTrue(empty.body(), empty.body().contains("Enter a name for the saved search."));
        results = browser.click(empty, "OK", "body_object_name", name);
        assertEquals(1, WebAppTestServer.inApplication(Count.class, name));

        // the same search saved again: replace it? No saves a new one, which has the name of a saved one
        HttpResponse<String> confirm = browser.click(browser.click(results, "Save search"), "OK");
        assertTrue(confirm.body(), confirm.body().contains("This search is saved already. Replace the saved search with it?"));
        HttpResponse<String> sameName = browser.click(confirm, "No");
        assertTrue(sameName.body(), sameName.body().contains("A saved search of this name exists already in the folder."));
        browser.click(sameName, "OK");
        assertEquals(2, WebAppTestServer.inApplication(Count.class, name));
    }

    /** A query id of no search in the session (its search no longer kept): save search returns with the error. */
    @Test
    public void unknownSearchReturnsWithTheError() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = browser.follow(browser.get("/action/savesearch?queryId=nosuchsearch"));
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("The search service is not available."));
    }
}
