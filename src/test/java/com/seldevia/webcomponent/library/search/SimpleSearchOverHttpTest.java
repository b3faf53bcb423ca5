package com.seldevia.webcomponent.library.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Pattern;

import com.seldevia.web.WebAppTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The simple search of the search box, over HTTP: the word finds the documents, a row opens its object. */
public class SimpleSearchOverHttpTest
{
    private static WebAppTestServer.Client s_browser;

    @BeforeClass
    public static void documents() throws Exception
    {
        WebAppTestServer.newDocument("Zebra budget", "crtext", "budget");
        WebAppTestServer.newDocument("Zebra minutes", "crtext", "minutes");
        s_browser = new WebAppTestServer.Client();
        s_browser.login("tuser1", "password");
    }

    /** The keyword search lists both documents in rows of the configured columns; a row opens the object. */
    @Test
    public void keywordFindsDocumentsAndRowOpensObject() throws Exception
    {
        HttpResponse<String> page = s_browser.follow(s_browser.get("/component/search?queryType=string&query=Zebra"));
        String body = page.body();
        assertTrue(body, body.contains(">Zebra budget<") && body.contains(">Zebra minutes<"));
        assertTrue(body, body.contains(">Owner<") && body.contains(">tuser1<"));
        assertFalse(body, body.contains("No results"));

        // the view action of the document (its screen, its content transfer's progress, or its content)
        HttpResponse<String> view = s_browser.click(page, "Zebra budget");
        assertTrue(view.uri() + view.body(), view.uri().getPath().matches(".*/(view|progress)/.*") || view.body().contains("budget"));
    }

    /** The modification date column shows a date, not the milliseconds the result hands on; names stay as they are. */
    @Test
    public void dateColumnShowsTheDate() throws Exception
    {
        for (String component : new String[] {"search60", "searchex"})
        {
            String body = s_browser.follow(s_browser.get("/component/" + component + "?query=Zebra")).body();
            assertTrue(component + body, body.contains(">Modified<") && body.contains(">Zebra budget<"));
            assertTrue(component + body, Pattern.compile(">\\d{1,2}/\\d{1,2}/\\d{2}, \\d{1,2}:\\d{2}\\s[AP]M<").matcher(body).find());
            assertFalse(component + body, Pattern.compile(">\\d{12,}<").matcher(body).find());
        }
    }

    /** search60 and searchex take the word of the search box as well; a word that matches nothing gives no rows. */
    @Test
    public void search60AndSearchExTakeTheWord() throws Exception
    {
        for (String component : new String[] {"search60", "searchex", "messagearchivesearch60"})
        {
            String body = s_browser.follow(s_browser.get("/component/" + component + "?query=Zebra")).body();
            assertTrue(component + body, body.contains(">Zebra budget<") && body.contains(">Zebra minutes<"));
        }
        String none = s_browser.follow(s_browser.get("/component/search?queryType=string&query=Okapi")).body();
        assertTrue(none, none.contains("No results"));
        assertFalse(none, none.contains(">Zebra budget<"));
    }

    /** The result screen's Status shows the search's sources; a source's Show detail shows the query it ran. */
    @Test
    public void statusShowsTheSourcesAndTheirQuery() throws Exception
    {
        HttpResponse<String> status = s_browser.click(s_browser.follow(s_browser.get("/component/search60?query=Zebra")), "Status");
        assertTrue(status.body(), status.body().contains("Completed"));
        String detail = s_browser.click(status, "Show details").body();
        assertTrue(detail, detail.contains("FROM dm_sysobject"));
    }

    /** Columns... opens the column selector; with Owner taken out and OK, the results show no Owner column. */
    @Test
    public void columnsChangesTheResultsColumns() throws Exception
    {
        HttpResponse<String> page = s_browser.follow(s_browser.get("/component/search?queryType=string&query=Zebra"));
        assertTrue(page.body(), page.body().contains(">Owner<"));
        HttpResponse<String> selector = s_browser.click(page, "Columns...");
        assertTrue(selector.body(), selector.body().contains("size='10'") && selector.body().contains("value='owner_name'"));
        String body = s_browser.click(selector, "OK", "body_attributeselectorControl_hdnSelectedItems",
            "object_nameV*V*NameE*E*r_object_typeV*V*TypeE*E*r_modify_dateV*V*Modified").body();
        assertTrue(body, body.contains(">Zebra budget<") && body.contains(">Modified<"));
        assertFalse(body, body.contains(">Owner<") || body.contains(">tuser1<"));
    }
}
