package com.seldevia.web.contentxfer;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.WebAppTestServer;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.http.HttpResponse;

import org.junit.Test;

/** The content transfer servlets of the running application, over HTTP. */
public class ContentXferServletsOverHttpTest
{
    /** /wdk5-download streams the object's content with the MIME type of its format, as attachment. */
    @Test
    public void downloadContentStreamSendsTheContent() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The name differs on every run because the Content-Disposition filename must echo it
        // exactly.
        String name = "download-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", "first line\nsecond line\n");

        HttpResponse<String> content = browser.get("/wdk5-download?objectId=" + id);
        assertEquals(200, content.statusCode());
        // The crtext format is sent as text/plain.
        assertEquals("text/plain", content.headers().firstValue("Content-Type").get());
        assertEquals("attachment; filename=\"" + name + "\"", content.headers().firstValue("Content-Disposition").get());
        assertEquals("first line\nsecond line\n", content.body());
    }

    /** /wdk5-xmlutil operation 6 sends an attribute value of the object as a serialised object. */
    @Test
    public void xmlApplicationUtilSendsAnAttributeValue() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.objectId("/tuser1/Welcome");

        HttpResponse<byte[]> value = browser.getBytes("/wdk5-xmlutil?operation=6&objectId=" + id + "&attributeValue=object_name");
        // The body is a Java-serialised String, so it is read back with ObjectInputStream rather
        // than as text.
        assertEquals("Welcome", new ObjectInputStream(new ByteArrayInputStream(value.body())).readObject());
    }
}
