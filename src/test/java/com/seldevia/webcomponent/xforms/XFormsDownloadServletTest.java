/*
 * Creates a crtext document with known content, fetches it by id through the download servlet, and
 * checks the content type, the attachment header and the body.
 */
package com.seldevia.webcomponent.xforms;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/** /servlet/XFormsDownloadServlet streams a form's document (through its cached copy) as attachment. */
public class XFormsDownloadServletTest
{
    @Test
    public void downloadsTheDocument() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "form-image-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", "image bytes");

        HttpResponse<String> download = browser.get("/servlet/XFormsDownloadServlet?docId=" + id);
        assertEquals("application/octet-stream", download.headers().firstValue("Content-Type").get());
        // The file name is the object name with ".txt" added for the crtext format, and the header
        // ends with a semicolon.
        assertEquals("attachment; filename=\"" + name + ".txt\";", download.headers().firstValue("Content-Disposition").get());
        assertEquals("image bytes", download.body());
    }
}
