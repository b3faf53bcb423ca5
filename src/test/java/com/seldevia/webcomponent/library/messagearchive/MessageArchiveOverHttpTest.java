package com.seldevia.webcomponent.library.messagearchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Function;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IMessageService;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import org.junit.Test;

/**
 * A .eml file imported from the import action becomes an archived message, listed in its folder by its subject
 * with the sender; a message archived through the message service: its attachments screen opens with the
 * attachments of the message (the folder the attachments manager keeps beside it).
 */
public class MessageArchiveOverHttpTest
{
    private static final String EML = "From: ann@example.com\r\nTo: bob@example.com\r\nSubject: Zebra minutes mail\r\n"
        + "Message-ID: <zebra-1@example.com>\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
        + "--b1\r\nContent-Type: text/plain\r\n\r\nThe minutes are attached.\r\n"
        + "--b1\r\nContent-Type: text/plain; name=\"minutes.txt\"\r\nContent-Disposition: attachment; filename=\"minutes.txt\"\r\n\r\n"
        + "Zebras met.\r\n--b1--\r\n";

    @Test
    public void importedMailFileIsArchivedAndListed() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String subject = "Zebra mail " + System.nanoTime();
        String eml = "From: ann@example.com\r\nTo: bob@example.com\r\nSubject: " + subject + "\r\nMIME-Version: 1.0\r\n"
            + "Content-Type: text/plain\r\n\r\nThe minutes.\r\n";
        HttpResponse<String> selection = browser.follow(browser.get("/action/import?objectId=" + WebAppTestServer.objectId("/tuser1")));
        HttpResponse<String> page = browser.upload(selection, "next", "onNext",
            new String[] {"HttpImportContainer_filebrowse_0__fIlEbRoWsE"}, new String[] {"minutes.eml"},
            new byte[][] {eml.getBytes(StandardCharsets.US_ASCII)}, "HttpImportContainer_filebrowse_0", "C:\\mail\\minutes.eml");
        assertTrue(page.body(), page.body().contains("name='emfimportcontent_0_objectTypeList_0'"));
        ContentTransferScreens.finish(browser, browser.submit(page, "ok", "onOk"));

        String list = browser.follow(browser.get("/component/objectlist?folderPath=/tuser1")).body();
        assertTrue(list, list.contains(">" + subject + "<"));
        assertEquals("ann@example.com", ContentTransferScreens.attribute("/tuser1/" + subject, "from_addr"));
    }

    @Test
    public void attachmentsScreenOfTheArchivedMessageOpens() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = (String)WebAppTestServer.inApplication(ArchiveMessage.class, EML);
        String body = browser.follow(browser.get("/component/messagearchiveattach?objectId=" + id)).body();
        assertTrue(body, body.contains("<form name='MessageArchiveAttach_") && body.contains("defaultDatagridStyle"));
        assertTrue(body, !body.contains("Error 500"));
    }

    /** Runs in the application: tuser1 archives the message into /tuser1 through the message service. */
    public static final class ArchiveMessage implements Function<String, Object>
    {
        public Object apply(String eml)
        {
            try
            {
                IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
                manager.setIdentity("main", new DfLoginInfo("tuser1", "password"));
                File file = File.createTempFile("message", ".eml");
                file.deleteOnExit();
                Files.write(file.toPath(), eml.getBytes(StandardCharsets.US_ASCII));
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
}
