/*
 * Calls DeleteDocumentService directly with the "deleteCurrentLink" option for a document linked
 * into two folders, then reads back the folder ids the document still has.
 */
package com.seldevia.webcomponent.library.delete;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.webcomponent.ScreenTestSupport;

import org.junit.After;
import org.junit.Test;

/** The delete screen's "current link" choice: a document in two folders leaves the one it is deleted from. */
public class DeleteCurrentLinkTest
{
   /**
    * Ends the screen session after every test.
    */
   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   @Test
   public void theDocumentLeavesOnlyTheFolderItIsDeletedFrom() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      IDfSession session = ScreenTestSupport.session();
      IDfFolder folderA = ScreenTestSupport.newFolder(session, "/tuser1", ScreenTestSupport.unique("linkA"));
      IDfFolder folderB = ScreenTestSupport.newFolder(session, "/tuser1", ScreenTestSupport.unique("linkB"));
      // Linked into folderA when made and into folderB here, so the document has two links before
      // the first delete.
      IDfSysObject doc = ScreenTestSupport.newObject(session, "dm_document", "/tuser1/" + folderA.getObjectName(), "doc");
      doc.link("/tuser1/" + folderB.getObjectName());
      doc.save();
      String id = doc.getObjectId().getId();

      // The second argument names the folder the delete comes from; only that link is removed.
      new DeleteDocumentService().delete(id, folderB.getObjectId().getId(), "deleteCurrentLink", false);
      assertEquals(folderA.getObjectId().getId(), folders(session, id));
      // the last link stays
      new DeleteDocumentService().delete(id, folderA.getObjectId().getId(), "deleteCurrentLink", false);
      assertEquals(folderA.getObjectId().getId(), folders(session, id));
   }

   /**
    * Joins the document's folder ids with commas, in the order getFolderId returns them; one
    * folder gives just its id.
    */
   private static String folders(IDfSession session, String id) throws Exception
   {
      IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(id));
      StringBuilder ids = new StringBuilder();
      for (int i = 0; i < doc.getFolderIdCount(); i++)
         ids.append(i == 0 ? "" : ",").append(doc.getFolderId(i).getId());
      return ids.toString();
   }
}
