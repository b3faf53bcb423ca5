package com.seldevia.webcomponent.admin.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/** The DQL editors over HTTP: a statement typed in gives its rows, a wrong one its error. */
public class DqlEditorOverHttpTest
{
    /** The administration's editor: the rows in the results grid, an unknown type in the error panel. */
    @Test
    public void statementGivesRowsAndWrongTypeTheError() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = browser.follow(browser.get("/component/dqleditor"));
        String rows = browser.click(page, "Execute", "txtDQL",
            "select object_name, owner_name from dm_document where object_name = 'Welcome'").body();
        // The column header, the row's name and its owner all show in the results grid.
        assertTrue(rows, rows.contains(">owner_name<") && rows.contains(">Welcome<") && rows.contains(">tuser1<"));
        assertFalse(rows, rows.contains("Error description"));

        // dm_okapi is no known type, so the error panel names it.
        String error = browser.click(page, "Execute", "txtDQL", "select object_name from dm_okapi").body();
        assertTrue(error, error.contains("Error description: ") && error.contains("dm_okapi"));
        // Each click starts again from the first page, so the rows of the previous statement are
        // not shown.
        assertFalse(error, error.contains(">Welcome<"));
    }

    /** The library's editor: its output choice is one radio group, its error shown with its line breaks. */
    @Test
    public void libraryEditorShowsErrorAsHtml() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = browser.follow(browser.get("/component/library_dqleditor"));
        // The output choice is a radio group, with value 100 selected at first.
        assertTrue(page.body(), page.body().contains("<input type='radio' name='output'") && page.body().contains("value='100' selected"));
        String error = browser.click(page, "Execute", "txtDQL", "select object_name from dm_okapi").body();
        // The error's line breaks are sent as tags and must not be escaped into text.
        assertTrue(error, error.contains("execution.<br><br>"));
        assertFalse(error, error.contains("&lt;br&gt;"));
    }
}
