/*
 * Tests the delete-rendition and import-rendition actions. setUp builds, as tuser1, a document
 * with crtext primary content and a pdf rendition added from a temporary file. Each test logs in
 * again and runs execute with a completion map, then checks the boolean result, the error text
 * completionError reads from the map, and the renditions that hasRendition reads back. setUp logs
 * out at its end, so every test picks its own user.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RenditionActionsTest
{
    /**
     * Holds the pdf file given to addRendition; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    /**
     * Id of the document setUp builds, used by deleteRendition and the assertions.
     */
    private String m_docId;

    @Before
    public void setUp() throws Exception
    {
        IDfSession session = login("tuser1", "password").getDfSession();
        IDfSysObject doc = newDocument(session, "renditions");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Primary content in format crtext, which the refusal test expects delete to reject as the
        // primary rendition.
        text.write("primary".getBytes("UTF-8"));
        doc.setContentType("crtext");
        doc.setContent(text);
        File pdf = m_temp.newFile("rendition.pdf");
        FileWriter writer = new FileWriter(pdf);
        // Only a PDF header is written; the tests check the rendition's format name, never its
        // bytes.
        writer.write("%PDF-1.4");
        writer.close();
        doc.addRendition(pdf.getPath(), "pdf");
        // One save stores the content, content type and rendition before the id is read.
        doc.save();
        m_docId = doc.getObjectId().getId();
        logout();
    }

    @After
    public void tearDown()
    {
        logout();
    }

    private static boolean hasRendition(IDfSession session, String id, String format) throws Exception
    {
        // Reads the renditions by their full_format column and ORs a match over every row, so the
        // result is true if any rendition has the format. The collection is closed after the loop.
        IDfCollection renditions = fetch(session, id).getRenditions("full_format");
        boolean found = false;
        while (renditions.next())
            found |= format.equals(renditions.getString("full_format"));
        renditions.close();
        return found;
    }

    private boolean deleteRendition(Component caller, String format, Map completion)
    {
        // Each call gets a new action and the shared document id; any error goes into the
        // completion map for completionError to read.
        return new DeleteRenditionAction().execute("deleterendition", config("nlsbundle", NLS_BUNDLE),
            args("objectId", m_docId, "contentType", format), new Context(), caller, completion);
    }

    @Test
    public void deleteRenditionRemovesIt() throws Exception
    {
        Component caller = login("tuser1", "password");
        assertTrue(deleteRendition(caller, "pdf", new HashMap()));
        assertFalse(hasRendition(caller.getDfSession(), m_docId, "pdf"));
        assertTrue(hasRendition(caller.getDfSession(), m_docId, "crtext"));
    }

    @Test
    public void deleteRenditionRefusesThePrimaryContentAndUsersWithoutWritePermit() throws Exception
    {
        Map completion = new HashMap();
        assertFalse(deleteRendition(login("tuser1", "password"), "crtext", completion));
        assertTrue(completionError(completion).contains("MSG_ERROR_PRIMARY_RENDITION"));
        logout();

        // The map is cleared, so the second error check cannot pass on the first call's message.
        completion.clear();
        Component reader = login("tuser2", "password");
        assertFalse(deleteRendition(reader, "pdf", completion));
        assertTrue(completionError(completion).contains("MSG_ERROR_INSUFFICIENT_PERMISSION"));
        // The refused delete must leave the pdf rendition in place, as seen from tuser2's session.
        assertTrue(hasRendition(reader.getDfSession(), m_docId, "pdf"));
    }

    @Test
    public void importRenditionIsRefusedForADocumentWithoutContent() throws Exception
    {
        Component caller = login("tuser1", "password");
        String contentless = newDocument(caller.getDfSession(), "contentless").getObjectId().getId();
        Map completion = new HashMap();

        assertFalse(new ImportRenditionAction().execute("importrendition", config("nlsbundle", NLS_BUNDLE, "component", "importrendition"),
            args("objectId", contentless), new Context(), caller, completion));
        // The refusal is reported through the completion map before any rendition is imported.
        assertTrue(completionError(completion).contains("MSG_ERROR_CONTENTLESS"));
    }
}
