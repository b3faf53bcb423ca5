package com.seldevia.webcomponent.xforms.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * A pdf document (a format TaskSpace names a viewer for) shows its content in the form's image viewer: the page
     * hands the viewer framework's script the address that answers the document's content.
     */
    @Test
    public void documentViewShowsTheDocumentsContent() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        String id = WebAppTestServer.newDocument("scanned-" + System.nanoTime(), "pdf", "%PDF-1.4 scanned for the view\n");
        String body = browser.follow(browser.get("/action/taskspaceview?objectId=" + id)).body();
        Matcher content = Pattern.compile("ivfcommon\\.createViewer\\(\"dimageviewer_" + id + "\".*?viewer\\.setCurrentImageUrl\\(\"([^\"]*)\"\\);"
            + ".*?ivfcommon\\.addViewer\\(\"dimageviewer_" + id + "\"", Pattern.DOTALL).matcher(body);
        assertTrue(body, body.contains("/wdk/imageviewer/ivfcommon.js") && content.find());
        assertEquals("%PDF-1.4 scanned for the view\n", browser.get(content.group(1).replace("\\u0026", "&")).body());
    }
}
