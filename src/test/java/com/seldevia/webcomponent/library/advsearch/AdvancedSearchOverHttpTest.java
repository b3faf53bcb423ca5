/*
 * Documents are created once for the class, and one tuser1 client is shared by all tests, so
 * documents made by one test stay visible to the others. Names such as Zebra, Ibex and Quagga keep
 * each test's searches apart. search opens the advanced search form and posts Search with one
 * attribute condition. Results are checked as names inside > < so that terms echoed back in the
 * form, such as "bra bud", do not count.
 */
package com.seldevia.webcomponent.library.advsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.seldevia.web.WebAppTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The advanced search over HTTP: a type and an attribute condition give the result screen, which
 * saves the search; the saved searches list runs it again.
 */
public class AdvancedSearchOverHttpTest
{
    /**
     * The prefix of the first condition row's fields; AttrDD, OperationDD and FirstV are added to
     * it to name the attribute list, the operation and the value.
     */
    private static final String ATTR = "attributesctrl_SearchAttr0_ctrl";
    private static WebAppTestServer.Client s_browser;

    @BeforeClass
    public static void documents() throws Exception
    {
        WebAppTestServer.newDocument("Zebra budget", "crtext", "budget");
        WebAppTestServer.newDocument("Zebra minutes", "crtext", "minutes");
        s_browser = new WebAppTestServer.Client();
        s_browser.login("tuser1", "password");
    }

    /** The attribute list of the first display (the default type's); the condition is the form's. */
    private HttpResponse<String> search(String attribute, String operation, String value) throws Exception
    {
        // Each call opens the form anew by URL before posting its condition.
        HttpResponse<String> page = s_browser.follow(s_browser.get("/component/advsearch"));
        return s_browser.click(page, "Search", ATTR + "AttrDD", attribute, ATTR + "OperationDD", operation,
            ATTR + "FirstV", value);
    }

    @Test
    public void conditionFindsDocumentAndSavedSearchRunsAgain() throws Exception
    {
        // "contains"
        HttpResponse<String> results = search("object_name", "8", "bra bud");
        assertTrue(results.body(), results.body().contains(">Zebra budget<"));
        assertFalse(results.body(), results.body().contains(">Zebra minutes<"));

        // The nanoTime suffix keeps this name from matching any saved search left by an earlier
        // run.
        String name = "budget search " + System.nanoTime();
        HttpResponse<String> save = s_browser.click(results, "Save search");
        // The reply to the save is not checked; the saved searches list shows whether the save
        // worked.
        s_browser.click(save, "OK", "body_object_name", name, "body_object_description", "the budget");

        HttpResponse<String> saved = s_browser.follow(s_browser.get("/component/savedsearches"));
        assertTrue(saved.body(), saved.body().contains(name));
        // Clicking the saved search's name is what runs it again.
        String again = s_browser.click(saved, name).body();
        assertTrue(again, again.contains(">Zebra budget<") && again.contains("the budget"));
        // the saved search's description ends with the date it was run, as a date
        assertTrue(again, again.matches("(?s).* - Executed: \\d+/\\d+/\\d+, .*") && !again.contains("&amp;nbsp;"));
        assertFalse(again, again.contains(">Zebra minutes<"));
    }

    /** The search sources screen opened with no sources given shows its lists. */
    @Test
    public void searchSourcesOpenWithNoSourcesGiven() throws Exception
    {
        String page = s_browser.follow(s_browser.get("/component/changesearchsources")).body();
        assertTrue(page, page.contains("<form name='ChangeSearchSources_0'"));
    }

    /** Edit search on the results opens the advanced search filled with the search; a changed value searches anew. */
    @Test
    public void editSearchOpensTheSearchWithItsConditions() throws Exception
    {
        HttpResponse<String> edit = s_browser.click(search("object_name", "8", "bra bud"), "Edit search");
        assertTrue(edit.body(), edit.body().matches("(?s).*value='object_name' selected>.*"
            + "name='advsearch_contents_" + ATTR + "FirstV_0'[^>]* value='bra bud'.*"));
        // The edit page nests the form, so the new value is posted under the advsearch_contents_
        // prefix.
        String results = s_browser.click(edit, "Search", "advsearch_contents_" + ATTR + "FirstV", "bra min").body();
        assertTrue(results, results.contains(">Zebra minutes<") && !results.contains(">Zebra budget<"));
    }

    /** Eleven results over two pages: the next page shows the one row the first did not, no row twice. */
    @Test
    public void nextPageShowsTheRowsAfterTheFirstPage() throws Exception
    {
        // Eleven names, Ibex 10 through Ibex 20, all with two digits, so each one matches the
        // pattern below exactly once.
        for (int i = 10; i <= 20; i++)
            WebAppTestServer.newDocument("Ibex " + i, "crtext", "ibex");
        HttpResponse<String> first = search("object_name", "8", "Ibex");
        // raise posts the pager's onNextPageClicked event straight to the results page.
        String second = s_browser.raise(first, "Search60_docpager_0", "Search60_0", "onNextPageClicked", "").body();
        Set<String> names = new HashSet<String>();
        int rows = 0;
        // rows counts every match and names keeps the distinct ones, across both pages joined.
        // Both being 11 means each row shows once; a row repeated on the second page would push
        // rows to 12.
        for (Matcher m = Pattern.compile(">(Ibex \\d+)<").matcher(first.body() + second); m.find(); rows++)
            names.add(m.group(1));
        assertEquals(first.body() + second, 11, names.size());
        assertEquals(first.body() + second, 11, rows);
    }

    /** The status of the results names the repository searched, its state and its count. */
    @Test
    public void statusOfResultsNamesTheSource() throws Exception
    {
        // The status page must name the main repository and a completed state.
        String status = s_browser.click(search("object_name", "8", "bra min"), "Status").body();
        assertTrue(status, status.contains(">main<") && status.contains(">Completed<"));
    }

    /** The sources chosen in the change search sources dialog come back to the search form (its caller). */
    @Test
    public void chosenSourcesComeBackToTheSearch() throws Exception
    {
        HttpResponse<String> page = s_browser.follow(s_browser.get("/component/advsearch"));
        HttpResponse<String> sources = s_browser.click(page, "Browse...");
        assertTrue(sources.body(), sources.body().contains("ChangeSearchSources") || sources.body().contains("Change Search Sources"));
        // the page's script keeps the chosen sources in the hidden field
        String back = s_browser.click(sources, "OK", "body_hiddenText", "main^&*//archive^&*").body();
        assertTrue(back, back.contains("name='location' title=\"main; archive"));
        // the list emptied: OK is refused with its message
        String empty = s_browser.click(s_browser.click(page, "Browse..."), "OK", "body_hiddenText", "").body();
        assertTrue(empty, empty.contains("Choose at least one source to search."));
    }

    /** Locations opens the location chooser; the folder chosen there (its page keeps it in the hidden field) narrows the search. */
    @Test
    public void chosenLocationNarrowsTheSearch() throws Exception
    {
        WebAppTestServer.newDocument("Quagga home", "crtext", "home");
        // The second document is created through the four-argument call with tuser2, and it must
        // lie outside /tuser1 for the last check to hold.
        WebAppTestServer.newDocument("tuser2", "Quagga away", "crtext", "away");
        String everywhere = search("object_name", "8", "Quagga").body();
        assertTrue(everywhere, everywhere.contains(">Quagga home<") && everywhere.contains(">Quagga away<"));

        HttpResponse<String> chooser = s_browser.click(s_browser.follow(s_browser.get("/component/advsearch")), "Locations");
        assertTrue(chooser.body(), chooser.body().contains("Change Search Sources"));
        // The hidden field names repository main and folder /tuser1; the reply is the search form
        // carrying that location.
        HttpResponse<String> page = s_browser.click(chooser, "OK", "body_hiddenText", "main^&*/tuser1");
        String results = s_browser.click(page, "Search", ATTR + "AttrDD", "object_name", ATTR + "OperationDD", "8",
            ATTR + "FirstV", "Quagga").body();
        // "main:/tuser1" shows that the results were searched in the chosen folder.
        assertTrue(results, results.contains(">Quagga home<") && results.contains("main:/tuser1"));
        assertFalse(results, results.contains(">Quagga away<"));
    }

    /** A size that is not a whole number is refused on the search form, which stays. */
    @Test
    public void sizeThatIsNoNumberIsRefused() throws Exception
    {
        HttpResponse<String> page = s_browser.follow(s_browser.get("/component/advsearch"));
        // The type is set first so that the attribute list is dm_document's, then the attribute,
        // so the condition row fits a size before "abc" is posted.
        page = s_browser.event(page, "objecttypectrl", "objecttypectrl", "dm_document");
        page = s_browser.event(page, ATTR + "AttrDD", ATTR + "AttrDD", "r_content_size");
        String body = s_browser.click(page, "Search", ATTR + "AttrDD", "r_content_size", ATTR + "OperationDD", "1",
            ATTR + "FirstV", "abc").body();
        assertTrue(body, body.contains("Enter a whole number."));
        // The form's own name in the reply shows that the search form stayed rather than giving
        // way to results.
        assertTrue(body, body.contains("AdvSearchEx_0"));
    }
}
