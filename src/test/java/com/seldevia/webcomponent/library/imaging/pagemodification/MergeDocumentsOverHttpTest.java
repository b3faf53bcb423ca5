/*
 * Drives the document merge flow end to end over HTTP as a logged-in browser, using pdf documents
 * each test creates under a unique name. Every test starts through openMerge, which logs in as
 * tuser1 and raises the Folders tab's mergedocuments action for the first document. The tests then
 * read the merge screen's state from its hidden listview_data field, a comma-joined list of object
 * ids, and from whether the Merge button is rendered disabled. The main flow ends by running a
 * check inside the application on the new document found at tuser1's folder under the chosen name.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Merge of pdf documents from the TaskSpace Folders tab as tuser1: the documents' action mergedocuments (Merge
 * documents, its precondition LaunchMergeActionPrecondition) opens the merge screen with the document, whose Add
 * Document adds another one (the file selector); Merge asks for the merged document (launchMergeDocumentWizard), whose
 * Merge Documents makes it, of the documents' pages, in the folder given. A document removed from the list leaves it.
 */
public class MergeDocumentsOverHttpTest
{
    @Test
    public void mergeRunsFromTheDocumentsActionToANewDocumentOfTheirPages() throws Exception
    {
        // The unique prefix keeps the two source documents and the merged one apart from those of
        // other runs, and the merged document is later looked up by this same name.
        String name = ImagingTestSupport.unique("merged-");
        String first = WebAppTestServer.newDocument(name + "-a", "pdf", "a");
        String second = WebAppTestServer.newDocument(name + "-b", "pdf", "b");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> page = openMerge(browser, first);
        assertTrue(page.body(), page.body().contains("id='listview_data' value='" + first + "'"));
        // With one document listed, the Merge button carries the disabled attribute; once a second
        // is added, the same button text is followed by class instead.
        assertTrue("a merge of one document can't go on", page.body().contains("name='MergeDocumentsContainer_ok_0' title=\"Merge\" disabled"));

        // Add Document opens the file selector, Add there submits the second id in
        // attachmentlocator_contents_addobjectids, and OK returns to the merge screen with it
        // appended, so the list reads first,second.
        page = browser.click(browser.click(page, "Add Document"), "Add", "attachmentlocator_contents_addobjectids", second);
        page = browser.click(page, "OK");
        assertTrue(page.body(), page.body().contains("id='listview_data' value='" + first + "," + second + "'"));
        assertTrue(page.body(), page.body().contains("name='MergeDocumentsContainer_ok_0' title=\"Merge\" class"));
        // Clicking Merge does not open the wizard itself; the response only carries a client-side
        // fireClientEvent call, which the next step replays by raising onLaunchMergeDocumentWizard
        // with the same objectList.
        page = browser.clickElement(page, "MergeDocumentsContainer_ok_0");
        assertTrue(page.body(), page.body().contains("fireClientEvent('launchMergeDocumentWizard','" + first + "," + second + "')"));
        page = browser.raise(page, "", "MergeDocumentsContainer_0", "onLaunchMergeDocumentWizard", "objectList=" + first + "," + second);
        // Submitting the wizard with body_ctrl_objectname_0 set names the merged document; its
        // response is not inspected, and the result is checked in the repository instead.
        browser.clickElement(page, "MergeDocumentWizardContainer_ok_0", "body_ctrl_objectname_0", name);
        assertEquals("a 2", WebAppTestServer.inApplication(PageModificationOverHttpTest.TwoPages.class, "/tuser1/" + name));
    }

    @Test
    public void aRemovedDocumentLeavesTheList() throws Exception
    {
        String name = ImagingTestSupport.unique("removed-");
        String first = WebAppTestServer.newDocument(name + "-a", "pdf", "a");
        String second = WebAppTestServer.newDocument(name + "-b", "pdf", "b");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> page = openMerge(browser, first);
        page = browser.click(browser.click(browser.click(page, "Add Document"), "Add", "attachmentlocator_contents_addobjectids", second), "OK");
        assertTrue(page.body(), page.body().contains("id='listview_data' value='" + first + "," + second + "'"));

        // Removal is raised as a server event carrying the document's objectId, and the list must
        // shrink back to the first id alone.
        page = browser.raise(page, "", "MergeDocumentsContainer_0", "onRemoveDocument", "objectId=" + second);
        assertTrue(page.body(), page.body().contains("id='listview_data' value='" + first + "'"));
    }

    @Test
    public void theTypeListLeadsWithNoneOfNoType() throws Exception
    {
        String first = WebAppTestServer.newDocument(ImagingTestSupport.unique("typed-"), "pdf", "a");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // Raising the wizard event directly with a single id skips the Merge button, which is
        // disabled for one document.
        HttpResponse<String> page = browser.raise(openMerge(browser, first), "", "MergeDocumentsContainer_0", "onLaunchMergeDocumentWizard",
            "objectList=" + first);
        assertTrue(page.body(), page.body().contains("<option  value='' selected>None</option>"));
    }

    /** Logs in as tuser1 and opens the merge screen of the document from its Merge documents action in the Folders tab. */
    private static HttpResponse<String> openMerge(WebAppTestServer.Client browser, String first) throws Exception
    {
        browser.login("tuser1", "password");
        HttpResponse<String> view = ImagingTestSupport.frame(browser, ImagingTestSupport.openFoldersTab(browser), "folderContent_folders");
        // Finds the action control registered for mergedocuments and captures its actionspanel
        // control id, which the raise below needs as the event source; the lazy prefix skips
        // whatever precedes that id inside the quoted argument.
        Matcher button = Pattern.compile("registerActionControl\\('[^']*?(FolderContentViewComponent_FolderContentViewComponent_actionspanel_\\d+)','mergedocuments'")
            .matcher(view.body());
        // Both the registration and the button label must be present, so a missing action fails
        // here with the whole Folders page as the message.
        assertTrue(view.body(), button.find() && view.body().contains(">Merge documents</button>"));
        return browser.raise(view, button.group(1), "FolderContentViewComponent_0", "onaction",
            "action=mergedocuments&objectId=" + first);
    }
}
