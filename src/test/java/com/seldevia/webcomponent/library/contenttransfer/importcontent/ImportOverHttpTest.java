/*
 * One test drives a logged-in client through the import screens by following, submitting and
 * uploading pages. Each step is checked by finding a field name in the response body. At the end
 * it reads the repository back through the test server to compare content and attributes. Both
 * files go up in a single multipart post.
 */
package com.seldevia.webcomponent.library.contenttransfer.importcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Import over HTTP in the running application: the import action opens the file selection page
 * (its file inputs are posted),
 * Next without a file stays there, two uploaded files get one import page each, OK imports both
 * into the folder with their content, size and format.
 */
public class ImportOverHttpTest
{
    @Test
    public void twoUploadedFilesAreImported() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The nanosecond suffix keeps the object names distinct between runs, since both files
        // land in the same home folder.
        String first = "first-" + System.nanoTime() + ".txt";
        String second = "second-" + System.nanoTime() + ".txt";

        HttpResponse<String> selection = browser.follow(browser.get("/action/import?objectId=" + WebAppTestServer.objectId("/tuser1")));
        assertTrue(selection.body(), selection.body().contains("name='HttpImportContainer_filebrowse_1__fIlEbRoWsE'"));
        // Next is posted before any file is chosen; the slot-1 field in the reply shows that the
        // selection page came back.
        HttpResponse<String> noFile = browser.submit(selection, "next", "onNext");
        assertTrue(noFile.body(), noFile.body().contains("name='HttpImportContainer_filebrowse_1'"));

        // The file parts go under the suffixed input names, and the plain fields carry a
        // client-side path. The base names first and second are what the later content lookups
        // use.
        HttpResponse<String> page = browser.upload(noFile, "next", "onNext",
            new String[] {"HttpImportContainer_filebrowse_0__fIlEbRoWsE", "HttpImportContainer_filebrowse_1__fIlEbRoWsE"},
            new String[] {first, second},
            new byte[][] {"first file\n".getBytes(StandardCharsets.UTF_8), "the second file\n".getBytes(StandardCharsets.UTF_8)},
            "HttpImportContainer_filebrowse_0", "C:\\docs\\" + first, "HttpImportContainer_filebrowse_1", "C:\\docs\\" + second);
        assertTrue(page.body(), page.body().contains("name='import_0_attribute_object_name_0'"));
        page = browser.submit(page, "next", "onNext");
        assertTrue(page.body(), page.body().contains("name='import_1_attribute_object_name_0'"));
        ContentTransferScreens.finish(browser, browser.submit(page, "ok", "onOk"));

        assertEquals("first file\n", WebAppTestServer.content("/tuser1/" + first));
        assertEquals("the second file\n", WebAppTestServer.content("/tuser1/" + second));
        // 16 is the byte length of "the second file\n": fifteen characters plus the newline.
        assertEquals("16", ContentTransferScreens.attribute("/tuser1/" + second, "r_content_size"));
        assertEquals("crtext", ContentTransferScreens.attribute("/tuser1/" + second, "a_content_type"));
    }
}
