/*
 * Drives the imaging viewer's save servlets through a logged-in HTTP client against the test
 * server, then checks in the repository what each servlet stored. Each test creates its own
 * document with a nanoTime suffix on the name, so runs do not meet documents left by earlier ones.
 * The annotation check reads back through AnnotationOf, which is handed to
 * WebAppTestServer.inApplication together with the document id.
 */
package com.seldevia.web.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The servlets the imaging viewer posts to, over HTTP. */
public class ImagingServletsOverHttpTest
{
    /** The posted annotation is kept for the document (the answer counts its bytes). */
    @Test
    public void saveAnnotationServletKeepsTheAnnotation() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // Posting to the servlets needs a logged-in session, and AnnotationOf later reads the
        // annotation back as this same user.
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("annotated-" + System.nanoTime(), "crtext", "x");
        // The text is ASCII, so its String length equals its UTF-8 byte count, which is the number
        // the servlet reports: 22 here.
        String annotation = "<xfdf><annots/></xfdf>";

        HttpResponse<String> answer = browser.post("/servlet/SaveAnnotationServlet?objectId=" + id + "&annoformat=xfdf",
            "application/octet-stream", annotation.getBytes(StandardCharsets.UTF_8));
        // Only the part before " and saved" is compared, so e.g. "OK: 22 bytes" must match
        // whatever follows it; if the marker is absent, indexOf gives -1, substring throws and the
        // test fails. The full body is the failure message.
        assertEquals(answer.body(), "OK: " + annotation.length() + " bytes", answer.body().substring(0, answer.body().indexOf(" and saved")));
        // The expected user/format/content form is the one AnnotationOf.run builds by joining
        // three values with slashes.
        assertEquals("tuser1/xfdf/" + annotation, WebAppTestServer.inApplication(AnnotationOf.class, id));
    }

    /** Runs in the application: user, format and content of the annotation kept for the document. */
    public static final class AnnotationOf extends WebAppTestServer.InSession
    {
        public AnnotationOf()
        {
            // The query runs as the same user that posted, so it sees that user's annotation.
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String documentId) throws Exception
        {
            IDfQuery query = new DfQuery();
            // The document id is placed between single quotes in the query text to select the
            // annotations pointing at it.
            query.setDQL("select r_object_id from dmc_annotation where annotated_id = '" + documentId + "'");
            IDfCollection rows = query.execute(session, IDfQuery.DF_READ_QUERY);
            // Only the first matching row is read; the test expects exactly one annotation for its
            // fresh document.
            rows.next();
            IDfSysObject annotation = (IDfSysObject)session.getObject(new DfId(rows.getString("r_object_id")));
            // The collection is closed as soon as the id is taken, before the object's content is
            // read.
            rows.close();
            return annotation.getString("annotation_user") + "/" + annotation.getString("annotation_format") + "/"
                + new String(annotation.getContent().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The posted page becomes the content of a new current version of the document. */
    @Test
    public void saveDocumentServletChecksInANewVersion() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "scanned-" + System.nanoTime();
        // The document starts as "old page" so the later content check can tell the new version
        // from the old one.
        String id = WebAppTestServer.newDocument(name, "crtext", "old page");

        HttpResponse<String> answer = browser.post("/servlet/SaveDocumentServlet?objectId=" + id + "&format=crtext",
            "application/octet-stream", "new page".getBytes(StandardCharsets.UTF_8));
        assertEquals("OK: object created", answer.body());
        // Reading by path is expected to give the current version, so "new page" there shows the
        // check-in made a new current version.
        assertEquals("new page", WebAppTestServer.content("/tuser1/" + name));
    }

    /** A page posted for a document the user may read but not write is not saved, and the answer says so. */
    @Test
    public void saveDocumentServletRefusesADocumentTheUserMayNotWrite() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "unwritable-" + System.nanoTime();
        // The extra first argument places the document under /tuser2, as the content path below
        // shows; the logged-in user is expected to read but not write it.
        String id = WebAppTestServer.newDocument("tuser2", name, "crtext", "old page");

        HttpResponse<String> answer = browser.post("/servlet/SaveDocumentServlet?objectId=" + id + "&format=crtext",
            "application/octet-stream", "new page".getBytes(StandardCharsets.UTF_8));
        // Only the "NOT OK" prefix is fixed; the rest of the refusal text is free and shown if the
        // check fails.
        assertTrue(answer.body(), answer.body().startsWith("NOT OK"));
        // The unchanged content shows nothing was checked in despite the post.
        assertEquals("old page", WebAppTestServer.content("/tuser2/" + name));
    }
}
