package com.seldevia.webcomponent.xforms.docview;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * The process client's document view (taskspaceview, as a task's attachment opens): the role's document view form
 * (the starting data's DefaultDocView, as no configuration or form of the type names one) shows the document.
 */
public class DocumentViewOverHttpTest
{
    @Test
    public void documentViewShowsTheDocumentInItsForm() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        String name = "viewed-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", "viewed in the process client\n");
        String body = browser.follow(browser.get("/action/taskspaceview?objectId=" + id)).body();
        assertTrue(body, body.contains("Owner") && body.contains("value='" + name + "'"));
    }
}
