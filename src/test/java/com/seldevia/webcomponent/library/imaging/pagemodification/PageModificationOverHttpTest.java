package com.seldevia.webcomponent.library.imaging.pagemodification;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Page modification of a pdf document from the TaskSpace Folders tab as tuser1: the action pagemodification, run from
 * a menu item of the folder view, opens the page modification screen (its precondition finds the format's viewer);
 * Extract Pages with the chosen page raises launchPageExtractionWizard, whose handler opens the extract confirmation
 * with the pages; its OK makes a new document of the page in the document's folder.
 */
public class PageModificationOverHttpTest
{
    @Test
    public void extractPagesMakesANewDocumentOfThePages() throws Exception
    {
        String name = ImagingTestSupport.unique("scan-");
        String docId = WebAppTestServer.newDocument(name, "pdf", "%PDF-1.4 one page");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> view = ImagingTestSupport.frame(browser, ImagingTestSupport.openFoldersTab(browser), "folderContent_folders");

        HttpResponse<String> page = browser.raise(view, "FolderContentViewComponent_newfolder_0", "FolderContentViewComponent_0",
            "onaction", "action=pagemodification&objectId=" + docId);
        Matcher handler = Pattern.compile("null, null, \"([^\"]*)\", method, \"pages\"").matcher(page.body());
        assertTrue(page.body(), handler.find() && Pattern.compile("<option\\s+value='1'").matcher(page.body()).find()
            && page.body().contains("registerClientEventHandler(null, \"launchPageExtractionWizard\""));
        page = browser.raise(page, "", handler.group(1), "onExtractPages", "pages=1");
        assertTrue(page.body(), page.body().contains("fireClientEvent('launchPageExtractionWizard','1')"));
        page = browser.raise(page, "", handler.group(1), "onLaunchExtractPageWizard", "pages=1");
        assertTrue(page.body(), page.body().contains("Extract page 1"));
        browser.clickElement(page, "PageModificationConfirmationContainer_ok_0");
        assertNotNull(WebAppTestServer.objectId("/tuser1/Pages of " + name));
    }
}
