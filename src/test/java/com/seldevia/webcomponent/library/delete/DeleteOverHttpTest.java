/*
 * Deletes objects in the running application through the delete action's dialog, choosing the
 * option by its radio field's value and submitting OK. The document and folders are made by DQL
 * through ContentTransferScreens.query, which also returns the new ids and later shows whether the
 * objects are gone. One test covers a document deleted with all its versions and a non-empty
 * folder, deleted first folder-only and then deep. The other covers a deep delete that meets a
 * document checked out by another user.
 */
package com.seldevia.webcomponent.library.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Delete in the running application: a document with all its versions; a folder (its delete opens
 * the folder delete) with content is
 * kept when only the folder is to be deleted, and goes with its content when everything is.
 */
public class DeleteOverHttpTest
{
    @Test
    public void documentAndFolderWithContentAreDeleted() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String document = WebAppTestServer.newDocument("deleted-" + System.nanoTime(), "crtext", "text\n");
        String folderName = "folder-" + System.nanoTime();
        // The create statement's result is the new folder's id, which the later queries compare
        // against.
        String folder = ContentTransferScreens.query("create dm_folder object set object_name = '" + folderName
            + "', set owner_name = 'tuser1', link '/tuser1'");
        // A document inside the folder makes it non-empty, so the folder-only delete below is
        // refused.
        ContentTransferScreens.query("create dm_document object set object_name = 'inside', set owner_name = 'tuser1', link '/tuser1/"
            + folderName + "'");

        HttpResponse<String> dialog = browser.follow(browser.get("/action/delete?objectId=" + document));
        browser.submitFields(dialog, "ok", "onOk", "deleteoption", "body_deleteallversions_0");
        // "(all)" also searches old versions, so the empty result shows every version was deleted.
        assertEquals("", ContentTransferScreens.query("select r_object_id from dm_document (all) where r_object_id = '" + document + "'"));

        dialog = browser.follow(browser.get("/action/delete?objectId=" + folder));
        HttpResponse<String> kept = browser.submitFields(dialog, "ok", "onOk", "folderoption", "body_deleteselectedfolder_0");
        // The folder-only option refuses a folder with content, and the next query shows the
        // folder is still there.
        assertTrue(kept.body(), kept.body().contains("is not empty"));
        assertEquals(folder, ContentTransferScreens.query("select r_object_id from dm_folder where r_object_id = '" + folder + "'"));
        dialog = browser.follow(browser.get("/action/delete?objectId=" + folder));
        // The deep option removes the folder's content as well as the folder itself.
        browser.submitFields(dialog, "ok", "onOk", "folderoption", "body_deletefolderdeep_0");
        assertEquals("", ContentTransferScreens.query("select r_object_id from dm_sysobject where folder('/tuser1/" + folderName + "')"));
        assertEquals("", ContentTransferScreens.query("select r_object_id from dm_folder where r_object_id = '" + folder + "'"));
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains(">" + folderName + " was deleted.<"));
    }

    /** A deep delete that cannot take a document out of the folder (another user has it checked out) leaves it in its other folder. */
    @Test
    public void folderDeletedDeepKeepsADocumentItCannotUnlink() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String deleted = "deep-" + System.nanoTime();
        String other = "other-" + System.nanoTime();
        String folder = ContentTransferScreens.query("create dm_folder object set object_name = '" + deleted
            + "', set owner_name = 'tuser1', link '/tuser1'");
        String otherFolder = ContentTransferScreens.query("create dm_folder object set object_name = '" + other
            + "', set owner_name = 'tuser1', link '/tuser1'");
        String document = ContentTransferScreens.query("create dm_document object set object_name = 'shared', set owner_name = 'tuser1', link '/tuser1/"
            + deleted + "', link '/tuser1/" + other + "'");
        // Setting r_lock_owner to tuser2 by DQL makes the document checked out by another user,
        // without any checkout.
        ContentTransferScreens.query("update dm_document objects set r_lock_owner = 'tuser2' where r_object_id = '" + document + "'");

        HttpResponse<String> dialog = browser.follow(browser.get("/action/delete?objectId=" + folder));
        browser.submitFields(dialog, "ok", "onOk", "folderoption", "body_deletefolderdeep_0");
        // The deep delete could not unlink the locked document, so it keeps its link to the other
        // folder; contains is used because the document may also keep other links.
        assertTrue(ContentTransferScreens.query("select i_folder_id from dm_document where r_object_id = '" + document + "'")
            .contains(otherFolder));
    }
}
