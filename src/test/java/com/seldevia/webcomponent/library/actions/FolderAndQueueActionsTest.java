/*
 * Covers two library actions. DeleteFolderAction refuses a folder whose descendants exceed the
 * configured max-delete-files-and-folders, putting an error into the completion map.
 * DeleteQueueItemActionPrecondition accepts a queue item's id but not the queued document's id,
 * and DeleteQueueItemAction then marks the item as deleted.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class FolderAndQueueActionsTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void deleteFolderIsRefusedAboveTheDescendantLimit() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        IDfFolder folder = (IDfFolder)session.newObject("dm_folder");
        folder.setObjectName("deletefolder-" + System.nanoTime());
        folder.link("/tuser1");
        folder.save();
        // Two child documents are one more than the limit of 1 set below, so the delete must be
        // refused.
        for (int i = 0; i < 2; i++)
        {
            IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
            doc.setObjectName("child" + i);
            doc.link(folder.getObjectId().getId());
            doc.save();
        }
        Map completion = new HashMap();

        // execute returns false, and the nlsbundle lets the error in the completion map carry the
        // MSG_MAX_DESCENDANTS_EXCEED key.
        assertFalse(new DeleteFolderAction().execute("delete", config("nlsbundle", NLS_BUNDLE, "max-delete-files-and-folders", "1"),
            args("objectId", folder.getObjectId().getId()), new Context(), caller, completion));
        assertTrue(completionError(completion).contains("MSG_MAX_DESCENDANTS_EXCEED"));
    }

    @Test
    public void deleteQueueItemDequeuesTheInboxEntry() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        IDfSysObject doc = newDocument(session, "queued");
        // queue returns the id of the inbox item, which is a different object from the document.
        IDfId item = doc.queue("tuser1", "review", 0, false, null, "please review");
        DeleteQueueItemActionPrecondition precondition = new DeleteQueueItemActionPrecondition();

        assertTrue(precondition.queryExecute("deletequeueitem", config(), args("objectId", item.getId()), new Context(), caller));
        // The document's own id is not a queue item, so the precondition refuses it.
        assertFalse(precondition.queryExecute("deletequeueitem", config(), args("objectId", doc.getObjectId().getId()), new Context(), caller));
        assertTrue(new DeleteQueueItemAction().execute("deletequeueitem", config(), args("objectId", item.getId()), new Context(), caller, new HashMap()));
        // After the delete, the item can still be fetched, and its delete_flag is true.
        assertTrue(session.getObject(item).getBoolean("delete_flag"));
    }
}
