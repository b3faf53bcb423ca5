package com.seldevia.web.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/**
 * The response filters of web.xml in the running application (the header of ResponseHeaderFilter and the
 * threshold of CompressionFilter from the test's override descriptor).
 */
public class FiltersOverHttpTest
{
    private static byte[] file(String path) throws Exception
    {
        // The expected bytes come from the webapp source tree, so the tests must run from the
        // project root.
        return Files.readAllBytes(Paths.get("src/main/webapp" + path));
    }

    /** A page's script URL carries the version segment; it is served with caching headers. */
    @Test
    public void responseHeaderControlFilterServesVersionedUrls() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> page = browser.follow(browser.get("/component/main"));
        // The version segment is whatever follows "_rhc" up to the next slash. It is read from the
        // page, not fixed here.
        Matcher m = Pattern.compile("<script src=\"(/_rhc[^/\"]+/wdk/include/Events.js)\"").matcher(page.body());
        assertTrue(page.body(), m.find());

        HttpResponse<byte[]> script = browser.getBytes(m.group(1));
        assertEquals(200, script.statusCode());
        // 31536000 seconds is 365 days.
        assertEquals("public, max-age=31536000", script.headers().firstValue("Cache-Control").get());
        assertTrue(script.headers().firstValue("Expires").isPresent());
        assertArrayEquals(file("/wdk/include/Events.js"), script.body());
    }

    /** Every response gets the headers given as init parameters. */
    @Test
    public void responseHeaderFilterSetsItsHeaders() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // A component page and a static file are both checked, because the header must reach every
        // response.
        assertEquals("nosniff", browser.get("/component/main").headers().firstValue("X-Content-Type-Options").orElse(null));
        assertEquals("nosniff", browser.get("/wdk/blank.htm").headers().firstValue("X-Content-Type-Options").orElse(null));
    }

    /**
     * A page of the paths web.xml includes (component pages, scripts) above the threshold is gzipped
     * for a client that accepts it; a small one, or a client without Accept-Encoding, gets it as it is.
     */
    @Test
    public void compressionFilterGzipsIncludedPages() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<byte[]> main = browser.getBytes("/component/main", "Accept-Encoding", "gzip");
        assertEquals("gzip", main.headers().firstValue("Content-Encoding").orElse(null));
        String page = new String(new GZIPInputStream(new ByteArrayInputStream(main.body())).readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("</html>"));

        // A list of encodings still selects gzip, not only the exact value "gzip".
        HttpResponse<byte[]> gzipped = browser.getBytes("/wdk/include/Events.js", "Accept-Encoding", "gzip, deflate");
        assertEquals("gzip", gzipped.headers().firstValue("Content-Encoding").orElse(null));
        assertArrayEquals(file("/wdk/include/Events.js"),
            new GZIPInputStream(new ByteArrayInputStream(gzipped.body())).readAllBytes());

        // blank.htm is below the threshold, so it stays uncompressed even though gzip is accepted.
        HttpResponse<byte[]> small = browser.getBytes("/wdk/blank.htm", "Accept-Encoding", "gzip");
        assertFalse(small.headers().firstValue("Content-Encoding").isPresent());
        assertArrayEquals(file("/wdk/blank.htm"), small.body());

        // Without Accept-Encoding the response is plain, even for a file above the threshold.
        HttpResponse<byte[]> plain = browser.getBytes("/wdk/include/Events.js");
        assertFalse(plain.headers().firstValue("Content-Encoding").isPresent());
        assertArrayEquals(file("/wdk/include/Events.js"), plain.body());

        // the versioned URL the pages link (ResponseHeaderControlFilter forwards it) is compressed too
        String mainPage = browser.follow(browser.get("/component/main")).body();
        Matcher m = Pattern.compile("<script src=\"(/_rhc[^/\"]+/wdk/include/Events.js)\"").matcher(mainPage);
        assertTrue(mainPage, m.find());
        // The forwarded request still passes the compression filter.
        HttpResponse<byte[]> script = browser.getBytes(m.group(1), "Accept-Encoding", "gzip");
        assertEquals("gzip", script.headers().firstValue("Content-Encoding").orElse(null));
        assertArrayEquals(file("/wdk/include/Events.js"),
            new GZIPInputStream(new ByteArrayInputStream(script.body())).readAllBytes());
    }
}
