package com.seldevia.web.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A form posted with a file (multipart/form-data) reaches its screen: the controller binds the HTTP
 * session before the multipart wrapper spools the upload to the content transfer location.
 */
public class MultipartUploadOverHttpTest
{
    @Test
    public void uploadReachesTheImportScreen() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // Opening import with a client file path leads to the screen holding the upload form.
        HttpResponse<String> screen = browser.follow(browser.get("/component/import?objectId="
            + WebAppTestServer.objectId("/tuser1") + "&filenameWithPath=/tmp/upload.txt"));

        HttpResponse<String> next = browser.upload(screen, "oleScanEnable", "onSyncType", "file_0", "upload.txt",
            "uploaded text".getBytes(StandardCharsets.UTF_8));

        // A 200 reply with the import form shows the session was bound before the upload was
        // spooled.
        assertEquals(next.body(), 200, next.statusCode());
        assertTrue(next.body(), next.body().contains("<form name='ImportContent_0'"));
    }
}
