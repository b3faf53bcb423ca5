/*
 * Creates a text document with known content and fetches it twice through the download servlet,
 * comparing headers and body. Without servletAction the response is an octet stream marked as an
 * attachment. With servletAction=view it carries text/plain and a Content-Disposition without
 * "attachment".
 */
package com.seldevia.webcomponent.library.httpview;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/** /servlet/DownloadServlet streams a document's content: as attachment, or inline with its MIME type. */
public class DownloadServletTest
{
    @Test
    public void downloadsAndViewsTheContent() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "report-" + System.nanoTime();
        // The crtext format goes with the .txt extension that both Content-Disposition checks
        // expect on the name.
        String id = WebAppTestServer.newDocument(name, "crtext", "quarterly figures");

        HttpResponse<String> download = browser.get("/servlet/DownloadServlet?docId=" + id);
        // The Optional's get() throws when the header is absent, which fails the test too.
        assertEquals("application/octet-stream", download.headers().firstValue("Content-Type").get());
        assertEquals("attachment; filename=\"" + name + ".txt\";", download.headers().firstValue("Content-Disposition").get());
        assertEquals("quarterly figures", download.body());

        HttpResponse<String> view = browser.get("/servlet/DownloadServlet?docId=" + id + "&servletAction=view");
        assertEquals("text/plain", view.headers().firstValue("Content-Type").get());
        assertEquals("filename=\"" + name + ".txt\";", view.headers().firstValue("Content-Disposition").get());
        assertEquals("quarterly figures", view.body());
    }
}
