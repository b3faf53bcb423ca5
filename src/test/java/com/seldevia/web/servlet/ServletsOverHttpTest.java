/*
 * Exercises servlets of the running web application through a WebAppTestServer.Client that logs in
 * and sends GET or POST requests, then checks status codes, headers and bodies. The attachment
 * test first runs ImportMessage inside the application to create an archived mail, then requests
 * the attachment by the object id that the import returns. The workflow editor test posts a
 * Java-serialized ResourceRequest through postRequest and reads back a ResponseResult that arrives
 * as a deflate-compressed serialized object. Each test builds its own client, so tests share no
 * session.
 */
package com.seldevia.web.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IMessageService;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.workflow.http.GetObjectResponse;
import com.seldevia.workflow.http.IGetObjectRequest;
import com.seldevia.workflow.http.ResponseResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Function;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

/** The servlets of package web.servlet in the running application, over HTTP. */
public class ServletsOverHttpTest
{
    /** The extension's format has an icon of its own; an unknown extension gets the document icon. */
    @Test
    public void fileFormatIconResolverStreamsTheFormatIcon() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");

        // The path form here and the query form below reach the same resolver; expected bytes come
        // from the webapp source tree, so the test must run with the project root as working
        // directory.
        HttpResponse<byte[]> icon = browser.getBytes("/formaticon/fileExt/txt");
        assertEquals("image/gif", icon.headers().firstValue("Content-Type").get());
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/wdk/theme/default/icons/format/f_crtext_16.gif")), icon.body());

        icon = browser.getBytes("/formaticon?fileExt=zzz");
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/wdk/theme/default/icons/type/t_dm_document_16.gif")), icon.body());
    }

    /** "short" after the window's "reset" lowers the session time-out (default 120 s); "reset" restores it. */
    @Test
    public void sessionTimeoutControlShortensAndRestoresTheTimeout() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // Taken before any change, so the final assertion compares with this session's own
        // time-out rather than a fixed number.
        int original = browser.sessionTimeout();

        browser.get("/servlet/SessionTimeoutControl?timeoutValue=reset");
        browser.get("/servlet/SessionTimeoutControl?timeoutValue=short");
        assertEquals(120, browser.sessionTimeout());

        browser.get("/servlet/SessionTimeoutControl?timeoutValue=reset");
        assertEquals(original, browser.sessionTimeout());
    }

    /** Streams attachment n of an archived mail message with the MIME type of its format. */
    @Test
    public void getMessageArchiveAttachmentStreamsTheAttachment() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // inApplication runs ImportMessage inside the application with the text as its argument;
        // the cast is needed because apply returns Object, here the imported message's object id.
        String id = (String)WebAppTestServer.inApplication(ImportMessage.class, "Hello attachment\n");

        // The expected body is the attachment part's text, not the leading "See the attachment."
        // body part.
        HttpResponse<String> attachment = browser.get("/servlet/GetMessageArchiveAttachment?objectId=" + id + "&attachNo=1");
        assertEquals(200, attachment.statusCode());
        // Checked with startsWith because the header may carry a charset parameter after the type.
        assertTrue(attachment.headers().firstValue("Content-Type").get().startsWith("text/plain"));
        assertEquals("Hello attachment\n", attachment.body());
    }

    /** Runs in the application: imports a mail with one text attachment (the argument) into /tuser1. */
    public static final class ImportMessage implements Function<String, Object>
    {
        /**
         * Wraps every checked exception in RuntimeException, since Function.apply cannot declare
         * them.
         */
        public Object apply(String text)
        {
            try
            {
                // Under MIME the CRLF before "--b1--" belongs to the boundary delimiter, so the
                // attachment content is exactly text; for example "Hello attachment\n" comes back
                // unchanged.
                String mail = "From: tuser2@example.com\r\nTo: tuser1@example.com\r\nSubject: Report\r\n"
                    + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
                    + "--b1\r\nContent-Type: text/plain\r\n\r\nSee the attachment.\r\n"
                    + "--b1\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"report.txt\"\r\n\r\n"
                    + text + "\r\n--b1--\r\n";
                File file = File.createTempFile("mail", ".eml");
                file.deleteOnExit();
                // Encoded as US-ASCII, so any non-ASCII character in text would be written as '?'.
                Files.write(file.toPath(), mail.getBytes(StandardCharsets.US_ASCII));
                // A session manager with tuser1's identity for repository "main" is needed to
                // create the message service module.
                IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
                manager.setIdentity("main", new DfLoginInfo("tuser1", "password"));
                IMessageService service = (IMessageService)DfClient.getLocalClient().newModule("main",
                    IMessageService.class.getName(), manager);
                IMessageImportConfig config = service.getMessagingFactory().createMessageImportConfig();
                config.setFolderPath("/tuser1");
                return service.importMessageURL(file.toURI().toURL(), config).getObjectId().getId();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /** A resource request of the process editor is answered with the resource; without a login with 408. */
    @Test
    public void workflowEditorServletAnswersResourceRequests() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // Without a login the servlet still answers with a readable ResponseResult, but with
        // status 408 and isSuccess false.
        ResponseResult refused = postRequest(browser, new ResourceRequest("com/seldevia/web/env/VirtualJS.properties"), 408);
        assertFalse(refused.isSuccess());

        browser.login("tuser1", "password");
        GetObjectResponse answer = (GetObjectResponse)postRequest(browser, new ResourceRequest("com/seldevia/web/env/VirtualJS.properties"), 200);
        assertTrue(answer.isSuccess());
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/com/seldevia/web/env/VirtualJS.properties")), answer.getContent());
    }

    /**
     * Serializes the request, posts it with the serialized-object content type, asserts the
     * expected status, and decodes the body for both accepted and refused requests.
     */
    private static ResponseResult postRequest(WebAppTestServer.Client browser, Object request, int status) throws Exception
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(body);
        out.writeObject(request);
        // Closing flushes the stream's buffered block data; toByteArray before it could return
        // incomplete bytes.
        out.close();
        HttpResponse<byte[]> response = browser.postBytes("/servlet/WorkflowEditorServlet", "application/x-java-serialized-object", body.toByteArray());
        assertEquals(status, response.statusCode());
        // InflaterInputStream reads the zlib format, so the servlet's answer must be compressed
        // that way whatever the status.
        return (ResponseResult)new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(response.body()))).readObject();
    }

    /** The editor's request for an image icon (action 5) of the class path. */
    public static final class ResourceRequest implements IGetObjectRequest
    {
        private final String m_fileName;

        /**
         * Stores the class-path resource name that getFileName hands to the servlet.
         */
        ResourceRequest(String fileName)
        {
            m_fileName = fileName;
        }

        public int getAction()
        {
            return 5;
        }

        public String getFileName()
        {
            return m_fileName;
        }
    }

    /** Applet results posted as key and values are taken (empty answer); values are required. */
    @Test
    public void appletResultSinkTakesTheResult() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");

        // Two value parameters for one key; the answer body is a serialized empty String.
        HttpResponse<byte[]> taken = browser.postBytes("/wdk5-appletresultsink", "application/x-www-form-urlencoded",
            "key=selection&value=a.txt&value=b.txt".getBytes(StandardCharsets.US_ASCII));
        assertEquals("", new ObjectInputStream(new ByteArrayInputStream(taken.body())).readObject());

        // The same key without any value is answered with status 500.
        HttpResponse<byte[]> refused = browser.postBytes("/wdk5-appletresultsink", "application/x-www-form-urlencoded",
            "key=selection".getBytes(StandardCharsets.US_ASCII));
        assertEquals(500, refused.statusCode());
    }
}
