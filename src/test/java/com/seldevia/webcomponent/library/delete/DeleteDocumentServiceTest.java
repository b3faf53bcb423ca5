/*
 * One test builds two-version documents with twoVersions and deletes through DeleteDocumentService
 * with each option string. It then counts the versions that remain with DQL over dm_document(all),
 * which also matches non-current versions.
 */
package com.seldevia.webcomponent.library.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.webcomponent.ScreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The delete screen's service: the current version or every version of a document. */
public class DeleteDocumentServiceTest
{
   private IDfSession m_session;
   private IDfFolder m_folder;

   @Before
   public void login() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
      m_folder = ScreenTestSupport.newFolder(m_session, "/tuser1", ScreenTestSupport.unique("del"));
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   private String path() throws Exception
   {
      return "/tuser1/" + m_folder.getObjectName();
   }

   private IDfSysObject fetch(String id) throws Exception
   {
      return (IDfSysObject)m_session.getObject(new DfId(id));
   }

   private int count(String dql) throws Exception
   {
      return ScreenTestSupport.rows(m_session, dql, "r_object_id").size();
   }

   @Test
   public void currentVersionOrAllVersionsAreDeleted() throws Exception
   {
      String[] first = twoVersions("a");
      new DeleteDocumentService().delete(first[1], null, "deletecurrentversion", false);
      // Because the (all) form also searches older versions, a zero count shows that 1.1 is gone,
      // and fetching 1.0 next shows that it survived.
      assertEquals(0, count("select r_object_id from dm_document(all) where r_object_id = '" + first[1] + "'"));
      assertNotNull(fetch(first[0]));

      String[] second = twoVersions("b");
      new DeleteDocumentService().delete(second[1], null, "deleteAllVersions", false);
      // The query uses version 1.0's id as the chronicle id, so zero rows means no version of the
      // second document is left.
      assertEquals(0, count("select r_object_id from dm_document(all) where i_chronicle_id = '" + second[0] + "'"));
   }

   /** ids of version 1.0 and 1.1 of a new document */
   private String[] twoVersions(String name) throws Exception
   {
      IDfSysObject doc = ScreenTestSupport.newObject(m_session, "dm_document", path(), name);
      doc.checkout();
      // Array elements are evaluated left to right, so the first id is read before checkin creates
      // version 1.1.
      return new String[] {doc.getObjectId().getId(), doc.checkin(false, "").getId()};
   }
}
