/*
 * Calls RenditionService directly in a repository session instead of over HTTP. Before each test,
 * tuser1's session makes a crtext document and adds a small pdf rendition to it from a temporary
 * file; after each test, the session is logged out. One test asks for renditions by id, including
 * the id of a reference placed in another folder. The other queues three requests and reads the
 * rendering queue's items back.
 */
package com.seldevia.webcomponent.library.renditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The renditions screen's service: whether a document (or the source of a reference) has a
 * rendition of a format, and the requests queued to the rendering server.
 */
public class RenditionServiceTest
{
   private IDfSession m_session;
   private IDfSysObject m_doc;

   @Before
   public void documentWithPdfRendition() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
      m_doc = (IDfSysObject)m_session.newObject("dm_document");
      m_doc.setObjectName(ScreenTestSupport.unique("rend"));
      m_doc.setContentType("crtext");
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      text.write("text".getBytes("UTF-8"));
      m_doc.setContent(text);
      m_doc.link("/tuser1");
      m_doc.save();
      // The rendition is added from a file path, so the bytes are written to a temp file first;
      // deleteOnExit removes that file when the JVM ends.
      File pdf = File.createTempFile("t7rend", ".pdf");
      pdf.deleteOnExit();
      FileOutputStream out = new FileOutputStream(pdf);
      out.write("%PDF-1.4".getBytes("UTF-8"));
      out.close();
      m_doc.addRendition(pdf.getPath(), "pdf");
      m_doc.save();
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   @Test
   public void renditionOfAFormatIsFoundOnTheDocumentAndThroughAReference() throws Exception
   {
      String id = m_doc.getObjectId().getId();
      assertTrue(RenditionService.getInstance().isRenditionExist(id, RenditionService.PDF));
      assertFalse(RenditionService.getInstance().isRenditionExist(id, RenditionService.HTML));

      String folder = ScreenTestSupport.newFolder(m_session, "/tuser1", ScreenTestSupport.unique("ref")).getObjectId().getId();
      // The reference has its own object id, so this assertion checks that the service follows the
      // reference to the source document's pdf rendition.
      String reference = m_doc.addReference(new com.seldevia.fc.common.DfId(folder), null, null).getId();
      assertTrue(RenditionService.getInstance().isRenditionExist(reference, RenditionService.PDF));
   }

   @Test
   public void pdfAndHtmlRequestsAreQueuedToTheRenderingServer() throws Exception
   {
      String id = m_doc.getObjectId().getId();
      RenditionService.getInstance().queueToAutoRender(id, RenditionService.PDF);
      RenditionService.getInstance().queueToAutoRender(id, RenditionService.HTML);
      // A format other than pdf or html is queued as well, yet the expected rows hold only two
      // requests, so this call adds no item to that queue for the document.
      RenditionService.getInstance().queueToAutoRender(id, "msw8");
      // Sorted by message in ascending order, the html request comes before the pdf one, and each
      // row is the event and the message joined by a bar.
      assertEquals(Arrays.asList("rendition|rendition_req_html:html:zip_html", "rendition|rendition_req_ps_pdf"),
         ScreenTestSupport.rows(m_session, "select event, message from dmi_queue_item where name = 'dm_autorender_win31'"
            + " and item_id = '" + id + "' order by message", "event", "message"));
   }
}
