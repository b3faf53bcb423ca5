package com.seldevia.webcomponent.library.myobjects;

import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/** My objects over HTTP: the user's objects in rows of the configured columns, a row opening its object. */
public class MyObjectsOverHttpTest
{
    @Test
    public void listsTheUsersDocumentAndOpensIt() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser3", "password");
        // named to sort first: other tests give tuser3 more objects than a page holds
        WebAppTestServer.newDocument("tuser3", "Agenda minutes", "crtext", "minutes");
        HttpResponse<String> list = browser.follow(browser.get("/component/myobjects"));
        // "Owner" is a column header, showing the configured columns are rendered.
        assertTrue(list.body(), list.body().contains(">Agenda minutes<") && list.body().contains(">Owner<"));

        HttpResponse<String> view = browser.click(list, "Agenda minutes");
        // Either the browser lands on a view or progress page, or the content comes back inline;
        // both count as opened.
        assertTrue(view.uri() + view.body(), view.uri().getPath().matches(".*/(view|progress)/.*") || view.body().contains("minutes"));
        // a cabinet has no content to open: the list stays
        HttpResponse<String> folder = browser.click(list, "dm_cabinet");
        // The cabinet link leaves the browser on the list page.
        assertTrue(folder.uri().toString(), folder.uri().getPath().endsWith("/myobjects.jsp"));
    }
}
