package com.seldevia.web.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Annotations as the image viewer saves and reads them: the viewer posts its markup to
 * /servlet/SaveAnnotationServlet, which keeps it with the document; the viewer screen of the document
 * then hands the viewer the link to that annotation, which gives the markup back. A post without data
 * is refused with its message.
 */
public class AnnotationsOverHttpTest
{
    /**
     * The hidden field annotationFile holds the annotation's link, HTML-escaped.
     */
    private static final Pattern ANNOTATION_FILE = Pattern.compile("name=\"annotationFile\" value=\"([^\"]*)\"");

    @Test
    public void savedAnnotationIsReadBackThroughTheViewer() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String doc = WebAppTestServer.newDocument("scan-" + System.nanoTime(), "crtext", "page one");
        String save = "/servlet/SaveAnnotationServlet?objectId=" + doc + "&annoformat=igc_markup";

        // An empty post is refused with this exact message.
        HttpResponse<String> empty = browser.post(save, "application/octet-stream", new byte[0]);
        assertEquals("NOT OK: No Data!", empty.body());

        byte[] markup = "<markup><note page=\"1\">approved</note></markup>".getBytes(StandardCharsets.UTF_8);
        HttpResponse<String> saved = browser.post(save, "application/octet-stream", markup);
        // The reply counts the bytes it kept, here the UTF-8 length of the markup.
        assertTrue(saved.body(), saved.body().startsWith("OK: " + markup.length + " bytes"));

        HttpResponse<String> viewer = browser.follow(browser.get("/component/imageviewer?objectId=" + doc));
        Matcher m = ANNOTATION_FILE.matcher(viewer.body());
        assertTrue(viewer.body(), m.find());
        // The link comes HTML-escaped from the page, so &amp; goes back to & before it is
        // requested.
        HttpResponse<String> annotation = browser.follow(browser.get(m.group(1).replace("&amp;", "&")));
        assertEquals(new String(markup, StandardCharsets.UTF_8), annotation.body());
    }
}
