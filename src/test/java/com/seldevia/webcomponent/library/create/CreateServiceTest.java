/*
 * Each test logs in and makes a uniquely named folder under /tuser1. It asks CreateService for a
 * document there, then fetches the returned id through the same session to check its name, type,
 * format, content and folder. The session is ended after every test.
 */
package com.seldevia.webcomponent.library.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The new document screen's service: an empty document of a type and format, or a copy of a template. */
public class CreateServiceTest
{
   private IDfSession m_session;
   private IDfFolder m_folder;

   @Before
   public void login() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
      // This folder's id is the first argument of each createDocument call and the expected first
      // folder of the result.
      m_folder = ScreenTestSupport.newFolder(m_session, "/tuser1", ScreenTestSupport.unique("create"));
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   private IDfSysObject fetch(String id) throws Exception
   {
      return (IDfSysObject)m_session.getObject(new DfId(id));
   }

   private static String text(InputStream in) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Reads one byte at a time until read returns -1, then decodes the whole buffer as UTF-8.
      for (int b; (b = in.read()) >= 0;)
         out.write(b);
      return out.toString("UTF-8");
   }

   @Test
   public void withoutTemplateAnEmptyDocumentOfTheFormatIsMadeInTheFolder() throws Exception
   {
      // "none" stands where a template id goes and yields an empty document, as the zero content
      // size below shows.
      String id = new CreateService().createDocument(m_folder.getObjectId().getId(), "none", "dm_document", "crtext", "memo", false);
      IDfSysObject doc = fetch(id);
      assertEquals("memo", doc.getObjectName());
      assertEquals("dm_document", doc.getTypeName());
      assertEquals("crtext", doc.getContentType());
      assertEquals(0L, doc.getContentSize());
      assertEquals(m_folder.getObjectId().getId(), doc.getFolderId(0).getId());
   }

   @Test
   public void fromATemplateTheCopyGetsTheNameAndTheTemplateStays() throws Exception
   {
      IDfSysObject template = (IDfSysObject)m_session.newObject("dm_document");
      template.setObjectName("letter template");
      template.setContentType("crtext");
      // An anonymous stream whose initializer writes the four bytes of "Dear" before setContent
      // receives it.
      template.setContent(new ByteArrayOutputStream()
      {
         {
            write("Dear".getBytes("UTF-8"));
         }
      });
      // The template is linked to /tuser1, not to the test folder, so the copy's folder can only
      // come from the createDocument call.
      template.link("/tuser1");
      template.save();

      String id = new CreateService().createDocument(m_folder.getObjectId().getId(), template.getObjectId().getId(),
         "dm_document", "crtext", "my letter", false);
      assertFalse(id.equals(template.getObjectId().getId()));
      IDfSysObject copy = fetch(id);
      assertEquals("my letter", copy.getObjectName());
      assertEquals("Dear", text(copy.getContent()));
      assertEquals(m_folder.getObjectId().getId(), copy.getFolderId(0).getId());
      // Re-fetching the template shows that the new name went only to the copy.
      assertEquals("letter template", fetch(template.getObjectId().getId()).getObjectName());
   }
}
