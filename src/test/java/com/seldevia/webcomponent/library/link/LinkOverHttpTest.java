/*
 * Drives the clipboard's Link here, Move here and Copy here through HTTP as tuser1, each on fresh
 * folders under /tuser1. The folders are made with DQL create queries, whose results serve as
 * folder ids in the doclist URLs. A document goes on the clipboard from its folder's list, and the
 * button is clicked on the destination folder's list. Each test then checks, by DQL folder
 * queries, which folders hold which object id.
 */
package com.seldevia.webcomponent.library.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Link in the running application: a document put on the clipboard in the list of its folder is
 * linked into a second folder from that folder's list (with an empty clipboard the action is
 * refused), and both folders hold it; Copy here and Move here likewise (a move leaves the first folder, and a
 * move the destination refuses leaves the document where it was and on the clipboard).
 */
public class LinkOverHttpTest
{
    @Test
    public void theClipboardsDocumentIsLinkedIntoTheSecondFolder() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The nanoTime suffix gives each run its own folder names, so folders left by earlier runs
        // never clash with these paths.
        String first = "first-" + System.nanoTime();
        String second = "second-" + System.nanoTime();
        String firstId = ContentTransferScreens.query("create dm_folder object set object_name = '" + first + "', set owner_name = 'tuser1', link '/tuser1'");
        String secondId = ContentTransferScreens.query("create dm_folder object set object_name = '" + second + "', set owner_name = 'tuser1', link '/tuser1'");
        String document = ContentTransferScreens.query("create dm_document object set object_name = 'linked', set owner_name = 'tuser1', link '/tuser1/" + first + "'");

        // Nothing has been put on this session's clipboard yet, so the link action must report
        // that it cannot run.
        HttpResponse<String> refused = browser.follow(browser.get("/action/link"));
        assertTrue(refused.body(), refused.body().contains("Action link cannot be executed"));

        browser.click(browser.follow(browser.get("/component/doclist?folderId=" + firstId)), "Add to clipboard");
        HttpResponse<String> list = browser.click(browser.follow(browser.get("/component/doclist?folderId=" + secondId)),
            "Link here");

        // The returned list of the second folder shows the document's name as element text.
        assertTrue(list.body(), list.body().contains(">linked<"));
        // Both folders answer with the same id: linking adds a folder to the one object rather
        // than copying it.
        assertEquals(document, ContentTransferScreens.query("select r_object_id from dm_document where folder('/tuser1/" + second + "')"));
        assertEquals(document, ContentTransferScreens.query("select r_object_id from dm_document where folder('/tuser1/" + first + "')"));
    }

    @Test
    public void theClipboardsDocumentIsMovedOutOfTheFirstFolderAndCopied() throws Exception
    {
        String first = "first-" + System.nanoTime();
        String second = "second-" + System.nanoTime();
        String firstId = ContentTransferScreens.query("create dm_folder object set object_name = '" + first + "', set owner_name = 'tuser1', link '/tuser1'");
        String secondId = ContentTransferScreens.query("create dm_folder object set object_name = '" + second + "', set owner_name = 'tuser1', link '/tuser1'");
        String inSecond = "select r_object_id from dm_document where folder('/tuser1/" + second + "') and object_name = ";
        String[] ids = new String[2];
        // Each row pairs a document name with the button used on it. For i=0, 'moved' is made and
        // Move here clicked, and the list must show >moved<; for i=1, the same happens with
        // 'copied' and Copy here.
        String[][] steps = {{"moved", "Move here"}, {"copied", "Copy here"}};
        for (int i = 0; i < 2; i++)
        {
            ids[i] = ContentTransferScreens.query("create dm_document object set object_name = '" + steps[i][0] + "', set owner_name = 'tuser1', link '/tuser1/" + first + "'");
            // A new client logs in for each step, so the copy step starts from its own browser
            // session, not the one the move used.
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser1", "password");
            browser.click(browser.follow(browser.get("/component/doclist?folderId=" + firstId)), "Add to clipboard");
            HttpResponse<String> list = browser.click(browser.follow(browser.get("/component/doclist?folderId=" + secondId)), steps[i][1]);
            assertTrue(list.body(), list.body().contains(">" + steps[i][0] + "<"));
        }
        // The moved document keeps its id in the second folder.
        assertEquals(ids[0], ContentTransferScreens.query(inSecond + "'moved'"));
        // The copy in the second folder is a new object, so its id differs from the original's.
        assertTrue(!ContentTransferScreens.query(inSecond + "'copied'").equals(ids[1]));
        // The first folder now answers only with the copied original, since the moved document has
        // left it.
        assertEquals(ids[1], ContentTransferScreens.query("select r_object_id from dm_document where folder('/tuser1/" + first + "')"));
    }

    @Test
    public void aMoveIntoAFolderThatRefusesTheLinkLeavesTheDocumentOnTheClipboard() throws Exception
    {
        String first = "first-" + System.nanoTime();
        String second = "second-" + System.nanoTime();
        String refusing = "refusing-" + System.nanoTime();
        String firstId = ContentTransferScreens.query("create dm_folder object set object_name = '" + first + "', set owner_name = 'tuser1', link '/tuser1'");
        String secondId = ContentTransferScreens.query("create dm_folder object set object_name = '" + second + "', set owner_name = 'tuser1', link '/tuser1'");
        // This folder is owned by tuser2 and linked under /tuser2; it is the destination the move
        // is expected to fail into.
        String refusingId = ContentTransferScreens.query("create dm_folder object set object_name = '" + refusing + "', set owner_name = 'tuser2', link '/tuser2'");
        String document = ContentTransferScreens.query("create dm_document object set object_name = 'kept', set owner_name = 'tuser1', link '/tuser1/" + first + "'");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        browser.click(browser.follow(browser.get("/component/doclist?folderId=" + firstId)), "Add to clipboard");
        browser.click(browser.follow(browser.get("/component/doclist?folderId=" + refusingId)), "Move here");

        // After the refused move, the document is still in the first folder.
        assertEquals(document, ContentTransferScreens.query("select r_object_id from dm_document where folder('/tuser1/" + first + "')"));
        // the document is still on the clipboard, so it can be linked into a second folder
        browser.click(browser.follow(browser.get("/component/doclist?folderId=" + secondId)), "Link here");
        // The Link here succeeds with no new Add to clipboard, which shows the document stayed on
        // the clipboard through the failed move.
        assertEquals(document, ContentTransferScreens.query("select r_object_id from dm_document where folder('/tuser1/" + second + "')"));
    }
}
